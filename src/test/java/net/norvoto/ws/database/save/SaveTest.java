/*
 * Runs full save and restore cycles against the live database. A city stored before the save must
 * come back, and a city stored after it must be gone, which shows the data was really replaced.
 * Restoring and loading ask for the administrator password and then report a result, so each test
 * scripts the user on its own thread: the thread is started before the blocking call and joined
 * after it, and answerPasswordAndResult is the shared tail of those scripts. The archive test
 * checks that transactional records move into an archive that can be opened and closed, while
 * master data stays.
 */
package net.norvoto.ws.database.save;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws3.cashregister.structure.CashReport;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.archive.DatabaseArchiveHandler;
import net.norvoto.ws.database.archive.DatabaseArchivator;
import net.norvoto.ws.database.authentication.LoginDialog;
import net.norvoto.ws.database.entity.EntityTest;
import net.norvoto.ws.database.save.group.DataFile;
import net.norvoto.ws.database.save.group.DataGroupManager;
import net.norvoto.ws.database.save.group.DataGroupSaverEditor;
import net.norvoto.ws.system.Log;

/**
 * Backups and their restore, data packages (.wdg) saved and loaded, archives.
 */
class SaveTest {

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
    }

    /** What the user does after choosing to load data: the administrator password, then the result message. */
    private static void answerPasswordAndResult() throws Exception {
        // The login dialog gets the administrator password and is confirmed. The result message is
        // then acknowledged, and the join makes the script end only once it is answered.
        TestProgram.answer(LoginDialog.class, p -> {
            TestProgram.find(p, JPasswordField.class).setText(TestProgram.ADMIN_PASSWORD);
            TestProgram.ok(p);
        });
        // Joined so the scripted user is done only after the final message is closed.
        TestProgram.answerOptionPane(JOptionPane.OK_OPTION).join();
    }

    @Test
    void backupIsRestored() throws Exception {
        // This city is in the backup. It is then deleted from the live database, so only the
        // restore can bring it back.
        Integer kept = EntityTest.city("Backup Kept").id;
        Database.getInstance().getSecuritySaveHandler().securitySave(false);
        // The newest backup is the last entry of the internal backup directory's listing. It is
        // checked to be a data group, the same format as data packages.
        BackupFile backup = new BackupFiles(new File("backup/database").getAbsoluteFile(), false).list().last();
        assertTrue(new DataFile(backup.source).isDataGroup());
        assertTrue(Database.getInstance().getEntityHandler().delete(EntityTest.load(kept)));
        // This city exists only after the backup, so the restore must remove it.
        Integer later = EntityTest.city("Backup Later").id;
        Thread user = new Thread(() -> {
            try {
                TestProgram.answer(BackupRestoreDialog.class, p -> {
                    // The chosen backup is selected in the restore dialog's list before OK.
                    TestProgram.find(p, JList.class).setSelectedValue(backup, false);
                    TestProgram.ok(p);
                });
                answerPasswordAndResult();
            } catch (Exception e) {
                // Wrapped unchecked because a Runnable cannot throw checked exceptions.
                throw new IllegalStateException(e);
            }
        });
        user.start();
        // restore blocks until the scripted user has answered every dialog, and returns true on
        // success.
        assertTrue(new SecuritySaver().restore());
        user.join();
        // The database runs again after the restore, so the loads below read the restored data.
        assertTrue(Database.getInstance().isRunning());
        assertNotNull(EntityTest.load(kept));
        assertNull(EntityTest.load(later));
    }

    @Test
    void dataPackageIsSavedAndLoaded() throws Exception {
        File file = new File("package-test.wdg").getAbsoluteFile();
        // Any file left by an earlier run is removed so the save writes a fresh package.
        file.delete();
        Integer kept = EntityTest.city("Package Kept").id;
        Thread user = new Thread(() -> {
            try {
                // The saver editor is accepted with its defaults, the file is chosen, and the
                // result message is confirmed.
                TestProgram.answer(DataGroupSaverEditor.class, TestProgram::ok);
                TestProgram.answer(JFileChooser.class, fc -> {
                    fc.setSelectedFile(file);
                    fc.approveSelection();
                });
                TestProgram.answerOptionPane(JOptionPane.OK_OPTION).join();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        user.start();
        assertTrue(DataGroupManager.saveData());
        user.join();
        // The package's metadata must report that the database was included.
        assertTrue(new DataFile(file).getMeta().dbIncluded);
        Integer later = EntityTest.city("Package Later").id;
        user = new Thread(() -> {
            try {
                TestProgram.answer(JFileChooser.class, fc -> {
                    fc.setSelectedFile(file);
                    fc.approveSelection();
                });
                // Yes answers the question asked before loading, followed by the password and the
                // result.
                TestProgram.answerOptionPane(JOptionPane.YES_OPTION).join();
                answerPasswordAndResult();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        user.start();
        assertTrue(DataGroupManager.loadData());
        user.join();
        assertNotNull(EntityTest.load(kept));
        assertNull(EntityTest.load(later));
    }

    @Test
    void archiveTakesOldDataAndOpens() throws Exception {
        CashReport report = new CashReport();
        report.referenceNumber = "ARCHIVE-1";
        report.startingDate = report.closingDate = new Date();
        // All amounts are zero and both dates are now, so the report falls before the archive
        // cut-off.
        report.startingValue = report.income = report.outcome = report.closingValue = report.difference = BigDecimal.ZERO;
        assertTrue(Database.getInstance().getEntityHandler().store(report));
        Integer city = EntityTest.city("Archive City").id;
        // The log length is used as an offset, so only lines written during the archive run are
        // inspected.
        long log = new File(Log.FILE_NAME).length();
        // Transactional data created before the day after tomorrow goes into the archive.
        assertTrue(new DatabaseArchivator(new Date(System.currentTimeMillis() + 2 * 86400000L)).archive());
        assertEquals(0, Database.getInstance().getRecordCount("CASH_REPORT", null));
        // Every module's clean-up ran through.
        String logged = new File(Log.FILE_NAME).exists() ? TestProgram.logSince(log) : "";
        assertFalse(logged.contains(" ERROR "), logged);
        // The city is master data and stays in the live database.
        assertNotNull(EntityTest.load(city));
        DatabaseArchiveHandler archives = Database.getInstance().getArchiveHandler();
        // Opens the first archive name, the one just created in a fresh test database.
        archives.openArchive(archives.getArchiveNames().iterator().next());
        assertTrue(archives.isArchive());
        // Inside the archive the moved report is visible. After closing, the live database again
        // has none.
        assertEquals(1, Database.getInstance().getRecordCount("CASH_REPORT", null));
        archives.closeArchive();
        assertFalse(archives.isArchive());
        assertEquals(0, Database.getInstance().getRecordCount("CASH_REPORT", null));
    }
}
