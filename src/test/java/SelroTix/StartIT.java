/*
 * Launches the packaged jar in a child JVM inside a fresh temporary folder that holds a settings
 * file, an empty log and a leftover update jar, then watches its merged console output for marker
 * lines. start builds the launch, and waitFor scans the output until a marker appears, then hands
 * the rest of the stream to a draining thread. The test runs a first instance until its splash
 * goes and checks the lock file and the removed update. It then starts a second instance that must
 * report the lock and stay alive, ends both and reads the log.
 */
package SelroTix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Starts target/SelroTix.jar as a user does, in a fresh working folder (runs after packaging). */
class StartIT {

    static Process start(File dir) throws Exception {
        // Made absolute because the child runs in dir, where a relative path would point somewhere
        // else.
        String jar = new File(System.getProperty("user.dir"), "../SelroTix.jar").getCanonicalPath();
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", jar)
                .directory(dir).redirectErrorStream(true).start();
    }

    /** Reads the process's output until a line holds the text. */
    static void waitFor(Process p, String text) throws Exception {
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        while ((line = r.readLine()) != null) {
            if (line.contains(text)) {
                // Without a reader the child could block once its pipe buffer fills; counting
                // lines consumes the output until the process ends.
                new Thread(() -> r.lines().count()).start();   // keep draining
                return;
            }
        }
        throw new AssertionError("never printed: " + text);
    }

    @Test
    void startReadsIniAndLogsAndASecondStartFindsTheLock() throws Exception {
        File dir = Files.createTempDirectory(new File(System.getProperty("user.dir")).toPath(), "start").toFile();
        Files.writeString(new File(dir, "SelroTix.ini").toPath(), "Language = de\nCountry = DE\n");
        File log = new File(dir, "SelroTixLog.txt");
        log.createNewFile();
        File lock = new File(dir.getPath() + ".\\stoneage.lock");
        File update = new File(dir, "SelroTix2024.2.0.0.jar");   // left by an earlier update
        update.createNewFile();

        Process first = start(dir);
        Process second = null;
        try {
            waitFor(first, "deleting Splash");
            assertTrue(lock.exists(), "lock file");
            assertFalse(update.exists(), "downloaded update removed");

            second = start(dir);
            waitFor(second, "panic: lock file present");
            assertTrue(second.isAlive(), "waits for a click on the splash");
        } finally {
            first.destroy();
            if (second != null) {
                second.destroy();
            }
            // Only the first process is awaited, since its log is read right after.
            first.waitFor(10, TimeUnit.SECONDS);
        }
        // the log is written through a buffer that is closed at exit
        String logged = Files.readString(log.toPath());
        assertTrue(logged.contains("lade Bibliotheken"), "German from SelroTix.ini, appended to the log");
        assertTrue(logged.contains("constructing MainFrame ... ok"));
    }
}
