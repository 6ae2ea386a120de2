/*
 * Lets the user move data older than a chosen date into an archive file, lists the archive files,
 * and swaps the running database for an extracted copy of one archive and back. openArchive saves
 * the forced mode and name, stops the database, points it at an embedded copy in a temporary
 * directory and restarts it through start. closeArchive restores the saved values, closes that
 * directory and restarts the same way. If start fails while an archive is open it calls
 * closeArchive, so a failed open falls back to the normal database.
 */
package net.norvoto.ws.database.archive;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

import net.norvoto.commons.file.FileUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.DatabaseManagerInterface;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.database.save.group.DataFile;
import net.norvoto.ws.database.save.group.DataFileExtractor;
import net.norvoto.ws.database.save.group.DataGroupConfiguration;
import net.norvoto.ws.database.save.group.DataGroupFileNameFilter;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.dialog.WorkingDialog;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.TempDir;

/**
 * Archives: data older than a date moved out of the database into a data group file of the
 * archive directory. An archive can be opened in place of the database (read as a copy) and
 * closed again.
 */
public class DatabaseArchiveHandler {

    /**
     * Name of the open archive, or null while the normal database runs; isArchive reads only this
     * field.
     */
    private String openedArchive;
    /**
     * Temporary directory holding the extracted archive database; closed and cleared by
     * closeArchive.
     */
    private TempDir archiveDir;
    /**
     * Forced mode and name in effect before the archive opened, restored by closeArchive.
     */
    private DatabaseMode mode;
    private String name;

    /**
     * Asks for a date and moves the data created before it into a new archive.
     */
    public void createArchive() {
        if (isArchive() || !Database.getInstance().getAuthorizationHandler().authorizeArchive().isAuthorized()) {
            return;
        }
        // Default date is one year ago; the spinner allows no date after now and steps by day.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        JSpinner date = new JSpinner(new SpinnerDateModel(c.getTime(), null, new Date(), Calendar.DAY_OF_MONTH));
        date.setEditor(new JSpinner.DateEditor(date, "yyyy-MM-dd"));
        DialogPanel panel = new DialogPanel();
        panel.setTitle(DatabaseBundle.getString("DB_CREATE_ARCHIVE"));
        panel.add(date);
        if (!new SuperDialog(panel).showDialog()
                || !Io.showQuestionDialog(DatabaseBundle.getString("DB_CREATE_ARCHIVE"), DatabaseBundle.getString("DB_CREATE_ARCHIVE_QUESTION"))) {
            return;
        }
        // Takes a security save before any data is moved out of the database.
        Database.getInstance().getSecuritySaveHandler().securitySaveWithDialog(false, false);
        // One-element array because the lambda may only capture effectively final locals; the
        // worker stores its result here for use after the dialog closes.
        boolean[] success = new boolean[1];
        new WorkingDialog(DatabaseBundle.getString("DB_CREATE_ARCHIVE") + "...").showDialog(
                () -> success[0] = new DatabaseArchivator((Date) date.getValue()).archive());
        if (success[0]) {
            Io.showInfoMessage(DatabaseBundle.getString("DB_CREATE_ARCHIVE"), DatabaseBundle.getString("DB_CREATE_ARCHIVE_SUCCESS"));
        } else {
            Io.showErrorMessage(DatabaseBundle.getString("DB_CREATE_ARCHIVE"), DatabaseBundle.getString("DB_CREATE_ARCHIVE_ERROR"));
        }
        MainWindow.getInstance().update(true);
    }

    private static File[] listArchiveFiles() {
        File[] files = new File(DatabaseConfiguration.ARCHIVE_DIR_PATH).listFiles(new DataGroupFileNameFilter());
        // listFiles returns null when the directory is missing or unreadable, so callers get an
        // empty array instead.
        return files == null ? new File[0] : files;
    }

    public boolean hasArchive() {
        return listArchiveFiles().length > 0;
    }

    /**
     * Names of the archives (file names without extension), newest first.
     */
    public Collection<String> getArchiveNames() {
        List<String> names = new ArrayList<>();
        for (File f : listArchiveFiles()) {
            names.add(FileUtils.extractFileNameWithoutExtension(f.getName()));
        }
        // Sorts descending by string, so "b" comes before "a".
        Collections.sort(names, Collections.reverseOrder());
        return names;
    }

    /**
     * Whether an archive is open in place of the database.
     */
    public boolean isArchive() {
        return openedArchive != null;
    }

    /**
     * Opens the archive with the name in place of the database.
     */
    public void openArchive(String archiveName) {
        // Closing first makes the saved mode and name below those of the normal database, not of
        // the previous archive.
        if (isArchive()) {
            closeArchive();
        }
        DatabaseManagerInterface dbm = Database.getInstance();
        // Read before stop so the same user is signed in again on restart.
        User user = DatabaseConfiguration.isAuthenticationEnabled() ? dbm.getUserHandler().getUser() : null;
        TempDir dir = new TempDir("openedarchive");
        File database = new File(dir, "database");
        DataFile file = new DataFile(new File(DatabaseConfiguration.ARCHIVE_DIR_PATH, archiveName + "." + DataGroupConfiguration.EXTENSION));
        // On extraction failure only the temporary directory is closed; the running database is
        // left untouched.
        if (!new DataFileExtractor(file).extractDatabaseTo(database)) {
            dir.close();
            Io.showErrorMessage(DatabaseBundle.getString("DB_OPEN_ARCHIVE"), DatabaseBundle.getString("DB_OPEN_ARCHIVE_ERROR"));
            return;
        }
        // Saved before being overwritten; security saves stay off until closeArchive turns them on
        // again.
        mode = dbm.getForcedMode();
        name = dbm.getForcedName();
        dbm.getSecuritySaveHandler().setSecuritySaveEnabled(false);
        dbm.stop();
        archiveDir = dir;
        // Set before start so a failed start is handled as the archive case and falls back.
        openedArchive = archiveName;
        dbm.setForcedMode(DatabaseMode.EMBEDDED_MODE);
        dbm.setForcedName(database.getPath());
        start(user);
    }

    /**
     * Closes the open archive and starts the database again.
     */
    public void closeArchive() {
        if (!isArchive()) {
            return;
        }
        DatabaseManagerInterface dbm = Database.getInstance();
        User user = DatabaseConfiguration.isAuthenticationEnabled() ? dbm.getUserHandler().getUser() : null;
        dbm.stop();
        dbm.setForcedMode(mode);
        dbm.setForcedName(name);
        // Cleared before start so a failure there does not call closeArchive again.
        openedArchive = null;
        archiveDir.close();
        archiveDir = null;
        dbm.getSecuritySaveHandler().setSecuritySaveEnabled(true);
        start(user);
    }

    private void start(User user) {
        try {
            if (DatabaseConfiguration.isAuthenticationEnabled()) {
                Database.getInstance().startWithAuthentication(user);
            } else {
                Database.getInstance().startWithoutAuthentication();
            }
            MainWindow.getInstance().update(true);
        } catch (Exception e) {
            // When the normal database is being restarted, openedArchive is already null and the
            // message shows "null".
            Log.error("Start database with archive " + openedArchive + ".", e);
            if (isArchive()) {
                Io.showErrorMessage(DatabaseBundle.getString("DB_OPEN_ARCHIVE"), DatabaseBundle.getString("DB_OPEN_ARCHIVE_ERROR"));
                closeArchive();
            } else {
                Io.showErrorMessage(DatabaseBundle.getString("DB_OPEN_ARCHIVE"), String.valueOf(e.getMessage()));
                MainWindow.getInstance().update(true);
            }
        }
    }
}
