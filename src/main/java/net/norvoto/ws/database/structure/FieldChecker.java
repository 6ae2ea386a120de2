/*
 * Tells whether a value is still referenced anywhere: for each registered table and column pair it
 * counts rows whose column equals the value, stopping at the first pair with a hit, all inside
 * Database.queryWithRetry. A null value is reported as not referenced without querying.
 */
package net.norvoto.ws.database.structure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import net.norvoto.ws.database.Database;

public class FieldChecker {

    /**
     * A HashSet, so connections equal to one another are checked once and in no fixed order.
     */
    private final Set<TableConnection> connections = new HashSet<>();

    public boolean check(Object value) {
        if (value == null) {
            return false;
        }
        Boolean found = Database.getInstance().queryWithRetry("Check table connections.", () -> {
            Connection databaseConnection = Database.getInstance().getConnection();
            for (TableConnection c : connections) {
                try (PreparedStatement ps = databaseConnection.prepareStatement("SELECT COUNT(*) FROM " + c.getTableName() + " WHERE " + c.getColumnName() + " = ?")) {
                    ps.setObject(1, value);
                    try (ResultSet r = ps.executeQuery()) {
                        if (r.next() && r.getInt(1) > 0) {
                            return true;
                        }
                    }
                }
            }
            return false;
        });
        // found is null if the query failed; that is treated as not found
        return found == null ? false : found;
    }

    public void addConnection(TableConnection c) {
        connections.add(c);
    }
}
