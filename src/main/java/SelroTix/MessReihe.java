/*
 * Shows a series of measurement points as a scrollable, colour-mapped bitmap with axis headers,
 * and saves, loads and prints that series. The points sit in punkte. ViewArea turns each visible
 * pixel into a value taken from one point, or blended from two neighbouring points, and hands the
 * values to a MemoryImageSource. ColHeader labels the x axis by point distance, and RowHeader
 * labels the y axis by depth or frequency. All three read punkte, activePunkt, validBase and
 * validStep, and take display settings from MainFrame.areal. A 25 ms timer keeps the view
 * repainting, and printData/readData write and read the text block that ends with "ReihenEnde".
 */
package SelroTix;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.JobAttributes;
import java.awt.PageAttributes;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class MessReihe extends JScrollPane {
	  /**
	   * validBase and validStep pick the columns treated as valid points: indices validBase,
	   * validBase+validStep, and so on. For example, base 1 and step 2 select 1, 3, 5. The view
	   * interpolates only between these, the grid snaps to them and ColHeader draws their ticks in
	   * black.
	   */
	  int validBase = 0;
	  int validStep = 1;
	  
	  /**
	   * nextPunkt and prevPunkt keep this index within 0..size-1, while readData sets it straight
	   * from the file.
	   */
	  int activePunkt = 0;
	  public Vector <MessPunkt> punkte = new Vector<>();
	  
	  // y Position der Grundlinie
	  int basey = 0;

	  // Amplitudenlimit (Default 0..255)
	  float minimum = 0;
	  /**
	   * Together with minimum, sets the amplitude window; when the pair differs from the default
	   * 0..255, paintComponent rescales every value into 0..255.
	   */
	  float maximum = 255;  

	  // ------------------------------------------------
	  // Viewbezogene, nicht persistiere Daten
	  // ------------------------------------------------   
	  ViewArea   viewArea   = new ViewArea();
	  ColHeader  colHeader  = new ColHeader();
	  RowHeader  rowHeader  = new RowHeader();
	  /**
	   * Shows the depth of MainFrame.areal.horizontalschnitttiefe and is refreshed on every paint
	   * of the view.
	   */
	  JLabel     lblUpperLeft = new JLabel();

	  // ------------------------------------------------
	  // Erzeugung der Hauptdaten
	  // ------------------------------------------------  
	  public MessReihe() {
	    super();
	    Tracer.trace("MessReihe", "constructing MessReihe ... ");
	    // The list starts empty here, so addPoint just appends this unacquired point, and it
	    // serves as a placeholder until real data arrives.
	    addPoint( new MessPunkt() );
	    
	    try {
	      // An exception from jbInit is only printed, so the object still exists even if the
	      // viewport and headers are only partly set up.
	      jbInit();
	    } catch ( Exception e ) {
	      e.printStackTrace();
	    }
	    Tracer.trace("MessReihe", "constructing MessReihe ... ok");
	  }

	  public MessReihe( int size ) {
	    super();
	    Tracer.trace("MessReihe", "constructing MessReihe ... ");
	    // Appends directly instead of calling addPoint, so none of these points gets replaced as a
	    // placeholder; with size 0 the list stays empty.
	    for (  int i = 0; i < size; i++ )
	      punkte.add( new MessPunkt() );
	    try {
	      jbInit();
	    } catch ( Exception e ) {
		      e.printStackTrace();
	     }
	    Tracer.trace("MessReihe", "constructing MessReihe ... ok");
	  } 
	  
	  /**
	   * If the list holds exactly one point that has not been acquired, that point is swapped out
	   * for mp. For example, after the default constructor the list [placeholder] becomes [mp]
	   * rather than [placeholder, mp].
	   */
	  public void addPoint( MessPunkt mp ) {
	    // Dummy Punkt vorhanden und leer ?
	    // dann lösche nur diesen
	    if ( punkte.size() == 0 )
	      punkte.add( mp );
	    else
	      if ( punkte.size() == 1 && getPunkt( 0 ).acquired == false ) { 
	        punkte.clear();
	        punkte.add( mp );
	      } else  
	        punkte.add( mp );  
	    repaint();
	  }

	  /**
	   * Returns null instead of throwing for any index out of range; acquireData and the painting
	   * code test for that null.
	   */
	  public MessPunkt getPunkt( int n ) {
	    if ( n >= punkte.size() || n < 0 )
	      return null;
	    else
	      return punkte.get( n );
	  }

	  /**
	   * When activePunkt points past the list, a new point is acquired and appended through
	   * addPoint, which may replace a placeholder. Otherwise the current point is acquired again
	   * in place.
	   */
	  public void acquireData() {
	    // Kein aktiver Punkt vorhanden ?
		  if ( getPunkt( activePunkt ) == null ) {
	      MessPunkt mp = new MessPunkt();
	      mp.acquireData();
	      addPoint( mp );
	    } else {
	      getPunkt( activePunkt ).acquireData();
	    }  
	    repaint();  
	  }

	  public int countPoints() {
	  	return punkte.size();
	  }

	  public void nextPunkt() {
	    if ( activePunkt < punkte.size()-1 )
	    	activePunkt++;
	  }

	  public void prevPunkt() {
	    if ( activePunkt > 0 )
	    	activePunkt--;
	  }

	  public MessPunkt getCurrentPunkt() {
	    return getPunkt( activePunkt );
	  }

	  public MessPunkt getLastPunkt() {
	    if ( punkte.size() == 0 )
	      return null;
	    else
	      return getPunkt( punkte.size()-1 );
	  }

	  /**
	   * Starts from the inverted bounds 255 and -255, so the first sample scanned sets both
	   * limits. Every point is scanned at indices 0..2047. With an empty list the limits stay at
	   * 255 and -255.
	   */
	  public void findMinMax() {
	    minimum =  255;
	    maximum = -255;
	    MessPunkt pnt;
	    float value;
	    for ( int n = 0; n< punkte.size(); n++ ) {
	      pnt = punkte.get( n );
	      for ( int i = 0; i < 2048; i++ ) {
	        value = pnt.getValue( i );
	        if ( value > maximum )
	          maximum = value;
	        if ( value < minimum )
	          minimum = value;
	      }
	    }
	    Tracer.trace("Reihe", "MinValue = " + minimum + ", MaxValue = " + maximum);
	  }

	  /**
	   * Returns to the default window. paintComponent also calls this when a rescaled pixel falls
	   * outside 0..255.
	   */
	  public void resetMinMax() {
	    minimum =   0;
	    maximum = 255;
	    Tracer.trace("Reihe", "MinValue = " + minimum + ", MaxValue = " + maximum);
	  }

	  /**
	   * Width of one of the 2048 sample slots in the current point's frequency range.
	   */
	  public double getfStep() {
	    return getCurrentPunkt().fRange/2048.0;
	  }

	  /**
	   * pos is a pixel row. Dividing by disp_stepy gives the band, and multiplying by blockSize
	   * gives the sample index, which is then scaled by fRange/2048. For example, pos 40,
	   * disp_stepy 4, blockSize 8 and fRange 100000 give 0.1*8000000/2048 = 390.625, which rounds
	   * to 391, and the result is 3.91.
	   */
	  public double freq( int pos ) {
	    double my = 1.0*pos/MainFrame.areal.disp_stepy;
	    return Math.round( 0.1*( MainFrame.areal.blockSize*my * getCurrentPunkt().fRange ) / 2048 ) / 100.0;
	  }

	  /**
	   * Unlike freq, pos is used here as a sample index, and the areal-wide fRange is used instead
	   * of the current point's. The product is scaled by 100 and then rounded to two decimals.
	   */
	  public double tiefe( int pos ) {
	    double my = 500.0 * MainFrame.areal.fRange / 2048 * ( 1.0*pos );
	    return Math.round( 100.0 * MainFrame.areal.Kb * MainFrame.areal.Tm * my / (2.0 * MainFrame.areal.dfh) * 100.0 ) /100.0;
	  }

	  /**
	   * Dividing by disp_stepx turns a pixel x into a point index, which is then multiplied by
	   * messpunktAbstand and rounded to two decimals. For example, x 120, disp_stepx 20 and
	   * spacing 0.5 give 3.0.
	   */
	  double getXPos( int pos ) {
	    return Math.round( 1.0*pos/MainFrame.areal.disp_stepx * MainFrame.areal.messpunktAbstand * 100.0 )/100.0; 
	  }

	  /**
	   * Writes the same keys that readData parses, with each point writing its own block between
	   * them.
	   */
	  public void printData( PrintWriter out ) throws IOException {
	    out.println( "ReiheStart" );
	    out.println( "validBase = " + validBase );
	    out.println( "validStep = " + validStep );
	    out.println( "activePunkt = " + activePunkt );
	    for ( int i = 0; i < punkte.size(); i++ ) 
	      punkte.get(i).printData( out );  
	    out.println( "ReihenEnde" );
	  }

	  /**
	   * Returns the part of line after the parameter prefix, or "" when the line is no longer than
	   * the prefix.
	   */
	  private String readString( String line, String parameter ) {
	    if ( line.length() <= parameter.length() ) {
	      Tracer.trace("Reihe", "readString: empty Paramter!");
	      return "";
	    } else
	      return line.substring( parameter.length() );
	  }

	  /**
	   * Reads lines until one starts with "ReihenEnde". A leading "ReiheStart" line is not
	   * recognised and is only traced as unknown data.
	   */
	  public void readData( BufferedReader inp ) throws IOException, ClassNotFoundException {
	    String line;
	    // The old points are dropped first and every point read is appended as it stands.
	    punkte.clear();
	    line = inp.readLine();
	    while ( !line.startsWith( "ReihenEnde" ) ) {
	      line = line.trim();
	      if ( line.startsWith( "#" ) || line.length() == 0 ) {
	        ;        // Zwischen/Kommentarzeile
	      } else if ( line.startsWith( "activePunkt" ) ) 
	        activePunkt =  Integer.parseInt( line.substring( "activePunkt =".length() ).trim() ) ;
	      else if ( line.startsWith( "validBase" ) )
	        validBase =  Integer.parseInt( line.substring( "validBase =".length() ).trim() );
	      else if ( line.startsWith( "validStep" ) )
	        validStep =  Integer.parseInt( line.substring( "validStep =".length() ).trim() ) ;
	      else if ( line.startsWith( "MessPunktStart") ) {
	        MessPunkt punkt;
	        punkt = new MessPunkt();
	        // The point reads its own lines from the same reader, and the loop then resumes at the
	        // next line the point left unread.
	        punkt.readData( inp );
	        // Marks loaded points as holding data, so the non-interpolated paint draws them
	        // instead of leaving them as 0.
	        punkt.emptyPoint = false;
	        punkte.add( punkt );
	      } else     
	        Tracer.trace("Reihe", "readData: unknown Linedata:" + line);   
	      line = inp.readLine();
	    }
	  }

	  
	  /**
	   * Each header gets its own JViewport, so JScrollPane scrolls it in step with viewArea,
	   * horizontally for the column header and vertically for the row header.
	   */
	  private void jbInit() throws Exception {
	    getViewport().add( viewArea, null);
	    
	    setColumnHeader( new JViewport() );
	    getColumnHeader().add( colHeader );
	    
	    setRowHeader( new JViewport() );
	    getRowHeader().add( rowHeader );
	    
	    setCorner( JScrollPane.UPPER_LEFT_CORNER, lblUpperLeft );
	    lblUpperLeft.setText("xxx");
	    lblUpperLeft.setHorizontalAlignment( SwingConstants.CENTER );
	    
	    setMinimumSize( new Dimension( 700, 300 ) );
	  }      

boolean doRepaint = true;
	        
  // ******************************************************************************************************************
  class ViewArea extends JPanel implements Scrollable, MouseMotionListener, ActionListener {

    
    /**
     * Size of the region being rendered. The pixels array only ever grows, and size holds the
     * width*height currently in use.
     */
    int screenWidth=10;
    int screenHeight=10;
    int size = screenWidth*screenHeight;
    int pixels[] = new int[size];
    
    /**
     * These cached values from the previous paint are compared with MainFrame.areal to decide
     * whether the image source must be rebuilt.
     */
    int colorModelInUse = 0;
    int oldColorModelBase = 0;
    MemoryImageSource source = null;
    Image offscreen = null;
    Rectangle oldVisible = null;
    boolean oldReverseColor = true;   // bei Erzeugung Unterschiedlich                         
    int oldMaxy = 0, oldMaxx = 0, oldVmaxy = 0, oldVmaxx = 0;
    int olddisp_stepx = -1, olddisp_stepy = -1;
    boolean oldinterpolate = true;
    
    

    long framecnt = 0;
    
    /**
     * Fires actionPerformed every 25 ms, which repaints the view and so keeps the display in step
     * with newly acquired data.
     */
    Timer repaintTimer = new Timer( 25, this );

    
    public ViewArea() {
      setAutoscrolls( true );
      addMouseMotionListener( this );
      repaintTimer.start();
    }
    
    public void actionPerformed( ActionEvent ae ) {
  	  repaint();
  	  repaintTimer.start();
    }
    
    public void mouseDragged(MouseEvent e) {
      // Together with setAutoscrolls, dragging moves the viewport to follow the pointer.
      scrollRectToVisible( new Rectangle( e.getX(), e.getY(), 1, 1 ) );
    }
    
    public void mouseMoved(MouseEvent e) {
      String info = "";
      
      if ( MainFrame.areal.showTiefe ) {
        info = tiefe( e.getY() ) + "m";      
      } else {
        info = freq( e.getY() ) + "kHz";      
      }
    }
    
    public void paintComponent( Graphics g ) {
      lblUpperLeft.setText( tiefe( MainFrame.areal.horizontalschnitttiefe ) + " m" );
      
      Dimension dim = getPreferredSize();
      g.setColor( getBackground() );
      g.fillRect( 0, 0, dim.width, dim.height );
      
      // Clearing oldVisible here means visible never equals it below, so every paint rebuilds the
      // image source and recomputes all visible pixels.
      oldVisible = null;   // nur einmal verwenden
      // The clip rectangle bounds the region that is rendered; the buffer covers only this area,
      // not the whole component.
      Rectangle visible = g.getClipBounds();

      // Erzuge neues Gerüst bei Änderungen der Graphicparameter oder des sichtbaren Bereichs
      if ( ( colorModelInUse != MainFrame.areal.colorModel ) ||   
          ( oldColorModelBase != MainFrame.areal.colorModelBase ) ||
          ( oldReverseColor != MainFrame.areal.reverseColor ) ||
          ( source == null ) ||  
          ( offscreen == null  ) ||
          ( oldinterpolate != MainFrame.areal.interpolate ) ||
          ( olddisp_stepx != MainFrame.areal.disp_stepx ) || ( olddisp_stepy != MainFrame.areal.disp_stepy ) ||
          ( !visible.equals( oldVisible ) ) ) {
          
        if (colorModelInUse != MainFrame.areal.colorModel )  Tracer.trace("Reihe", "  ColorMap Changed");
        if (source == null) Tracer.trace("Reihe", "  init PixelSource");
        if (offscreen == null ) Tracer.trace("Reihe", "  init Offscreen");
        if (oldReverseColor != MainFrame.areal.reverseColor) Tracer.trace("Reihe", "  init reverseColor");
        
        // A change in horizontal step moves every column, so the whole preferred size is rendered
        // instead of just the clip.
        if (olddisp_stepx != MainFrame.areal.disp_stepx) {
            Tracer.trace("Reihe", "  disp_stepx Changed");
            visible = new Rectangle( getPreferredSize() );
        }
        
        if (olddisp_stepy != MainFrame.areal.disp_stepy) {
            Tracer.trace("Reihe", "  disp_stepy Changed");
            visible = new Rectangle( getPreferredSize() );
        }  
        
        if (oldinterpolate != MainFrame.areal.interpolate) {
            Tracer.trace("Reihe", "  Interpolation mode Changed");
            visible = new Rectangle( getPreferredSize() );
            oldVisible = null;  // wird nicht nochmal voll gerendert
        }   
        
        if ( oldVisible != null && !oldVisible.equals( visible ) ) 
          Tracer.trace("Reihe", "  clipArea changed (" + visible + ")" );
       
        // For example, a 300x200 clip allocates 60000 ints. A later 100x100 clip reuses that array
        // with size 10000, and because the scanline width is screenWidth, the spare entries are
        // ignored.
        screenWidth = visible.width;
        screenHeight = visible.height;
        int neededSize = screenWidth*screenHeight;
        if ( neededSize > size ) {
          pixels = new int[ neededSize ];
        }
        size = neededSize;
        
        // The ints in pixels are turned into colours through the model from ColorMap.getMap. With
        // setAnimated, later calls to newPixels update the existing offscreen image without
        // creating a new one.
        source = new MemoryImageSource( screenWidth, screenHeight, ColorMap.getMap( MainFrame.areal.colorModel, MainFrame.areal.reverseColor, MainFrame.areal.colorModelBase ), pixels, 0, screenWidth );
        source.setAnimated( true );
        source.setFullBufferUpdates( false );
        offscreen = Toolkit.getDefaultToolkit().createImage( source );
      }

      // -------------------------------
      // Startet die Messung falls erforderlich
      // -------------------------------
      if ( !MessReihe.this.punkte.elementAt( MessReihe.this.activePunkt ).acquired ) {
        // Data for the active point is acquired before any pixel is computed.
        MessReihe.this.punkte.elementAt( MessReihe.this.activePunkt ).acquireData();
      }

      // -------------------------------  
      // Erzeuge Bitmap im Puffer
      // -------------------------------
      
      Dimension preferredSize = getPreferredSize();
      // Pixels of the clip that lie past the component's content, maxx by maxy, keep the 0 written
      // by the clearing loop.
      int maxx = preferredSize.width;
      int maxy = preferredSize.height;
      int vmaxy = visible.y+visible.height;
      int vmaxx = visible.x+visible.width;

      long spanx;
      // Taken as long, so the pixel arithmetic below with these steps is done in long.
      long disp_stepyl = MainFrame.areal.disp_stepy;
      long disp_stepxl = MainFrame.areal.disp_stepx;
      
      float pixelValue;
      
      if ( !( visible.equals( oldVisible ) ) ) { 
        
        // Löscht den alten Bereich, save Fall
        for ( int j = 0; j < size; j++ )
          pixels[ j ] = 0;
        
        float first, next1, next2, last;
        for ( int i = visible.x; i < vmaxx; i++ ) {
          for ( int j = visible.y; j < vmaxy; j++ ) {
            if ( i < maxx && j < maxy ) {
              
              // Default 0 (Rahmen)
              pixelValue = 0f;
              
              // Pixel distance between two valid points; for example, step 2 and disp_stepx 10
              // give 20.
              spanx = validStep * disp_stepxl;

              if ( MainFrame.areal.interpolate ) {
                // Sample index at the top of this pixel's band, with ypos2 at the band below. For
                // example, j 13, disp_stepy 4 and blockSize 8 give band 3, so ypos1 is 24 and
                // ypos2 is 32.
                int ypos1 = (int)(Math.floor(  1.0 * j /disp_stepyl ) ) * MainFrame.areal.blockSize;
                int ypos2 = ypos1 + MainFrame.areal.blockSize;
                
                // Finds the valid point at or to the left of this pixel. For example, base 1, step
                // 2, disp_stepx 10 and i 47 give floor(3.7) = 1, so idx is 3 and the right
                // neighbour is 5.
                int idx = (int)Math.floor( ( i - 1.0*validBase*disp_stepxl ) / disp_stepxl / validStep ) * 
                          validStep + validBase;


                MessPunkt pnt = MessReihe.this.getPunkt( idx );
                MessPunkt nextPunkt = MessReihe.this.getPunkt( idx + validStep );
                
                // Without both neighbours, or with no band below, the pixel stays 0. This is why
                // the area after the last valid point and the bottom band stay empty.
                if ( null != pnt && null != nextPunkt && ypos2 < 2048 ){
                  first = pnt.getValue( ypos1 );
                  next1 = pnt.getValue( ypos2 );

                  next2 = nextPunkt.getValue( ypos1 );
                  last = nextPunkt.getValue( ypos2 );
                  
                  // Offsets inside the cell; with the numbers above, restx is (47-10)%20 = 17 and
                  // resty is 13%4 = 1.
                  long restx = ( i - validBase*disp_stepxl ) % spanx;
                  long resty = j  %  disp_stepyl;
                  
                  // Blends first toward next2 along the top edge and next1 toward last along the
                  // bottom edge, both by restx/spanx, then blends between the two edges by
                  // resty/disp_stepy.
                  pixelValue = Math.round( (first + (1.0*restx)*(next2-first)/(spanx)) + (1.0*resty) *((next1 + (1.0*restx)*(last-next1)/(spanx) - (first + (1.0*restx)*(next2-first)/(spanx)) ))/disp_stepyl );
                  // Measured zeros are raised to 1, so that 0 stays reserved for pixels without
                  // data.
                  if ( pixelValue == 0 )
                    pixelValue = 1;
                } else
                  pixelValue = 0;
              } else { // Nicht interpoliert
                // Rounds to the nearest band and the nearest valid point instead of taking the
                // floor; with i 47 as above, 1.85 rounds to 2, so idx is 5.
                int ypos = (int)Math.round(  1.0 * j /disp_stepyl ) * MainFrame.areal.blockSize;
                
                int idx = (int)Math.round( ( i - 1.0*validBase*disp_stepxl ) / disp_stepxl / validStep ) * 
                          validStep + validBase;
                
                MessPunkt pnt = MessReihe.this.getPunkt( idx );
                
                if ( null != pnt && !pnt.emptyPoint ) {
                  pixelValue = pnt.getValue( ypos );
                  if ( pixelValue == 0 )
                    pixelValue = 1;
                } else
                  pixelValue = 0;
              }
              
              // Amplituden Anpassung
              if ( minimum != maximum ) 
                if (  minimum != 0 || maximum != 255 ) {
                  // Maps the window onto 0..255; for example, minimum 50, maximum 150 and value
                  // 100 give 127.5, which rounds to 128. On overflow, resetMinMax rewrites the
                  // shared fields, so this pixel and all later ones use the default window.
                  long y = Math.round( (pixelValue - minimum ) * 255.0/(maximum-minimum) );
                  // Ausserhalb 0..255: Min/Max zurücksetzen
                  if ( y < 0 || y > 255 ) {
                    resetMinMax();
                    y = Math.round( (pixelValue - minimum ) * 255.0/(maximum-minimum) );
                  }
                  pixelValue = y;
                }
              // Füllt Array für MonitorAnzeige
              int idx = (i - visible.x) + (j-visible.y)*screenWidth ;
              if (  ( i - visible.x ) < screenWidth  && 
                   ( j - visible.y ) < screenHeight ) 
                pixels[ idx ] = (int)pixelValue;
            } // End if (i< maxx && j < maxy )
          } // End of for
        } // End of for
      } // End if ( !( visible.equals( oldVisible ) ) )

      
      // Pushes the filled array into offscreen before it is drawn.
      source.newPixels();
                       
      // -------------------------------  
      // Gebe Puffer am Bildschirm aus
      // -------------------------------
      g.drawImage( offscreen, visible.x, visible.y, screenWidth, screenHeight, null );

      // -------------------------------  
      // Gitternetzose Ausgeben
      // -------------------------------
      if ( MainFrame.areal.showGrid && MainFrame.areal.disp_stepx > 2 && MainFrame.areal.disp_stepy > 2 ) {
        // Grid lines are drawn only when showGrid is set and both steps exceed 2 pixels.
        g.setColor( ColorMap.nullColor );
        
        // Snaps x to the valid-point columns; for example, base 1, step 2, disp_stepx 10 and i 47
        // give 10 + 2*20 = 50.
        for ( int i = visible.x; i < vmaxx; i+= disp_stepxl ) 
          g.drawLine( validBase*(int)disp_stepxl + i/(int)(disp_stepxl*validStep)*(int)disp_stepxl*(int)validStep, visible.y,  validBase*(int)disp_stepxl + i/(int)(disp_stepxl*validStep)*(int)disp_stepxl*(int)validStep, visible.y+visible.height );
        
        // Horizontal lines fall on multiples of disp_stepy, which are the band edges.
        for ( int i = visible.y; i < vmaxy; i+= disp_stepyl) 
          g.drawLine( visible.x, (int)(disp_stepyl*(i/disp_stepyl)), visible.x+visible.width, (int)(disp_stepyl*(i/disp_stepyl)) );
      }
      
      
      // -------------------------------
      // Ersetze das "alte" Sichtbare Rechteck, speichere Max. Größe
      // -------------------------------
      oldMaxx = maxx;
      // These values are saved for the change check in the next paint.
      oldMaxy = maxy;
      oldVmaxx = vmaxx;
      oldVmaxy = vmaxy;
      olddisp_stepx = MainFrame.areal.disp_stepx;
      olddisp_stepy = MainFrame.areal.disp_stepy;
      oldinterpolate = MainFrame.areal.interpolate;
      colorModelInUse = MainFrame.areal.colorModel;
      oldReverseColor = MainFrame.areal.reverseColor;
      oldVisible      = visible;
      framecnt++;
    }

    // ---------------------------------------------
    // Scrollable Implementierung
    // ---------------------------------------------
    public Dimension getPreferredSize() {
      // Height is the number of bands, 2048/blockSize, times disp_stepy. Width is the gaps between
      // points times disp_stepx. For example, blockSize 8 and disp_stepy 2 give 512, and 11 points
      // with step 10 give 100; a single point would give 0, so one step is used instead.
      int maxy = ( 2048/MainFrame.areal.blockSize*MainFrame.areal.disp_stepy);
      int maxx = ((MessReihe.this.punkte.size()-1) * MainFrame.areal.disp_stepx);
      if ( maxx == 0 )
        maxx = MainFrame.areal.disp_stepx;
      return new Dimension( maxx, maxy );
    }  

    public Dimension getPreferredScrollableViewportSize() {
      return getPreferredSize();
    }  

    public int getScrollableUnitIncrement( Rectangle visible, int orientation, int direction ) {
      return 5;
    }

    public int getScrollableBlockIncrement( Rectangle visibleRect, int orientation, int direction ) {
      return 50;
    }
    
    /**
     * Returning false makes the panel keep its preferred size, so the viewport scrolls rather than
     * stretching it.
     */
    public boolean getScrollableTracksViewportHeight() { return false; }

    public boolean getScrollableTracksViewportWidth() { return false; }
    
  }
  // ******************************************************************************************************************

  class ColHeader extends JPanel {
    int maxy = 25;
    
    public Dimension getPreferredSize() {
      // Wider than ViewArea by one step plus 50 pixels, which leaves room for the last label.
      int maxx = MainFrame.areal.disp_stepx * MessReihe.this.punkte.size() + 50;
      return new Dimension( maxx, maxy );
    }  
    
    public void paintComponent( Graphics g ) {
      super.paintComponent(g);

      double step = MainFrame.areal.messpunktAbstand;
    
      int last = -100;
      // Half a step, so the red marker for the active point is centred on its column.
      int dx = MainFrame.areal.disp_stepx/2;
      for ( int pos = 0; pos < MessReihe.this.punkte.size(); pos++ ) {
        int x = pos*MainFrame.areal.disp_stepx;
        
        if ( MessReihe.this.activePunkt == pos ) {
          g.setColor( Color.red );
          g.fillRect( pos*MainFrame.areal.disp_stepx - dx, maxy-5, MainFrame.areal.disp_stepx, 5 );
        } 
        
        // Valid columns get black ticks and the others light grey; for example, base 1 and step 2
        // blacken 1, 3, 5.
        if ( 0 == (pos - MessReihe.this.validBase)%MessReihe.this.validStep )
          g.setColor( Color.black );
        else
          g.setColor( Color.lightGray );
        g.drawLine( x, maxy-5, x, maxy-3 ); 

        g.setColor( Color.black );

        // A label is drawn only when it lies more than 50 pixels past the previous one; last
        // starts at -100, so column 0 is always labelled.
        if ( x > last+50 ) {
          last = x;     
          g.drawLine( x, maxy-12, x, maxy-7 ); 
          g.drawString( getXPos(x) + " m", x, maxy-10 );
        }
      }        
    }
    
  }

  class RowHeader extends JPanel {
    int sizex = 70;
    
    public Dimension getPreferredSize() {
      // Ten pixels taller than ViewArea's height.
      int maxy = ( 2048/MainFrame.areal.blockSize*MainFrame.areal.disp_stepy) +10;
      return new Dimension( sizex, maxy );
    }  
    
    public void paintComponent( Graphics g ) {
      super.paintComponent(g);

      int pos;
      int last = -100;
    
      int n = 2048;
      
      int i;
      int pixStart = 0;
      for ( i = 0; i < n; i+= MainFrame.areal.blockSize) {
        // i is a sample index that steps one band at a time, and pos is that band's row shifted up
        // by half a step from basey.
        pos = basey-MainFrame.areal.disp_stepy/2+ (i / MainFrame.areal.blockSize) * MainFrame.areal.disp_stepy;
        g.drawLine( sizex-5, pos , sizex-3, pos ); 
        if ( pos > last+27 || i == n-1 ) {
          last = pos;     
          g.drawLine( sizex-12, pos , sizex-3, pos ); 
          // Depth is given the sample index i, but freq is given the pixel row because freq
          // divides by disp_stepy itself.
          if ( MainFrame.areal.showTiefe  )
            g.drawString( tiefe(i) + " m", 5, pos + 10 );
          else
            g.drawString( freq( (i / MainFrame.areal.blockSize) * MainFrame.areal.disp_stepy ) + " kHz", 5, pos + 10 );
        }
      }
      
      n = MainFrame.areal.horizontalschnitttiefe;
      // horizontalschnitttiefe is treated as a sample index and snapped to the row of its band,
      // which gets a red marker one step tall.
      pos = basey-MainFrame.areal.disp_stepy/2+ (n / MainFrame.areal.blockSize) * MainFrame.areal.disp_stepy;
      g.setColor( Color.red );
      g.fillRect( sizex-5, pos, 5, MainFrame.areal.disp_stepy );
      g.drawString( tiefe( n ) + " m", 5, pos + 10 );
    }

    
  }
    
    
    // ----------------------------------------
    // Funktion zum Drucken der Reihe
    // ----------------------------------------
  void printImage( Graphics g, JComponent c, int x, int y ) {
    // Paints the component into an RGB buffer at its preferred size on a white background,
    // restores its own background, and then draws a scaled copy at x,y.
    Color bk = c.getBackground();
    Dimension dim = c.getPreferredSize();
    Rectangle printarea = g.getClipBounds();
      
    Tracer.trace( "Print", "dim:"+ dim );
    Tracer.trace( "Print", "posx:" + x);
    Tracer.trace( "Print", "printarea.width:" + printarea.width );
      
    // The drawing area is limited to the clip's remaining room minus a 4 pixel margin, and never
    // exceeds the component's size.
    int drawwidth = Math.min( printarea.x + printarea.width - x - 4 , dim.width );
    int drawheight = Math.min( printarea.y + printarea.height - y - 4 , dim.height );
    
    BufferedImage bufferedImage = new BufferedImage( dim.width, dim.height, BufferedImage.TYPE_INT_RGB );
    c.setBackground( Color.white );
    c.paint( bufferedImage.getGraphics() );
    c.setBackground( bk );
    
    // Both axes are scaled by drawwidth/dim.width. For example, dim 1000x500, drawwidth 800 and
    // drawheight 500 give 640x400.
    Image img = bufferedImage.getScaledInstance( (int)Math.round( drawwidth*drawwidth*1.0 / dim.width ), (int)Math.round( drawheight*drawwidth*1.0 / dim.width ), Image.SCALE_SMOOTH );

    g.drawImage( img, x, y, null );
  }
      
  /**
   * If the print dialog is cancelled, pj is null. The exception that follows lands in the catch,
   * which restores the cursor just as the normal path does.
   */
  public void print() {

    Cursor cursor = getCursor();
    setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
    
    try {
      int dpi = 120;
      
      // Converts centimetres to dots at 120 dpi; 2.5 cm gives 118.1+0.5, which truncates to 118,
      // and 0.1 cm gives 5.
      int marginl = (int)( 2.5*dpi/2.54 + 0.5 );
      int marginr = (int)( 0.1*dpi/2.54 + 0.5 );
      int margint = (int)( 0.1*dpi/2.54 + 0.5 );
      int marginb = (int)( 0.1*dpi/2.54 + 0.5 );
      
      JobAttributes jobAttr = new JobAttributes();
      PageAttributes pageAttr = new PageAttributes();
      pageAttr.setPrinterResolution( dpi );
      pageAttr.setOrigin( PageAttributes.OriginType.PRINTABLE );
      pageAttr.setOrientationRequested( PageAttributes.OrientationRequestedType.PORTRAIT );
      PrintJob pj = Toolkit.getDefaultToolkit().getPrintJob( MainFrame.mainFrame, "SelroTix Druckauftrag (" + MainFrame.areal.name + ")", jobAttr, pageAttr );
      Dimension pageDim = pj.getPageDimension();
      int pagewidth = pageDim.width - marginl - marginr;
      int pageheight = pageDim.height - margint - marginb;
                              
      Graphics pg = pj.getGraphics();
      pg.setClip( marginl, margint, pagewidth, pageheight );
      pg.setColor( Color.black );
      pg.drawRect( marginl, marginr, pagewidth, pageheight );       // äuserer Rahmen
                 
      ImageIcon logo = new ImageIcon( MainFrame.class.getResource( "images/splash.png" ) );
      pg.drawRect( marginl, marginr, pagewidth, 110 );       // Überschriften Feld
      pg.setFont( Start.bigFontText );
      pg.drawString( MainFrame.areal.name, marginl+10, margint+33 );
      pg.setFont( Start.normalFontText );
      // Delimiters come back as tokens, so newlines, tabs and spaces each move the pen: spaces by
      // their width, tabs by eight blanks.
      StringTokenizer tok = new StringTokenizer( MainFrame.areal.bemerkung, " \t\n\r", true);
            
      int strx;
      int stry = margint+33+15;
      int minx = strx = marginl + 10;
      // Text wraps before the date box, which sits 360 pixels in from the right edge.
      int maxx = minx + pagewidth - 390;
      int dy = pg.getFontMetrics().getHeight();
      int dxblank = pg.getFontMetrics().stringWidth( " " );
      while ( tok.hasMoreTokens() ) {
        String next = tok.nextToken();
        // Either line break starts a new line, so a "\r\n" pair advances two lines.
        if ( 0 == next.compareTo( "\n" ) || 0 == next.compareTo( "\r" ) ) {
          strx = minx;
          stry+= dy;
        } else {
          if ( 0 == next.compareTo( "\t" ) )
            strx+= dxblank*8;
          else {
            pg.drawString( next, strx, stry );
            strx+= pg.getFontMetrics().stringWidth( next );
            // The wrap test runs after a word is drawn, so a word that crosses maxx is still
            // printed in full.
            if ( strx > maxx ) {
              strx = minx;
              stry+= dy;
            }
          }
        }
      }
      
      
      SimpleDateFormat dateformat = new SimpleDateFormat( "dd.MM.yyyy, HH:mm 'Uhr'" );
      pg.drawRect( marginl+pagewidth-360, margint, 360, 4*dy );       // Datumsfeld
      pg.drawString( "aufgenommen: " + MainFrame.areal.datum, marginl+pagewidth-350, margint+1*dy );
      pg.drawString( "gedruckt: " + dateformat.format( new Date() ), marginl+pagewidth-350, margint+2*dy );
      pg.drawString( "1.99.006", marginl+pagewidth-350, margint+3*dy );
      
      Tracer.trace( "Print", "PaintViewArea" );
      // The view is shifted 70 pixels to the right to leave room for the 70-pixel row header, and
      // the column header sits 36 pixels above it.
      int offsetx = 10 + marginl;
      int offsety = 150 + margint;
      printImage( pg, viewArea, offsetx + 70, offsety );
      printImage( pg, rowHeader, offsetx-6, offsety );
      printImage( pg, colHeader, offsetx + 70, offsety - 36 );
      Tracer.trace( "Print", "PaintScale" );
      // The scale component is placed 80 pixels from the right edge, beside the view.
      printImage( pg, MainFrame.mainFrame.scale, marginl + pagewidth - 80, offsety );


      Tracer.trace( "Print", "draw Logo" );
      // The logo is drawn in the bottom-right corner, 4 pixels inside the clip.
      pg.drawImage( logo.getImage(), marginl+ pagewidth - logo.getIconWidth() - 4, margint + pageheight - logo.getIconHeight() - 4, null );

      // Disposing the graphics finishes the page, and end() then closes the print job.
      pg.dispose();
      pj.end();
      
      Tracer.trace( "Print", "Druckvorgang abgeschlossen!");
      
      setCursor( cursor );            // Reset standard cursor
    } catch ( Exception ex ) {
      Tracer.trace( "Print", "Druck Kommando abgebrochen!" );
      Tracer.trace( "Print", "*********************" + ex.getMessage() );      
      setCursor( cursor );            // Reset standard cursor
    }
        
  }
    
}
