/*
 * Tests rules directly, below the window's workflows. These are how the option panel accepts,
 * rejects and limits values, that the area file format reads back what it writes and traces lines
 * it doesn't know, and what point values read at and past the array ends. They also cover the
 * arithmetic of colour maps, the FFT magnitudes and normalize. The option checks run inside one
 * event-thread task because they drive Swing components.
 */
package SelroTix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.awt.image.IndexColorModel;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: option values, the file format, colour maps, the spectrum. */
class RulesTest {

    @Test
    void optionPanelSetValuesRules() {
        MainFrame f = TestSupport.start();
        OptionPanel o = f.optPanel;
        TestSupport.run(() -> {
            // a bad number puts the stored value back
            o.tfMesspunktAbstand.setText("fünf");
            o.setValues();
            assertEquals("5.0", o.tfMesspunktAbstand.getText());
            assertEquals(5.0, MainFrame.areal.messpunktAbstand);

            // a Kb typed outside the list is read as thousandths; no number shows the stored one
            o.jcb_kb.setSelectedItem("1.25");
            // 1.25 is read as 1.25 / 1000 = 0.00125.
            assertEquals(0.00125, MainFrame.areal.Kb, 1e-12);
            o.jcb_kb.setSelectedItem("viel");
            assertEquals(0.00125, MainFrame.areal.Kb, 1e-12);
            assertEquals("1.25", o.jcb_kb.getSelectedItem());

            // validBase stays below validStep
            o.jsldValidStep.setValue(4);
            o.jsldValidBase.setValue(3);
            // Base 3 below step 4 is allowed. Lowering the step to 2 pulls the base down to 1.
            o.jsldValidStep.setValue(2);
            assertEquals(1, MessAreal.getCurrentReihe().validBase);
            assertEquals(2, MessAreal.getCurrentReihe().validStep);

            // a row's base above the slider's last maximum (from a file or another row) is kept
            MessAreal.getCurrentReihe().validStep = 4;
            MessAreal.getCurrentReihe().validBase = 3;
            // Passing the row through loadValues and then setValues keeps its base of 3.
            o.loadValues();
            o.setValues();
            assertEquals(3, MessAreal.getCurrentReihe().validBase);
        });
    }

    @Test
    void arealFileFormatReadsBackAndSkipsUnknownLines() throws Exception {
        TestSupport.start();
        MessAreal a = MainFrame.areal;
        TestSupport.command("new file");
        MessPunkt p = MessAreal.getCurrentReihe().getCurrentPunkt();
        p.values[7] = 42;
        p.fRange = 22050;
        p.acquired = true;
        a.bemerkung = "erste\n\nzweite";
        a.showTiefe = false;
        StringWriter out = new StringWriter();
        a.printData(new PrintWriter(out, true));
        // An unknown key is inserted before each end marker, for the point, the row and the area,
        // so each reader has to skip it and trace it.
        String file = out.toString().replace("MessPunktEnde", "gain = 3\nMessPunktEnde")
                .replace("ReihenEnde", "farbe = rot\nReihenEnde").replace("#ArealEnde", "ort = Feld\n#ArealEnde");

        TestSupport.command("new file");
        a.readData(new BufferedReader(new StringReader(file)));
        MessPunkt q = MessAreal.getCurrentReihe().getCurrentPunkt();
        assertArrayEquals(p.values, q.values);
        assertEquals(22050.0, q.fRange);
        assertTrue(q.acquired && !q.emptyPoint);
        // The remark's blank line survives, and a newline is added at its end.
        assertEquals("erste\n\nzweite\n", a.bemerkung);
        assertTrue(a.showTiefe);
        String trace = OscilloscopeTest.trace();
        assertTrue(trace.contains("unknown Linedata:gain = 3"));
        assertTrue(trace.contains("unknown Linedata:farbe = rot"));
        assertTrue(trace.contains("unknown Linedata:ort = Feld"));
    }

    @Test
    void pointValuesOutsideTheSpectrumReadZeroAndBlockAverage() {
        TestSupport.start();
        MessPunkt p = new MessPunkt();
        for (int i = 0; i < 2048; i++) {
            p.values[i] = i % 4 * 10;
        }
        // Index 2047 holds 2047 % 4 * 10 = 30. Indexes 2048 and -1 lie outside the array and read
        // 0.
        assertEquals(0, p.getValue(2048));
        assertEquals(0, p.getValue(-1));
        assertEquals(30, p.getValue(2047));
        MainFrame.areal.useBlockAverage = true;
        MainFrame.areal.blockSize = 4;
        // A block of 4 starting at index 1 gives (10+20+30+0)/4 = 15. From index 2046 only two
        // values remain, so (20+30)/2 = 25.
        assertEquals(15, p.getValue(1));
        assertEquals(25, p.getValue(2046));
        // Block averaging is switched off again because MainFrame.areal is shared with later
        // tests.
        MainFrame.areal.useBlockAverage = false;
    }

    @Test
    void colourMapShiftAndInversionWrapAndEntryZeroIsTheNullColour() {
        TestSupport.start();
        IndexColorModel shifted = ColorMap.getMap(0, false, 10);
        // With shift 10, entry 250 wraps past 255 to grey 4 (0x04). Inverting gives 255 - 4 = 251
        // (0xfb), and entry 1 becomes 255 - 11 = 244 (0xf4).
        assertEquals(0xff040404, shifted.getRGB(250));
        IndexColorModel inverted = ColorMap.getMap(0, true, 10);
        assertEquals(0xfffbfbfb, inverted.getRGB(250));
        assertEquals(0xfff4f4f4, inverted.getRGB(1));
        assertEquals(ColorMap.nullColor.getRGB(), inverted.getRGB(0));
        // Entry 0 is the null colour whether the map is inverted or not, and even for map number
        // 99.
        assertEquals(ColorMap.nullColor.getRGB(), ColorMap.getMap(99, false, 0).getRGB(0));
    }

    @Test
    void spectrumOfASineAndNormalize() {
        float[] data = new float[64];
        for (int i = 0; i < 64; i++) {
            // An offset of 0.3 plus a sine of amplitude 0.5 that completes 8 cycles in 64 samples.
            data[i] = 0.3f + 0.5f * (float) Math.sin(2 * Math.PI * 8 * i / 64);
        }
        float[] mag = FastFourierTransform.fftMag(data);
        // 64 samples give 32 magnitudes: the 0.3 offset in bin 0, the 0.5 amplitude in bin 8, and
        // nothing in the neighbouring bin 9.
        assertEquals(32, mag.length);
        assertEquals(0.3, mag[0], 1e-5);
        assertEquals(0.5, mag[8], 1e-5);
        assertEquals(0, mag[9], 1e-5);

        float[] v = {0, 5, 10, 2.5f};
        // normalize maps 0..10 onto -1..1, so 5 becomes 0 and 2.5 becomes -0.5.
        CaptureDeviceDemo.instance.normalize(v, 0, 10);
        assertArrayEquals(new float[] {-1, 0, 1, -0.5f}, v);
    }
}
