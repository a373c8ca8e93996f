/*
 * Shows an undecorated window, centred on the screen, with an image, a text label and a progress
 * bar while the program loads. Callers report each startup step through setStatus, which shows the
 * text and moves the bar forward one step. Start also reaches into this class to recolour the bar
 * and attach click handlers when startup fails.
 */
package SelroTix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

public class Splash extends JFrame {

    public static String labelText = "1.99.006";
    /**
     * Number of setStatus calls that fills the bar on a normal run; each call advances it by one.
     */
    public static int maximum = 38;

    JProgressBar status = new JProgressBar();
    int progress = 0;
    public MyWindow w;

    public Splash() {
        status.setMaximum(maximum);
        status.setStringPainted(true);
        status.setFont(Start.normalFont);

        w = new MyWindow(this);

        // The window was already packed in its constructor, so its size is known here. The size is
        // capped at the screen size so the centred position is never negative.
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final Dimension labelSize = w.getSize();
        if (labelSize.height > screenSize.height) {
            labelSize.height = screenSize.height;
        }
        if (labelSize.width > screenSize.width) {
            labelSize.width = screenSize.width;
        }
        w.setLocation((screenSize.width - labelSize.width) / 2,
                      (screenSize.height - labelSize.height) / 2);

        w.pack();

        w.setVisible(true);
    }

    /**
     * Always returns true; the counter only grows, and the bar model caps the displayed value at
     * its maximum.
     */
    public boolean setStatus(final String s) {
        status.setString(s);
        progress++;
        status.setValue(progress);
        Tracer.trace("Splash", progress + " " + s);
        return true;
    }

    class MyWindow extends JWindow {
        public MyWindow(final Splash f) {
            super(f);

            // Resolved relative to this class's package on the classpath.
            final ImageIcon img = new ImageIcon(Splash.class.getResource("images/splash.png"));
            final JLabel l = new JLabel(labelText,
                                  img, SwingConstants.CENTER);

            l.setForeground(Color.white);
            l.setVerticalTextPosition(SwingConstants.BOTTOM);
            l.setHorizontalTextPosition(SwingConstants.CENTER);
            l.setFont(Start.normalFont);
            // A negative gap pulls the text 30 pixels up into the image instead of leaving it
            // below.
            l.setIconTextGap(-30);
            // Sets the text on the outer class's progress bar, which this window adds at its
            // bottom edge.
            status.setString("starting ...");

            final JPanel p = new JPanel();
            p.setBorder(BorderFactory.createLineBorder(Color.black, 2));
            p.setLayout(new BorderLayout());
            getContentPane().add(p);
            p.add(l, BorderLayout.CENTER);
            p.add(status, BorderLayout.SOUTH);

            pack();
        }
    }
}
