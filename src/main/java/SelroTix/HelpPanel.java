/*
 * Swing panel that shows read-only HTML help pages in a scrolling editor pane and follows the
 * links inside them. Pages are looked up as classpath resources, using the base path set by
 * setBaseURL plus the page name passed to loadURL, so setBaseURL should be called before the first
 * loadURL. A hyperlink listener traces hovered link targets, jumps to an in-page anchor when a
 * target starts with '#', and passes any other target back to loadURL. The static block and the
 * constructor report loading progress through Start.s.setStatus.
 */
package SelroTix;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HelpPanel extends JPanel
{
        static
        {
                Start.s.setStatus("Initialisiere Hilfe (Phase 1) ...");
        }
        JScrollPane jScrollPane1 = new JScrollPane();
        BorderLayout borderLayout1 = new BorderLayout();
        JEditorPane jEditorPane = new JEditorPane();
        JTextPane jTextPane1 = new JTextPane();
        
    /**
     * Construct the panel
     */
    public HelpPanel()
    {
        Start.s.setStatus("Initialisiere Hilfe (Phase 2) ...");
        try
        {
            // Any exception from building the components is only printed, so the panel is still
            // constructed, possibly without its layout.
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        Start.s.setStatus("Hilfe initialisiert.");
    }

        String baseURL="";
        public void setBaseURL(String baseURL)
        {
                this.baseURL=baseURL;
        }

        public void loadURL(String s)
        {
                // Class.getResource resolves a name without a leading slash relative to the
                // SelroTix package, and a name with one from the classpath root. With baseURL
                // "help/" and s "index.html", it looks up help/index.html next to this class. If
                // the page is missing, the current page stays shown.
                URL pageUrl = HelpPanel.class.getResource(baseURL+s);
                if(pageUrl!=null)
                {
                        try
                        {                               jEditorPane.setPage(pageUrl);      }
                        catch(IOException e)
                        {               Tracer.trace("Hilfe", "konnte Hilfedatei nicht lesen: "+pageUrl);                }
                }
                else
                {               Tracer.trace("Hilfe", "Hilfedatei nicht gefunden: "+pageUrl);      }
        }

        /**
         * Component initialization
         */
        private void jbInit() throws Exception
        {
                setLayout(borderLayout1);
                add(jScrollPane1, BorderLayout.CENTER);
                jEditorPane.setEditable(false);
                HyperlinkListener hLink = new HyperlinkListener()
                {
                        public void hyperlinkUpdate(HyperlinkEvent event)
                        {
                                if (event.getEventType() == HyperlinkEvent.EventType.ENTERED)
                                {
                                        Tracer.trace("Hilfe", event.getDescription());
                                }
                                else if (event.getEventType() == HyperlinkEvent.EventType.EXITED)
                                {
                                        // Leaving a link traces an empty message, pairing with the
                                        // ENTERED trace above.
                                        Tracer.trace("Hilfe", "");
                                }
                                else if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                                {
                                        Tracer.trace("Hilfe", event.getDescription());

                                        String strDst=event.getDescription();

                                        // Empty targets are ignored, which also keeps charAt(0)
                                        // from throwing.
                                        if(strDst.length()>0)
                                        {
                                                if('#'==strDst.charAt(0))
                                                {
                                                        String anchor=strDst.substring(1);
                                                        jEditorPane.scrollToReference(anchor);
                                                }
                                                else
                                                {
                                                        // Other targets are treated as page names under
                                                        // baseURL, not resolved against the location of the
                                                        // current page.
                                                        loadURL(strDst);
                                                }
                                        }

                                }
                        }
                };

                jEditorPane.addHyperlinkListener(hLink);

                // The editor goes into the scroll pane's viewport so that long pages scroll inside
                // the centred pane.
                jScrollPane1.getViewport().add(jEditorPane, null);
        }
}
