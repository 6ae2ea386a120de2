/*
 * Writes backups of the running database into a backup directory and restores the application from
 * a chosen backup. Every entry point returns early in client mode, so backups are only made where
 * the database is not in client mode. A BackupFiles helper bound to the directory supplies new
 * backup files, the freshness check, clearing of old backups and the list offered for restore; the
 * database's own saver writes the data. Exceptions during a save are caught, logged and turned
 * into a status bar notification instead of reaching the caller.
 */
package net.norvoto.ws.database.save;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.io.File;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.database.save.group.DataFile;
import net.norvoto.ws.database.save.group.DataGroupManager;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.status.Notification;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

/**
 * SecuritySave in server or server/local mode.
 */
public class SecuritySaver {
	/**
	 * Default backup location under the application path; the no-argument constructor uses it and
	 * lets BackupFiles create the directory.
	 */
	private static final String DEFAULT_DIR = Info.getInstance().getPath() + "/backup/database";

	private final String securitySaveDir;
	private final BackupFiles backupFiles;

	public SecuritySaver() {
		this.securitySaveDir = DEFAULT_DIR;
		this.backupFiles = new BackupFiles(new File(securitySaveDir), true);
	}

	public SecuritySaver(String dir, boolean autoCreate) {
		this.securitySaveDir = dir;
		this.backupFiles = new BackupFiles(new File(securitySaveDir), autoCreate);
	}

	/**
	 * Public entry that adds the freshness rule before the actual save. With checkFresh set and a
	 * fresh backup present, the save is skipped unless askIfFresh is set and the user answers yes
	 * in the dialog. With checkFresh unset a backup is attempted regardless of existing ones.
	 * clearOldsPeriod is passed on unchanged to the cleanup.
	 */
	public void securitySave(
			boolean clearOlds, long clearOldsPeriod, 
			boolean checkFresh, boolean askIfFresh) {

		try {
			// Skip if client mode.
			if(Database.getInstance().getMode() == DatabaseMode.CLIENT_MODE) {
				return;
			}

			// Skip if exists fresh backup.
			if(checkFresh && backupFiles.hasFreshBackup()) {

				if(askIfFresh) {
					if(!Io.showQuestionDialog(
							DatabaseBundle.getString("DB_BACKUP"), 
							DatabaseBundle.getString("DB_BACKUP_FRESH_QUESTION"))) {
						return;
					}
				} else {
					return;
				}
			}

			securitySave(clearOlds, clearOldsPeriod);

		} catch(Exception ex) {
			Log.warning("Security save.", ex);
			createBackupFailureNotification();
		}
	}
	
	private void securitySave(boolean clearOlds, long clearOldsPeriod) {
		try {
			// Skip if client mode.
			if(Database.getInstance().getMode() == DatabaseMode.CLIENT_MODE) {
				return;
			}

			// Create a new backup file.
			BackupFile newBackupFile = backupFiles.createNewBackupFile();
			if(newBackupFile == null) {
				Log.error("Error by security save backup file creation.");
				return;
			}
			
			// Save database to the backup file.
			Database.getInstance().getSaver().saveDatabase(newBackupFile.source, false);

			// Delete old backups if needed.
			if(clearOlds) {
				backupFiles.clearOldBackups(clearOldsPeriod);
			}

		} catch(Exception ex) {
			Log.warning("Security save.", ex);
			createBackupFailureNotification();
		}
	}

	private void createBackupFailureNotification() {
		// securitySaveDir is passed as the last constructor argument. Clicking the notification
		// hides the notification list and shows an error dialog whose bold line is the
		// notification's user object escaped for HTML. It then removes this notification.
		StatusBar.getInstance().addNotification(new Notification(System.currentTimeMillis(), 
				DatabaseBundle.getString("DB_SECURITY_SAVE_NOTIFICATION"), 
				TangoIcon.get("devices/media-floppy", 16), (n) -> {

					StatusBar.getInstance().hideNotifications();

					Io.showErrorMessage(
							DatabaseBundle.getString("DB_SECURITY_SAVE_NOTIFICATION"), 
							"<html>" +
									DatabaseBundle.getString("DB_SECURITY_SAVE_NOTIFICATION_NOTICE") + ":<br><br>" + 
									"<b>" + StatusBar.escapeHtml(n.getUserObject()) + "</b></html>");

					StatusBar.getInstance().removeNotification(n);
				}, securitySaveDir));
	}

	/**
	 * Returns true in client mode without doing anything, and false when the dialog is cancelled
	 * or root authorization yields no user. Otherwise it returns the result of loading the
	 * selected backup.
	 */
	public boolean restore() {
		// Skip if client mode.
		if(Database.getInstance().getMode() == DatabaseMode.CLIENT_MODE) {
			return true;
		}

		// Security save before loading a new database.
		securitySaveOnTheFly();

		// Select backup.
		BackupRestoreDialog d = new BackupRestoreDialog();

		// Backups are offered in the reverse of the ordering of the set returned by listAll.
		d.setBackups(BackupFiles.listAll().descendingSet());
		SuperDialog sd = new SuperDialog(d);
		if(sd.showDialog()) {
			User user = null;
			BackupFile backup = d.getSelectedBackup();

			// Authorization if needed.
			if(Database.getInstance().isRunning()) {
				if(DatabaseConfiguration.isAuthenticationEnabled()) {
					user = Database.getInstance().getAuthorizationHandler().authorizeRoot(true, 
							DatabaseBundle.getString("DB_LOAD_DATA_FROM_FILE"), "", 
							OnebitIcon.get("onebit_14", 48)).getAuthorizedUser();

					if(user == null) {
						return false;
					}
				}
			}

			// Load user data.
			return DataGroupManager.loadData(new DataFile(backup.source), user);
		}

		return false;
	}

	/**
	 * Same steps as the private securitySave, but it uses the saver's on-the-fly method and never
	 * clears old backups.
	 */
	private void securitySaveOnTheFly() {
		try {
			// Skip if client mode.
			if(Database.getInstance().getMode() == DatabaseMode.CLIENT_MODE) {
				return;
			}

			// Create a new backup file.
			BackupFile newBackupFile = backupFiles.createNewBackupFile();
			if(newBackupFile == null) {
				Log.error("Error by security save backup file creation.");
				return;
			}
			
			// Save database to the backup file.
			Database.getInstance().getSaver().saveDatabaseOnTheFly(newBackupFile.source);
		} catch(Exception ex) {
			Log.warning("Security save.", ex);
			createBackupFailureNotification();
		}
	}
}
