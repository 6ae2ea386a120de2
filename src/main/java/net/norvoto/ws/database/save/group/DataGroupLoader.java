/*
 * Loads a classified DataFile into the running application. load rejects null or invalid files and
 * makes a security save first when the file contains a database. It then dispatches by kind: a
 * plain database is opened directly, a settings file replaces the settings, and a data group is
 * unpacked into a temporary directory and installed part by part. Both settings paths keep the
 * current database mode, and the main window is refreshed at the end. The user given to the
 * constructor is passed to the database calls, and the progress object receives stage messages.
 */
package net.norvoto.ws.database.save.group;

import java.io.File;

import net.norvoto.commons.file.FileUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.client.ClientSettings;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.database.server.ServerSettings;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.general.DummyProgress;
import net.norvoto.ws.general.ProgressInterface;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.system.TempDir;

/**
 * Loads data from {@link DataFile}s to the application.
 */
public class DataGroupLoader {

	private final ProgressInterface progress;
	private final User user;
	
	/**
	 * Loads with a null user and a DummyProgress for the stage messages.
	 */
	public DataGroupLoader() {
		this(null, new DummyProgress());
	}
	
	public DataGroupLoader(User user, ProgressInterface progress) {
		this.user = user;
		this.progress = progress;
	}
	
	/**
	 * Loads data from a {@link DataFile} to the application.
	 * 
	 * @param dataFile {@code DataFile} to load from.
	 * @return {@code true} if success, {@code false} elsewhere.
	 */
	public boolean load(DataFile dataFile) {
		if(dataFile == null) {
			return false;
		}
		
		if(!dataFile.isValid()) {
			return false;
		}
		
		Log.info("Load data from file: " + dataFile.getSource());

		boolean success = true;

		// The temporary directory is closed by try-with-resources whether loading returns normally
		// or throws.
		try(TempDir tempDir = new TempDir("datagroupload")) {
			progress.setMessage(DatabaseBundle.getString("DB_BACKUP_DB") + "...");
			// Meta is non-null here because every valid DataFile has meta; only files that include
			// a database trigger the backup.
			if(dataFile.getMeta().dbIncluded) {
				Database.getInstance().getSecuritySaveHandler().securitySave(true);
			}
			
			if(dataFile.isDataGroup()) {
				success = loadDataGroup(dataFile, tempDir) && success;
			} else if(dataFile.isDatabase()) {
				success = loadDatabase(dataFile) && success;
			} else if(dataFile.isSettings()) {
				success = loadSettings(dataFile) && success;
			}
			
			// A failed window refresh is only logged and does not change the returned result.
			try {
				MainWindow.getInstance().update(true);
			} catch(Exception ex) {
				Log.error("Update wain window after loading.", ex);
			}
			
			return success;
		}
	}
	
	private boolean loadDatabase(DataFile dataFile) {
		return Database.getInstance().getSaver().openDatabase(dataFile.getSource(), user);
	}

	private boolean loadSettings(DataFile dataFile) {
		// Database mode, client settings and server settings are captured before the file is
		// opened and written back afterwards, so a loaded settings file cannot change them.
		Settings settings = Settings.getInstance();

		Integer mode = settings.get("database.mode", DatabaseMode.INVALID_MODE.getId());
		ClientSettings clientSettings = new ClientSettings();
		clientSettings.load();
		ServerSettings serverSettings = new ServerSettings();
		serverSettings.load();

		boolean result = settings.open(dataFile.getSource());

		settings.set("database.mode", mode);
		clientSettings.store();
		serverSettings.store();
		
		return result;
	}
	
	private boolean loadDataGroup(DataFile dataFile, File tempDir) {
		boolean success = true;
		
		progress.setMessage(DatabaseBundle.getString("UNPACKING_DATA") + "...");
		
		DataFileExtractor extractor = new DataFileExtractor(dataFile);
		extractor.extractTo(tempDir);
		
		// Load meta.
		DataGroupMeta meta = dataFile.getMeta();
		if(meta == null) {
			return(success = false);
		}
		
		// Load settings.
		if(success && meta.settingsIncluded) {
			progress.setMessage(DatabaseBundle.getString("LOAD_SETTINGS")  + "...");
			success = installSettings(tempDir) && success;
		}
		Settings.getInstance().set("app.firstRun", false);
		
		// Load database.
		if(success && meta.dbIncluded) {
			progress.setMessage(DatabaseBundle.getString("DB_LOAD_DATABASE") + "...");
			
			success = installDatabase(tempDir) && success;
		}
		
		// Install archives.
		if(success && meta.archiveIncluded) {
			progress.setMessage(DatabaseBundle.getString("LOAD_ARCHIVES") + "...");
			
			success = installArchive(tempDir) && success;
		}
		
		return success;
	}
	
	private boolean installDatabase(File tempDir) {
		// Expects the group's database in the database subfolder of the unpacked tree.
		return Database.getInstance().getSaver().load(tempDir + "/database", user);
	}
	
	private boolean installSettings(File tempDir) {
		DatabaseMode mode = Database.getInstance().getMode();
		
		try {
			return Settings.getInstance().open(new File(tempDir + "/settings"));
		} finally {
			// Restores the mode captured before opening; being in finally, it runs even when open
			// throws.
			Settings.getInstance().set("database.mode", mode.getId());
		}
	}
	
	private boolean installArchive(File tempDir) {
		File sourceDir = new File(tempDir + "/archive");
		// A group flagged as including archives but lacking the archive folder still counts as
		// success.
		if(!sourceDir.exists()) {
			return true;
		}
		
		
		File targetDir = new File(DatabaseConfiguration.ARCHIVE_DIR_PATH);
		
		return FileUtils.copyDirectory(sourceDir, targetDir);
	}

}
