/*
 * Shows a scrollable map panel that draws an 800 by 600 white backdrop and, over it, a 200 by 200
 * unit square standing for 50 m, placed, turned and sized by the translation, rotation and scale
 * kept in MainFrame.areal. A Swing timer repaints the panel about forty times a second. Each paint
 * also renders MainFrame.areal.viewArea into an offscreen image and lays it into the square,
 * stretched to the measured extent. Dragging a corner handle changes the shared placement: the
 * corner at the origin moves the square, the one at (200,0) scales it and the one at (200,200)
 * turns it. The hit test on press needs the transform stored by the latest paint, and a rotation
 * stays a live offset until release folds it into karteRotation.
 */
package SelroTix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.text.MessageFormat;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.Timer;

public class MessKarte extends JScrollPane
{
    ViewArea viewArea  = new ViewArea();
    ColHeader colHeader = new ColHeader();
    RowHeader rowHeader = new RowHeader();
    /**
     * Map size in pixels, shared by every instance; the view area and both headers size themselves
     * from these and the header extents below.
     */
    static int kartenBreite = 800;
    static int kartenHoehe = 600;
    /**
     * Backdrop drawn at the panel's top left on each paint; jbInit creates it, and setImage can
     * replace it.
     */
    private BufferedImage img;
    static int colHeaderHeight = 25;
    static int rowHeaderWidth = 70;


    public void setImage(BufferedImage i){
        img = i;
    }

    public BufferedImage getImage(){
        return img;
    }

    /**
     * Reports progress through the global status line; an exception from jbInit is printed and
     * swallowed, so the second status message still appears and the pane is still returned.
     */
    public MessKarte()
    {
        Start.s.setStatus("constructing Karte ...");
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();

        }
        Start.s.setStatus("constructing Karte ... ok");
    }
    private void jbInit() throws Exception
    {
        // Fills a fresh 800 by 600 backdrop white, then installs the view area as the viewport's
        // view.
        this.img = new BufferedImage(kartenBreite, kartenHoehe, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setColor(Color.white);
        g.fillRect(0,0,img.getWidth(),img.getHeight());

        g.setColor(Color.black);

        AffineTransform scale = AffineTransform.getScaleInstance(5.0,5.0);
        g.setColor(new Color(0.0f,0.0f,0.0f,0.5f));
        g.setTransform(scale);


        this.getViewport().add(viewArea, null);


        this.setPreferredSize( new Dimension(700, 300));
        this.setMinimumSize( new Dimension(700, 300));

    }

    class ViewArea extends JPanel implements Scrollable, MouseListener,
        MouseMotionListener, ActionListener
    {
        /**
         * Press and current mouse positions in panel pixels; the drag handler measures both
         * against the map origin.
         */
        int startx, starty, currx, curry;
        boolean isDragging = false;
        long framecnt = 0;
        boolean inside;
        boolean initPixels = true;
        int screenWidth = 20, screenHeight = 20;
        int newsize = screenWidth * screenHeight;
        int[] pixels = new int[newsize];
        MemoryImageSource source = null;
        Image img1 = null;

        /**
         * Live rotation of the current drag in radians, in [0, 2π); paint adds it to
         * karteRotation, and release folds it in.
         */
        double dragalpha = 0;

        /**
         * Which handle the current press hit: ROTATE, MOVE or SCALE, or 0 when the press missed
         * all three, in which case dragging changes nothing.
         */
        int movement = 0;
        int[] mpx = {-10,10,10,-10};
        int[] mpy = {-10,-10,10,10};

        /**
         * Handles are 20 by 20 squares centred on three corners of the map square in map-local
         * units; they do not overlap, so at most one test in mousePressed matches.
         */
        int[] spx = {200-10,200+10,200+10,200-10};
        int[] spy = {-10,-10,10,10};

        int[] rpy = {200-10,200-10,200+10,200+10};
        int[] rpx = {200-10,200+10,200+10,200-10};

        Polygon moveArea = new Polygon(mpx,mpy,4);
        Polygon scaleArea = new Polygon(spx,spy,4);
        Polygon rotateArea = new Polygon(rpx,rpy,4);

        /**
         * Fires every 25 ms, about 40 repaints per second, so changes to the shared map state show
         * without explicit repaint calls elsewhere.
         */
        Timer t = new Timer(25, this);

        final static int ROTATE = 1;
        final static int MOVE   = 2;
        final static int SCALE  = 3;


        /**
         * Map-local to panel transform from the last paint; it is the identity until the first
         * paint, so a press before then tests raw panel coordinates.
         */
        AffineTransform transOrig = new AffineTransform();

        public ViewArea()
        {
            this.addMouseListener(this);
            this.addMouseMotionListener(this);
            t.start();
        }

        public void actionPerformed(ActionEvent e)
        {
            this.repaint();
            t.start();
        }

        public void mousePressed(MouseEvent me)
        {
            startx = me.getX();
            starty = me.getY();
            isDragging = true;
            this.dragalpha = 0;
            movement = 0;
            AffineTransform loctrans = transOrig;
            try {
                // Maps the press point back into map-local units, where the handles sit at the
                // corners of the 200 px square: move at (0,0), scale at (200,0), rotate at
                // (200,200). transOrig is the map transform of the last paint in the panel's own
                // coordinates, which the mouse events give.
                loctrans = transOrig.createInverse();
            } catch (NoninvertibleTransformException e) {
                e.printStackTrace();
            }
            Point pos = new Point(startx, starty);
            Point deltaPos = new  Point();
            loctrans.transform(pos,deltaPos);
            if ( moveArea.contains(deltaPos))
                {movement = MOVE;
                }
            if ( scaleArea.contains(deltaPos))
                {movement = SCALE;
                }
            if ( rotateArea.contains(deltaPos))
                {movement = ROTATE;
                }
        }
        public void mouseReleased(MouseEvent me)
        {
            isDragging = false;
            inside = false;
            // Commits the drag's angle to the shared rotation, kept below 2π by the modulo; e.g.
            // 5.5 plus 1.0 gives about 0.217 rad.
            MainFrame.areal.karteRotation = (MainFrame.areal.karteRotation+dragalpha)%(Math.PI*2.0);
            dragalpha = 0;
            movement = 0;
        }
        public void mouseEntered(MouseEvent me)
        {
        }
        public void mouseExited(MouseEvent me)
        {
        }
        public void mouseClicked(MouseEvent me)
        {
        }
        public void mouseDragged(MouseEvent me)
        {
            currx = me.getX();
            curry = me.getY();
            isDragging = true;
            // Vectors run from the map origin, not from the press point, so rotation turns about
            // the origin and scale is the distance from it.
            double startvx = startx-MainFrame.areal.kartePosX;
            double startvy = starty-MainFrame.areal.kartePosY;

            double currvx = currx-MainFrame.areal.kartePosX;
            double currvy = curry-MainFrame.areal.kartePosY;

            double startlen = Math.sqrt(startvx*startvx+startvy*startvy);
            double currlen = Math.sqrt(currvx*currvx+currvy*currvy);
            // The product guard skips the angle when either point sits on the origin, where the
            // division below would be by zero.
            if ( (movement == ROTATE) && (0.01<startlen*currlen))
                {dragalpha = (startvx*currvx + startvy*currvy) / (startlen*currlen);

                dragalpha = Math.acos(dragalpha);

                // The sign of the 2D cross product gives the turn direction, with positive meaning
                // clockwise on screen because y points down. Example: start (100,0) and current
                // (0,100) give acos 0 = π/2 and cross 10000, so dragalpha stays π/2. A current
                // point of (0,-100) gives cross -10000, so dragalpha becomes 3π/2.
                double east = startvx*currvy - startvy*currvx;


                if ( east < 0)
                    dragalpha = Math.PI*2.0 - dragalpha;
                }
            if ( movement == SCALE )
                {
                    // The square edge is 200 units, so distance over 200 is the scale that puts
                    // the scale corner under the cursor; 300 px gives 1.5, and values outside
                    // (0.25, 4) are ignored, keeping the last valid scale.
                    if ( (currlen/200.0 > 0.25 ) && (currlen/200.0 < 4.0) )
                        MainFrame.areal.karteScale = (currlen/200.0);
                }
            if ( movement == MOVE )
                {
                    // The origin follows the cursor only while the cursor is strictly inside the
                    // panel, with each axis checked on its own.
                    if ( (currx > 0) && (currx < this.getWidth() ))
                        MainFrame.areal.kartePosX = currx;
                    if ( (curry > 0) && (curry < this.getHeight() ))
                        MainFrame.areal.kartePosY = curry;
                }
            this.repaint();
        }
        public void mouseMoved(MouseEvent me)
        {}

        public void paintComponent(Graphics og)
        {
            super.paintComponent(og);
            Graphics2D g = (Graphics2D) og.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                               RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);

            AffineTransform pixOrig;
            pixOrig = g.getTransform();
            // The backdrop and caption are drawn in plain panel coordinates, before the map
            // transform is set.
            g.drawImage(img,0,0,null);

            // The caption fills a localized pattern with the depth of the current row at the
            // horizontal-section depth.
            g.drawString(MessageFormat.format(MainFrame.msgs.getString("MessKarte.strHorizontalSchnitt"),new Object[]{MessAreal.getCurrentReihe().tiefe(MainFrame.areal.horizontalschnitttiefe)}),10,10);

            AffineTransform doTrans = AffineTransform.getTranslateInstance(
                MainFrame.areal.kartePosX, MainFrame.areal.kartePosY);

            // The rotation includes the uncommitted drag angle, so the map turns live while
            // dragging.
            AffineTransform doRot = AffineTransform.getRotateInstance(MainFrame.areal.karteRotation + dragalpha,0,0);
            AffineTransform doScale = AffineTransform.getScaleInstance(MainFrame.areal.karteScale,MainFrame.areal.karteScale);


            // With translate, rotate, scale in this order, a map point is scaled first, then
            // turned about the origin, then moved to kartePosX/kartePosY.
            pixOrig.concatenate(doTrans);
            pixOrig.concatenate(doRot);
            pixOrig.concatenate(doScale);


            // Kept for the hit test in mousePressed: the three parts without the graphics' own
            // offset, which depends on how this paint was reached (scrolling, partial repaints).
            transOrig = new AffineTransform(doTrans);
            transOrig.concatenate(doRot);
            transOrig.concatenate(doScale);


            g.setTransform(pixOrig);
            Color viewer = new Color(0.0f, 1.0f, 0.0f, 0.2f);
            g.setColor(Color.red);
            // The outer frame lies 10 units outside the square and encloses the handles; the
            // square edge is labelled 50 m, so one map unit is 0.25 m.
            g.drawRect(-10,-10,220,220);
            g.drawRect(0, 0, 200, 200);
			g.drawString("50 m",90,0);

            g.setColor(new Color(0.0f, 1.0f, 0.0f, 0.2f));
            g.fillPolygon(moveArea);
            g.setColor(new Color(0.0f, 0.0f, 1.0f, 0.2f));
            g.fillPolygon(rotateArea);
            g.setColor(new Color(1.0f, 0.0f, 0.0f, 0.2f));
            g.fillPolygon(scaleArea);

            g.setColor(viewer);
            // Point and row spacings in metres are turned into map units; e.g. 10 m gives 40.
            double dabstd = 200.0*MainFrame.areal.messpunktAbstand/50.0;
            double dtiefe = 200.0*MainFrame.areal.messreihenAbstand/50.0;

            // grid lines spaced by the point and row distances (200 px = 50 m)
            int j = 0;
            // i is set after each draw from j times the spacing, with j starting at 0, so the line
            // at 0 is drawn twice and lines follow at each spacing up to 200. With 40 units the
            // lines fall at 0, 0, 40, 80, 120, 160, 200.
            for (int i = 0; i <= 200 ;) {

                g.drawLine(i,0,i,200);


                i = ((int)Math.round(j*dabstd));
                j++;
            }
            j = 0;
            for (int i = 0; i <= 200 ;) {
                g.drawLine(0,i,200,i);
                i = ((int)Math.round(j*dtiefe));
                j++;

            }

			Dimension d = MainFrame.areal.viewArea.getPreferredSize();

            // Extent of the measured area in metres, held to at least one spacing, so a single
            // point or row still gives a nonzero size.
            double dloopX = (MainFrame.areal.getMaxPoints()-1)*MainFrame.areal.messpunktAbstand;
            double dloopY = (MessAreal.reihen.size()-1)*MainFrame.areal.messreihenAbstand;
            if ( dloopX < MainFrame.areal.messpunktAbstand) dloopX = MainFrame.areal.messpunktAbstand;
            if ( dloopY < MainFrame.areal.messreihenAbstand) dloopY = MainFrame.areal.messreihenAbstand;
            // At 4 map units per metre, scaling the offscreen image by scaleX makes its full width
            // span dloopX metres. E.g. 11 points at 2 m and a 400 px wide image give 20 m, scaleX
            // 0.2 and 80 units.
            double fac = 4.0;
            double scaleX = fac*dloopX/d.width;
            double scaleY = fac*dloopY/d.height;
            // Renders the other view panel into a transparent image of its preferred size by
            // calling its paintComponent directly.
            BufferedImage ai = new BufferedImage(d.width,d.height,BufferedImage.TYPE_INT_ARGB);
            Graphics ag = ai.getGraphics();
            AffineTransform iTrans = AffineTransform.getScaleInstance(scaleX,scaleY);
            ag.setClip(0,0,d.width,d.height);
            MainFrame.areal.viewArea.paintComponent(ag);
            ag.dispose();
			g.setTransform(pixOrig);
            // This drawImage applies iTrans on top of the map transform, so the image starts at
            // the map origin and turns and scales with the square.
            g.drawImage(ai,iTrans,null);
            g.dispose();
            framecnt++;
        }

        /**
         * Fixed size from the static map dimensions; since neither tracks-viewport method returns
         * true, the scroll pane shows bars when it is smaller.
         */
        public Dimension getPreferredSize()
        {
            return new Dimension(kartenBreite, kartenHoehe);
        }

        public Dimension getPreferredScrollableViewportSize()
        {
            return getPreferredSize();
        }

        /**
         * Scrolls 5 px per arrow step, whatever the direction or orientation.
         */
        public int getScrollableUnitIncrement(Rectangle visibleRect,
            int orientation, int direction)
        {
            return 5;
        }

        /**
         * Scrolls 50 px per block step, whatever the direction or orientation.
         */
        public int getScrollableBlockIncrement(Rectangle visibleRect,
            int orientation, int direction)
        {
            return 50;
        }

        public boolean getScrollableTracksViewportHeight()
        {
            return false;
        }

        public boolean getScrollableTracksViewportWidth()
        {
            return false;
        }
    }


    /**
     * Empty header strip as wide as the map and colHeaderHeight tall; it paints only its
     * background.
     */
    class ColHeader extends JPanel
    {
        public Dimension getPreferredSize() {
            return new Dimension(kartenBreite,colHeaderHeight);
        }

        public void paintComponent(Graphics g) {
            super.paintComponent(g);
        }
    }

    /**
     * Empty header strip rowHeaderWidth wide and as tall as the map; it paints only its
     * background.
     */
    class RowHeader extends JPanel
    {
        public Dimension getPreferredSize() {
            return new Dimension(rowHeaderWidth,kartenHoehe);
        }

        public void paintComponent(Graphics g) {
            super.paintComponent(g);
        }
    }

}
