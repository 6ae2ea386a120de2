package net.norvoto.ws.database.save;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NavigableSet;
import java.util.TreeSet;

import net.norvoto.ws.database.save.group.DataGroupConfiguration;
import net.norvoto.ws.database.save.group.DataGroupFileNameFilter;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;

/**
 * The backups (data group files) of one directory.
 */
public class BackupFiles {

    /**
     * A backup younger than this (one hour) is fresh.
     */
    private static final long FRESH_PERIOD = 1000L * 60 * 60;
    private static final long DAY = 1000L * 60 * 60 * 24;

    private final File dir;
    private final boolean autoCreate;

    /**
     * @param autoCreate Create the directory when a new backup is made.
     */
    public BackupFiles(File dir, boolean autoCreate) {
        this.dir = dir;
        this.autoCreate = autoCreate;
    }

    /**
     * Backups of the internal backup directory and of the external one set in the settings.
     */
    public static NavigableSet<BackupFile> listAll() {
        NavigableSet<BackupFile> all = new TreeSet<>(new BackupFiles(new File(Info.getInstance().getPath() + "/backup/database"), false).list());
        String extra = new SecuritySaveSettings().getDir();
        if (extra != null && !extra.isEmpty()) {
            all.addAll(new BackupFiles(new File(extra), false).list());
        }
        return all;
    }

    public static boolean hasGlobalBackup() {
        return !listAll().isEmpty();
    }

    public NavigableSet<BackupFile> list() {
        NavigableSet<BackupFile> backups = new TreeSet<>();
        File[] files = dir.listFiles(new DataGroupFileNameFilter());
        if (files != null) {
            for (File f : files) {
                backups.add(new BackupFile(f));
            }
        }
        return backups;
    }

    public boolean hasFreshBackup() {
        NavigableSet<BackupFile> backups = list();
        return !backups.isEmpty() && System.currentTimeMillis() - backups.last().source.lastModified() < FRESH_PERIOD;
    }

    /**
     * A new, not yet written backup file named after the current time; null if the directory is
     * missing and may not be created.
     */
    public BackupFile createNewBackupFile() {
        if (!dir.exists() && !(autoCreate && dir.mkdirs())) {
            return null;
        }
        String name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
        File file = new File(dir, name + "." + DataGroupConfiguration.EXTENSION);
        // A second backup in the same second must not overwrite the first.
        for (int i = 2; file.exists(); i++) {
            file = new File(dir, name + "-" + i + "." + DataGroupConfiguration.EXTENSION);
        }
        return new BackupFile(file);
    }

    /**
     * Deletes the backups older than the given number of days; the newest backup is always kept.
     */
    public void clearOldBackups(long periodDays) {
        NavigableSet<BackupFile> backups = list();
        if (!backups.isEmpty()) {
            backups.pollLast();
        }
        long limit = System.currentTimeMillis() - periodDays * DAY;
        for (BackupFile b : backups) {
            if (b.source.lastModified() < limit && !b.source.delete()) {
                Log.warning("Delete old backup: " + b.source);
            }
        }
    }
}
