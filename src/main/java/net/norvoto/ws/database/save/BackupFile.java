/*
 * Wraps a backup file so backups sort by their modification time and then by path. Two backups are
 * equal only when their paths are equal. getDate and toString both report the file's modification
 * time.
 */
package net.norvoto.ws.database.save;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A backup file. Backups sort by their time, then by path.
 */
public class BackupFile implements Comparable<BackupFile> {

    public final File source;

    public BackupFile(File source) {
        this.source = source;
    }

    public Date getDate() {
        return new Date(source.lastModified());
    }

    @Override
    public int compareTo(BackupFile o) {
        // When two times match, the path decides the order, so a TreeSet keeps both backups
        // instead of dropping one as a duplicate.
        int c = Long.compare(source.lastModified(), o.source.lastModified());
        return c != 0 ? c : source.compareTo(o.source);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BackupFile && source.equals(((BackupFile) o).source);
    }

    @Override
    public int hashCode() {
        return source.hashCode();
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(getDate()) + "  (" + source.getPath() + ")";
    }
}
