/*
 * Drives the Update menu command against a separate server process. freePort picks a loopback
 * port, and serve writes the file into a temp folder, launches UpdateServer from stubs.jar and
 * waits for its first output line. update then points the UpdateURL property at that server,
 * clicks Update and answers the dialog that follows. Each test destroys its server in finally.
 */
package SelroTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Advanced > Update against the stand-in update server of stubs/update on a loopback port. */
class UpdateTest {

    static int freePort() throws Exception {
        // Port 0 lets the system choose the port; the socket is closed again so the server can
        // bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Serves a jar of the given name; returns the server process. */
    static Process serve(int port, String jarName) throws Exception {
        return serve(port, jarName, new byte[] {'P', 'K', 3, 4, 1, 2, 3});
    }

    static Process serve(int port, String jarName, byte[] content) throws Exception {
        File dir = Files.createTempDirectory("served").toFile();
        File jar = new File(dir, jarName);
        Files.write(jar.toPath(), content);
        String stubs = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(e -> e.endsWith("stubs.jar")).findFirst().orElseThrow();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", stubs,
                "stubs.update.UpdateServer", "" + port, jar.getPath()).redirectErrorStream(true).start();
        // The server prints this line only after it has started listening, so requests sent
        // afterwards find it.
        new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();   // serving
        return p;
    }

    static String update(int port, Object answer) throws Exception {
        TestSupport.start();
        MainFrame.props.setProperty("UpdateURL", "http://127.0.0.1:" + port + "/");
        // invokeLater rather than TestSupport.command: the modal dialog would hold invokeAndWait
        // until it is answered, and answerDialog has to run meanwhile on this thread.
        SwingUtilities.invokeLater(() -> TestSupport.menuItem("Update").doClick());
        return TestSupport.answerDialog(answer);
    }

    @Test
    void theSameVersionIsUpToDateAndNoServerIsAnInvalidResponse() throws Exception {
        int port = freePort();
        Process server = serve(port, "SelroTix2024.1.99.6.jar");
        try {
            assertEquals("Application is up to date.", update(port, JOptionPane.OK_OPTION));
        } finally {
            server.destroy();
            server.waitFor();
        }
        // By now the server is gone and nothing listens on the port, so a failed connection is
        // expected to be reported as an invalid response.
        assertEquals("Invalid Server response.", update(port, JOptionPane.OK_OPTION));
    }

    @Test
    void aNewerVersionDeclinedDownloadsNothing() throws Exception {
        int port = freePort();
        Process server = serve(port, "SelroTix2024.2.0.0.jar");
        try {
            assertEquals("New Version: SelroTix2024.2.0.0.jar available. Update the application?",
                    update(port, JOptionPane.NO_OPTION));
            // An empty task on the event thread waits until the events queued before it have run,
            // so the answer's effects are done before the check.
            TestSupport.run(() -> { });
            assertFalse(new File("SelroTix2024.2.0.0.jar").exists());
        } finally {
            server.destroy();
        }
    }

    @Test
    void aDownloadWhoseChecksumStartsWithZeroIsAccepted() throws Exception {
        byte[] content = {'P', 'K', 3, 4, 0};
        // Bumps the last byte until the MD5's first byte has a zero high nibble, so its hex form
        // starts with 0; about one value in 16 qualifies.
        while ((java.security.MessageDigest.getInstance("MD5").digest(content)[0] & 0xf0) != 0) {
            content[4]++;
        }
        int port = freePort();
        // no ".jar", so the accepted file is not started
        Process server = serve(port, "SelroTix2024.2.0.0", content);
        File download = new File("SelroTix2024.2.0.0");
        try {
            update(port, JOptionPane.YES_OPTION);
            // Polls for up to about 10 seconds for the success line in the trace.
            for (int i = 0; i < 100 && !OscilloscopeTest.trace().contains("update : success"); i++) {
                Thread.sleep(100);
            }
            assertTrue(OscilloscopeTest.trace().contains("update : success"));
        } finally {
            server.destroy();
            download.delete();
        }
    }
}
