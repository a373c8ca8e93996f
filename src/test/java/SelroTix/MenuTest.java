/*
 * Drives the File, Edit and bottom bar commands of the main window and checks the rows, points,
 * files and labels they leave behind. Each test starts from a new file in English, so points or a
 * language left by other tests don't carry over. typeOnTabs sends keys straight to the tabs'
 * listeners, and importCsv writes and imports a CSV file with German number formats.
 */
package SelroTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** File, Edit and bottom bar commands of the main window. */
class MenuTest {
    /**
     * The main window, set again before each test.
     */
    MainFrame f;

    @BeforeEach
    void newFile() {
        f = TestSupport.start();
        TestSupport.command("new file");
        TestSupport.command("language en_US");
    }

    /** A key typed on the tabs, as the tabs' key listeners get it. */
    void typeOnTabs(char c) {
        TestSupport.run(() -> {
            // Calling each listener directly delivers the key without the tabs needing keyboard
            // focus.
            KeyEvent e = new KeyEvent(f.jTabbedPane1, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c);
            for (java.awt.event.KeyListener l : f.jTabbedPane1.getKeyListeners()) {
                l.keyTyped(e);
            }
        });
    }

    @Test
    void editMenuNextAndPreviousRow() {
        // Two new rows make three rows. Two steps forward from index 0 reach index 2, and one step
        // back gives index 1, shown 1-based as Row 2/3.
        TestSupport.command("Neue Reihe");
        TestSupport.command("Neue Reihe");
        TestSupport.command("nextReihe");
        TestSupport.command("nextReihe");
        assertEquals(2, MessAreal.activeReihe);
        TestSupport.command("prevReihe");
        assertEquals(1, MessAreal.activeReihe);
        assertEquals("Row 2/3", f.lbl_Reihe.getText());
    }

    @Test
    void afterASaveOneNewRowClickAddsOneRow() throws Exception {
        File file = File.createTempFile("once", ".saf");
        TestSupport.chooseFile(file);
        TestSupport.command("Save");
        // After a save, one Neue Reihe command adds exactly one row to the new file's single row.
        TestSupport.command("Neue Reihe");
        assertEquals(2, MessAreal.reihen.size());
        file.delete();
    }

    @Test
    void afterALanguageSwitchTheKeyTTogglesTheMsgTab() {
        TestSupport.command("language de_DE");
        // In German the first t hides a tab, leaving five, and the second t shows it again.
        typeOnTabs('t');
        assertEquals(5, f.jTabbedPane1.getTabCount());
        typeOnTabs('t');
        assertEquals(6, f.jTabbedPane1.getTabCount());
    }

    /** Chooses a CSV file of three points (a header line, then 160 lines "row;kHz;values") and imports it. */
    File importCsv() throws Exception {
        File csv = File.createTempFile("import", ".csv");
        try (PrintWriter w = new PrintWriter(csv, StandardCharsets.UTF_8)) {
            // The columns are the row number, the frequency in kHz and one column per point.
            w.println("Zeile;kHz;P1;P2;P3");
            for (int i = 0; i < 160; i++) {
                // Locale.GERMANY writes decimal commas, from 0,2 up to 32,0 kHz. The point columns
                // are i+10,5, i+20 and i+30,5, so P1 starts lowest and P3 ends highest.
                w.println((i + 1) + ";" + String.format(java.util.Locale.GERMANY, "%.1f", 0.2 * (i + 1))
                        + ";" + (i + 10) + ",5;" + (i + 20) + ";" + (i + 30) + ",5");
            }
        }
        TestSupport.chooseFile(csv);
        // The import menu item is clicked directly rather than run through a command string.
        TestSupport.run(() -> f.jMenuItemFileImportCSV.doClick());
        return csv;
    }

    @Test
    void importCsvMakesOneRowOfFilledPointsScaledTo255() throws Exception {
        File csv = importCsv();
        assertTrue(f.jMenuFile.isMenuComponent(f.jMenuItemFileImportCSV));
        assertEquals(1, MessAreal.reihen.size());
        MessReihe r = MessAreal.reihen.get(0);
        assertEquals(3, r.countPoints());
        for (MessPunkt p : r.punkte) {
            assertTrue(p.acquired);
            assertFalse(p.emptyPoint);
            // 64000 is twice the last kHz value, 32.0, given in Hz.
            assertEquals(64000.0, p.fRange);
        }
        // The scaling spans all three points together: P1's first value, the smallest, maps to 0,
        // and P3's last value, the largest, lands at index 2047 as 255.
        assertEquals(0, r.getPunkt(0).values[0]);
        assertEquals(255, r.getPunkt(2).values[2047]);
        // The expected value for the second point is round(255 * 10 / 179) = round(14.2) = 14.
        assertEquals(Math.round(255 * 10 / 179.0), r.getPunkt(1).values[0]);
        csv.delete();
    }

    @Test
    void importCsvWhileRowTwoIsActiveShowsTheImportedRow() throws Exception {
        // Five records leave row 2 active. The import then replaces all rows with its single row
        // at index 0.
        MeasuringTest.record(f, 5);
        assertEquals("Row 2/2", f.lbl_Reihe.getText());
        importCsv().delete();
        assertEquals(0, MessAreal.activeReihe);
        assertEquals("Row 1/1", f.lbl_Reihe.getText());
        assertEquals(3, MessAreal.getCurrentReihe().countPoints());
    }

    @Test
    void debugCheckBoxShowsTheTracingState() throws Exception {
        JCheckBox box = null;
        // The loop keeps the last checkbox found among the tracer's components.
        for (Component c : Tracer.getInstance().getComponents()) {
            if (c instanceof JCheckBox) {
                box = (JCheckBox) c;
            }
        }
        JCheckBox debug = box;
        assertTrue(debug.isSelected());
        // Rollover alone doesn't change the selection, so tracing continues.
        TestSupport.run(() -> debug.getModel().setRollover(true));
        Tracer.trace("MenuTest", "still tracing");
        assertTrue(OscilloscopeTest.trace().contains("still tracing"));
        TestSupport.run(debug::doClick);
        Tracer.trace("MenuTest", "now silent");
        assertFalse(OscilloscopeTest.trace().contains("now silent"));
        // Clicking again turns tracing back on, because other tests read the trace.
        TestSupport.run(debug::doClick);
    }

    @Test
    void newFileResetsRowsAndEnablesTheSources() {
        MeasuringTest.record(f, 2);
        TestSupport.command("Neue Reihe");
        // Recording disables the source buttons. A new file enables them again, along with the
        // point select and frequency range controls.
        assertFalse(f.optPanel.osziSrc.isEnabled());
        TestSupport.command("new file");
        assertEquals(1, MessAreal.reihen.size());
        assertFalse(MessAreal.getCurrentReihe().getCurrentPunkt().acquired);
        assertTrue(f.optPanel.demoSrc.isEnabled() && f.optPanel.osziSrc.isEnabled() && f.optPanel.audioSrc.isEnabled());
        assertTrue(f.optPanel.pointSelect.isEnabled() && f.optPanel.jcb_fRange.isEnabled());
    }

    @Test
    void exportCsvWritesOneLinePerBlockStepDownToTheDepth() throws Exception {
        TestSupport.run(() -> f.optPanel.sldHorizontalSchnitt.setValue(30));
        // Two records leave three points in the row.
        MeasuringTest.record(f, 2);
        File csv = File.createTempFile("export", ".csv");
        TestSupport.chooseFile(csv);
        TestSupport.command("Export CSV");
        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals(3 * 3, lines.size());   // 3 points, depth 0, 10, 20
        MessReihe r = MessAreal.getCurrentReihe();
        // List entry 4 is the second point's second depth step. It holds the point distance, 0.0,
        // the depth at index 10 and the second point's value at index 10.
        assertEquals(MainFrame.areal.messpunktAbstand + ", 0.0, " + r.tiefe(10) + ", " + r.getPunkt(1).getValue(10), lines.get(4));
        csv.delete();
    }

    @Test
    void saveIniWritesTheCurrentSettings() throws Exception {
        TestSupport.run(() -> {
            f.optPanel.tfMesspunktAbstand.setText("7.5");
            f.optPanel.tfMesspunktAbstand.postActionEvent();
        });
        File ini = new File(MainFrame.propertyFilename);
        try {
            // The ini file is deleted in finally, so a failed assertion doesn't leave these
            // settings behind.
            TestSupport.command("Save Ini");
            String text = Files.readString(ini.toPath());
            assertTrue(text.contains("PointDistance = 7.5"), text);
            assertTrue(text.contains("Language = en"), text);
            assertTrue(text.contains("UpdateURL = https://update.vendor.example/SelroTix2024/"), text);
        } finally {
            ini.delete();
        }
    }

    @Test
    void loadMapImageAndPrintDrawing() throws Exception {
        File png = File.createTempFile("karte", ".png");
        BufferedImage red = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics pen = red.getGraphics();
        pen.setColor(Color.red);
        pen.fillRect(0, 0, 60, 40);
        ImageIO.write(red, "png", png);
        TestSupport.chooseFile(png);
        TestSupport.command("Lade Karte");
        // Pixel (10,10) lies inside the 60 by 40 picture. Pixel (100,100) lies outside it yet
        // reads black, so the map image is larger than the loaded picture.
        assertEquals(Color.red.getRGB(), MainFrame.areal.getKarte().getImage().getRGB(10, 10));
        assertEquals(Color.black.getRGB(), MainFrame.areal.getKarte().getImage().getRGB(100, 100));
        png.delete();

        // File > Print draws the row view through printImage
        MessReihe r = MessAreal.getCurrentReihe();
        BufferedImage page = TestSupport.paint(g -> {
            g.setColor(Color.white);
            g.fillRect(0, 0, 400, 400);
            // printImage draws the row view at offset 10,10. Pixel (12,12) gets painted, while
            // (5,5), above and left of it, stays white.
            r.printImage(g, r.viewArea, 10, 10);
        }, 400, 400);
        assertNotEquals(Color.white.getRGB(), page.getRGB(12, 12));
        assertEquals(Color.white.getRGB(), page.getRGB(5, 5));
    }

    @Test
    void editDeletesKeepTheLastRowAndPoint() {
        MeasuringTest.record(f, 2);
        TestSupport.command("Neue Reihe");
        // Neue Reihe keeps row 1 active, so the deletes act on its three points, and deleting
        // stops at one point.
        TestSupport.command("Delete current Point");
        assertEquals(2, MessAreal.getCurrentReihe().countPoints());
        assertEquals(1, MessAreal.getCurrentReihe().activePunkt);
        TestSupport.command("Delete current Point");
        TestSupport.command("Delete current Point");
        assertEquals(1, MessAreal.getCurrentReihe().countPoints());

        TestSupport.command("nextReihe");
        // The last remaining row can't be deleted, and deleting all rows leaves one row at index
        // 0.
        TestSupport.command("Delete current Row");
        assertEquals(1, MessAreal.reihen.size());
        TestSupport.command("Delete current Row");
        assertEquals(1, MessAreal.reihen.size());

        TestSupport.command("Neue Reihe");
        TestSupport.command("Alle Reihen l?schen");
        assertEquals(1, MessAreal.reihen.size());
        assertEquals(0, MessAreal.activeReihe);
    }

    @Test
    void findAndResetMinMax() {
        MeasuringTest.record(f, 1);
        for (MessPunkt p : MessAreal.getCurrentReihe().punkte) {
            for (int i = 0; i < 2048; i++) {
                // The values repeat 20..119, so the minimum and maximum found are 20 and 119.
                // Reset restores the full range 0..255.
                p.values[i] = 20 + i % 100;
            }
        }
        TestSupport.command("finde Min/Max");
        assertEquals(20, MessAreal.getCurrentReihe().minimum);
        assertEquals(119, MessAreal.getCurrentReihe().maximum);
        TestSupport.command("reset Min/Max");
        assertEquals(0, MessAreal.getCurrentReihe().minimum);
        assertEquals(255, MessAreal.getCurrentReihe().maximum);
    }

    @Test
    void bottomBarStepsThroughPointsAndRows() {
        MeasuringTest.record(f, 3);
        TestSupport.command("Neue Reihe");
        // Three records leave four points with the cursor on the last one. Stepping back once and
        // forward twice stops at Point 4/4. Row steps stop the same way at rows 1 and 2, and
        // changing rows shows that row's own single point.
        TestSupport.run(f.jbPunktDec::doClick);
        assertEquals("Point 3/4", f.lbl_Punkt.getText());
        TestSupport.run(f.jbPunktInc::doClick);
        TestSupport.run(f.jbPunktInc::doClick);
        assertEquals("Point 4/4", f.lbl_Punkt.getText());
        TestSupport.run(f.jbReiheInc::doClick);
        assertEquals("Row 2/2", f.lbl_Reihe.getText());
        assertEquals("Point 1/1", f.lbl_Punkt.getText());
        TestSupport.run(f.jbReiheDec::doClick);
        TestSupport.run(f.jbReiheDec::doClick);
        assertEquals("Row 1/2", f.lbl_Reihe.getText());
    }

    @Test
    void aboutShowsTheTitle() throws Exception {
        TestSupport.run(() -> f.setTitle("K-S Analysis SelroTix 2024 1.99.006"));
        // invokeLater returns at once, so the test thread is free to answer the modal About dialog
        // while it is open.
        SwingUtilities.invokeLater(() -> TestSupport.menuItem("About").doClick());
        assertEquals("K-S Analysis SelroTix 2024 1.99.006", TestSupport.answerDialog(0));
    }
}
