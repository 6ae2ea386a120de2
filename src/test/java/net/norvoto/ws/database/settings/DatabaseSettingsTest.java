/*
 * Drives the database settings page as a user would: it clicks the page's buttons, fills the
 * dialogs they open from helper threads, and then checks the effects in settings, backup
 * directories and tables. button picks the index-th button carrying a given label. count counts
 * the entries of a directory and gives 0 when the directory is missing. Tests that change shared
 * state, such as the database mode or the query password, leave it set for later tests unless they
 * reset it themselves, as the mode test does.
 */
package net.norvoto.ws.database.settings;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.file.DatabaseFiles;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.database.mode.ModeSettingsDialog;
import net.norvoto.ws.database.query.FreeQueryDialog;
import net.norvoto.ws.database.save.AutoSaveTime;
import net.norvoto.ws.database.save.SecuritySaveSettings;
import net.norvoto.ws.database.save.SecuritySaveSettingsDialog;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.system.Settings;

/**
 * The database settings page: automatic backup settings, the free query; settings and files kept
 * in the database.
 */
class DatabaseSettingsTest {

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
    }

    private static JButton button(java.awt.Container c, String text, int index) {
        // skip(index) selects the n-th matching button in component order. get() throws if there
        // are fewer matches.
        return TestProgram.findAll(c, JButton.class).stream().filter(b -> text.equals(b.getText())).skip(index).findFirst().get();
    }

    private static int count(File dir) {
        String[] names = dir.list();
        // File.list returns null when the directory does not exist or cannot be read, so null
        // counts as zero.
        return names == null ? 0 : names.length;
    }

    @Test
    void backupAtShutdownIntoBothDirectories() throws Exception {
        File extra = new File("extra-backup").getAbsoluteFile();
        // A second directory serves as the extra backup target.
        extra.mkdirs();
        // Without a backup younger than an hour, which would make another one needless.
        File internal = new File("backup/database");
        // Clearing the internal backups makes the start and stop below produce exactly one file
        // there.
        net.norvoto.commons.file.FileUtils.deleteDirectory(internal);
        SecuritySaveSettings wanted = new SecuritySaveSettings();
        // Backup at shutdown with both periods set to 0 and extra backups enabled into the extra
        // directory.
        wanted.setSaveTime(AutoSaveTime.AT_SHUTDOWN);
        wanted.setAutoPeriod(0);
        wanted.setExtraEnabled(true);
        wanted.setExtraPeriod(0);
        wanted.setDir(extra.getPath());
        DatabaseSettingsDialog page = new DatabaseSettingsDialog();
        page.initialize();
        Thread user = new Thread(() -> {
            try {
                TestProgram.answer(SecuritySaveSettingsDialog.class, p -> {
                    // The wanted settings are put into the dialog and confirmed, as a user editing
                    // the fields would.
                    p.setSettings(wanted);
                    TestProgram.ok(p);
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        user.start();
        // The change button of the backup row, the last of the page.
        List<JButton> change = TestProgram.findAll(page, JButton.class).stream().filter(b -> DatabaseBundle.getString("DB_CHANGE").equals(b.getText())).toList();
        // The page has several Change buttons. The backup row's is the last one.
        change.get(change.size() - 1).doClick();
        user.join();
        // A new SecuritySaveSettings reads what was saved, and equals compares it with the wanted
        // values.
        assertEquals(wanted, new SecuritySaveSettings());
        // Stopping the handler after starting it triggers the at-shutdown backup. One file is then
        // expected in each directory.
        Database.getInstance().getSecuritySaveHandler().start();
        Database.getInstance().getSecuritySaveHandler().stop();
        assertEquals(1, count(internal));
        assertEquals(1, count(extra));
    }

    @Test
    void changedModeAsksForRestartWhenThePageIsLeft() throws Exception {
        DatabaseSettingsDialog page = new DatabaseSettingsDialog();
        page.initialize();
        // The mode dialog switches to server mode and is confirmed when it appears.
        TestProgram.answerLater(ModeSettingsDialog.class, p -> {
            p.setMode(DatabaseMode.SERVER_MODE);
            TestProgram.ok(p);
        });
        // The first Change button on the page opens the mode dialog.
        button(page, DatabaseBundle.getString("DB_CHANGE"), 0).doClick();
        // The system settings only deinitialize the page when it is left.
        Thread no = TestProgram.answerOptionPane(JOptionPane.NO_OPTION);
        page.deinitialize();
        // The join waits at most 5 seconds. If the question never appeared, the thread is still
        // alive and the test fails instead of hanging.
        no.join(5000);
        assertFalse(no.isAlive());
        // The stored mode is reset to embedded so later tests run as before.
        Settings.getInstance().set("database.mode", DatabaseMode.EMBEDDED_MODE.getId());
    }

    @Test
    void freeQueryNeedsItsPassword() throws Exception {
        // The password is the program's setting; the built-in one then no longer opens the query.
        Settings.getInstance().set("database.query.password", "Query-77");
        DatabaseSettingsDialog page = new DatabaseSettingsDialog();
        page.initialize();
        // A one-element array lets the lambda on the user thread hand back the query result.
        String[] response = new String[1];
        Thread user = new Thread(() -> {
            try {
                TestProgram.answer(JPasswordField.class, f -> {
                    // A wrong password is entered. Setting the option pane's value to the OK label
                    // closes the input dialog as the OK button would.
                    f.setText("CHANGE_ME");
                    TestProgram.find(SwingUtilities.getWindowAncestor(f), JOptionPane.class).setValue(DatabaseBundle.getString("DIALOG_OK"));
                });
                // The refusal message that follows is acknowledged, and no query dialog opens.
                TestProgram.answerOptionPane(JOptionPane.OK_OPTION).join();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        user.start();
        button(page, DatabaseBundle.getString("DB_FREE_QUERY"), 0).doClick();
        user.join();
        user = new Thread(() -> {
            try {
                TestProgram.answer(JPasswordField.class, f -> {
                    // The configured password opens the query dialog.
                    f.setText("Query-77");
                    TestProgram.find(SwingUtilities.getWindowAncestor(f), JOptionPane.class).setValue(DatabaseBundle.getString("DIALOG_OK"));
                });
                TestProgram.answer(FreeQueryDialog.class, q -> {
                    // The query lists the account's name from USER_DATA, and its output is read
                    // from the text area after START runs.
                    TestProgram.find(q, JEditorPane.class).setText("SELECT NAME FROM USER_DATA WHERE ACCOUNT = 'APP'");
                    button(q, DatabaseBundle.getString("START"), 0).doClick();
                    response[0] = TestProgram.find(q, JTextArea.class).getText();
                    // Hiding the window closes the modal dialog, so the button click on the test
                    // thread returns.
                    SwingUtilities.getWindowAncestor(q).setVisible(false);
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        user.start();
        button(page, DatabaseBundle.getString("DB_FREE_QUERY"), 0).doClick();
        user.join();
        // The output contains the administrator's name, which shows the query ran.
        assertTrue(response[0].contains(TestProgram.ADMIN), response[0]);
    }

    @Test
    void settingsAndFilesAreKeptInTheDatabase() throws Exception {
        Database.getInstance().getSettings().set("test.greeting", "hello");
        new DatabaseFiles().setFile("test.file", "first".getBytes(StandardCharsets.UTF_8));
        // Setting the same key twice must replace the file rather than add a second row.
        new DatabaseFiles().setFile("test.file", "second".getBytes(StandardCharsets.UTF_8));
        // Stopping the database and starting it again with authentication makes the values below
        // come from the database, not from caches.
        Database.getInstance().stop();
        Database.getInstance().startWithAuthentication(new User(TestProgram.ADMIN, TestProgram.ADMIN_PASSWORD.getBytes(StandardCharsets.UTF_8)));
        assertEquals("hello", Database.getInstance().getSettings().get("test.greeting", ""));
        // All FILE rows minus those with other keys gives the rows of this key, which must be
        // exactly 1.
        assertEquals(1, Database.getInstance().getRecordCount("FILE", null) - Database.getInstance().getRecordCount("FILE", "FILE_KEY <> 'test.file'"));
        // The stored content is the second one written.
        assertEquals("second", new String(new DatabaseFiles().getFile("test.file", null), StandardCharsets.UTF_8));
    }

    @Test
    void settingIsWrittenAgainAfterItsRowWasDeletedElsewhere() throws Exception {
        Database.getInstance().getSettings().set("test.deleted", "first");
        // Another workstation deletes the row; this cache still holds the key.
        try (PreparedStatement ps = Database.getInstance().prepareStatement("DELETE FROM SYSTEM_PROPERTY WHERE PROPERTY_KEY = ?")) {
            ps.setString(1, "test.deleted");
            ps.executeUpdate();
        }
        // The second set must insert the row again, leaving exactly one row with the new value.
        Database.getInstance().getSettings().set("test.deleted", "second");
        assertEquals(1, Database.getInstance().getRecordCount("SYSTEM_PROPERTY", "PROPERTY_KEY = 'test.deleted' AND PROPERTY = 'second'"));
    }
}
