/*
 * Drives language switches and help links through the main window, then checks the captions, the
 * row label and the help page shown.
 */
package SelroTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;

class LanguageTest {

    /**
     * Polls on the event thread up to 100 times, 50 ms apart (about five seconds), because the
     * editor pane loads HTML pages asynchronously. It returns once the pane's URL ends with page
     * and its text contains text; otherwise it fails.
     */
    static void waitForPage(MainFrame f, String page, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            boolean loaded = TestSupport.onEdt(() -> {
                javax.swing.JEditorPane pane = f.helpPanel.jEditorPane;
                return pane.getPage() != null && pane.getPage().toString().endsWith(page)
                        && pane.getDocument().getText(0, pane.getDocument().getLength()).contains(text);
            });
            if (loaded) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(page + " with '" + text + "' not shown");
    }

    /**
     * The four captions are read inside one event-thread task, after the events queued by the
     * language command.
     */
    static void assertCaptions(MainFrame f, String file, String map, String record, String row) {
        TestSupport.run(() -> {
            assertEquals(file, f.jMenuFile.getText());
            assertEquals(map, f.jTabbedPane1.getTitleAt(0));
            assertEquals(record, f.optPanel.jbPunktNeu.getText());
            assertEquals(row, f.lbl_Reihe.getText());
        });
    }

    @Test
    void languagesRelabelMenusTabsPanelStatusAndHelp() throws Exception {
        Locale.setDefault(Locale.GERMANY);   // English must not follow the machine's locale
        MainFrame f = TestSupport.start();
        assertCaptions(f, "File", "Map", "Record point", "Row 1/1");

        TestSupport.command("language de_DE");
        assertCaptions(f, "Datei", "Karte", "Punkt aufnehmen", "Reihe 1/1");
        // Each language reloads the help from its own folder. The expected word is one that the
        // page in that language contains.
        waitForPage(f, "help/de/index.html", "Schlangenlinien");

        TestSupport.command("language tr_TR");
        assertCaptions(f, "Dosya", "Harita", "Nokta kaydet", "Sıra 1/1");
        waitForPage(f, "help/tr/index.html", "yılan");

        TestSupport.command("language en_US");
        assertCaptions(f, "File", "Map", "Record point", "Row 1/1");
        waitForPage(f, "help/en/index.html", "serpentine");
    }

    @Test
    void helpLinksScrollToAnchorsAndOpenPages() throws Exception {
        MainFrame f = TestSupport.start();
        TestSupport.run(() -> {
            f.setVisible(true);
            f.jTabbedPane1.setSelectedComponent(f.helpPanel);
        });
        waitForPage(f, "help/en/index.html", "serpentine");
        Thread.sleep(300);
        TestSupport.run(() -> f.helpPanel.jEditorPane.fireHyperlinkUpdate(
                new HyperlinkEvent(f.helpPanel.jEditorPane, HyperlinkEvent.EventType.ACTIVATED, null, "#csv")));
        // A positive vertical view position shows that the #csv link scrolled the pane to that
        // anchor.
        assertTrue(TestSupport.onEdt(() -> f.helpPanel.jScrollPane1.getViewport().getViewPosition().y) > 0);

        TestSupport.run(() -> f.helpPanel.jEditorPane.fireHyperlinkUpdate(
                new HyperlinkEvent(f.helpPanel.jEditorPane, HyperlinkEvent.EventType.ACTIVATED, null, "sources.html")));
        // A relative link loads its page from the same language folder.
        waitForPage(f, "help/en/sources.html", "PicoScope");
        TestSupport.run(() -> f.setVisible(false));
    }
}
