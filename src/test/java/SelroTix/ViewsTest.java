/*
 * Paints the Areal, Row and Map views into images and checks their pixels, and drives the map
 * handles and the colour scale with mouse events dispatched on the event thread. Before each test
 * a new file gets five recorded points with colour base 0, no reversal, the grey map and the
 * section slider at 100. drag first paints an 800 x 600 frame so the view places its handles, then
 * sends a press, one drag and a release.
 */
package SelroTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Areal, Row and Map views and the colour scale. */
class ViewsTest {
    static final int WHITE = 0xffffffff;
    static final int GREEN = 0xff00ff00;   // ColorMap.nullColor, entry 0: no data
    MainFrame f;

    @BeforeEach
    void fiveRecordedPoints() {
        f = TestSupport.start();
        TestSupport.command("new file");
        MainFrame.areal.colorModelBase = 0;
        MainFrame.areal.reverseColor = false;
        TestSupport.run(() -> f.scale.jsldColorMap.setValue(1));   // graustufen
        TestSupport.run(() -> f.optPanel.sldHorizontalSchnitt.setValue(100));
        MeasuringTest.record(f, 5);
    }

    @Test
    void arealShowsTheSectionAtTheSlidersDepth() {
        BufferedImage img = TestSupport.paint(g -> MainFrame.areal.viewArea.paintComponent(g), 200, 100);
        // columns are points (32 px), lines are rows (32 px); row 2 holds placeholders but its live point
        assertEquals(WHITE, img.getRGB(5, 5));
        // x = 4 * 32 - 5 = 123 lies 5 px inside the right edge of the fourth 32-px column.
        assertEquals(WHITE, img.getRGB(4 * 32 - 5, 5));
        assertEquals(GREEN, img.getRGB(5, 28));

        TestSupport.run(() -> f.optPanel.sldHorizontalSchnitt.setValue(50));
        img = TestSupport.paint(g -> MainFrame.areal.viewArea.paintComponent(g), 200, 100);
        assertEquals(0xff010101, img.getRGB(5, 5));
    }

    @Test
    void rowShowsTheDepthProfileOfEveryPoint() {
        TestSupport.run(f.jbReiheDec::doClick);
        MessReihe r = MessAreal.getCurrentReihe();
        // Integer division comes first: the slider depth 100 is divided by blockSize, then scaled
        // by disp_stepy.
        int y = 100 / MainFrame.areal.blockSize * MainFrame.areal.disp_stepy;
        BufferedImage img = TestSupport.paint(g -> r.viewArea.paintComponent(g), 200, 700);
        for (int p = 0; p < 5; p++) {
            // Gives columns 0, 32, 64 and 96, and 127 instead of 128 for the fifth point.
            int x = Math.min(p * 32, 127);
            assertEquals(WHITE, img.getRGB(x, y), "point " + p);
            assertEquals(0xff010101, img.getRGB(x, y + 30), "point " + p);
        }
    }

    static void mouse(Component c, int id, int x, int y) {
        // Button 1 is held, with a click count of 1 and no popup trigger; dispatchEvent delivers
        // the event synchronously on the event thread.
        TestSupport.run(() -> c.dispatchEvent(new MouseEvent(c, id, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
                MouseEvent.BUTTON1)));
    }

    static void drag(MessKarte.ViewArea v, int x0, int y0, int x1, int y1) {
        dragAfterPaint(v, v::paintComponent, x0, y0, x1, y1);
    }

    static void dragAfterPaint(MessKarte.ViewArea v, java.util.function.Consumer<java.awt.Graphics> paint,
            int x0, int y0, int x1, int y1) {
        TestSupport.paint(paint, 800, 600);   // the frame that places the handles
        mouse(v, MouseEvent.MOUSE_PRESSED, x0, y0);
        mouse(v, MouseEvent.MOUSE_DRAGGED, x1, y1);
        mouse(v, MouseEvent.MOUSE_RELEASED, x1, y1);
    }

    @Test
    void mapHandlesMoveScaleAndRotateTheArea() {
        MessAreal a = MainFrame.areal;
        MessKarte.ViewArea v = a.getKarte().viewArea;
        TestSupport.run(() -> v.setSize(800, 600));
        a.kartePosX = 50;
        a.kartePosY = 25;
        a.karteScale = 1.0;
        a.karteRotation = 0;

        drag(v, 50, 25, 150, 125);                  // green handle at the origin
        assertEquals(150, a.kartePosX);
        assertEquals(125, a.kartePosY);

        drag(v, 345, 125, 450, 125);                // red handle, 200 px right of the origin
        // The origin is at (150, 125) and the drop lies 300 px right of it: 300 / 200 = 1.5, so
        // the scale follows the drop's distance over the handle's distance at scale 1, not the
        // press point 195 px out.
        assertEquals(1.5, a.karteScale, 1e-9);

        drag(v, 445, 420, -150, 425);               // blue handle, turned a quarter to the left
        // Relative to the origin, the press (295, 295) lies at 45 degrees and the drop (-300, 300)
        // at 135 degrees, a turn of 90 degrees, which is pi / 2.
        assertEquals(Math.PI / 2, a.karteRotation, 0.01);

        // a frame painted while scrolled by (100, 50) has its clip off the origin
        dragAfterPaint(v, g -> {
            g.setClip(100, 50, 700, 550);
            v.paintComponent(g);
        }, 150, 125, 200, 150);
        // The green handle is still found at the area's position and moves to the drop point, so
        // the clip's offset does not shift where handles are hit.
        assertEquals(200, a.kartePosX);
        assertEquals(150, a.kartePosY);
    }

    @Test
    void colourScalePicksShiftsAndReverses() {
        ScalePanel s = f.scale;
        TestSupport.run(() -> s.jsldColorMap.setValue(3));
        assertEquals(2, MainFrame.areal.colorModel);

        MainFrame.areal.colorModelBase = 0;
        mouse(s, MouseEvent.MOUSE_PRESSED, 20, 100);
        mouse(s, MouseEvent.MOUSE_DRAGGED, 20, 130);
        // The base follows the vertical drag distance: 130 - 100 = 30.
        assertEquals(30, MainFrame.areal.colorModelBase);

        boolean reversed = MainFrame.areal.reverseColor;
        mouse(s, MouseEvent.MOUSE_CLICKED, 20, 130);
        // A click toggles the reversal, whichever way it was set before.
        assertTrue(MainFrame.areal.reverseColor != reversed);
    }
}
