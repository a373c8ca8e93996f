/*
 * Checks startup in two ways. In this JVM, TestSupport.start builds the main frame on the event
 * thread and the test inspects its panels, tabs and grey colour map. Child JVMs are also launched
 * from the test class path: run collects their exit code and merged output for the command-line
 * options, and a debug start in a temporary folder must leave the jar file there in place.
 */
package SelroTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startBuildsTheMainFrameWithItsPanelsViewsAndColourMaps() {
        MainFrame f = TestSupport.start();
        assertTrue(f.getContentPane().isAncestorOf(f.optPanel));
        assertTrue(f.getContentPane().isAncestorOf(f.scale));
        assertEquals(6, f.jTabbedPane1.getTabCount());
        assertEquals("Map", f.jTabbedPane1.getTitleAt(0));
        assertTrue(f.arealPanel.isAncestorOf(MainFrame.areal));
        assertTrue(f.rowPanel.isAncestorOf(f.reihe));
        assertTrue(f.punktPanel.isAncestorOf(f.punkt));
        // grey ramp read from maps/graustufen.act; entry 0 is the null colour
        assertEquals(0xff808080, ColorMap.getMap(0, false, 0).getRGB(128));
        assertEquals(ColorMap.nullColor.getRGB(), ColorMap.getMap(0, false, 0).getRGB(0));
    }

    /** Starts the program from the class folder, as an IDE does. */
    private static ProcessBuilder start(String... args) {
        List<String> cmd = new java.util.ArrayList<>(List.of(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "SelroTix.Start"));
        cmd.addAll(List.of(args));
        return new ProcessBuilder(cmd).redirectErrorStream(true);
    }

    private static Result run(String... args) throws Exception {
        Process p = start(args).start();
        // All output is read to end of stream before waitFor, so the child cannot stall on a full
        // pipe while the test waits for it.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Result(p.waitFor(), out);
    }

    record Result(int exit, String out) {
    }

    @Test
    void commandLineArguments() throws Exception {
        Result version = run("-v");
        assertEquals(0, version.exit());
        // The trailing newline makes the version end its line, so a longer version string would
        // fail.
        assertTrue(version.out().contains("1.99.006\n"), version.out());

        Result help = run("--help");
        assertEquals(0, help.exit());
        assertTrue(help.out().contains("Valid Arguments:"), help.out());

        Result unknown = run("debug", "--bogus");
        // With debug given first, the unknown --bogus must still give a nonzero exit, the usage
        // text and an error naming it.
        assertNotEquals(0, unknown.exit());
        assertTrue(unknown.out().contains("Valid Arguments:"), unknown.out());
        assertTrue(unknown.out().contains("Invalid argument: --bogus"), unknown.out());
    }

    @Test
    void startedFromTheClassFolderKeepsTheJarInTheWorkingFolder() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("classes").toFile();
        File jar = new File(dir, "SelroTix.jar");
        // Only the four-byte zip signature, not a full archive; the test checks just that the file
        // is still there afterwards.
        java.nio.file.Files.write(jar.toPath(), new byte[] {'P', 'K', 3, 4});
        Process p = start("debug").directory(dir).start();
        try {
            StartIT.waitFor(p, "deleting Splash");
        } finally {
            p.destroy();
            p.waitFor();
        }
        assertTrue(jar.isFile());
    }
}
