package net.norvoto.ws.database.space;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;

/**
 * The free-space check of the running database: quiet while the disk holds ten times the
 * database, a warning once the database grows past a tenth of the free space.
 */
class SpaceCheckTest {

    @Test
    void warnsWhenTheDatabaseNearsTheFreeSpace() throws Exception {
        TestProgram.start();
        long free = new File(Info.getInstance().getPath()).getFreeSpace();
        Assumptions.assumeTrue(free > (2L << 30), "needs 2 GB free");
        long log = new File(Log.FILE_NAME).length();
        Database.getInstance().getSpaceHandler().check(true);
        assertFalse(TestProgram.logSince(log).contains("no enough space"));
        // A sparse file takes no room but counts with its length, as a grown database would.
        File grown = new File(Database.getInstance().getDefaultLocalDatabaseDirectoryName(), "grown.dat");
        try (RandomAccessFile f = new RandomAccessFile(grown, "rw")) {
            f.setLength(free * 3 / 20);
        }
        try {
            String[] message = new String[1];
            Thread answer = TestProgram.answerDialog(d -> {
                message[0] = String.valueOf(TestProgram.find(d, JOptionPane.class).getMessage());
                d.dispose();
            });
            Database.getInstance().getSpaceHandler().check(true);
            answer.join();
            assertNotNull(message[0]);
            assertTrue(TestProgram.logSince(log).contains("no enough space"));
            assertTrue(Database.getInstance().isRunning());
        } finally {
            grown.delete();
        }
    }
}
