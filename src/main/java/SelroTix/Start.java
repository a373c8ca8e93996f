/*
 * Runs startup: it checks the command-line arguments, finishes or tidies a self-update, shows the
 * splash, takes a lock file, and then sizes, centres and shows MainFrame.mainFrame. construct and
 * panicExit share the static splash s and the panic flag. Once panic is set, main skips the main
 * frame, and the process waits until the user clicks the splash, which deletes the lock file and
 * exits. restartApplication launches a new JVM on a jar and ends the current one.
 */
package SelroTix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.UIManager;

/**
 *
 * Main class - starts the application
 */
public class Start {
    static boolean panic = false;   // when error, wait for error message
    /**
     * Created by construct and kept for the whole run; panicExit and main's error handler attach
     * to its window and progress bar.
     */
    public static Splash s;

    static Font smallFont = new Font("MS Segoe UI", Font.PLAIN, 12);
    /**
     * Default font for every Swing component type set in construct, and the explicit font of the
     * splash label and progress bar.
     */
    static Font normalFont = new Font("MS Segoe UI", Font.PLAIN, 15);
    static Font bigFont = new Font("MS Segoe UI", Font.BOLD, 48);
    static Font normalFontText = new Font("MS Segoe UI", Font.PLAIN,
                                          15);
    static Font bigFontText = new Font("MS Segoe UI", Font.BOLD, 48);

    /**
     * False keeps the fixed 1320x950 size and only validates the layout; true lets pack size the
     * frame from its components.
     */
    static boolean packFrame = false;

    private static void construct() {
        s = new Splash();

        // Components created after this point take these fonts as defaults. The splash was built
        // just above, so its fonts are set explicitly instead.
        UIManager.put("Button.font", normalFont);
        UIManager.put("ToggleButton.font", normalFont);
        UIManager.put("RadioButton.font", normalFont);
        UIManager.put("CheckBox.font", normalFont);
        UIManager.put("ColorChooser.font", normalFont);
        UIManager.put("ComboBox.font", normalFont);
        UIManager.put("Label.font", normalFont);
        UIManager.put("List.font", normalFont);
        UIManager.put("MenuBar.font", normalFont);
        UIManager.put("MenuItem.font", normalFont);
        UIManager.put("RadioButtonMenuItem.font", normalFont);
        UIManager.put("CheckBoxMenuItem.font", normalFont);
        UIManager.put("Menu.font", normalFont);
        UIManager.put("PopupMenu.font", normalFont);
        UIManager.put("OptionPane.font", normalFont);
        UIManager.put("Panel.font", normalFont);
        UIManager.put("ProgressBar.font", normalFont);
        UIManager.put("ScrollPane.font", normalFont);
        UIManager.put("Viewport.font", normalFont);
        UIManager.put("TabbedPane.font", normalFont);
        UIManager.put("Table.font", normalFont);
        UIManager.put("TableHeader.font", normalFont);
        UIManager.put("TextField.font", normalFont);
        UIManager.put("PasswordField.font", normalFont);
        UIManager.put("TextArea.font", normalFont);
        UIManager.put("TextPane.font", normalFont);
        UIManager.put("EditorPane.font", normalFont);
        UIManager.put("TitledBorder.font", normalFont);
        UIManager.put("ToolBar.font", normalFont);
        UIManager.put("ToolTip.font", normalFont);
        UIManager.put("Tree.font", normalFont);

        s.setStatus(MainFrame.msgs.getString("Splash.Status.loadingLibrary"));

        try {
            final File f = new File(System.getProperty("user.dir") + ".\\stoneage.lock");
            // createNewFile returns false when the file already exists, and that is taken to mean
            // another instance is running.
            final boolean r = !f.createNewFile();
            if (r) {
                panicExit("lock file present - selrotix allready running?");
            }
            else {
                s.setStatus("lockfile: " + f.getAbsolutePath());
                // deleteOnExit removes the lock on a normal JVM exit, including the System.exit
                // calls made elsewhere in this class.
                f.deleteOnExit();
            }
        }
        catch (final Exception e) {
            // Any failure while creating the file, such as a missing write permission, also stops
            // startup through panicExit.
            s.setStatus(e.getLocalizedMessage());
            panicExit("lock file error - check permissions!");
        }
    }

    public Start() throws HeadlessException {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not exit by itself. It turns the splash bar red and full, shows the message and sets
     * panic, and the process stays alive until the user clicks the splash window.
     */
    static void panicExit(final String msg) {
        s.w.addMouseListener(new MouseListener() {
            public void mouseClicked(final MouseEvent e) {
                final File f = new File(System.getProperty("user.dir") +
                                  ".\\stoneage.lock");
                // Clicking deletes the lock file whichever run created it, so a leftover lock is
                // cleared for the next start.
                f.delete();
                Tracer.trace("Start: ", "remove lock file ...");
                Tracer.trace("Start: ", "Panic Exit!");
                System.exit( -1);

            }

            public void mouseEntered(final MouseEvent e) {
            }

            public void mouseExited(final MouseEvent e) {
            }

            public void mousePressed(final MouseEvent e) {
            }

            public void mouseReleased(final MouseEvent e) {
            }

        });
        s.status.setForeground(Color.red);
        // Maximum 1 with value 1 fills the bar completely, in red, so the message stands out.
        s.status.setMaximum(1);
        s.status.setValue(1);
        s.setStatus("panic: " + msg);
        panic = true;
    }

    public static void main(final String[] args) {
        Log.log("\n\n" + Log.getPrefix("main") + "### starting (1.99.006) ... ###################################");

        // Prüfe die übergebenen Argumente
        if (args.length > 0) {
            final String usage = "Valid Arguments:\n -v\n --version for version number\n -h\n --help for this text";
            // Arguments are checked in turn. The first -v or -h ends the process with status 0,
            // and an unknown argument prints the usage and throws, so main stops before any window
            // is shown.
            for (final String arg : args) {
                switch (arg) {
                    case "-v":
                    case "--version":
                        System.out.println("1.99.006");
                        System.exit(0);
                        break;
                    case "-h":
                    case "--help":
                        System.out.println(usage);
                        System.exit(0);
                        break;
                    // debug passes the check in any position, but tracing is switched on below
                    // only when it is the first argument.
                    case "debug":
                        break;
                    default:
                        System.out.println(usage);
                        throw new IllegalArgumentException("Invalid argument: " +
                                arg);
                }
            }
        }

        // Runs before the lock file is created. If it restarts into SelroTix.jar, this process
        // exits without ever taking the lock.
        cleanupUpdate();
        construct();

        // After panicExit the main frame is never built or shown; only the red splash remains.
        if (!panic) {
            try {
                if (args.length > 0 && args[0].equals("debug")) {
                    System.out.print(args[0]);
                    Tracer.setDebug(true);
                }

                s.setStatus("constructing MainFrame");

                MainFrame.mainFrame.setTitle("K-S Analysis SelroTix 2024 1.99.006");
                MainFrame.mainFrame.setSize(1320, 950);

                if (packFrame) {
                    MainFrame.mainFrame.pack();
                }
                else {
                    MainFrame.mainFrame.validate();
                }

                s.setStatus("constructing MainFrame ... ok");

                // Same centring as the splash: the size is capped at the screen, so a frame larger
                // than the screen is placed at 0,0.
                final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                final Dimension frameSize = MainFrame.mainFrame.getSize();
                if (frameSize.height > screenSize.height) {
                    frameSize.height = screenSize.height;
                }
                if (frameSize.width > screenSize.width) {
                    frameSize.width = screenSize.width;
                }
                MainFrame.mainFrame.setLocation((screenSize.width -
                        frameSize.width) / 2,
                                          (screenSize.height -
                                           frameSize.height) / 2);
                MainFrame.mainFrame.setVisible(true);

                s.setStatus("deleting Splash");
                s.setVisible(false);
            }
            catch (final Error e) {
                s.w.addMouseListener(new MouseListener() {
                    public void mouseClicked(final MouseEvent e) {
                        System.exit( -1);
                    }

                    public void mouseEntered(final MouseEvent e) {
                    }

                    public void mouseExited(final MouseEvent e) {
                    }

                    public void mousePressed(final MouseEvent e) {
                    }

                    public void mouseReleased(final MouseEvent e) {
                    }

                });
                s.status.setForeground(Color.red);
                s.status.setMaximum(1);
                s.status.setValue(1);
                s.setStatus("Error: " + e);
            }
        }
    }

    private void jbInit() throws Exception {
    }

    /**
     * Restarts the application - starts a new instance and exits the current.
     */

    public static void restartApplication (final String cmd) {
        Log.log(Log.getPrefix("restartApplication")+cmd+" ...\n");

        try {
            // Uses the java launcher of the running JVM, so the new instance runs on the same
            // runtime.
            final String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            final File f = new File(cmd);
            final File currentJar = new File(Start.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            String name = cmd;
            // A cmd that names no existing file falls back to the jar this class was loaded from.
            // After cleanupUpdate has copied an update, "SelroTix.jar" exists in the working
            // directory and is used as given.
            if (!f.exists()) {
                name = currentJar.getPath();
            }
            // Returns without restarting or exiting when the path is not a jar, for example when
            // running from a class directory; the caller then carries on in this process.
            if (!name.endsWith(".jar"))
                return;

            final List<String> command = new ArrayList<>();
            command.add(javaBin);
            command.add("-jar");
            command.add(name);

            final ProcessBuilder builder = new ProcessBuilder(command);
            // The child is started without waiting for it, and then this JVM exits with status 0.
            // If the start fails, control lands in the catch below and this process keeps running.
            builder.start();
            Log.log(Log.getPrefix("restartApplication")+"exit."+"\n");
            System.exit(0);
        }
        catch (final Exception e) {
            e.printStackTrace();
        }

    }

    /*
       when running from a jar other than SelroTix.jar, copy it to SelroTix.jar and restart;
       otherwise remove all SelroTix2024.x.y.z.jar files from the working directory
   */
   private static void cleanupUpdate(){
        try {
            // The code source location is the jar file when running from a jar and a directory
            // otherwise; isFile below tells the two apart.
            final File currentJar = new File(Start.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Log.log(Log.getPrefix("cleanupUpdate")+"currentJar: "+currentJar.getName());

            // All paths are relative to the working directory, so SelroTix.jar is expected next to
            // where the program is started.
            if (currentJar.isFile() && !currentJar.getName().equals("SelroTix.jar")) {       // we're updating
               Log.log(Log.getPrefix("cleanupUpdate")+"rename: "+currentJar.getName());
               try {
                   // Waits one second before deleting and replacing SelroTix.jar.
                   Thread.sleep(1000);
               }
               catch (final Error e) {
                   e.printStackTrace();
               }
               catch (final InterruptedException e) {
                   e.printStackTrace();
               }
               final File oldJar = new File("SelroTix.jar");
               if (oldJar.exists()) {
                  oldJar.delete();
                  Log.log(Log.getPrefix("cleanupUpdate")+"copy: SelroTix.jar exists - deleted.");
               }

               final Path s = currentJar.toPath();
               final Path d = Path.of("SelroTix.jar");
               // Copies rather than moves, so the running jar stays in place. It is removed by the
               // cleanup branch on a later start as SelroTix.jar, when its name matches the
               // pattern there.
               Files.copy(s, d, StandardCopyOption.REPLACE_EXISTING);

               Log.log(Log.getPrefix("cleanupUpdate")+"copy: "+s.toString()+" => "+d.toString()+" ...");
               // On success this call does not return. If the restart fails, the method falls
               // through and startup continues from the update jar.
               restartApplication("SelroTix.jar");
            }
            else {
               // Reached when running as SelroTix.jar or from a class directory.
               Log.log(Log.getPrefix("cleanupUpdate")+"cleanup: SelroTix.*.jar");
               final File dir = new File(".");
               final File[] files = dir.listFiles();

               if (files != null) {
                  // Matches downloaded updates such as "SelroTix2024.2.0.0.jar". find() also accepts
                  // the pattern anywhere inside a longer file name.
                  final Pattern pattern = Pattern.compile("SelroTix2024(\\.[0-9]+){3}\\.jar");

                  for (final File f : files) {
                     final Matcher matcher = pattern.matcher(f.getName());
                     if (matcher.find()) {
                        f.delete();
                     }
                  }
               }
            }

        }
        catch (final URISyntaxException e1) {
            e1.printStackTrace();
        }
        catch (final IOException e) {
            e.printStackTrace();
        }

    }

}
