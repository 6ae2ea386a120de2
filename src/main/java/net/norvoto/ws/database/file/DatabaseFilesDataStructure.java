/*
 * Declares the FILE table schema for the database files structure and removes an older FILES table
 * before repair. build registers a table with an identity FILE_ID, a unique FILE_KEY of up to 32
 * characters and a BYTES blob capped at MAX_FILE_SIZE megabytes. getKey and getVersion identify
 * this structure by its constant key and version.
 */
package net.norvoto.ws.database.file;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.structure.AbstractDataStructure;
import net.norvoto.ws.database.structure.Field;
import net.norvoto.ws.database.structure.Table;
import net.norvoto.ws.system.Log;

/**
 * Data structure implementation.
 */
public final class DatabaseFilesDataStructure extends AbstractDataStructure {
    /**
     * Counted in megabytes; it is appended to form the column type BLOB(16M).
     */
    private static final int MAX_FILE_SIZE = 16;
    public static final String KEY = "database.files";
    /**
     * Built from a string so the decimal value and its scale are exact, as a double would not
     * guarantee.
     */
    public static final BigDecimal VERSION = new BigDecimal("1.0");

    @Override
    public void build() {
        addTable(new Table("FILE", null, DatabaseBundle.getString("FILE_GENERAL")) {
            @Override
            public void initialize() {
                addField(new Field("FILE_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
                addField(new Field("FILE_KEY", "VARCHAR(32)", "NOT NULL UNIQUE"));
                addField(new Field("BYTES", "BLOB(" + MAX_FILE_SIZE + "M)"));
            }
        });
    }

    @Override
    public void beforeRepair(Connection connection) throws Exception {
        // Drops the legacy FILES table if it still exists.
        try {
            try (Statement select = connection.createStatement()) {
                try (ResultSet resultSet = select.executeQuery("SELECT COUNT(*) FROM FILES")) {
                    // The count query succeeds only when FILES exists, so any returned row is
                    // enough to drop it, whatever the count is.
                    if (resultSet.next()) {
                        select.executeUpdate("DROP TABLE FILES");
                    }
                } catch (SQLException ex) {
                    // State 42X05 reports a table that does not exist, the expected case once
                    // FILES is gone, so only other failures are logged.
                    if (!ex.getSQLState().equals("42X05")) {
                        Log.error("Drop file table.", ex);
                    }
                }
            }
        } catch(Exception ex) {
            Log.error("Repair file table.", ex);
        }
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public BigDecimal getVersion() {
        return VERSION;
    }

}
