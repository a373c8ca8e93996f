/*
 * Builds and runs the application's main window. A static initializer loads settings from an ini
 * file, a built-in resource or hard-coded defaults, picks the message bundle, creates the shared
 * MessAreal and then the single MainFrame, and fills its panels. Menu items and buttons send
 * action commands to actionPerformed. It edits the shared areal (rows, points, map image), saves
 * or loads it as a zip holding a JPEG map plus a text data entry, exports or imports CSV, writes
 * the ini file or fetches an update. After each command, loadValues swaps the current row, point
 * and map components back into their tab panels and refreshes the row and point counters.
 */
package SelroTix;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * MainFrame ist das Form, welches das HauptMenu und das Control-Panel enthält
 */

public class MainFrame
    extends JFrame
    implements ActionListener {

    static boolean demoMode = true;
    /**
     * Dot-separated major, minor and patch. The update check compares each part as an integer, so
     * a part written as 006 counts as 6.
     */
    static final String version = "1.99.006";
    /**
     * Becomes part of the name of the data entry written by Save. Load does not check that name;
     * it only traces the first entry's name.
     */
    static final String fileFormat = "003 - 2006.12.28";
    /**
     * Used whenever the loaded properties have no UpdateURL key. Save Ini then writes this value
     * into the ini file.
     */
    static final String defaultUpdateUrl = "https://update.vendor.example/SelroTix2024/";

  BorderLayout borderLayout1 = new BorderLayout ();
  GridBagLayout gridBagLayout1 = new GridBagLayout ();
  /**
   * One chooser shared by every file action. Each action sets its own filter before showing it, so
   * the filter left from the previous action never matters.
   */
  JFileChooser fc = new JFileChooser ();
  SelroTixFileFilter sf = new SelroTixFileFilter ();
  CSVFileFilter cf = new CSVFileFilter ();
  ImageFileFilter imgf = new ImageFileFilter ();
  JTabbedPane jTabbedPane1 = new JTabbedPane ();
  JPanel kartenPanel = new JPanel ();
  JPanel arealPanel = new JPanel ();
  JPanel rowPanel = new JPanel ();
  JPanel punktPanel = new JPanel ();
  JPanel viewPanel = new JPanel ();
  JPanel jPanel1 = new JPanel ();
  ScalePanel scale = new ScalePanel ();
  JSplitPane jSplitPane1 = new JSplitPane ();
  OptionPanel optPanel = new OptionPanel ();
  HelpPanel helpPanel = new HelpPanel ();

  JLabel lbl_Reihe = new JLabel ();
  JLabel lbl_Punkt = new JLabel ();
  JLabel lbl_Status = new JLabel ();
  JButton jbPunktDec = new JButton ();
  JButton jbPunktInc = new JButton ();
  JButton jbReiheDec = new JButton ();
  JButton jbReiheInc = new JButton ();
  TitledBorder titledBorder4 = new TitledBorder ("");
  JMenuBar jMenuBar1 = new JMenuBar ();
  JMenu jMenuFile = new JMenu ();
  JMenu jMenuEdit = new JMenu ();
  JMenu jMenuAdvanced = new JMenu ();
  JMenuItem jMenuItemFileNew = new JMenuItem ();
  JMenuItem jMenuItemFileExit = new JMenuItem ();
  JMenuItem jMenuItemFileLoad = new JMenuItem ();
  JMenuItem jMenuItemFileSave = new JMenuItem ();
  JMenuItem jMenuItemFileExportCSV = new JMenuItem ();
  JMenuItem jMenuItemFileSaveIni = new JMenuItem ();
  JMenuItem jMenuItemDelRow = new JMenuItem ();
  JMenuItem jMenuItemDelPoint = new JMenuItem ();
  JMenuItem jMenuItemDelAllRows = new JMenuItem ();
  JMenuItem jMenuItemEditNewRow = new JMenuItem ();
  JMenuItem jMenuItemFilePrint = new JMenuItem ();
  JMenuItem jMenuItemEditNextRow = new JMenuItem ();
  JMenuItem jMenuItemEditPrevRow = new JMenuItem ();
  JMenuItem jMenuItemFileImportCSV = new JMenuItem ();
  JMenuItem jMenuItemFileLoadMap = new JMenuItem ();
  JMenuItem jMenuItemEditFindMinMax = new JMenuItem ();
  JMenuItem jMenuItemEditResetMinMax = new JMenuItem ();
  JMenuItem jMenuItemUpdate = new JMenuItem ();
  JMenuItem jMenuItemAbout = new JMenuItem ();
  JMenu langMenu = new JMenu ();
  JMenuItem langMenuItem_de_DE = new JMenuItem ();
  JMenuItem langMenuItem_en_US = new JMenuItem ();
  JMenuItem langMenuItem_tr_TR = new JMenuItem ();
  /**
   * The single instance, created in the static initializer. The anonymous button listeners in
   * jbInit reach the model and loadValues through this field.
   */
  public static MainFrame mainFrame;
  /**
   * Shared model. It must exist before the constructor runs, because the constructor writes its
   * distances and factors and jbInit places it in arealPanel.
   */
  static MessAreal areal;
  /**
   * These three fields hold the components currently added to punktPanel, rowPanel and
   * kartenPanel. loadValues removes them before adding the current ones, and they stay null until
   * its first call.
   */
  MessPunkt punkt = null;
  MessReihe reihe = null;
  MessKarte karte = null;
  /**
   * Replaced when the user switches language. Every caption is read from it, in jbInit and again
   * in setLabels.
   */
  public static ResourceBundle msgs;
  /**
   * Filled once during class initialization. Save Ini writes the file mostly from current areal
   * fields, taking only RecordDelay and UpdateURL from here.
   */
  public static Properties props = new Properties ();
  /**
   * Relative name, so both loading and Save Ini use the process working directory.
   */
  public static String propertyFilename = "SelroTix.ini";

  static {
    // Lookup order: ini file in the working directory first, then a classpath resource, then the
    // hard-coded defaults below. Any exception moves on to the next source.
    try {
      Tracer.trace ("MainFrame", "loading ini file...");
      FileInputStream in = new FileInputStream (propertyFilename);
      props.load (in);
      in.close ();
    } catch (Exception ex) {
      Tracer.trace ("MainFrame", "No local ini file - trying built-in ...");

      try {
        // The "../" is resolved against this class's package directory, so it points one level
        // above it. A missing resource yields null, and Properties.load(null) throws, which falls
        // through to the defaults.
        InputStream clzis = MainFrame.class.getResourceAsStream("../" + propertyFilename);
        props.load (clzis);
        clzis.close();
      } catch (Exception ie) {
        Tracer.trace ("MainFrame", "No resource ini file - using default ...");
        // No UpdateURL is set among these defaults, so the update code falls back to
        // defaultUpdateUrl.
        props.setProperty ("Language", "en");
        props.setProperty ("Country", "US");
        props.setProperty ("RecordDelay", "5000");
        props.setProperty ("PointDistance", "5");
        props.setProperty ("RowDistance", "5");
        props.setProperty ("dfh", "40");
        props.setProperty ("Kb", "1.1");
        props.setProperty ("fRange", "30.0");
        props.setProperty ("showValidBase", "false");
        props.setProperty ("disp_stepx", "32");
        props.setProperty ("disp_stepy", "3");
        props.setProperty ("disp_stepz", "32");
        props.setProperty ("colorModel", "0");
        props.setProperty ("colorModelBase", "0");
      }

    }
    ;
    Start.s.setStatus ("Initialisiere GUI (Phase 1) ...");
    Start.s.setStatus (" setting locale ...");
    Locale loc = new Locale.Builder().setLanguage(props.getProperty("Language")).setRegion(props.getProperty("Country")).build();
    msgs = ResourceBundle.getBundle ("SelroTix", loc);

    try {
      // Boolean.valueOf returns false for a missing key or any text other than "true" (ignoring
      // case), so the sliders stay hidden unless explicitly enabled.
      OptionPanel.showValidBase = Boolean.valueOf (props.getProperty ("showValidBase")).
          booleanValue();
    } catch (Exception e) {
    }
    areal = new MessAreal ();
    // needs loaded properties
    mainFrame = new MainFrame ();
    // needs mainframe
    mainFrame.loadValues ();

    Start.s.setStatus ("Initialisiere GUI (Phase 1) ... ok");
  }

  /**
   * Each value is parsed in its own try. A missing key or malformed number leaves only that areal
   * field at whatever MessAreal set. Errors in jbInit are printed, not rethrown, so construction
   * still completes.
   */
  public MainFrame () throws HeadlessException {
    Start.s.setStatus ("Initialisiere GUI (Phase 2) ...");
    try {areal.messreihenAbstand = Double.
          valueOf (props.getProperty ("RowDistance")).doubleValue(); } catch (Exception e) {}
    try {areal.dfh = Double.valueOf (props.getProperty ("dfh")).doubleValue(); } catch (Exception e) {}
    try {areal.Kb = Double.valueOf (props.getProperty ("Kb")).doubleValue(); } catch (Exception e) {}
    try {areal.fRange = Double.valueOf (props.getProperty ("fRange")).doubleValue(); } catch (Exception e) {}
    try {areal.messpunktAbstand = Double.
          valueOf (props.getProperty ("PointDistance")).doubleValue(); } catch (Exception e) {}
    try {
      jbInit ();
    } catch (Exception e) {
      e.printStackTrace ();
    }
    ;
    Tracer.trace("MainFrame", version);
    Tracer.trace("MainFrame","java.vm.version ="+System.getProperty("java.vm.version"));
  }

  /**
   * Pauses 15 ms, traces, then ends the whole JVM with status 0. An interruption or Error during
   * the pause is printed and the exit still happens.
   */
  public void safeExit () {
    try {
      Thread.sleep (15);
    } catch (java.lang.Error exc) {
      exc.printStackTrace ();
    } catch (java.lang.InterruptedException excpt) {
      excpt.printStackTrace ();
    };
    Tracer.trace ("MainFrame", "SafeExit(): Bye Bye.");
    System.exit (0);
  }

  /**
   * The superclass handles the event first, so listeners still see it. On closing, the process
   * ends through safeExit regardless of the frame's default close operation.
   */
  protected void processWindowEvent (WindowEvent e) {
    super.processWindowEvent (e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      safeExit ();
    }
  }

  /**
   * Dispatches on the action command with case-insensitive matching, so "Delete current Row" from
   * the menu matches the "Delete current row" branch. Every branch falls through to the loadValues
   * and repaint calls at the end.
   */
  public void actionPerformed (ActionEvent event) {
    String cmd = event.getActionCommand();
    if (cmd.equalsIgnoreCase ("Export CSV")) {
      // Repainting of the areal is switched off while the dialog is open and the file is written,
      // then switched back on even if the user cancels or writing fails.
      areal.doRepaint = false;
      optPanel.setValues ();
      fc.setFileFilter (cf);
      // 0 is JFileChooser.APPROVE_OPTION. Cancel or an error closes the dialog without writing
      // anything.
      if (0 == fc.showSaveDialog (this)) {
        try {
          String fnameStr = fc.getSelectedFile().getAbsolutePath();
          // endsWith is case-sensitive, so "data.CSV" becomes "data.CSV.csv" while "data.csv"
          // stays unchanged.
          if (!fnameStr.endsWith (".csv")) {
            fnameStr = fnameStr + ".csv";
          }
          FileOutputStream f = new FileOutputStream (fnameStr);
          PrintWriter o = new PrintWriter (f);
          areal.printCSVData (o);
          o.close();
          f.close();
          Tracer.trace ("MainFrame", "Export: " + fnameStr + " erfolgreich gespeichert!");
        } catch (IOException fnf) {
          // Write errors only go to the tracer; the user gets no dialog.
          Tracer.trace("MainFrame", "Export: IOException:" + fnf.getLocalizedMessage());
        }
        ;
      }
      areal.doRepaint = true;
    } else if (cmd.equalsIgnoreCase ("Save")) {
      optPanel.setValues ();
      fc.setFileFilter (sf);
      if (0 == fc.showSaveDialog (this)) {
    try {
          String fnameStr = fc.getSelectedFile().getAbsolutePath();
          if (!fnameStr.endsWith (".saf")) {
            fnameStr = fnameStr + ".saf";
          }
          FileOutputStream f = new FileOutputStream (fnameStr);
          // Archive layout: entry one holds the map as JPEG, entry two holds the text data. Load
          // reads them by position, so this order must not change.
          ZipOutputStream z = new ZipOutputStream (f);
          ZipEntry ze = new ZipEntry ("SelroTixData - karte.jpg");
          z.putNextEntry (ze);
          ImageOutputStream imgOS = ImageIO.createImageOutputStream(z);
          ImageIO.write(areal.karte.getImage(), "jpg", imgOS);
          // Closing the ImageIO stream flushes the JPEG bytes into the current entry without
          // closing the zip stream, so the second entry can still be added.
          imgOS.close();
          ze = new ZipEntry ("SelroTixData - Format " + fileFormat);
          z.putNextEntry (ze);
          PrintWriter zw = new PrintWriter (z);
          zw.println ("# Programmversion: 1.99.006");
          zw.println("# Diese Datei wurde automatisch generiert, bitte nicht veraendern!");
          areal.printData(zw);
          zw.println("# Daten Ende - Ende der Datei!");
          // Closing the writer also closes the zip stream beneath it, which writes the archive's
          // central directory. The later close calls then have nothing left to do.
          zw.close();
          z.close();
          f.close();
          Tracer.trace ("MainFrame", "Save: " + fnameStr + " erfolgreich gespeichert!");
        } catch (IOException fnf) {
          Tracer.trace("MainFrame", "Save: IOException:" + fnf.getLocalizedMessage());
        }
        ;
      }
    } else if (cmd.equalsIgnoreCase ("Load")) {
      areal.doRepaint = false;
      fc.setFileFilter (sf);
      if (0 == fc.showOpenDialog (this)) {
        try {
          FileInputStream f = new FileInputStream (fc.getSelectedFile());
          ZipInputStream z = new ZipInputStream (f);
          // Moves to the first entry, which Save always fills with the map image.
          Tracer.trace ("MainFrame", "Load: " + z.getNextEntry().getName());
          ImageInputStream imgIS = ImageIO.createImageInputStream(z);
          BufferedImage img = ImageIO.read(imgIS);
          areal.karte.setImage(img);
          // Skips any unread image bytes and positions the stream at the data entry. readData then
          // reads only that entry's text.
          z.getNextEntry();
          try {
            BufferedReader zr = new BufferedReader (new InputStreamReader (z));
            areal.readData (zr);
            Tracer.trace ("MainFrame", "Load: " + fc.getSelectedFile().getAbsolutePath() +
                          " erfolgreich geladen!");
            Tracer.trace("load File", "Aktive Reihe " + Integer.toString(MessAreal.activeReihe));
          } catch (Exception exc) {
            Tracer.trace ("MainFrame", "Load: " + fc.getSelectedFile().getAbsolutePath() +
                          " fehlgeschlagen!");
            exc.printStackTrace();
            areal.init();
            areal.name = "Fehler beim Laden!";
          }
          z.closeEntry ();
          z.close ();
          f.close ();
          loadValues();
        } catch (IOException fnf) {
          Tracer.trace("MainFrame", "Load: IOException: " + fnf.getLocalizedMessage());
          Tracer.trace ("MainFrame", "Load: " + fc.getSelectedFile().getAbsolutePath());
        };
        loadValues();
        areal.doRepaint = true;
      };
    } else if (cmd.equalsIgnoreCase("Lade Karte")) {
      fc.setFileFilter(imgf);
      if ( 0 == fc.showOpenDialog(this)) {
        Tracer.trace("MainFrame", "Lade Karte aus Datei: " + fc.getSelectedFile().getAbsolutePath() );
        // Toolkit.getImage loads asynchronously. The MediaTracker wait makes sure the pixels are
        // present before they are drawn.
        Image image = getToolkit().getImage(fc.getSelectedFile().getAbsolutePath());
        MediaTracker mediaTracker = new MediaTracker(this);
        mediaTracker.addImage(image, 0);
        try {
          mediaTracker.waitForID(0);
        } catch (InterruptedException e) {
          Tracer.trace("MainFrame", "Lade Karte unterbrochen!");
        }
        // The picture is drawn at its own size at the origin onto a map-sized canvas, which starts
        // black. A 800x600 picture on a 1000x700 canvas leaves a 200 px black strip on the right
        // and 100 px at the bottom; larger pictures are cropped.
        BufferedImage image2=new BufferedImage(karte.kartenBreite, karte.kartenHoehe, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d=image2.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                             RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                             RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.drawImage(image,0,0,null);
        karte.setImage(image2);
      }

    } else if (cmd.equalsIgnoreCase("Import CSV")) {
      importCSV();
    } else if (cmd.equalsIgnoreCase ("Neue Reihe")) {
      // Appends a row at the end without changing the active row index, so the view keeps showing
      // the previous row.
      areal.reihen.add (new MessReihe ());
    } else if (cmd.equalsIgnoreCase ("nextReihe")) {
      areal.nextReihe ();
    } else if (cmd.equalsIgnoreCase ("prevReihe")) {
      areal.prevReihe ();
    } else if (cmd.equalsIgnoreCase("finde Min/Max")) {
      areal.getCurrentReihe().findMinMax();
    } else if (cmd.equalsIgnoreCase("reset Min/Max")) {
      areal.getCurrentReihe().resetMinMax();
    } else if (cmd.equalsIgnoreCase ("Beenden")) {
      safeExit ();
    } else if (cmd.equalsIgnoreCase ("Alle Reihen l?schen")) {
      areal.reset ();
      System.gc ();
      Tracer.trace ("MainFrame", "Alle Reihen gel?scht!");
    } else if (cmd.equalsIgnoreCase ("Delete current row")) {
      // At least one row always remains, and the active index is clamped after removal. With 3
      // rows and active index 2, removal leaves 2 rows and the index becomes 1.
      if (areal.reihen.size() > 1) {
        areal.reihen.remove (areal.activeReihe);
        if (areal.activeReihe >= areal.reihen.size()) {
          areal.activeReihe = areal.reihen.size() - 1;
        }
        System.gc ();
        Tracer.trace ("MainFrame", "Aktuelle Reihe gel?scht, aktiv=" + areal.activeReihe);
      } else {
        Tracer.trace ("MainFrame", "letzte Reihe kann nicht gel?scht werden!");
      }
    } else if (cmd.equalsIgnoreCase ("Delete current Point")) {
      // The same rule applies within the current row: the last point cannot be removed, and
      // activePunkt is clamped to the new last index.
      if (areal.getCurrentReihe().punkte.size() > 1) {
        areal.getCurrentReihe().punkte.remove(areal.getCurrentReihe().
                                              activePunkt);
        if (areal.getCurrentReihe().activePunkt >= areal.getCurrentReihe().punkte.size()) {
          areal.getCurrentReihe().activePunkt = areal.getCurrentReihe().punkte.
              size() - 1;
        }
        System.gc ();
        Tracer.trace("MainFrame", "Aktueller Punkt gelöscht, aktiv="+areal.getCurrentReihe().activePunkt);
      } else {
        Tracer.trace ("MainFrame", "letzter Punkt kann nicht gelöscht werden!");
      }
    } else if (cmd.equalsIgnoreCase ("printData")) {
      areal.getCurrentReihe().print ();
    } else if (cmd.equalsIgnoreCase ("language de_DE")) {
      // Switching language replaces the bundle and rebuilds all captions and tabs. The ini file
      // keeps the old locale until Save Ini is used.
      Tracer.trace ("MainFrame", "switch to de_DE");
      Locale loc = new Locale.Builder().setLanguage("de").setRegion("DE").build();
      msgs = ResourceBundle.getBundle ("SelroTix", loc);
      setLabels ();
      optPanel.setLabels ();
    } else if (cmd.equalsIgnoreCase ("language en_US")) {
      Tracer.trace ("MainFrame", "switch to en_US");
      Locale loc = new Locale.Builder().setLanguage("en").setRegion("US").build();
      msgs = ResourceBundle.getBundle ("SelroTix", loc);
      setLabels ();
      optPanel.setLabels ();
    } else if (cmd.equalsIgnoreCase ("language tr_TR")) {
      Tracer.trace ("MainFrame", "switch to tr_TR");
      Locale loc = new Locale.Builder().setLanguage("tr").setRegion("TR").build();
      msgs = ResourceBundle.getBundle ("SelroTix", loc);
      setLabels ();
      optPanel.setLabels ();
    } else if (cmd.equalsIgnoreCase ("Save Ini")) {
      Tracer.trace ("MainFrame", "Save Ini...");
      try {
        optPanel.setValues ();
        // Overwrites the ini file in the working directory. "key = value" lines are read back by
        // Properties.load on the next start, since spaces around "=" are ignored.
        FileOutputStream f = new FileOutputStream (propertyFilename);
        PrintWriter o = new PrintWriter (f);
        o.println("# SelroTix.ini - saved on " +
                  new SimpleDateFormat("dd.MM.yyyy, HH:mm 'Uhr'").format(new java.util.Date()));
        o.println("# Selrotix Properties");
        o.println("# courrently supported: de_DE, en_US, tr_TR");
        o.println("# Language: lowercase two-letter ISO-639 code.");
        o.println("# erlaubt: de, en, tr");
        // Comes from the bundle actually loaded, which can differ from the requested locale when
        // ResourceBundle falls back to another bundle.
        o.println("Language = " + msgs.getLocale().getLanguage());
        o.println("# Country: - uppercase two-letter ISO-3166 code.");
        o.println("# erlaubt: DE, US, TR");
        o.println("Country = " + msgs.getLocale().getCountry());
        o.println("# RecordDelay: how long (in milliseconds) do we wait before record in delayed record");
        o.println("RecordDelay = " + (props.getProperty("RecordDelay")));
        o.println("# Point distance [m]");
        o.println("PointDistance = " + areal.messpunktAbstand);
        o.println("# Row distance [m]");
        o.println("RowDistance = " + areal.messreihenAbstand);
        o.println("# Delta fh []");
        o.println("dfh = " + areal.dfh);
        o.println("# Kb value is displayed by factor 1000");
        o.println("Kb = " + areal.Kb);
        o.println("# fRange value of Oszilloscope");
        o.println("fRange = " + areal.fRange);
        o.println("# disp_stepx");
        o.println("disp_stepx = " + areal.disp_stepx);
        o.println("# disp_stepy");
        o.println("disp_stepy = " + areal.disp_stepy);
        o.println("# disp_stepz");
        o.println("disp_stepz = " + areal.disp_stepz);
        o.println("# colorModel");
        o.println("colorModel = " + areal.colorModel);
        o.println("# colorModelBase");
        o.println("colorModelBase = " + areal.colorModelBase);
        o.println("# showValidBase (should the sliders for validBase be visible?)");
        o.println("showValidBase = " + OptionPanel.showValidBase);
        o.println("# UpdateURL: address of the update server");
        // Keeps a custom UpdateURL from the loaded properties; otherwise writes the built-in
        // default.
        o.println("UpdateURL = " + props.getProperty("UpdateURL", defaultUpdateUrl));
        o.close();
        f.close();
      } catch (Exception e) {
        // Any failure is traced, and the "ok" trace below is still written.
        Tracer.trace("MainFrame", "Save Ini: could not save settings!");
      };
      Tracer.trace ("MainFrame", "Save Ini... ok");
    } else if (cmd.equalsIgnoreCase ("new file")) {
      Tracer.trace ("New File", "Neue Datei anlegen");
      // Besides clearing the model, this re-enables the source and range controls in the option
      // panel.
      areal.reset ();
      optPanel.audioSrc.setEnabled(true);
      optPanel.demoSrc.setEnabled(true);
      optPanel.osziSrc.setEnabled(true);
      optPanel.pointSelect.setEnabled(true);
      optPanel.jcb_fRange.setEnabled(true);
    } else if (cmd.equalsIgnoreCase ("About")) {
        // mainFrame is this same instance, so the dialog shows this window's title.
        JOptionPane.showMessageDialog (this, mainFrame.getTitle());
    }
    else if (cmd.equalsIgnoreCase ("Update"))
    {
        // Determine the update url
        String updateUrl = props.getProperty("UpdateURL", defaultUpdateUrl);
        // Version and device serial are sent as the v and d query parameters.
        String serial = CaptureDevicePicoscope.instance.getSerial();

        // The request is sent synchronously from the event thread, so the window does not respond
        // until the server answers or the request fails.
        HttpClient client = HttpClient.newHttpClient();
        HttpRequest request = HttpRequest.newBuilder(
                URI.create(updateUrl + "?v=" + version + "&d=" + serial))
                .build();
        try {
            HttpResponse<String> response = client.send(request,
                    HttpResponse.BodyHandlers.ofString());
            Tracer.trace("update", response.body());

            // Versionsnummer und Checksumme auslesen
            // Bei Erfolg: Versionsnummer und Checksumme des Updates wie z.B. SelroTix2024.3.2.0.jar | <md5>

            String[] responseArray = response.body().split("\\|");
            // The body must read "name | checksum". Without a "|", the index 1 access throws, and
            // the catch below shows "Invalid Server response."
            String serverVersion = responseArray[0].trim();
            String serverChecksum = responseArray[1].trim();

            // The server name splits as prefix, major, minor, patch, extension, so server parts 1
            // to 3 are compared with local parts 0 to 2.
            String[] serverVersionArray = serverVersion.split("\\.");
            String[] localVersionArray = version.split("\\.");
            // major, then minor, then patch; the server's name has "SelroTix2024" in front
            int newer = 0;
            // Stops at the first unequal part. Server "X.2.0.1.jar" against local "1.99.006"
            // compares 2 with 1 and gives newer = 1. Non-numeric parts throw and end in the
            // failure dialog.
            for (int i = 0; newer == 0 && i < 3; i++)
                newer = Integer.compare(Integer.valueOf(serverVersionArray[i + 1]), Integer.valueOf(localVersionArray[i]));
            // Equal or older server versions both lead to the "up to date" message.
            if (newer > 0)
            {
                int n = JOptionPane.showConfirmDialog(
                        this,
                        "New Version: " + serverVersion + " available. Update the application?");
                if(n == JOptionPane.YES_OPTION)
                {
                    // Dateiname muss ein einfacher Name im Arbeitsverzeichnis sein
                    java.nio.file.Path updateFileName = Paths.get(serverVersion).getFileName();
                    // Accepts only a plain file name for the working directory. "sub/x.jar" has
                    // file name "x.jar", which differs, so an IOException is thrown and ends in
                    // the failure dialog.
                    if (updateFileName == null
                            || !updateFileName.toString().equals(serverVersion)
                            || serverVersion.equals(".")
                            || serverVersion.equals("..")) {
                        throw new IOException("Invalid update file name: " + serverVersion);
                    }

                    // Download des aktuellen Programms
                    java.nio.channels.ReadableByteChannel readableByteChannel = java.nio.channels.Channels.newChannel(
                        URI.create(updateUrl + "?f").toURL().openStream());

                    // The download is written to the working directory under the server's name,
                    // replacing any existing file of that name.
                    FileOutputStream fileOutputStream = new FileOutputStream(serverVersion);
                    // For this blocking source channel, transferFrom with Long.MAX_VALUE copies
                    // until the stream ends, starting at file position 0.
                    fileOutputStream
                            .getChannel()
                            .transferFrom(
                                    readableByteChannel,
                                    0,
                                    Long.MAX_VALUE);
                    fileOutputStream.close();
                    readableByteChannel.close();

                    // Prüfsummencheck
                    byte[] fileContent = Files.readAllBytes(Paths.get(serverVersion));
                    MessageDigest m = MessageDigest.getInstance("MD5");
                    byte[] messageDigest = m.digest(fileContent);

                    BigInteger no = new BigInteger(1, messageDigest);

                    // %032x pads the unsigned digest to 32 lowercase hex digits, so a digest with
                    // leading zero bytes still has full length. The exact comparison that follows
                    // needs the server to send lowercase hex.
                    String localChecksum = String.format("%032x", no);

                    if (serverChecksum.equals(localChecksum))
                    {
                        Tracer.trace("update", "success");

                        // restart application
                        Start.restartApplication(serverVersion);

                    }
                    else
                    {
                        // When the checksums differ, only trace lines are written. The downloaded
                        // file stays on disk and no dialog is shown.
                        Tracer.trace("Server checksum", serverChecksum);
                        Tracer.trace("Local checksum", localChecksum);
                        Tracer.trace("update", "failed");
                    }
                }
            }
            else
            {
                JOptionPane.showMessageDialog (this, "Application is up to date.");
            }

        } catch (Exception e) {
            Tracer.trace("update", "failed");
            Tracer.trace("Exception: ", e.toString());
            JOptionPane.showMessageDialog (this, "Invalid Server response.");
        }



    }
    else {
      // Commands with no matching branch are only traced; loadValues and repaint still run.
      Tracer.trace ("MainFrame", "unknown Action: " + cmd);
    }
    // Reached after every command, including cancelled dialogs, so the panels always reflect the
    // current active row and point.
    loadValues ();
    repaint ();
  }

  /**
   * Swaps the current row, point and map components into their panels, replacing the ones stored
   * in reihe, punkt and karte. It must run after any change of the active row or point, otherwise
   * the tabs keep showing the old components.
   */
  public void loadValues () {
    // lade Reihe in rowPanel
    if (reihe != null) {
      rowPanel.remove (reihe);
    }
    ;
    reihe = areal.getCurrentReihe ();
    rowPanel.add (reihe, BorderLayout.CENTER);
    // lade Punkt in punktPanel
    if (punkt != null) {
      punktPanel.remove (punkt);
    }
    punkt = reihe.getCurrentPunkt ();
    punktPanel.add (punkt, BorderLayout.CENTER);
    // Indices are shown 1-based. With activePunkt 0 in a row of 5 points, the caption pattern
    // receives 1 and 5.
    lbl_Punkt.setText(MessageFormat.format(msgs.getString("MainFrame.lbl_Punkt.Caption"),
        new Object[] {areal.getCurrentReihe().activePunkt + 1,
        areal.getCurrentReihe().countPoints()
        }));
    lbl_Reihe.setText(MessageFormat.format(msgs.getString("MainFrame.lbl_Reihe.Caption"),

        new Object[] {areal.activeReihe + 1,
        areal.reihen.size()
    }));
    if(karte != null) {kartenPanel.remove(karte);}
    karte = areal.getKarte();
    kartenPanel.add (karte, BorderLayout.CENTER);
    optPanel.loadValues();
    scale.loadValues();
    // The panels' children have been exchanged, so layouts are revalidated before the tabbed pane
    // is repainted.
    areal.viewArea.revalidate();
    reihe.revalidate ();
    jTabbedPane1.revalidate ();
    jTabbedPane1.repaint ();
  }

  /**
   * Pads to two digits: 7 becomes "07" and 12 stays "12". Any value below 10, including negatives,
   * just gets a "0" in front.
   */
  private String padWithZeros (int i) {
    String result = "";
    if (i < 10) {
      result = "0" + i;
    } else {
      result = "" + i;
    }
    ;
    return result;
  }

  /**
   * Re-reads every caption from the current bundle. It is called at the end of jbInit and after
   * each language switch.
   */
  public void setLabels () {
    jMenuFile.setText (msgs.getString ("MainFrame.Menu.File.Caption"));
    jMenuItemFileLoad.setText (msgs.getString ("MainFrame.Menu.File.Load.Caption"));
    jMenuItemFileImportCSV.setText (msgs.getString("MainFrame.Menu.File.ImportCSV.Caption"));
    jMenuItemFileLoadMap.setText (msgs.getString ("MainFrame.Menu.File.LoadMap.Caption"));
    jMenuItemFilePrint.setText (msgs.getString ("MainFrame.Menu.File.Print.Caption"));
    jMenuItemFileSave.setText (msgs.getString ("MainFrame.Menu.File.Save.Caption"));
    jMenuItemFileExportCSV.setText(msgs.getString("MainFrame.Menu.File.ExportCSV.Caption"));
    jMenuItemFileSaveIni.setText(msgs.getString("MainFrame.Menu.File.SaveIni.Caption"));
    jMenuItemFileNew.setText(msgs.getString("MainFrame.Menu.File.New.Caption"));
    jMenuItemFileExit.setText (msgs.getString ("MainFrame.Menu.File.Exit.Caption"));
    jMenuEdit.setText (msgs.getString ("MainFrame.Menu.Edit.Caption"));
    jMenuItemDelRow.setText (msgs.getString ("MainFrame.Menu.Edit.DelRow.Caption"));
    jMenuItemDelPoint.setText (msgs.getString ("MainFrame.Menu.Edit.DelPoint.Caption"));
    jMenuItemDelAllRows.setText (msgs.getString (
        "MainFrame.Menu.Edit.DelAllRows.Caption"));
    jMenuItemEditPrevRow.setText (msgs.getString ("MainFrame.Menu.Edit.prevRow.Caption"));
    jMenuItemEditNextRow.setText (msgs.getString ("MainFrame.Menu.Edit.nextRow.Caption"));
    jMenuItemEditNewRow.setText (msgs.getString ("MainFrame.Menu.Edit.newRow.Caption"));
    jMenuItemEditFindMinMax.setText(msgs.getString("MainFrame.Menu.Edit.findMinMax.Caption"));
    jMenuItemEditResetMinMax.setText(msgs.getString("MainFrame.Menu.Edit.resetMinMax.Caption"));
    jMenuAdvanced.setText(msgs.getString("MainFrame.Menu.Advanced.Caption"));
    jMenuItemUpdate.setText(msgs.getString("MainFrame.Menu.Update"));
    jMenuItemAbout.setText(msgs.getString("MainFrame.Menu.About"));
    langMenu.setText (msgs.getString ("MainFrame.Menu.Edit.Languages.Caption"));
    langMenuItem_de_DE.setText (msgs.getString("MainFrame.Menu.Edit.Languages.de_DE.Caption"));
    langMenuItem_en_US.setText (msgs.getString("MainFrame.Menu.Edit.Languages.en_US.Caption"));
    langMenuItem_tr_TR.setText(msgs.getString("MainFrame.Menu.Edit.Languages.tr_TR.Caption"));
    jbPunktDec.setText (msgs.getString ("MainFrame.jbPunktDec.Caption"));
    jbPunktInc.setText (msgs.getString ("MainFrame.jbPunktInc.Caption"));
    jbReiheInc.setText (msgs.getString ("MainFrame.jbReiheInc.Caption"));
    jbReiheDec.setText (msgs.getString ("MainFrame.jbReiheDec.Caption"));
    // Tab titles are fixed when a tab is added, so all tabs are removed and re-added under new
    // captions. This also drops the tracer tab, which comes back only while the tracer GUI is
    // visible.
    jTabbedPane1.removeAll ();

    // The help page is reloaded from the locale's own base URL, so help follows the chosen
    // language.
    helpPanel.setBaseURL(msgs.getString("HelpPanel.baseURL"));
    helpPanel.loadURL("index.html");
    jTabbedPane1.add (kartenPanel, msgs.getString ("MainFrame.Tabs.Map.Caption"));
    jTabbedPane1.add (arealPanel, msgs.getString ("MainFrame.Tabs.Areal.Caption"));
    jTabbedPane1.add (rowPanel, msgs.getString ("MainFrame.Tabs.Row.Caption"));
    jTabbedPane1.add (punktPanel, msgs.getString ("MainFrame.Tabs.Point.Caption"));
    jTabbedPane1.add (helpPanel, msgs.getString("MainFrame.Tabs.Help.Caption"));
    if (Tracer.isGuiVisible()) {
      jTabbedPane1.add(Tracer.getInstance(), msgs.getString("MainFrame.Tabs.Msg.Caption"));
    }
  }

  /**
   * Builds menus, layout and listeners once. Each menu item's action command must match a branch
   * in actionPerformed, or it ends up only in the unknown-action trace.
   */
  private void jbInit () throws Exception {
    this.getContentPane ().setLayout (borderLayout1);
    jMenuItemFileNew.setText(msgs.getString("MainFrame.Menu.File.New.Caption"));
    jMenuItemFileNew.setActionCommand("new file");
    jMenuItemFileNew.addActionListener(this);
    jMenuFile.add(jMenuItemFileNew);
    jMenuFile.setText (msgs.getString ("MainFrame.Menu.File.Caption"));
    jMenuItemFileLoad.setText (msgs.getString ("MainFrame.Menu.File.Load.Caption"));
    jMenuItemFileLoad.addActionListener (this);
    jMenuItemFileLoad.setActionCommand ("Load");
    jMenuFile.add (jMenuItemFileLoad);
    jMenuItemFileImportCSV.setText(msgs.getString("MainFrame.Menu.File.ImportCSV.Caption"));
    jMenuItemFileImportCSV.addActionListener(this);
    jMenuItemFileImportCSV.setActionCommand("Import CSV");
    jMenuFile.add(jMenuItemFileImportCSV);
    jMenuItemFileLoadMap.setText(msgs.getString("MainFrame.Menu.File.LoadMap.Caption"));
    jMenuItemFileLoadMap.addActionListener(this);
    jMenuItemFileLoadMap.setActionCommand("Lade Karte");
    jMenuFile.add(jMenuItemFileLoadMap);
    jMenuItemFilePrint.setText (msgs.getString ("MainFrame.Menu.File.Print.Caption"));
    jMenuItemFilePrint.addActionListener (this);
    jMenuItemFilePrint.setActionCommand ("printData");
    jMenuFile.add (jMenuItemFilePrint);
    jMenuItemFileSave.setText (msgs.getString ("MainFrame.Menu.File.Save.Caption"));
    jMenuItemFileSave.addActionListener (this);
    jMenuItemFileSave.setActionCommand ("Save");
    jMenuFile.add (jMenuItemFileSave);
    jMenuItemFileExportCSV.setText(msgs.getString("MainFrame.Menu.File.ExportCSV.Caption"));
    jMenuItemFileExportCSV.addActionListener(this);
    jMenuItemFileExportCSV.setActionCommand("Export CSV");
    jMenuFile.add(jMenuItemFileExportCSV);
    jMenuItemFileSaveIni.setText(msgs.getString("MainFrame.Menu.File.SaveIni.Caption"));
    jMenuItemFileSaveIni.addActionListener(this);
    jMenuItemFileSaveIni.setActionCommand("Save Ini");
    jMenuFile.add(jMenuItemFileSaveIni);
    jMenuItemFileExit.setText (msgs.getString ("MainFrame.Menu.File.Exit.Caption"));
    jMenuItemFileExit.setActionCommand ("Beenden");
    jMenuItemFileExit.addActionListener (this);
    jMenuFile.add (jMenuItemFileExit);
    jMenuEdit.setText (msgs.getString ("MainFrame.Menu.Edit.Caption"));
    jMenuItemDelRow.setText (msgs.getString ("MainFrame.Menu.Edit.DelRow.Caption"));
    jMenuItemDelRow.setActionCommand ("Delete current Row");
    jMenuItemDelRow.addActionListener (this);
    jMenuEdit.add (jMenuItemDelRow);
    jMenuItemDelPoint.setText(msgs.getString("MainFrame.Menu.Edit.DelPoint.Caption"));
    jMenuItemDelPoint.setActionCommand("Delete current Point");
    jMenuItemDelPoint.addActionListener(this);
    jMenuEdit.add(jMenuItemDelPoint);
    jMenuItemDelAllRows.setText (msgs.getString (
        "MainFrame.Menu.Edit.DelAllRows.Caption"));
    jMenuItemDelAllRows.addActionListener (this);
    jMenuItemDelAllRows.setActionCommand ("Alle Reihen l?schen");
    jMenuEdit.add (jMenuItemDelAllRows);
    jMenuItemEditPrevRow.setText (msgs.getString ("MainFrame.Menu.Edit.prevRow.Caption"));
    jMenuItemEditPrevRow.addActionListener (this);
    jMenuItemEditPrevRow.setActionCommand ("prevReihe");
    jMenuEdit.add (jMenuItemEditPrevRow);
    jMenuItemEditNextRow.setText (msgs.getString ("MainFrame.Menu.Edit.nextRow.Caption"));
    jMenuItemEditNextRow.addActionListener (this);
    jMenuItemEditNextRow.setActionCommand ("nextReihe");
    jMenuEdit.add (jMenuItemEditNextRow);
    jMenuItemEditNewRow.setText (msgs.getString ("MainFrame.Menu.Edit.newRow.Caption"));
    jMenuItemEditNewRow.addActionListener (this);
    jMenuItemEditNewRow.setActionCommand ("Neue Reihe");
    jMenuEdit.add (jMenuItemEditNewRow);
    jMenuItemEditFindMinMax.setText(msgs.getString("MainFrame.Menu.Edit.findMinMax.Caption"));
    jMenuItemEditFindMinMax.addActionListener(this);
    jMenuItemEditFindMinMax.setActionCommand("finde Min/Max");
    jMenuEdit.add(jMenuItemEditFindMinMax);
    jMenuItemEditResetMinMax.setText(msgs.getString("MainFrame.Menu.Edit.resetMinMax.Caption"));
    jMenuItemEditResetMinMax.addActionListener(this);
    jMenuItemEditResetMinMax.setActionCommand("reset Min/Max");
    jMenuEdit.add(jMenuItemEditResetMinMax);
    langMenu.setText (msgs.getString ("MainFrame.Menu.Edit.Languages.Caption"));
    langMenuItem_de_DE.setText (msgs.getString(
        "MainFrame.Menu.Edit.Languages.de_DE.Caption"));
    langMenuItem_de_DE.addActionListener (this);
    langMenuItem_de_DE.setActionCommand ("language de_DE");
    langMenu.add (langMenuItem_de_DE);
    langMenuItem_en_US.setText (msgs.getString(
        "MainFrame.Menu.Edit.Languages.en_US.Caption"));
    langMenuItem_en_US.addActionListener (this);
    langMenuItem_en_US.setActionCommand ("language en_US");
    langMenu.add (langMenuItem_en_US);
    langMenuItem_tr_TR.setText(msgs.getString(
        "MainFrame.Menu.Edit.Languages.tr_TR.Caption"));
    langMenuItem_tr_TR.addActionListener(this);
    langMenuItem_tr_TR.setActionCommand("language tr_TR");
    langMenu.add(langMenuItem_tr_TR);
    jMenuEdit.add (langMenu);
    jMenuAdvanced.setText(msgs.getString("MainFrame.Menu.Advanced.Caption"));
    jMenuItemUpdate.setText(msgs.getString("MainFrame.Menu.Update"));
    jMenuItemUpdate.addActionListener(this);
    jMenuItemUpdate.setActionCommand("Update");
    jMenuAdvanced.add(jMenuItemUpdate);
    // This literal caption is replaced by the bundle text when setLabels runs at the end of this
    // method.
    jMenuItemAbout.setText("MainFrame.Menu.About");
    jMenuItemAbout.addActionListener(this);
    jMenuItemAbout.setActionCommand("About");
    jMenuAdvanced.add(jMenuItemAbout);
    jMenuBar1.add (jMenuFile);
    jMenuBar1.add (jMenuEdit);
    jMenuBar1.add(jMenuAdvanced);
    this.setJMenuBar (jMenuBar1);
    jPanel1.setBorder (null);
    jPanel1.setLayout (gridBagLayout1);
    lbl_Status.setBorder(BorderFactory.createLoweredBevelBorder());
    lbl_Status.setHorizontalAlignment(SwingConstants.LEFT);
    lbl_Status.setHorizontalTextPosition(SwingConstants.LEFT);
    lbl_Status.setIconTextGap(0);
    lbl_Reihe.setBorder (BorderFactory.createLoweredBevelBorder());
    lbl_Punkt.setBorder (BorderFactory.createLoweredBevelBorder());
    jTabbedPane1.setTabPlacement(SwingConstants.BOTTOM);
    kartenPanel.setLayout (new BorderLayout());
    arealPanel.setLayout (new BorderLayout ());
    // The areal component is added once here. Unlike the row, point and map components, loadValues
    // never swaps it.
    arealPanel.add(areal, BorderLayout.CENTER);
    rowPanel.setLayout (new BorderLayout ());
    punktPanel.setLayout (new BorderLayout ());
    jSplitPane1.setOneTouchExpandable (true);
    jSplitPane1.setOrientation (JSplitPane.VERTICAL_SPLIT);
    // The option panel sits above the tabs, and the one-touch arrows let either side be collapsed.
    jSplitPane1.add (optPanel, JSplitPane.TOP);
    jSplitPane1.add(jTabbedPane1, JSplitPane.BOTTOM);
    jSplitPane1.addComponentListener (new ComponentAdapter () {
      public void componentResized (ComponentEvent e) {

      }
    });
    this.getContentPane ().add (jSplitPane1, BorderLayout.CENTER);
    this.getContentPane ().add (scale, BorderLayout.EAST);
    this.getContentPane ().add (jPanel1, BorderLayout.SOUTH);
    jbPunktDec.setMargin(new Insets(0, 0, 0, 0));
    // These button listeners bypass actionPerformed, so each one calls loadValues itself to show
    // the newly selected point or row.
    jbPunktDec.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent e) {
        mainFrame.areal.getCurrentReihe().prevPunkt();
        mainFrame.loadValues();
      }
    });
    jbPunktInc.setMargin (new Insets(0, 0, 0, 0));
    jbPunktInc.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent e) {
        mainFrame.areal.getCurrentReihe().nextPunkt();
        mainFrame.loadValues();
      }
    });
    jbReiheInc.setMargin (new Insets(0, 0, 0, 0));
    jbReiheInc.addActionListener(new java.awt.event.ActionListener () {
      public void actionPerformed (ActionEvent e) {
        mainFrame.areal.nextReihe();
        mainFrame.loadValues();
      }
    });
    jbReiheDec.setMargin(new Insets(0, 0, 0, 0));
    jbReiheDec.addActionListener(new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        mainFrame.areal.prevReihe();
        mainFrame.loadValues();
      }
    });
    // Status bar columns 0 to 6: status label, row buttons with counter, then point buttons with
    // counter. Only the status label has horizontal weight, so it takes all extra width.
    jPanel1.add (lbl_Status, new GridBagConstraints (0, 0, 1, 1, 1.0, 1.0
        , GridBagConstraints.WEST, GridBagConstraints.
        BOTH, new Insets (0, 0, 0, 0), 0, 0));
    jPanel1.add (jbReiheDec, new GridBagConstraints (1, 0, 1, 1, 0.0, 1.0
        , GridBagConstraints.WEST, GridBagConstraints.
        VERTICAL, new Insets (0, 0, 0, 0), 0, 0));
    jPanel1.add (lbl_Reihe, new GridBagConstraints (2, 0, 1, 1, 0.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.
        VERTICAL, new Insets (0, 0, 0, 0), 0, 0));
    jPanel1.add (jbReiheInc, new GridBagConstraints (3, 0, 1, 1, 0.0, 1.0
        , GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
        new Insets (0, 0, 0, 5), 0, 0));
    jPanel1.add (jbPunktDec, new GridBagConstraints (4, 0, 1, 1, 0.0, 1.0
        , GridBagConstraints.WEST, GridBagConstraints.
        VERTICAL, new Insets (0, 0, 0, 0), 0, 0));
    jPanel1.add (lbl_Punkt, new GridBagConstraints (5, 0, 1, 1, 0.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.
        VERTICAL, new Insets (0, 0, 0, 0), 0, 0));
    jPanel1.add (jbPunktInc, new GridBagConstraints (6, 0, 1, 1, 0.0, 1.0
        , GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
        new Insets (0, 0, 0, 0), 0, 0));
    // The listener fires only while the tabbed pane has keyboard focus. Typing 't' toggles the
    // tracer tab, which is removed first so it is never added twice.
    jTabbedPane1.addKeyListener(new KeyListener() {
      public void keyTyped(KeyEvent e) {
        Tracer.trace("MainFrame", "Key: " + e.getKeyChar());
        if ('t' == e.getKeyChar()) {
          Tracer.toggleGuiVisible();
          Tracer.trace("MainFrame", "switched tracer guiVisisble to " + Tracer.isGuiVisible());
          jTabbedPane1.remove(Tracer.getInstance());
          if (Tracer.isGuiVisible()) {
            jTabbedPane1.add(Tracer.getInstance(), msgs.getString("MainFrame.Tabs.Msg.Caption"));
          }
        }
      }
      public void keyPressed( KeyEvent e) {}
      public void keyReleased(KeyEvent e) {}
    });
    // Besides setting captions, setLabels is what first adds the tabs to the tabbed pane.
    setLabels ();
  }

  /**
   * Reads a semicolon-separated file: one header line, then exactly 160 data lines with two
   * leading columns and one column per point. It replaces all rows with a single row of imported
   * points, each scaled to 0..255.
   */
  public void importCSV () {
    fc.setFileFilter(cf);
    if (0 == fc.showOpenDialog(this)) {
      try {
        FileInputStream f = new FileInputStream(fc.getSelectedFile());
        // German number format, so "0,1875" parses as 0.1875.
        NumberFormat nf = NumberFormat.getInstance(Locale.GERMANY);
        String cell;
        BufferedReader br = new BufferedReader(new InputStreamReader(f));
        Tracer.trace("MainFrame", "Import CSV: Datei: " + fc.getSelectedFile());
        Tracer.trace("MainFrame", "Import CSV: beginne Daten einzulesen ...");
        // anzahl der Punkte ermitteln
        String row = br.readLine();
        StringTokenizer tok = new StringTokenizer(row, ";");
        // The first two columns hold labels and step values, not points. A header with 7 tokens
        // gives 5 points.
        int pCount = tok.countTokens()-2;
        Tracer.trace("MainFrame", "Import CSV: " + pCount + " Punkte erkannt");
        double data[][] = new double[160][pCount];
        String rText;
        String cText;
        double fstep = 0;
        for (int i = 0; i < 160; i++) {
          row = br.readLine();
          tok = new StringTokenizer(row, ";");
          rText = tok.nextToken();
          cText = tok.nextToken();
          if (i == 1) {
            try {
              // The second column of the second data line gives the step: 0,1875 times 160 is 30,
              // rounded, times 1000 makes 30000 Hz. If that cell does not parse, fstep stays 0.
              fstep = 1000*Math.round(160*nf.parse(cText.trim()).doubleValue());
              Tracer.trace("MainFrame", "Import CSV: fstep = " + fstep + " Hz");
            } catch (java.text.ParseException pe) {
              Tracer.trace("MainFrame", "Import CSV: falsches Zahlenformat f?r step, (Zeile 3, Spalte 2)");
            }
          }
          for (int y = 0; y < pCount; y++) {
            cell = tok.nextToken();
            try {
              // A cell that does not parse is traced and keeps its initial 0.
              Number n = nf.parse(cell.trim());
              data[i][y] = n.doubleValue();
            } catch (java.text.ParseException pe) {
              Tracer.trace("MainFrame","Import CSV: falsches Zahlenformat in Zeile "+(i+2)+" Reihe "+(y+2));
            }
          }
        }
        br.close();
        Tracer.trace("MainFrame", "Import CSV: Daten gelesen ...");
        Tracer.trace("MainFrame", "Import CSV: finde min/max ...");
        // The start values only serve as sentinels; the first cell replaces them unless every
        // value lies beyond ±1000000.
        double min = 1000000;
        double max = -1000000;
        for (int i = 0; i < 160; i++) {
          for (int y = 0; y < pCount; y++) {
            if (data[i][y] > max) {
              max = data[i][y];
            }
            if (data[i][y] < min) {
              min = data[i][y];
            }
          }
        }
        Tracer.trace("MainFrame", "Import CSV: min = " + min + ", max = " + max);
        Tracer.trace("MainFrame", "Import CSV: normalisiere ...");
        // Values map linearly so that min becomes 0 and max becomes 255. If all cells are equal,
        // divi is 0 and every result is NaN, which Math.round later turns into 0.
        double divi = max-min;
        for (int i = 0; i < 160; i++) {
          for (int y = 0; y < pCount; y++) {
            data[i][y] = 255*(data[i][y]-min)/divi;
          }
        }
        Tracer.trace("MainFrame", "Import CSV: erzeuge Selrotix Datenstruktur ...");
        // All previous rows are discarded. The import becomes the only row, and that row is made
        // active.
        areal.reihen.clear();
        MessReihe r = new MessReihe();
        areal.name = "Importierte Daten (" + fc.getSelectedFile() + ")";
        areal.reihen.add(r);
        areal.activeReihe = 0;
        for (int y = 0; y < pCount; y++) {
          MessPunkt p = new MessPunkt();
          p.fRange = fstep;
          p.acquired = true;
          p.emptyPoint = false;
          for (int i = 0; i < 2048; i++) {
            // Each of the 160 source rows fills about 12.8 of the 2048 values. i = 12 gives 0.94,
            // so row 0; i = 13 gives 1.02, so row 1; i = 2047 gives row 159.
            int srcRow = (int) Math.round(Math.floor(i/12.8)); // 2048 Werte auf 160 Zeilen verteilt
            p.values[i] = Math.round(data[srcRow][y]);
          }
          r.addPoint(p);
        }
        Tracer.trace("MainFrame", "Import CSV: fertig!");
      } catch (java.io.IOException ioe) {
        Tracer.trace("MainFrame", "IOException!");
      }
    }
  }
};
