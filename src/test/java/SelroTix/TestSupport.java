/*
 * Helpers for in-process GUI tests that run work on the Swing event thread and block until it is
 * done. onEdt hands a Callable to invokeAndWait, carries its result out through an AtomicReference
 * and rethrows failures; run, start, command and paint build on it. The menu helpers search the
 * menu bar recursively by action command, and chooseFile and answerDialog give the answers a user
 * would.
 */
package SelroTix;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Starts the program as Start.main joins it (splash, then MainFrame), on the event thread. */
final class TestSupport {
    private TestSupport() {
    }

    static MainFrame start() {
        return onEdt(() -> {
            // A splash is made only when none exists, so later calls in the same JVM reuse it and
            // return whatever MainFrame.mainFrame then holds.
            if (Start.s == null) {
                Start.s = new Splash();
            }
            return MainFrame.mainFrame;
        });
    }

    static <T> T onEdt(Callable<T> c) {
        AtomicReference<T> result = new AtomicReference<>();
        try {
            // invokeAndWait throws an Error when called on the event thread itself, so onEdt and
            // every helper built on it must be called from the test thread.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(c.call());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        } catch (InterruptedException | InvocationTargetException e) {
            // Unwraps the InvocationTargetException so tests see the RuntimeException thrown
            // inside; an interrupt has no cause and is wrapped as it is.
            throw new RuntimeException(e.getCause() == null ? e : e.getCause());
        }
        return result.get();
    }

    static void run(Runnable r) {
        onEdt(() -> {
            r.run();
            return null;
        });
    }

    /** Runs a menu command as its menu item does. */
    static void command(String actionCommand) {
        // doClick runs the listeners before it returns, so this blocks until the command is
        // finished; a command that opens a modal dialog would block here too.
        run(() -> menuItem(actionCommand).doClick());
    }

    static javax.swing.JMenuItem menuItem(String actionCommand) {
        for (int m = 0; m < MainFrame.mainFrame.jMenuBar1.getMenuCount(); m++) {
            javax.swing.JMenuItem found = find(MainFrame.mainFrame.jMenuBar1.getMenu(m), actionCommand);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no menu item for " + actionCommand);
    }

    private static javax.swing.JMenuItem find(javax.swing.JMenu menu, String actionCommand) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            javax.swing.JMenuItem item = menu.getItem(i);
            if (item instanceof javax.swing.JMenu) {
                javax.swing.JMenuItem found = find((javax.swing.JMenu) item, actionCommand);
                if (found != null) {
                    return found;
                }
            } else if (item != null && actionCommand.equals(item.getActionCommand())) {
                return item;
            }
        }
        return null;
    }

    /** A file chooser that answers its dialogs with the given file, as a user who picks it. */
    static void chooseFile(File f) {
        // Replaces the frame's chooser until something replaces it again; no dialog is shown, and
        // a save dialog answers like an open dialog, with the same file.
        MainFrame.mainFrame.fc = new JFileChooser() {
            @Override
            public int showOpenDialog(java.awt.Component parent) {
                setSelectedFile(f);
                return APPROVE_OPTION;
            }

            @Override
            public int showSaveDialog(java.awt.Component parent) {
                return showOpenDialog(parent);
            }
        };
    }

    /** Waits for an option pane dialog, answers it with the value and returns its message. */
    static String answerDialog(Object value) throws InterruptedException {
        // Polls up to 200 times, 100 ms apart, so about 20 seconds before failing.
        for (int i = 0; i < 200; i++) {
            String message = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        // Takes the first showing dialog and casts its first content component, so
                        // only option-pane dialogs can be answered here.
                        JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                        // Setting the value closes a dialog built by JOptionPane's show methods,
                        // which then return that value.
                        pane.setValue(value);
                        return String.valueOf(pane.getMessage());
                    }
                }
                return null;
            });
            if (message != null) {
                return message;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog shown");
    }

    /** Paints a view's panel into an image, as a frame of its timer does. */
    static BufferedImage paint(java.util.function.Consumer<java.awt.Graphics> view, int w, int h) {
        return onEdt(() -> {
            // TYPE_INT_RGB makes getRGB return opaque colours, hence the 0xff alpha in the
            // expected pixels.
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setClip(0, 0, w, h);
            view.accept(g);
            g.dispose();
            return img;
        });
    }

    /** Index of the largest of the point's values. */
    static int peak(MessPunkt p) {
        int best = 0;
        for (int i = 0; i < 2048; i++) {
            // The strict comparison keeps the lowest index on ties: values 3, 7, 7 give 1.
            if (p.getValue(i) > p.getValue(best)) {
                best = i;
            }
        }
        return best;
    }
}
