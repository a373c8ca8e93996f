/*
 * Holds one measuring point's spectrum as 2048 values from 0 to 255 and fills it from the capture
 * source chosen in the option panel. acquireData picks the source from the radio group's action
 * command, closes the previously used source if it differs, captures samples, turns them into
 * magnitudes with FastFourierTransform and scales them into values. paintComponent draws the
 * values as a line graph. printData and readData write and read the same keyed line format. The
 * last used source is a static field, so every point shares it.
 */
package SelroTix;

import java.awt.Color;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.JPanel;

/**
 * Ein Messpunkt: das Spektrum einer Aufnahme als 2048 Werte 0..255 (0 = keine Daten).
 */
public class MessPunkt extends JPanel {
	  // Frequenzbereich der 2048 Werte in Hz
	  double fRange = 0;
	  /**
	   * Written by printData and read back by readData; acquireData leaves it unchanged.
	   */
	  boolean acquired = false;
	  boolean emptyPoint = true;
	  float[] values = new float[2048];

	  /**
	   * Set by each acquireData call. It is false when the source returned no samples, and in that
	   * case values keep their previous contents.
	   */
	  private boolean dataValid = true;

	  // die zuletzt benutzte Quelle, wird beim Wechsel der Quelle geschlossen
	  private static CaptureDevice device = null;

	  /**
	   * Indexes outside 0..2047 read 0. With block averaging on, the result is the mean of up to
	   * blockSize values starting at i, cut off at the array end. For the repeating values 0, 10,
	   * 20, 30 and blockSize 4, index 2046 averages only 20 and 30, giving 25.
	   */
	  public float getValue( int i ) {
	    if ( i < 0 || i >= values.length )
	      return 0;
	    if ( !MainFrame.areal.useBlockAverage )
	      return values[ i ];
	    // Mittelwert der blockSize Werte ab i
	    float sum = 0;
	    int n = 0;
	    for ( int j = i; j < i + MainFrame.areal.blockSize && j < values.length; j++, n++ )
	      sum += values[ j ];
	    return sum / n;
	  }

	  public boolean isDataValid() {
	    return dataValid;
	  }

	  public void acquireData() {
	    CaptureDevice chosen;
	    switch ( OptionPanel.srcGroup.getSelection().getActionCommand() ) {
	      case "4": chosen = CaptureDevicePicoscope.instance; break;
	      case "3": chosen = CaptureDeviceAudioline.instance; break;
	      default:  chosen = CaptureDeviceDemo.instance;
	    }
	    // Closing the old source when the selection changes releases it before another is opened.
	    // Picking the same source again keeps it open between captures.
	    if ( device != null && device != chosen )
	      device.closeDevice();
	    device = chosen;
	    if ( !device.opened )
	      device.openDevice();

	    float[] data = device.captureData();
	    // A null capture marks the point invalid and returns before fRange, values or emptyPoint
	    // are overwritten.
	    dataValid = ( data != null );
	    if ( !dataValid )
	      return;
	    float[] mag = FastFourierTransform.fftMag( data );
	    for ( int i = 0; i < values.length; i++ )
	      values[ i ] = ( i < mag.length ) ? Math.round( Math.max( 0, Math.min( 255, mag[ i ] * 255 ) ) ) : 0;
	    // The top frequency is half the sample rate, for example 22050 Hz at 44100 samples per
	    // second.
	    fRange = device.getSamplerate() / 2.0;
	    emptyPoint = false;
	    repaint();
	  }

	  public void paintComponent( Graphics g ) {
	    super.paintComponent( g );
	    int w = getWidth();
	    int h = getHeight();
	    g.setColor( Color.blue );
	    // Each segment joins two neighbouring values. A value of 0 sits on the bottom row h-1 and
	    // 255 on row 0, while the 2048 indexes are spread across the width.
	    for ( int i = 1; i < values.length; i++ )
	      g.drawLine( ( i - 1 ) * w / values.length, h - 1 - Math.round( values[ i - 1 ] * ( h - 1 ) / 255 ),
	                  i * w / values.length, h - 1 - Math.round( values[ i ] * ( h - 1 ) / 255 ) );
	  }

	  public void printData( PrintWriter out ) throws IOException {
	    out.println( "MessPunktStart" );
	    out.println( "fRange = " + fRange );
	    out.println( "acquired = " + acquired );
	    StringBuilder s = new StringBuilder( "values =" );
	    for ( float v : values )
	      s.append( ' ' ).append( v );
	    out.println( s );
	    out.println( "MessPunktEnde" );
	  }

	  /**
	   * Reads until a line starting with MessPunktEnde, which is consumed, or until the end of the
	   * stream. Blank and # lines are skipped, and unknown keys are only traced. A values line
	   * with fewer than 2048 numbers leaves the remaining entries as they were, and a malformed
	   * number throws NumberFormatException.
	   */
	  public void readData( BufferedReader inp ) throws IOException {
	    String line = inp.readLine();
	    while ( line != null && !line.trim().startsWith( "MessPunktEnde" ) ) {
	      line = line.trim();
	      if ( line.startsWith( "#" ) || line.length() == 0 ) {
	        ;        // Zwischen/Kommentarzeile
	      } else if ( line.startsWith( "fRange" ) )
	        fRange = Double.parseDouble( line.substring( "fRange =".length() ).trim() );
	      else if ( line.startsWith( "acquired" ) )
	        acquired = line.substring( "acquired =".length() ).trim().equals( "true" );
	      else if ( line.startsWith( "values" ) ) {
	        StringTokenizer tok = new StringTokenizer( line.substring( "values =".length() ) );
	        for ( int i = 0; i < values.length && tok.hasMoreTokens(); i++ )
	          values[ i ] = Float.parseFloat( tok.nextToken() );
	      } else
	        Tracer.trace("Punkt", "readData: unknown Linedata:" + line);
	      line = inp.readLine();
	    }
	  }
}
