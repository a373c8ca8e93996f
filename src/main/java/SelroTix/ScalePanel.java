/*
 * Draws a vertical colour scale with percentage labels, plus a slider that picks the colour map,
 * and reads and writes the shared settings in MainFrame.areal. Painting asks ColorMap for the map
 * chosen by colorModel, reverseColor and colorModelBase and fills one band per entry. Dragging the
 * scale shifts colorModelBase and clicking flips reverseColor; both then reload MainFrame values
 * and repaint. The slider holds colorModel plus one, and its change events reach setValues through
 * a separate adapter class. The doNotSetValues flag blocks that path while the slider is being set
 * from code.
 */
package SelroTix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.IndexColorModel;
import java.text.MessageFormat;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;

public class ScalePanel extends JPanel implements MouseMotionListener , MouseListener{
    /**
     * Top-left corner of the scale in panel pixels; the bands, frame and labels are all placed
     * from here.
     */
    int basex = 5;
    int basey = 5;
    /**
     * Gap between the pointer's y and colorModelBase at press time, so a drag moves the base by
     * the distance the pointer travels instead of jumping to the pointer.
     */
    int dragStart;
    /**
     * True while the slider is changed from code, so setValues does not write that value back into
     * colorModel. It starts true and is cleared only after jbInit has registered the listener and
     * set the range.
     */
    boolean doNotSetValues = true;
    JSlider jsldColorMap;
    GridBagLayout gridBagLayout1;
    public ScalePanel() {
        jsldColorMap = new JSlider();
        gridBagLayout1 = new GridBagLayout();
        loadValues();
        doNotSetValues = true;

        addMouseMotionListener(this);
        addMouseListener(this);

        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        doNotSetValues = false;
    }

    public void mouseDragged(final MouseEvent e) {
        // Example: base 40 and a press at y 100 give dragStart 60; dragging to y 130 sets the base
        // to 70. Dragging above the press point makes this negative, and it is held at 0.
        int a = e.getY() - dragStart;
        if (a < 0) {
            a = 0;
        }
        if (a > 256) {
            a = 0;
        }
        MainFrame.areal.colorModelBase = a;
        MainFrame.mainFrame.loadValues();
        repaint();
    }

    public void mouseMoved(final MouseEvent e) {
    }

    public void mouseReleased(final MouseEvent e) {
    }

    public void mousePressed(final MouseEvent e) {
        dragStart = e.getY() - MainFrame.areal.colorModelBase;
    }

    public void mouseExited(final MouseEvent e) {
    }

    public void mouseEntered(final MouseEvent e) {
    }

    public void mouseClicked(final MouseEvent e) {
        MainFrame.areal.reverseColor = !MainFrame.areal.reverseColor;
        MainFrame.mainFrame.loadValues();
        repaint();
    }

    public Dimension getPreferredSize() {
        // 256 pixels of scale plus the 5-pixel margin above and below it.
        return new Dimension(50, 256 + 10);
    }

    public void paintComponent(final Graphics g) {
        super.paintComponent(g);
        int max = 256;
        int labelInt = 32;
        final IndexColorModel icm = ColorMap.getMap(MainFrame.areal.colorModel, MainFrame.areal.reverseColor,
                                           MainFrame.areal.colorModelBase);
        final int clen = icm.getMapSize();
        int i;
        final int x = basex;
        int y = basey;
        // Every entry gets an equal share of the 256-pixel height, so 64 entries give 4-pixel
        // bands. With more than 256 entries h is 0.
        final int h = max / clen;
        int a;
        // Walks from the highest index down, so the last entry is drawn at the top.
        for (i = clen - 1; i >= 0; i--) {
            final int[] cl = icm.getComponents(i, null, 0);
            g.setColor(new Color(cl[0], cl[1], cl[2]));
            g.fillRect(x, y, 40, h);
            y += h;
        }
        g.setColor(Color.black);
        g.drawRect(basex, basey, 40, max);

        // Labels fall at i = 0, 32, ..., 256, from y 266 at the bottom up to y 10. After rounding
        // they read 0, 13, 25, 38, 50, 63, 75, 88 and 100, since 32 of 256 is 12.5.
        for (i = 0; i <= max + 1; i++) {
            final int y0 = 5;
            y = y0 + basey + max - i;
            if (0 == i % labelInt) {
                a = Math.round(100 * (1.0f * i / max));

                // The number is drawn first in white, one pixel right and below, and then in black
                // with its percent sign, which gives the label a shadow.
                g.setColor(Color.white);
                g.drawString("" + a, basex + 11, y + 1);

                g.setColor(Color.black);
                g.drawString(a + "%", basex + 10, y);
            }
        }
    }

    public void loadValues() {
        doNotSetValues = true;
        // Slider positions start at 1 while colorModel is zero-based, hence plus one here and
        // minus one in setValues.
        jsldColorMap.setValue(MainFrame.areal.colorModel + 1);
        doNotSetValues = false;
    }

    public void setValues() {
        Tracer.trace("ScalePanel", "setValue ...");
        if (!doNotSetValues) {
            MainFrame.areal.colorModel = jsldColorMap.getValue() - 1;
            jsldColorMap.setToolTipText(MessageFormat.format(
                    MainFrame.msgs.getString("ScalePanel.jsldColorMap.ToolTip"),
                    "" + ColorMap.getModelName(jsldColorMap.getValue() -
                                               1)));
            // Repaints the whole main frame, not only this panel, after colorModel changes.
            MainFrame.mainFrame.repaint();
        }
    }

    private void jbInit() throws Exception {
        setLayout(gridBagLayout1);
        jsldColorMap.setOrientation(JSlider.VERTICAL);
        jsldColorMap.setMinorTickSpacing(1);
        jsldColorMap.setPaintTicks(true);
        jsldColorMap.setForeground(new Color(153, 153, 204));
        jsldColorMap.setPreferredSize(new Dimension(29, 100));
        jsldColorMap.setToolTipText("FarbModel");
        jsldColorMap.addChangeListener(new
                                       ScalePanel_jsldColorMap_changeAdapter(this));
        jsldColorMap.setMinimum(1);
        jsldColorMap.setMaximum(ColorMap.numberOfMaps);
        this.add(jsldColorMap,
                 new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0,
                                        GridBagConstraints.NORTH,
                                        GridBagConstraints.VERTICAL,
                                        new Insets(270, 0, 0, 0), 0, 0));
    }

    void jsldColorMap_stateChanged(final ChangeEvent e) {
        setValues();
    }
}
