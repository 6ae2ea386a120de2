package net.norvoto.ws.database.save;

import java.io.File;

import net.norvoto.commons.file.FileUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConverterInterface;
import net.norvoto.ws.database.DatabaseManagerInterface;
import net.norvoto.ws.database.save.group.DataFile;
import net.norvoto.ws.database.save.group.DataFileExtractor;
import net.norvoto.ws.database.save.group.DataGroupMeta;
import net.norvoto.ws.database.save.group.DataGroupSaver;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.TempDir;

/**
 * Saves the database into data group files and replaces it with another one. Subclasses start the
 * database again the way the engine needs.
 */
public abstract class DatabaseSaver {

    private DatabaseConverterInterface databaseConverter;

    /**
     * Starts the database after it was replaced.
     *
     * @param user User to log in with, or null.
     */
    protected abstract void start(User user);

    public void setDatabaseConverter(DatabaseConverterInterface databaseConverter) {
        this.databaseConverter = databaseConverter;
    }

    /**
     * Writes the database and the settings into a data group file.
     *
     * @param check Unpack the written package to check it.
     */
    public boolean saveDatabase(File file, boolean check) {
        DataGroupMeta meta = DataGroupMeta.createForApplication();
        meta.archiveIncluded = false;
        return new DataGroupSaver(meta, check).save(file);
    }

    /**
     * Like {@link #saveDatabase(File, boolean)}, but copies the database files as they are, without
     * asking the engine.
     */
    public boolean saveDatabaseOnTheFly(File file) {
        DataGroupMeta meta = DataGroupMeta.createForApplication();
        meta.archiveIncluded = false;
        return new DataGroupSaver(meta, new File(Database.getInstance().getEngine().getName()), false).saveOnTheFly(file);
    }

    /**
     * Replaces the database with the database directory.
     *
     * @param dir Database directory.
     * @param user User to log in with afterwards, or null.
     */
    public boolean load(String dir, User user) {
        DatabaseManagerInterface dbm = Database.getInstance();
        boolean running = dbm.isRunning();
        try {
            if (running) {
                dbm.stop();
            }
            File target = new File(dbm.getEngine().getName());
            if (target.exists()) {
                dbm.getEngine().loadDatabase(dir);
            } else if (!FileUtils.copyDirectory(new File(dir), target)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.error("Load database from: " + dir, e);
            return false;
        } finally {
            if (running) {
                start(user);
            }
        }
    }

    /**
     * Replaces the database with a zipped database file, converted to this application by the
     * database converter when one is set.
     */
    public boolean openDatabase(File file, User user) {
        try (TempDir tempDir = new TempDir("opendatabase")) {
            File dir = new File(tempDir, "database");
            if (!new DataFileExtractor(new DataFile(file)).extractDatabaseTo(dir)) {
                return false;
            }
            String path = dir.getPath();
            if (databaseConverter != null) {
                path = databaseConverter.convertDatabase(path, user);
                if (path == null) {
                    return false;
                }
            }
            return load(path, user);
        }
    }

    /**
     * Brings an older database to the version of the application: saves it, repairs (converts)
     * its structures and stores the new version.
     */
    public boolean updateDatabase() {
        try {
            Database.getInstance().getSecuritySaveHandler().securitySave(false);
            Database.getInstance().getEngine().repair();
            Database.getInstance().setVersion(Info.getInstance().getVersion());
            return true;
        } catch (Exception e) {
            Log.error("Update database.", e);
            return false;
        }
    }
}
