package net.norvoto.ws.database;

import java.io.File;

import net.norvoto.commons.file.ZipUtils;
import net.norvoto.ws.database.save.group.DataGroupMeta;
import net.norvoto.ws.database.save.group.DataGroupSaver;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.TempDir;

/**
 * Database file helpers.
 */
public final class DatabaseTools {

    private DatabaseTools() {
    }

    /**
     * Packs a database directory into a file.
     *
     * @param databaseDir Database directory.
     * @param dataGroup Write a data group file (with meta data, openable as data) instead of a plain
     *        zip of the directory.
     * @param target File to write.
     * @param check Unpack the written file to check it.
     * @return True if the file was written (and checked).
     */
    public static boolean archive(File databaseDir, boolean dataGroup, File target, boolean check) {
        target.getAbsoluteFile().getParentFile().mkdirs();
        if (dataGroup) {
            DataGroupMeta meta = DataGroupMeta.createEmpty();
            meta.dbIncluded = true;
            meta.applicationName = Info.getInstance().getStandardName();
            meta.applicationVersion = Info.getInstance().getVersion();
            return new DataGroupSaver(meta, databaseDir, check).save(target);
        }
        try (TempDir tempDir = new TempDir("archivecheck")) {
            ZipUtils.zipDirectory(databaseDir, target);
            return !check || ZipUtils.unzipDirectory(target, tempDir);
        } catch (Exception e) {
            Log.error("Archive database to: " + target, e);
            return false;
        }
    }
}
