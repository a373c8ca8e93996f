/*
 * Shows a grid of measurement series (MessReihe), each a row of points (MessPunkt), as a colour
 * map of every point's value at one depth index, with a column ruler in metres and a row ruler per
 * series. The list of series, the active series index and the map object are static, so every
 * instance shares them; a static initializer fills the list with one empty series. printData
 * writes the settings as "key = value" lines and hands each series to MessReihe.printData, and
 * readData parses the same keys and passes the reader to MessReihe.readData at each "ReiheStart"
 * line. The inner ViewArea is repainted by a Swing timer every 25 ms (1000/40). Each repaint
 * starts data acquisition for the active point if it has none, renders values into an
 * indexed-colour MemoryImageSource and can overlay grid lines.
 */
package SelroTix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Settings fields are per instance, while the series data below is static and shared; the scroll
 * pane holds ViewArea in its viewport and the two rulers in its header viewports.
 */
public class MessAreal extends JScrollPane {
    /**
     * When false, all three paintComponent methods stop before drawing any data; the rulers still
     * clear their background through super.paintComponent.
     */
    boolean doRepaint = true;
    String name = new String();
    String bemerkung = new String();
    String datum = new String();
    /**
     * Spacing in metres between points; used for the column ruler labels and the CSV x coordinate.
     */
    double messpunktAbstand = 5.0;
    /**
     * Spacing in metres between series; used for the row ruler labels and the CSV y coordinate.
     */
    double messreihenAbstand = 5.0;
    /**
     * Point count given to each new series created by addReihe.
     */
    int anzahlMesspunkte = 5;
    double Kb = 1.1;
    double Tm = 20e-3;
    double dfh = 40;
    double fRange = 44.8;
    short vRange = 4;
    /**
     * Pixels per point horizontally; disp_stepz below is pixels per series vertically.
     */
    int disp_stepx = 32;
    int disp_stepy = 3;
    int disp_stepz = 32;
    /**
     * Depth index passed to getValue and tiefe; it selects which horizontal slice is drawn.
     */
    int horizontalschnitttiefe = 0;
    int colorModel = 0;
    int colorModelBase = 0;
    boolean showGrid = false;
    boolean interpolate = false;
    boolean showTiefe = true;
    boolean reverseColor = false;
    /**
     * Step of the depth index between CSV lines in printCSVData.
     */
    int blockSize = 10;
    boolean useBlockAverage = false;
    /**
     * Index into reihen; getCurrentReihe and the red markers in both rulers use it.
     */
    static int activeReihe = 0;
    static Vector<MessReihe> reihen = new Vector<MessReihe>();
    static MessKarte karte = new MessKarte();
    double karteRotation = 0.0;
    double karteScale = 1.0;
    int kartePosX = 50;
    int kartePosY = 25;

    /**
     * jbInit exceptions are printed, not thrown, so construction always finishes; datum is set to
     * the creation time, which readData overwrites if the file has a datum line.
     */
    public MessAreal() {
        Start.s.setStatus("constructing Areal (Phase 2) ... ");
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        datum = new SimpleDateFormat("dd.MM.yyyy, HH:mm 'Uhr'").format(new Date());
        Start.s.setStatus("constructing Areal (Phase 2) ... ok");
    }

    /**
     * Leaves exactly one empty series, active at index 0; reset does the same from an instance.
     */
    public static void init(){
        reihen.clear();
        reihen.add(new MessReihe());
        activeReihe = 0;
    }
    
    static {
        // Runs once when the class is first initialized, before any constructor, so reihen holds a
        // series from the start; Start.s must already exist at that point.
        Start.s.setStatus("constructing Areal (Phase 1) ...");
        init();
        Start.s.setStatus("constructing Areal (Phase 1) ... ok");
    }
    

    public MessKarte getKarte() {
        return karte;
    }

    /**
     * No bounds check: activeReihe must be a valid index into reihen, or Vector.get throws.
     */
    public static MessReihe getCurrentReihe() {
        return reihen.get(activeReihe);
    }

    /**
     * Returns null for any out-of-range series or point index, negatives included; the
     * interpolating paint uses this null to leave cells past the last point or series empty.
     */
    public MessPunkt getPunkt(int punkt, int reihe) {
        if (reihe >= 0 && reihe < reihen.size()) {
            MessReihe r = reihen.get(reihe);
            if (punkt >= 0 && punkt < r.countPoints()) {
                return r.getPunkt(punkt);
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Stops at the last series instead of wrapping; the trace prints a 1-based position, e.g.
     * "Reihe: 2/3".
     */
    public void nextReihe() {
        if (activeReihe < reihen.size() - 1) {
            activeReihe++;
        }
        Tracer.trace("Areal", "Reihe: " + (activeReihe + 1) + "/" + reihen.size());
    }

    /**
     * Stops at series 0 instead of wrapping.
     */
    public void prevReihe() {
        if (activeReihe > 0) {
            activeReihe--;
        }
        Tracer.trace("Areal", "Reihe: " + (activeReihe + 1) + "/" + reihen.size());
    }

    /**
     * Sets up a back-and-forth walk: reihen.size() before adding is the new series' index, so even
     * series start at the first point and odd ones at the last, e.g. with 5 points the second
     * series (index 1) starts at point 4.
     */
    public void addReihe() {
        MessReihe r = new MessReihe(anzahlMesspunkte);
        if (reihen.size() % 2 == 0) {
            r.activePunkt = 0;
        } else {
            r.activePunkt = anzahlMesspunkte - 1;
        }
        reihen.add(r);
    }

    /**
     * Matches addReihe's order: even series step forward with nextPunkt, odd series step backward
     * with prevPunkt.
     */
    public void nextPoint() {
        if (activeReihe % 2 == 0) {
            getCurrentReihe().nextPunkt();
        } else {
            getCurrentReihe().prevPunkt();
        }
    }

    /**
     * Largest point count of any series, 0 if the list is empty; it sets the width of the ruler
     * and the view.
     */
    public int getMaxPoints() {
        int maxp = 0;
        for (int i = 0; i < reihen.size(); i++) {
            maxp = Math.max(maxp, reihen.get(i).countPoints());
        }
        return maxp;
    }

    /**
     * Only revalidates, so the scroll pane asks the view for its preferred size again after the
     * data changed.
     */
    public void loadValues() {
        viewArea.revalidate();
    }

    public ViewArea viewArea = new ViewArea();
    ColHeader colHeader = new ColHeader();
    RowHeader rowHeader = new RowHeader();
    JLabel lblUpperLeft = new JLabel();

    /**
     * Each ruler sits in its own header viewport, so it scrolls together with the view; the corner
     * label gets the current depth on each ViewArea repaint.
     */
    private void jbInit() throws Exception {
        getViewport().add(viewArea, null);
        setColumnHeader(new JViewport());
        getColumnHeader().add(colHeader);
        setRowHeader(new JViewport());
        getRowHeader().add(rowHeader);
        setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, lblUpperLeft);
        lblUpperLeft.setText("xxx");
        lblUpperLeft.setHorizontalAlignment(SwingConstants.CENTER);
        setMinimumSize(new Dimension(700, 300));
    }

    /**
     * Writes one "x, y, depth, value" line per point and depth step, with x = p * messpunktAbstand
     * and y = r * messreihenAbstand. Depth indices run from 0 in steps of blockSize up to but not
     * including horizontalschnitttiefe, e.g. 25 and 10 give 0, 10 and 20. A depth of 0 writes
     * nothing, and any higher depth needs a positive blockSize.
     */
    public void printCSVData(PrintWriter d) throws IOException {
        for (int r = 0; r < reihen.size(); r++) {
            MessReihe reihe = reihen.get(r);
            for (int p = 0; p < reihe.punkte.size(); p++) {
                MessPunkt punkt = reihe.punkte.get(p);
                for (int i = 0; i < horizontalschnitttiefe; i += blockSize) {
                    d.println((p * messpunktAbstand) + ", " + (r * messreihenAbstand) + ", " + reihe.tiefe(i) + ", " + (punkt.getValue(i)));
                }
            }
        }
    }

    /**
     * The block is framed by "#ArealStart" and "#ArealEnde", which readData skips as comment
     * lines; the settings come first, then one block per series.
     */
    public void printData(PrintWriter d) throws IOException {
        d.println("Dateiformat = 003 - 2006.12.28");
        d.println("#ArealStart");
        d.println("name = " + name);
        // Delimiters come back as tokens. Each text piece is written as its own "bemerkung = "
        // line; a "\n" that follows no text (an empty line) is written as an empty one.
        StringTokenizer check = new StringTokenizer(bemerkung, "\n", true);
        // Splits the comment into text pieces and "\n" tokens; r records that the last token was
        // text. For "a\n\nb" it writes "a", an empty line and "b"; readData adds "\n" after each
        // line and gets back "a\n\nb\n".
        boolean r = false;
        while (check.hasMoreTokens()) {
            String part = check.nextToken();
            if (part.equals("\n")) {
                if (!r) {
                    d.println("bemerkung = ");
                }
                r = false;
            } else {
                d.println("bemerkung = " + part);
                r = true;
            }
        }
        d.println("datum = " + datum);
        d.println("messpunktAbstand = " + messpunktAbstand);
        d.println("messreihenAbstand = " + messreihenAbstand);
        d.println("Kb = " + Kb);
        d.println("Tm = " + Tm);
        d.println("dfh = " + dfh);
        d.println("fRange = " + fRange);
        d.println("disp_stepx = " + disp_stepx);
        d.println("disp_stepy = " + disp_stepy);
        d.println("disp_stepz = " + disp_stepz);
        d.println("blockSize = " + blockSize);
        d.println("useBlockAverage = " + useBlockAverage);
        d.println("showGrid = " + showGrid);
        d.println("interpolate = " + interpolate);
        d.println("showTiefe = " + showTiefe);
        d.println("colorModel = " + colorModel);
        d.println("colorModelBase = " + colorModelBase);
        d.println("reverseColor = " + reverseColor);
        d.println("activeReihe = " + activeReihe);
        d.println("kartePosX = " + kartePosX);
        d.println("kartePosY = " + kartePosY);
        d.println("karteScale = " + karteScale);
        d.println("karteRotation = " + karteRotation);
        for (int h = 0; h < reihen.size(); h++) {
            reihen.get(h).printData(d);
        }
        d.println("#ArealEnde");
    }

    /**
     * Drops the key prefix by length. readData has trimmed the line already, so an empty value
     * such as "name = " arrives as "name =", which is no longer than "name = " and yields "".
     */
    private String readString(String s, String i) {
        if (s.length() <= i.length()) {
            Tracer.trace("Areal", "readString: empty Paramter!");
            return "";
        } else {
            return s.substring(i.length());
        }
    }

    /**
     * Reads until end of stream. Only bemerkung, name and the series list are cleared first; any
     * setting missing from the file keeps its current value. Keys are matched by prefix in this
     * order, and a bad number throws NumberFormatException out of this method.
     */
    public void readData(BufferedReader d) throws IOException, ClassNotFoundException {
        String s = d.readLine();
        bemerkung = "";
        name = "";
        reihen.clear();
        while (null != s) {
            s = s.trim();
            // Skips blank lines and every line starting with "#", including the block markers.
            if (s.startsWith("#") || s.length() == 0) {
            } else if (s.startsWith("Dateiformat")) {
                // The format version is only traced, not checked.
                Tracer.trace("Areal", "Dateiformat " + s.substring("Dateiformat = ".length()) + " gefunden!");
            } else if (s.startsWith("name")) {
                name = readString(s, "name = ");
            } else if (s.startsWith("bemerkung")) {
                // Each stored line becomes one line of the comment, ending in "\n".
                bemerkung += readString(s, "bemerkung = ");
                bemerkung += "\n";
            } else if (s.startsWith("datum")) {
                datum = readString(s, "datum = ");
            } else if (s.startsWith("messpunktAbstand")) {
                messpunktAbstand = Double.parseDouble(s.substring("messpunktAbstand =".length()).trim());
            } else if (s.startsWith("messreihenAbstand")) {
                messreihenAbstand = Double.parseDouble(s.substring("messreihenAbstand =".length()).trim());
            } else if (s.startsWith("Kb")) {
                Kb = Double.parseDouble(s.substring("Kb =".length()).trim());
            } else if (s.startsWith("Tm")) {
                Tm = Double.parseDouble(s.substring("Tm =".length()).trim());
            } else if (s.startsWith("dfh")) {
                dfh = Double.parseDouble(s.substring("dfh =".length()).trim());
            } else if (s.startsWith("fRange")) {
                fRange = Double.parseDouble(s.substring("fRange =".length()).trim());
            } else if (s.startsWith("disp_stepx")) {
                disp_stepx = Integer.parseInt(s.substring("disp_stepx =".length()).trim());
            } else if (s.startsWith("disp_stepy")) {
                disp_stepy = Integer.parseInt(s.substring("disp_stepy =".length()).trim());
            } else if (s.startsWith("disp_stepz")) {
                disp_stepz = Integer.parseInt(s.substring("disp_stepz =".length()).trim());
            } else if (s.startsWith("blockSize")) {
                blockSize = Integer.parseInt(s.substring("blockSize =".length()).trim());
            } else if (s.startsWith("useBlockAverage")) {
                useBlockAverage = s.substring("useBlockAverage =".length()).trim().equals("true");
            } else if (s.startsWith("showGrid")) {
                showGrid = s.substring("showGrid =".length()).trim().equals("true");
            } else if (s.startsWith("interpolate")) {
                interpolate = s.substring("interpolate =".length()).trim().equals("true");
            } else if (s.startsWith("showTiefe")) {
                // The stored value is parsed, but the next lines set it to true, so after loading
                // showTiefe is always true.
                showTiefe = s.substring("showTiefe =".length()).trim().equals("true");
                Tracer.trace("Areal", "readData: showTiefe is set to true!");
                showTiefe = true;
            } else if (s.startsWith("colorModel =")) {
                colorModel = Integer.parseInt(s.substring("colorModel =".length()).trim());
            } else if (s.startsWith("colorModelBase")) {
                colorModelBase = Integer.parseInt(s.substring("colorModelBase =".length()).trim());
            } else if (s.startsWith("reverseColor")) {
                reverseColor = s.substring("reverseColor =".length()).trim().equals("true");
            } else if (s.startsWith("activeReihe")) {
                // Taken as stored; it must be a valid index into the series read below before
                // getCurrentReihe is called.
                activeReihe = Integer.parseInt(s.substring("activeReihe =".length()).trim());
            } else if (s.startsWith("kartePosX")) {
                kartePosX = Integer.parseInt(s.substring("kartePosX =".length()).trim());
            } else if (s.startsWith("kartePosY")) {
                kartePosY = Integer.parseInt(s.substring("kartePosY =".length()).trim());
            } else if (s.startsWith("karteScale")) {
                karteScale = Double.parseDouble(s.substring("karteScale =".length()).trim());
            } else if (s.startsWith("karteRotation")) {
                karteRotation = Double.parseDouble(s.substring("karteRotation =".length()).trim());
            } else if (s.startsWith("ReiheStart")) {
                MessReihe r = new MessReihe();
                r.readData(d);
                reihen.add(r);
            } else {
                Tracer.trace("Areal", "readData: unknown Linedata:" + s);
            }
            s = d.readLine();
        }
    }

    /**
     * Same result as init: one empty series, active at index 0.
     */
    public void reset() {
        activeReihe = 0;
        reihen.clear();
        reihen.add(new MessReihe());
    }

    static int colHeaderHeight = 25;
    static int rowHeaderWidth = 70;

    /**
     * Width follows the widest series, so the ruler scrolls with the view; it is one disp_stepx
     * wider than ViewArea.
     */
    class ColHeader extends JPanel {

        public Dimension getPreferredSize() {
            int maxx = getMaxPoints() * disp_stepx;
            return new Dimension(maxx, colHeaderHeight);
        }

        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (!doRepaint) {
                return;
            }
            // Half a step, so the red marker for the active point is centred on its tick.
            int dhalf = disp_stepx / 2;
            int maxp = getMaxPoints();
            double dx = messpunktAbstand;

            // trenner is the x of the last labelled tick, and a new label is drawn only more than
            // 50 px after it. With disp_stepx 32, ticks at 0, 64, 128 and so on get labels, so
            // every other tick is labelled.
            int trenner = -100;
            for (int x = 0; x < maxp; x++) {
                int pos = x * disp_stepx;
                if (getCurrentReihe().activePunkt == x) {
                    g.setColor(Color.red);
                    g.fillRect(x * disp_stepx - dhalf, colHeaderHeight - 7, disp_stepx, 5);
                }
                g.setColor(Color.black);
                g.drawLine(pos, colHeaderHeight - 5, pos, colHeaderHeight - 3);
                if (pos > trenner + 50) {
                    trenner = pos;
                    g.drawLine(pos, colHeaderHeight - 12, pos, colHeaderHeight - 3);
                    // Rounds to two decimals, e.g. point 3 at 5.0 m spacing gives "15.0 m".
                    g.drawString("" + (Math.round(x * dx * 100) / 100.0) + " m", pos, colHeaderHeight - 10);
                }
            }
        }
    }

    /**
     * Height follows the series count, one disp_stepz per series.
     */
    class RowHeader extends JPanel {

        public Dimension getPreferredSize() {
            int maxy = reihen.size() * disp_stepz;
            return new Dimension(rowHeaderWidth, maxy);
        }

        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (!doRepaint) {
                return;
            }
            int dhalf = disp_stepz / 2;
            double dy = messreihenAbstand;
            int y = 0;

            // Labels need 25 px of space, but the last series is always labelled; series 2 at 5.0
            // m spacing reads "10.0 m (2)".
            int trenner = -100;
            for (int py = 0; py < reihen.size(); py++) {
                int ylage = y;
                y += disp_stepz;
                g.drawLine(rowHeaderWidth - 5, ylage, rowHeaderWidth - 3, ylage);
                if (activeReihe == py) {
                    g.setColor(Color.red);
                    g.fillRect(rowHeaderWidth - 7, ylage - dhalf, 5, disp_stepz);
                }
                g.setColor(Color.black);
                if (ylage > trenner + 25 || py == (reihen.size() - 1)) {
                    trenner = ylage;
                    g.drawLine(rowHeaderWidth - 12, ylage, rowHeaderWidth - 3, ylage);
                    g.drawString("" + (Math.round(py * dy * 100) / 100.0) + " m (" + py + ")", 5, ylage + 10);
                }
            }
        }
    }

    /**
     * The scrolled colour map: x on screen runs along the points, y down the series.
     */
    class ViewArea extends JPanel implements Scrollable, MouseMotionListener, ActionListener {
// ---------------------------------
// MOUSE SUP
// ---------------------------------

        Timer t = new Timer(1000 / 40, this);

        /**
         * Autoscroll plus the drag listener make dragging past an edge scroll the view; the timer
         * drives the steady repaint.
         */
        public ViewArea() {
            setAutoscrolls(true);
            addMouseMotionListener(this);
            t.start();
        }

        public void actionPerformed(ActionEvent e) {
            repaint();
            t.start();
        }

        /**
         * Scrolls so the 1x1 rectangle under the pointer is visible, which moves the view while
         * dragging outside it.
         */
        public void mouseDragged(MouseEvent e) {
            scrollRectToVisible(new Rectangle(e.getX(), e.getY(), 1, 1));
        }

        public void mouseMoved(MouseEvent e) {
        }
        // ---------------------------------
        // PAINT
        // ---------------------------------
        int screenWidth = 10;
        int screenHeight = 10;
        /**
         * Capacity used by the pixel buffer; pixels is replaced only when a larger area is needed,
         * so it can hold more entries than size.
         */
        int size = screenWidth * screenHeight;
        int[] pixels = new int[size];
        /**
         * These "old" values remember the settings of the last rendered buffer, so a change can be
         * detected and traced.
         */
        int colorModelInUse = 0;
        int oldColorModelBase = 0;
        MemoryImageSource source = null;
        Image offscreen = null;
        Rectangle oldVisible = null;
        boolean oldReverseColor = true;
        int oldMaxy = 0;
        int oldMaxx = 0;
        int oldVmaxy = 0;
        int oldVmaxx = 0;
        int oldhorizontalschnitttiefe = -1;
        int olddisp_stepx = -1;
        int olddisp_stepz = -1;
        int nump = 0;
        int oldnump = 0;
        boolean oldinterpolate = true;
        long framecnt = 0;

        /**
         * Each repaint counts the points, starts acquisition if needed, rebuilds the image source
         * when settings changed, fills the pixel buffer, draws it and then the grid.
         */
        public void paintComponent(Graphics g) {
            if (!doRepaint) {
                return;
            }

            // The corner label shows the depth of the current series at the drawn slice, in
            // metres.
            lblUpperLeft.setText(getCurrentReihe().tiefe(horizontalschnitttiefe) + " m");

            // This local nump hides the field of the same name. Only the active point of the
            // active series that has no data yet gets acquireData called.
            int nump = 0;
            for (int reihe = 0; reihe < reihen.size(); reihe++) {
                MessReihe r = reihen.get(reihe);
                for (int punkt = 0; punkt < r.countPoints(); punkt++) {
                    MessPunkt p = r.getPunkt(punkt);
                    if (!p.acquired && r.activePunkt == punkt && activeReihe == reihe) {
                        p.acquireData();
                    }
                    nump++;
                }
            }

            Dimension d = getPreferredSize();
            g.setColor(getBackground());
            g.fillRect(0, 0, d.width, d.height);
            // Clearing oldVisible makes the rebuild condition below true on every call and makes
            // the pixel loop run each time; the checks inside only choose what is traced and how
            // large an area is rendered.
            oldVisible = null;

            Rectangle visible = g.getClipBounds();
            if ((colorModelInUse != colorModel) ||
                    (oldColorModelBase != colorModelBase) ||
                    (oldReverseColor != reverseColor) ||
                    source == null ||
                    offscreen == null ||
                    oldnump != nump ||
                    oldhorizontalschnitttiefe != horizontalschnitttiefe ||
                    olddisp_stepx != disp_stepx ||
                    olddisp_stepz != disp_stepz ||
                    oldinterpolate != interpolate ||
                    !visible.equals(oldVisible)) {
                // Puffer erneuern

                if (colorModelInUse != colorModel) {
                    Tracer.trace("Areal", "  ColorMap Changed");
                }
                if (source == null) {
                    Tracer.trace("Areal", "  init PixelSource");
                }
                if (offscreen == null) {
                    Tracer.trace("Areal", "  init Offscreen");
                }
                if (oldReverseColor != reverseColor) {
                    Tracer.trace("Areal", "  init reverseColor");
                }
                if (oldnump != nump) {
                    Tracer.trace("Areal", "  Punktanzahl Changed");
                    // After the point count, depth, disp_stepx or interpolation mode changes, the
                    // whole preferred area is rendered instead of only the clip; a change of
                    // disp_stepz alone keeps the clip.
                    visible = new Rectangle(getPreferredSize());
                    oldVisible = null;
                }
                if (oldhorizontalschnitttiefe != horizontalschnitttiefe) {
                    Tracer.trace("Areal", "  Horizontalschnitttiefe Changed");
                    visible = new Rectangle(getPreferredSize());
                    oldVisible = null;
                }
                if (olddisp_stepx != disp_stepx) {
                    Tracer.trace("Areal", "  disp_stepx Changed");
                    visible = new Rectangle(getPreferredSize());
                    oldVisible = null;
                }
                if (oldinterpolate != interpolate) {
                    Tracer.trace("Areal", "  interpolation mode Changed");
                    visible = new Rectangle(getPreferredSize());
                    oldVisible = null;
                }
                if (oldVisible != null && !oldVisible.equals(visible)) {
                    Tracer.trace("Areal", "  clipArea changed (" + visible + ")");
                }
                // The buffer covers exactly the rendered rectangle, row by row with screenWidth
                // pixels per line, and its values are indices into the ColorMap palette.
                screenWidth = visible.width;
                screenHeight = visible.height;
                int ssize = screenWidth * screenHeight;
                if (ssize > size) {
                    pixels = new int[ssize];
                }
                size = ssize;
                source = new MemoryImageSource(screenWidth, screenHeight,
                        ColorMap.getMap(colorModel, reverseColor, colorModelBase),
                        pixels, 0, screenWidth);
                source.setAnimated(true);
                source.setFullBufferUpdates(false);
                offscreen = Toolkit.getDefaultToolkit().createImage(source);
            }

            Dimension dd = getPreferredSize();
            int height = dd.height;
            int width = dd.width;
            // End coordinates of the rendered rectangle, exclusive.
            int vmaxy = visible.y + visible.height;
            int vmaxx = visible.x + visible.width;


            if (visible.equals(oldVisible)) {
                // brauche nichts neu zu Zeichnen
            } else {
                // Index 0 is kept for cells with no value; measured values of 0 are raised to 1
                // below so they stay apart from it.
                for (int p = 0; p < size; p++) {
                    pixels[p] = 0;
                }

                // y laeuft horizontal (Punkte), x vertikal (Reihen)
                for (int y = visible.x; y < vmaxx; y++) {
                    // break ends only the inner loop; once y reaches the width, each later column
                    // breaks at once.
                    for (int x = visible.y; x < vmaxy; x++) {
                        if ((x >= height) || (y >= width)) {
                            break;
                        }

                        float v = 0;
                        if (interpolate) {
                            // Floor picks the cell whose top-left corner is point (punkt, reihe);
                            // a missing corner leaves the pixel at 0, so the last column and row
                            // stay empty.
                            int reihe = (int) Math.floor(1.0 * x / disp_stepz);
                            int punkt = (int) Math.floor(1.0 * y / disp_stepx);
                            MessPunkt p00 = getPunkt(punkt, reihe);
                            MessPunkt p10 = getPunkt(punkt + 1, reihe);
                            MessPunkt p01 = getPunkt(punkt, reihe + 1);
                            MessPunkt p11 = getPunkt(punkt + 1, reihe + 1);
//  x0 +---+--+
//     |   |y1|
//  x1 +---X--+
//     |y2 |  |
//     +---+--+
//     + Punkt-Indices
//     + Werte (y1,y2)
//     + Abstände (x1, x0)
//     + Die Skalierung ist ungleich in x und y Richtung

                            if ((null == p00) || (null == p10) || (null == p01) || (null == p11)) {
                                continue;
                            }

                            float y1 = p00.getValue(horizontalschnitttiefe);
                            float y2 = p10.getValue(horizontalschnitttiefe);
                            float y3 = p01.getValue(horizontalschnitttiefe);
                            float y4 = p11.getValue(horizontalschnitttiefe);
                            // x0 is the pixel offset inside the series cell and x1 inside the
                            // point cell. With disp_stepx 32, y = 40 gives punkt 1 and x1 = 8; for
                            // y1 = 10 and y2 = 30, xi_y1 = 10 + 8 * 20 / 32 = 15.
                            long x0 = x % disp_stepz;
                            long x1 = y % disp_stepx;

// Lineare Interpolation für x Richtung
                            double xi_y1 = y1 + 1.0 * x1 * (y2 - y1) / disp_stepx;
                            double xi_y2 = y3 + 1.0 * x1 * (y4 - y3) / disp_stepx;

// Lineare Interpolation für y Richtung
                            double xiyi = xi_y1 + 1.0 * x0 * (xi_y2 - xi_y1) / disp_stepz;

                            // Zero becomes 1 to keep index 0 free. Pixels exactly on a measured
                            // point (both offsets 0) are set to 0, so every point shows as one dot
                            // in the no-value colour.
                            v = Math.round(xiyi);
                            if (v == 0) {
                                v = 1;
                            }
                            if (x0 == 0 && x1 == 0) {
                                v = 0;
                            }
                        } else {
                            // Rounding maps each pixel to the nearest point, e.g. with disp_stepx
                            // 32, y = 40 gives 1.25, so point 1, and y = 48 gives 1.5, so point 2;
                            // each point fills a band centred on its ruler tick.
                            int reihe = (int) Math.round(1.0 * x / disp_stepz);
                            int punkt = (int) Math.round(1.0 * y / disp_stepx);

                            MessPunkt punktp = getPunkt(punkt, reihe);
                            if ((null != punktp) && !punktp.emptyPoint) {
                                v = punktp.getValue(horizontalschnitttiefe);
                                if (v == 0) {
                                    v = 1;
                                }
                            } else {
                                v = 0;
                            }
                        }
                        // Panel coordinates become buffer coordinates; pixels outside the buffer
                        // are skipped.
                        int xx = y - visible.x;
                        int yy = x - visible.y;
                        if ((xx >= screenWidth) || (yy >= screenHeight)) {
                            continue;
                        }
                        pixels[yy * screenWidth + xx] = (int) v;
                    }
                }
            }

            oldMaxx = width;
            oldMaxy = height;
            oldVmaxx = vmaxx;
            oldVmaxy = vmaxy;
            oldnump = nump;
            oldhorizontalschnitttiefe = horizontalschnitttiefe;
            olddisp_stepx = disp_stepx;
            olddisp_stepz = disp_stepz;
            oldinterpolate = interpolate;
            // newPixels pushes the filled buffer into the animated source before the image is
            // drawn at the rendered rectangle's origin.
            source.newPixels();
            g.drawImage(offscreen, visible.x, visible.y, screenWidth, screenHeight, null);

            // The grid settings are read from MainFrame.areal, not from this enclosing instance;
            // no grid is drawn when a step is 2 px or less.
            if (MainFrame.areal.showGrid) {
                if (MainFrame.areal.disp_stepx <= 2) {
                } else if (MainFrame.areal.disp_stepz <= 2) {
                } else {
                    g.setColor(ColorMap.nullColor);
                    for (int xx = visible.x; xx < vmaxx; xx += MainFrame.areal.disp_stepx) {
                        // Snaps down to a multiple of the step: visible.x = 50 with step 32 gives
                        // a line at 32, then 64.
                        int xxx = (xx / MainFrame.areal.disp_stepx) * MainFrame.areal.disp_stepx;
                        g.drawLine(xxx, visible.y, xxx, visible.y + visible.height);
                    }
                    for (int yy = visible.y; yy < vmaxy; yy += MainFrame.areal.disp_stepz) {
                        int yyy = (yy / MainFrame.areal.disp_stepz) * MainFrame.areal.disp_stepz;
                        g.drawLine(visible.x, yyy, visible.x + visible.width, yyy);
                    }
                }
            }

            // Stored only after drawing, so the next call compares with the settings used here.
            colorModelInUse = colorModel;
            oldReverseColor = reverseColor;
            oldVisible = visible;
            framecnt++;
        }
        // ---------------------------------
        // Init
        // ---------------------------------

        public Dimension getPreferredSize() {
            // Size is (count - 1) steps, so the last series and the last point lie on the bottom
            // and right edges; with exactly one series or point the size would be 0 and becomes
            // one step instead.
            int maxy = (reihen.size() - 1) * disp_stepz;
            if (maxy == 0) {
                maxy = disp_stepz;
            }
            int maxx = (getMaxPoints() - 1) * disp_stepx;
            if (maxx == 0) {
                maxx = disp_stepx;
            }
            return new Dimension(maxx, maxy);
        }

        /**
         * The preferred viewport is the full content size; the scroll pane may still show less.
         */
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        /**
         * Scroll steps are fixed at 5 px per unit and 50 px per block, for both directions and
         * orientations.
         */
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return 5;
        }

        public int getScrollableBlockIncrement(Rectangle visibleRect,
                int orientation, int direction) {
            return 50;
        }

        /**
         * Returning false keeps the panel at its preferred size, so the scroll bars appear instead
         * of the panel being squeezed into the viewport.
         */
        public boolean getScrollableTracksViewportWidth() {
            return false;
        }

        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }
}
