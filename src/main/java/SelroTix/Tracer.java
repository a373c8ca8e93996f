/*
 * Tracer is a single Swing panel that collects trace text: each message goes to standard output,
 * to the main frame's status label when that frame exists, to a scrolling text pane and to Log.
 * All state is static, so the static trace methods work before the panel is shown, and the "Debug
 * Modus" checkbox switches the debug flag that filters prefixed messages.
 */
package SelroTix;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class Tracer extends JPanel {
    /**
     * Gates only trace(Object, String); trace(String) always writes. The checkbox starts in this
     * state.
     */
    private static boolean debug = true;
    private static boolean guiVisible = true;
    private static JScrollPane jScrollPane1 = new JScrollPane();
    private static BorderLayout borderLayout1 = new BorderLayout();
    private static JCheckBox jCheckBox1 = new JCheckBox();
    private static JTextPane jTextPane1 = new JTextPane();
    static Document doc;
    static SimpleAttributeSet attrNormal = new SimpleAttributeSet();
    static SimpleAttributeSet attrBigger = new SimpleAttributeSet();
    /**
     * Declared after the other static fields because static initialisers run in order, and the
     * constructor already uses jTextPane1 and the attribute sets.
     */
    static Tracer instance = new Tracer();

    public static Tracer getInstance() {
        return instance;
    }

    private Tracer() {
        // Cached so trace(String) can append to the pane's text without going through the
        // component.
        doc = jTextPane1.getDocument();
        StyleConstants.setFontFamily(attrNormal, "DialogInput");
        StyleConstants.setFontSize(attrNormal, 12);
        StyleConstants.setFontFamily(attrBigger, "DialogInput");
        StyleConstants.setFontSize(attrBigger, 16);
        // Start.s may not exist yet when the class loads; the NullPointerException is swallowed so
        // the tracer is still built.
        try {
            Start.s.setStatus("SelroTix: 1.99.006");
            Start.s.setStatus("Initialisiere Tracer ...");
        } catch(NullPointerException e) {
        }

        try {
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            Start.s.setStatus("Tracer initialisiert.");
        } catch(NullPointerException e) {
        }
    }

    public static void toggleGuiVisible() {
        guiVisible = !guiVisible;
    }

    public static boolean isGuiVisible() {
        return guiVisible;
    }

    public static void setGuiVisible(boolean guiVisible) {
        Tracer.guiVisible = guiVisible;
    }

    public static void debug(Object o, String s) {
        trace(o, s);
    }

    /**
     * Builds the line from Log.getPrefix(o), the text and a newline; with debug false, trace(this,
     * "x") writes nothing anywhere.
     */
    public synchronized static void trace(Object o, String s) {
        if(debug) {
            trace(Log.getPrefix(o) + s + "\n");
        }
    }

    /**
     * Writes to the console, then the status label, then the pane, then Log with the text trimmed;
     * a NullPointerException at any step silently skips the steps after it.
     */
    public synchronized static void trace(String s) {
        try {
            System.out.print(s);
            if(MainFrame.mainFrame != null) {
                MainFrame.mainFrame.lbl_Status.setText(s);
            }
            // Appends at the end of the document in the 12-point DialogInput style.
            doc.insertString(doc.getLength(), s, attrNormal);
            Log.log(s.trim());
        } catch(NullPointerException e) {
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void setDebug(boolean debug) {
        Tracer.debug = debug;
    }

    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        jCheckBox1.setText("Debug Modus");
        jCheckBox1.setSelected(debug);
        // Each state change copies the checkbox selection into the debug flag through the
        // synchronized setter.
        jCheckBox1.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                setDebug(jCheckBox1.isSelected());
            }
        });
        jTextPane1.setPreferredSize(new Dimension(400, 20));
        jTextPane1.setText("");
        this.add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(jTextPane1, null);
        this.add(jCheckBox1, BorderLayout.NORTH);
    }
}
