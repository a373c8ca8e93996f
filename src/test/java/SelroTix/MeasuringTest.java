/*
 * Records points through the main window's record button and checks three things: where the row
 * and point cursor moves, what each recorded point holds, and that a saved file loads back into
 * the same rows, values and cursor. With the demo source, the slider value sets the index of the
 * spectrum's peak, so each test can tell its points apart. The helpers record and
 * recordOnePointFrom are also used by other test classes.
 */
package SelroTix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class MeasuringTest {

    static void record(MainFrame f, int times) {
        TestSupport.run(() -> {
            for (int i = 0; i < times; i++) {
                // All clicks run in one event-thread task, one recorded point per click.
                f.optPanel.jbPunktNeu.doClick();
            }
        });
    }

    /** File > New, choose the source, record one point; returns it. */
    static MessPunkt recordOnePointFrom(java.util.function.Function<OptionPanel, javax.swing.JRadioButton> source) {
        MainFrame f = TestSupport.start();
        TestSupport.command("new file");
        TestSupport.run(() -> source.apply(f.optPanel).doClick());
        record(f, 1);
        // After a new file and one record, the point is at index 0 of the current row, and its
        // acquired flag shows the capture succeeded.
        MessPunkt p = MessAreal.getCurrentReihe().getPunkt(0);
        assertTrue(p.acquired);
        return p;
    }

    @Test
    void recordWithDemoSourceWalksTheRowsInSerpentineOrder() {
        MainFrame f = TestSupport.start();
        TestSupport.command("new file");
        // With the demo source the slider value becomes the peak index, so each point peaks at 100
        // and holds 255 there.
        TestSupport.run(() -> f.optPanel.sldHorizontalSchnitt.setValue(100));
        record(f, 5);

        MessReihe first = MessAreal.reihen.get(0);
        assertEquals(5, first.countPoints());
        for (MessPunkt p : first.punkte) {
            assertTrue(p.acquired);
            assertEquals(100, TestSupport.peak(p));
            assertEquals(255, p.getValue(100));
            assertEquals(22050.0, p.fRange);
        }
        // the row's end starts row 2 at its last point
        assertEquals(2, MessAreal.reihen.size());
        // Five records fill the five points of row 1, and the fifth also opens row 2 with its
        // cursor at index 4, the last point. The next row is therefore walked backwards. The
        // source buttons are disabled once recording has begun.
        assertEquals(1, MessAreal.activeReihe);
        assertEquals(4, MessAreal.getCurrentReihe().activePunkt);
        assertEquals("Row 2/2", f.lbl_Reihe.getText());
        assertEquals("Point 5/5", f.lbl_Punkt.getText());
        assertFalse(f.optPanel.demoSrc.isEnabled());

        // ... and walks back
        record(f, 1);
        // One more record fills index 4 and moves the cursor to 3, while index 0 stays empty.
        assertTrue(MessAreal.getCurrentReihe().getPunkt(4).acquired);
        assertEquals(3, MessAreal.getCurrentReihe().activePunkt);
        assertFalse(MessAreal.getCurrentReihe().getPunkt(0).acquired);
        assertTrue(MessAreal.getCurrentReihe().getPunkt(0).emptyPoint);
    }

    @Test
    void saveAndLoadGiveBackThePoints() throws Exception {
        MainFrame f = TestSupport.start();
        TestSupport.command("new file");
        TestSupport.run(() -> {
            f.optPanel.sldHorizontalSchnitt.setValue(300);
            f.optPanel.tfName.setText("Feld 7");
            // postActionEvent makes the field commit the name, as pressing Enter would.
            f.optPanel.tfName.postActionEvent();
        });
        record(f, 2);
        // A copy, so the comparison after loading doesn't depend on this array object.
        float[] saved = MessAreal.reihen.get(0).getPunkt(1).values.clone();

        File file = new File("roundtrip.saf");
        file.delete();
        // The file is chosen without an extension, and the save is expected to add .saf.
        TestSupport.chooseFile(new File("roundtrip"));
        TestSupport.command("Save");
        assertTrue(file.exists());

        TestSupport.command("new file");
        assertEquals(1, MessAreal.reihen.size());
        assertEquals(1, MessAreal.getCurrentReihe().countPoints());

        TestSupport.chooseFile(file);
        TestSupport.command("Load");
        assertEquals("Feld 7", MainFrame.areal.name);
        MessReihe loaded = MessAreal.reihen.get(0);
        // Two records leave three points: two acquired, plus the empty one at index 2 where the
        // cursor moved.
        assertEquals(3, loaded.countPoints());
        assertEquals(2, loaded.activePunkt);
        MessPunkt p = loaded.getPunkt(1);
        assertTrue(p.acquired);
        assertFalse(p.emptyPoint);
        assertEquals(22050.0, p.fRange);
        assertArrayEquals(saved, p.values);
        assertEquals(300, TestSupport.peak(p));
        file.delete();
    }

    @Test
    void aFileSavedAtRowTwoLoadsBothRowsAndRecordingWalksOn() throws Exception {
        MainFrame f = TestSupport.start();
        TestSupport.command("new file");
        TestSupport.run(() -> f.optPanel.sldHorizontalSchnitt.setValue(98));
        // Of seven records, five fill row 1, and the last of those opens row 2 at index 4. Two
        // more fill indexes 4 and 3, leaving the cursor at index 2, shown as Point 3/5.
        record(f, 7);
        assertEquals("Point 3/5", f.lbl_Punkt.getText());
        float[] saved = MessAreal.reihen.get(1).getPunkt(3).values.clone();

        File file = new File("two.saf");
        file.delete();
        TestSupport.chooseFile(new File("two"));
        TestSupport.command("Save");
        TestSupport.command("new file");
        TestSupport.chooseFile(file);
        TestSupport.command("Load");
        assertEquals("Row 2/2", f.lbl_Reihe.getText());
        assertEquals("Point 3/5", f.lbl_Punkt.getText());
        assertEquals(5, MessAreal.reihen.get(0).countPoints());
        assertTrue(MessAreal.reihen.get(0).punkte.stream().allMatch(p -> p.acquired));
        MessReihe second = MessAreal.getCurrentReihe();
        assertEquals(5, second.countPoints());
        assertFalse(second.getPunkt(2).acquired);
        assertArrayEquals(saved, second.getPunkt(3).values);

        // Recording after the load continues from the restored cursor: index 2 is filled and the
        // cursor moves to 1.
        record(f, 1);
        assertTrue(second.getPunkt(2).acquired);
        assertEquals(98, TestSupport.peak(second.getPunkt(2)));
        assertEquals("Point 2/5", f.lbl_Punkt.getText());
        file.delete();
    }
}
