/*
 * Runs the user dialogs that write the data into a data group file and load a data file back.
 * Saving builds a meta marking everything included, lets an editor dialog and a file chooser
 * refine the choice, checks disk space, then runs the saver inside a working dialog. Loading may
 * first ask the warning registered through setOpenDatabaseWarning, then validates the chosen file
 * and asks for confirmation. When a running database uses authentication, it also needs the root
 * user before the two-argument loadData does the work. The warning fields and the last used
 * directory setting are shared by every call.
 */
package net.norvoto.ws.database.save.group;

import icon.onebit.OnebitIcon;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.dialog.WorkingDialog;
import net.norvoto.ws.file.JFileChooserWithOverwriteApprove;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Settings;

/**
 * User operations for saving the data (database, settings, archives) into a data group file and
 * loading data from such a file.
 */
public final class DataGroupManager {

    /**
     * Settings key of the directory last saved to. Both the save and the open chooser start there,
     * falling back to the user's home directory.
     */
    private static final String LAST_PATH_KEY = "database.lastSecuritySavePath";

    /**
     * Off until setOpenDatabaseWarning enables it, so by default loadData asks no extra question.
     */
    private static boolean openDatabaseWarning = false;
    private static String openDatabaseWarningTitle;
    private static String openDatabaseWarningMessage;

    private DataGroupManager() {
    }

    /**
     * A question asked before data is loaded, e.g. by modules whose data must not be replaced
     * unnoticed.
     */
    public static void setOpenDatabaseWarning(boolean enabled, String title, String message) {
        openDatabaseWarning = enabled;
        openDatabaseWarningTitle = title;
        openDatabaseWarningMessage = message;
    }

    /**
     * Asks what to save and where, then writes the data group file.
     */
    public static boolean saveData() {
        DataGroupMeta meta = DataGroupMeta.createForApplication();
        // The same meta object goes to the saver and to the editor, so the saver works from
        // whatever the editor sets on it.
        DataGroupSaver saver = new DataGroupSaver(meta, true);
        DataGroupSaverEditor editor = new DataGroupSaverEditor(meta, saver);
        editor.initialize();
        boolean ok = new SuperDialog(editor).showDialog();
        // Deinitialized before the answer is checked, so the editor is torn down on cancel as
        // well.
        editor.deinitialize();
        if (!ok) {
            return false;
        }
        JFileChooser chooser = new JFileChooserWithOverwriteApprove();
        chooser.setFileFilter(new FileNameExtensionFilter(DatabaseBundle.getString("DATA_GROUP_FILE"), DataGroupConfiguration.EXTENSION));
        chooser.setCurrentDirectory(new File(Settings.getInstance().get(LAST_PATH_KEY, System.getProperty("user.home"))));
        // Proposes a name of the form yyyy-MM-dd.wdg in the remembered directory.
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(),
                new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "." + DataGroupConfiguration.EXTENSION));
        // The monitor sits beside the chooser as its accessory; it is initialized before the
        // dialog opens and deinitialized after it closes, whatever the answer.
        DataGroupDiskSpaceMonitor monitor = new DataGroupDiskSpaceMonitor(chooser, saver);
        chooser.setAccessory(monitor);
        monitor.initialize();
        int answer = chooser.showSaveDialog(null);
        monitor.deinitialize();
        if (answer != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        File file = chooser.getSelectedFile();
        // Appends the extension when it is missing, e.g. "backup" becomes "backup.wdg";
        // "Backup.WDG" is kept because the check lowercases the name.
        if (!DataFileName.isDataGroupFileName(file.getName())) {
            file = new File(file.getPath() + "." + DataGroupConfiguration.EXTENSION);
        }
        // The directory is remembered even if the space check below then aborts the save.
        Settings.getInstance().set(LAST_PATH_KEY, file.getAbsoluteFile().getParent());
        // Both the target directory check and the saver's own check must pass; either failing
        // stops before save is called.
        if (!saver.isEnoughSpaceToSaveTo(file.getAbsoluteFile().getParentFile()) || !saver.isEnoughSpace()) {
            Io.showErrorMessage(DatabaseBundle.getString("DB_SAVE_DATA_TO_FILE"), DatabaseBundle.getString("NOT_ENOUGH_SPACE"));
            return false;
        }
        final File target = file;
        // A one-element array, because the lambda can only capture effectively final locals; the
        // task writes its result into it.
        boolean[] success = new boolean[1];
        WorkingDialog wd = new WorkingDialog(DatabaseBundle.getString("DB_SAVE_DATA_TO_FILE") + "...");
        // The working dialog receives the saver's progress reports.
        saver.setProgress(wd);
        wd.showDialog(() -> success[0] = saver.save(target));
        if (success[0]) {
            Io.showInfoMessage(DatabaseBundle.getString("DB_SAVE_DATA_TO_FILE"), DatabaseBundle.getString("DB_SAVE_DATA_SUCCESS"));
        } else {
            Io.showErrorMessage(DatabaseBundle.getString("DB_SAVE_DATA_TO_FILE"), DatabaseBundle.getString("DB_SAVE_DATA_ERROR"));
        }
        return success[0];
    }

    /**
     * Asks for a data file and loads it. A running database with authentication needs the
     * administrator password.
     */
    public static boolean loadData() {
        // Declining the registered warning ends the load before any file is chosen.
        if (openDatabaseWarning && !Io.showQuestionDialog(openDatabaseWarningTitle, openDatabaseWarningMessage)) {
            return false;
        }
        JFileChooser chooser = new JFileChooser(Settings.getInstance().get(LAST_PATH_KEY, System.getProperty("user.home")));
        // Accepts all three kinds of data file: data groups, zipped databases and settings files.
        chooser.setFileFilter(new FileNameExtensionFilter(DatabaseBundle.getString("DATA_FILE"), DataGroupConfiguration.EXTENSION, "zip", Settings.SETTINGS_FILE_EXTENSION));
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        DataFile dataFile = new DataFile(chooser.getSelectedFile());
        if (!dataFile.isValid()) {
            Io.showErrorMessage(DatabaseBundle.getString("DB_LOAD_DATA_FROM_FILE"), DatabaseBundle.getString("INVALID_DATA_FILE"));
            return false;
        }
        if (!Io.showQuestionDialog(DatabaseBundle.getString("DB_LOAD_DATA_FROM_FILE"), DatabaseBundle.getString("DB_LOAD_DATA_QUESTION"))) {
            return false;
        }
        User user = null;
        // Only a running database with authentication needs the root login; otherwise user stays
        // null. A cancelled login yields a null user and aborts the load.
        if (Database.getInstance().isRunning() && DatabaseConfiguration.isAuthenticationEnabled()) {
            user = Database.getInstance().getAuthorizationHandler().authorizeRoot(true,
                    DatabaseBundle.getString("DB_LOAD_DATA_FROM_FILE"), "", OnebitIcon.get("onebit_14", 48)).getAuthorizedUser();
            if (user == null) {
                return false;
            }
        }
        return loadData(dataFile, user);
    }

    /**
     * Loads the data file with a progress dialog and tells the result.
     *
     * @param user User to log in with after the database was replaced, or null.
     */
    public static boolean loadData(DataFile dataFile, User user) {
        boolean[] success = new boolean[1];
        WorkingDialog wd = new WorkingDialog(DatabaseBundle.getString("DB_LOAD_DATA_FROM_FILE") + "...");
        // The loader reports progress to the same working dialog and logs in with the given user,
        // which may be null.
        wd.showDialog(() -> success[0] = new DataGroupLoader(user, wd).load(dataFile));
        if (success[0]) {
            Io.showInfoMessage(DatabaseBundle.getString("DB_LOAD_DATA_FROM_FILE"), DatabaseBundle.getString("DB_LOAD_DATA_SUCCESS"));
        } else {
            Io.showErrorMessage(DatabaseBundle.getString("DB_LOAD_DATA_FROM_FILE"), DatabaseBundle.getString("DB_LOAD_DATA_ERROR"));
        }
        return success[0];
    }
}
