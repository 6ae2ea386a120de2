/*
 * Tests the updater against two local update list servers started from update_server.py: one
 * announces version 99.0, the other 3.12, and both serve the same installer file. The
 * cash.update.url property points the program at the 99.0 server before it starts. Tests run in
 * method-name order, so the download test runs first and is handled by the program's own check at
 * startup. The second test then points the module at the 3.12 server and expects no update to be
 * offered.
 */
package net.norvoto.ws3.updater;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.system.Settings;

/**
 * The updater as MainFrame joins it, against the update list stand-in. The download runs first,
 * from the module's own check at the start.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class UpdaterTest {

    /**
     * Known bytes for the served installer; the downloaded file must match them exactly.
     */
    private static final byte[] INSTALLER = "installer of version 99.0".getBytes();
    private static Process newer;
    private static Process same;
    /**
     * Kept for the second test, which switches the module to this server.
     */
    private static int samePort;

    @BeforeAll
    static void startStandIns() throws Exception {
        Path installer = Files.createTempDirectory("update").resolve("cash-update-99.0.jar");
        Files.write(installer, INSTALLER);
        int port = TestProgram.freePort();
        newer = TestProgram.startStandIn("update_server.py", port, "--version", "99.0", "--installer", installer.toString());
        samePort = TestProgram.freePort();
        same = TestProgram.startStandIn("update_server.py", samePort, "--version", "3.12", "--installer", installer.toString());
        // Must be set before TestProgram.start, since the module's startup check reads the list
        // from this URL.
        System.setProperty("cash.update.url", "http://127.0.0.1:" + port + "/resource/cash-3/update");
    }

    @AfterAll
    static void stopStandIns() {
        newer.destroy();
        same.destroy();
    }

    @Test
    void findsTheNewerVersionAndDownloadsIt() throws Exception {
        String[] question = new String[1];
        // The answering thread starts before the program, so it is already waiting when the update
        // question appears. It records the question text and answers yes.
        Thread answer = TestProgram.answerDialog(d -> {
            JOptionPane pane = TestProgram.find(d, JOptionPane.class);
            question[0] = String.valueOf(pane.getMessage());
            pane.setValue(JOptionPane.YES_OPTION);
        });
        // The module's task checks the list a second after the start.
        TestProgram.start();
        answer.join();
        assertTrue(question[0].contains("99.0"), question[0]);
        // Polls up to 600 times at 100 ms, about 60 seconds, until the status is INSTALLING;
        // PENDING is the value used while the setting is unset.
        for (int i = 0; i < 600 && Settings.getInstance().get("updater.status", UpdaterStatus.PENDING) != UpdaterStatus.INSTALLING; i++) {
            Thread.sleep(100);
        }
        assertEquals(UpdaterStatus.INSTALLING, Settings.getInstance().get("updater.status", UpdaterStatus.PENDING));
        File file = new File(Settings.getInstance().get("updater.file", ""));
        assertEquals("cash-update-99.0.jar", file.getName());
        assertArrayEquals(INSTALLER, Files.readAllBytes(file.toPath()));
    }

    @Test
    void theRunningVersionIsNotOffered() throws Exception {
        TestProgram.start();
        UpdaterModule.setUpdateListUrl("http://127.0.0.1:" + samePort + "/resource/cash-3/update");
        assertFalse(Updater.checkForUpdates());
    }
}
