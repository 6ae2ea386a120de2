package net.norvoto.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two program starts from one folder: the second ends at once while the first runs, and a start
 * after the first has ended runs again.
 */
class AppLockTest {

    /** A program start: takes the lock as the program does, then runs until its input closes. */
    public static void main(String[] args) throws IOException {
        AppLock.lock(true);
        System.out.println("running");
        System.out.flush();
        System.in.read();
        System.exit(3);
    }

    private static Process start(Path dir) throws IOException {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), AppLockTest.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).start();
    }

    private static String firstLine(Process p) throws IOException {
        return new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
    }

    @Test
    void secondStartEndsWhileTheFirstRuns(@TempDir Path dir) throws Exception {
        Process first = start(dir);
        try {
            assertEquals("running", firstLine(first));
            assertTrue(new File(dir.toFile(), "App.lock").exists());

            Process second = start(dir);
            assertTrue(second.waitFor(30, TimeUnit.SECONDS));
            assertEquals(0, second.exitValue());
            assertEquals(null, firstLine(second));
        } finally {
            first.getOutputStream().close();
            assertTrue(first.waitFor(30, TimeUnit.SECONDS));
        }
        assertEquals(3, first.exitValue());

        Process third = start(dir);
        assertEquals("running", firstLine(third));
        third.getOutputStream().close();
        assertTrue(third.waitFor(30, TimeUnit.SECONDS));
    }
}
