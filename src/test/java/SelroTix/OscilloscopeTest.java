/*
 * Runs the PicoScope capture source in three ordered steps: reading the unit's serial, recording
 * one point, and changing the volt range while the live view captures. trace returns the whole
 * tracer text and is also used by other test classes. liveFrame paints the area view once into a
 * 100 by 100 image.
 */
package SelroTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The oscilloscope source, run against the stand-in driver of stubs/ps2000. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OscilloscopeTest {

    static String trace() throws BadLocationException {
        return Tracer.doc.getText(0, Tracer.doc.getLength());
    }

    /** One frame of the live view: the Areal view captures the active point again. */
    static void liveFrame() {
        TestSupport.paint(g -> MainFrame.areal.viewArea.paintComponent(g), 100, 100);
    }

    @Test
    @Order(1)
    void getSerialReadsTheUnitsSerialAndClosesItAgain() {
        TestSupport.start();
        CaptureDevicePicoscope scope = CaptureDevicePicoscope.instance;
        // getSerial opens the unit only for the query and closes it again afterwards.
        assertEquals("STB01/0042", scope.getSerial());
        assertFalse(scope.opened);
    }

    @Test
    @Order(2)
    void recordAPointFromTheOscilloscope() {
        MessPunkt p = MeasuringTest.recordOnePointFrom(o -> o.osziSrc);
        // The expected peak index is 5000 * 4096 / 48828 in integer arithmetic, which is 419. The
        // fRange of 24414 is half the 48828 sample rate, and the unit stays open after the
        // capture.
        assertEquals(5000 * 4096 / 48828, TestSupport.peak(p));
        assertEquals(24414.0, p.fRange);
        assertTrue(CaptureDevicePicoscope.instance.opened);
    }

    @Test
    @Order(3)
    void aVoltRangeChangeSwitchesBackToDemoAndTheNextOpenTakesIt() throws Exception {
        MainFrame f = TestSupport.start();
        TestSupport.command("new file");
        TestSupport.run(() -> f.optPanel.osziSrc.doClick());
        liveFrame();
        assertTrue(CaptureDevicePicoscope.instance.opened);

        // Selecting index 1 of the range list stores vRange 5 and selects the demo source. The
        // next frame's capture then closes the oscilloscope, because the source changed.
        TestSupport.run(() -> f.optPanel.jcb_VoltRange.setSelectedIndex(1));
        assertEquals(5, MainFrame.areal.vRange);
        assertTrue(f.optPanel.demoSrc.isSelected());
        liveFrame();
        assertFalse(CaptureDevicePicoscope.instance.opened);

        // Choosing the oscilloscope again reopens it, and the trace shows that it took the new 500
        // mV range.
        TestSupport.run(() -> f.optPanel.osziSrc.doClick());
        liveFrame();
        assertTrue(CaptureDevicePicoscope.instance.opened);
        assertTrue(trace().contains("VRange: 500 mV"), "trace shows the new range");
    }
}
