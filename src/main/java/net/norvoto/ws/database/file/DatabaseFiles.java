/*
 * Stores and reads byte arrays in the FILE table by FILE_KEY, with a static in-memory cache in
 * front of the database. getFile serves a cached copy when present; otherwise it queries the table
 * through the shared Database instance and caches the result. setFile drops any cached copy,
 * checks whether a row exists, then updates or inserts and caches the written bytes. Both methods
 * cache an entry only while the summed length of all cached arrays plus the new one stays under
 * the byte limit, which getCacheSize computes.
 */
package net.norvoto.ws.database.file;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.structure.SelfExpiringHashMap;
import net.norvoto.commons.structure.SelfExpiringMap;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.system.Log;

/**
 * Database file implementation.
 */
public class DatabaseFiles implements DatabaseFilesInterface {
    /**
     * Upper bound in bytes on total cached content: with 99,999,000 bytes cached, a 2,000-byte
     * array would reach 100,001,000 and is not cached, though it is still returned or written.
     */
    private static final long MAX_CACHE_SIZE = 100000000;
    private static final SelfExpiringMap<String, byte[]> cache = new SelfExpiringHashMap<>(9900L, false);

    @Override
    public byte[] getFile(String key, byte[] def) {
        // A null key returns null without any lookup, even when a default is given.
        if (key == null) {
            Log.error("Key is null.");
            return null;
        }
        if (key.isEmpty()) {
            Log.warning("Key length is 0.");
        }
        byte[] bytes = cache.get(key);
        if (bytes == null) {
            bytes = Database.getInstance().queryWithRetry("Get file.", () -> {
                byte[] file = null;
                try (PreparedStatement statement = Database.getInstance().prepareStatement("SELECT BYTES FROM FILE WHERE FILE_KEY = ?")) {
                    statement.setString(1, key);
                    try (ResultSet resultSet = statement.executeQuery()) {
                        // A missing row yields the caller's default, while a row whose BYTES is
                        // null yields null; a non-null default is then cached under the key like
                        // real content.
                        if (resultSet.next()) {
                            Blob blob = resultSet.getBlob("BYTES");
                            if (blob != null) {
                                // Blob positions start at 1, and the int cast relies on the length
                                // fitting, which the 16 MB column size keeps.
                                file = blob.getBytes(1, (int)blob.length());
                            }
                        } else {
                            file = def;
                        }
                    }
                }
                return file;
            });
            if(bytes != null && getCacheSize() + bytes.length < MAX_CACHE_SIZE) {
                cache.put(key, bytes);
            }
        }
        return bytes;
    }

    @Override
    public void setFile(String key, byte[] bytes) {
        if(key == null) {
            Log.error("Key is null.");
            return;
        }
        if(key.isEmpty()) {
            Log.warning("Key length is 0.");
        }
        // Removed before the write so that a later read goes back to the database rather than to a
        // stale cached copy if the update fails.
        cache.remove(key);
        Boolean hasFile = Database.getInstance().queryWithRetry("Has file.", () -> {
            try (PreparedStatement statement = Database.getInstance().prepareStatement("SELECT COUNT(FILE_KEY) FROM FILE WHERE FILE_KEY = ?")) {
                statement.setString(1, key);
                try(ResultSet resultSet = statement.executeQuery()) {
                    if(resultSet.next()) {
                        return resultSet.getInt(1) > 0;
                    }
                }
            }
            return false;
        });
        // A null result from the existence check counts as no row, so an insert is tried.
        hasFile = hasFile == null ? false : hasFile;
        String sql = hasFile ? "UPDATE FILE SET BYTES = ? WHERE FILE_KEY = ?" : "INSERT INTO FILE (BYTES, FILE_KEY) VALUES (?, ?)";
        Database.getInstance().updateWithRetry("Set file.", () -> {
            try (PreparedStatement statement = Database.getInstance().prepareStatement(sql)) {
                PreparedStatementExtension pse = new PreparedStatementExtension(statement);
                // Both SQL forms list BYTES before FILE_KEY, so the same two set calls fit either;
                // null bytes store a null blob and are not cached.
                pse.setBlob(bytes == null ? null : new ByteArrayInputStream(bytes));
                pse.setString(key, false);
                statement.executeUpdate();
                if(bytes != null && getCacheSize() + bytes.length < MAX_CACHE_SIZE) {
                    cache.put(key, bytes);
                }
            }
            return true;
        });
    }

    private long getCacheSize() {
        long size = 0;
        // Walks every cached array on each call, so the cost grows with the number of cached
        // entries.
        for(byte[] b : cache.values()) {
            if(b != null) {
                size += b.length;
            }
        }
        return size;
    }
}
