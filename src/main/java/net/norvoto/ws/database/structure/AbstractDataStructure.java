/*
 * Describes a database module's structure: a subclass fills the table set in build() through
 * addTable/addTables, may register sub-structure classes, and overrides the empty hooks for
 * repair, sample installation, version conversion and clearing transactional data. The time-based
 * clear methods build a condition on the system creation time column. The transactional variants
 * pass it to clearTransactionalData, while the "all data" variants delete matching rows from every
 * registered table through one statement inside Database.updateWithRetry. The remaining helpers
 * format conversion messages and count rows.
 */
package net.norvoto.ws.database.structure;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.system.Log;

public abstract class AbstractDataStructure {

    /**
     * Filled only through addTable/addTables; getTables hands out this same set, so callers see
     * and can change it.
     */
    private final TableSet tables = new TableSet();
    /**
     * Holds classes, not instances, in registration order; registering the same class twice keeps
     * both entries.
     */
    private final Collection<Class<? extends AbstractDataStructure>> subStructureClasses = new ArrayList<>();

    /**
     * Implementations register their tables here through addTable/addTables.
     */
    public abstract void build();

    protected void addTable(Table table) {
        tables.add(table);
    }

    protected void addTables(Collection<Table> t) {
        tables.addAll(t);
    }

    public TableSet getTables() {
        return tables;
    }

    /**
     * The repair hooks and the install, convert and clear hooks below do nothing by default, so a
     * subclass overrides only the steps it needs.
     */
    public void beforeRepair(Connection connection) throws Exception {
    }

    public void repair(Connection connection) throws Exception {
    }

    public void afterRepair() throws Exception {
    }

    /**
     * Database module can implement this method to put its sample structure into database. Sample structure means the data structure does not contain any data but the structure required
     * for the module to run.
     *
     * @see #installSampleData()
     */
    public void installSampleStructure() throws Exception {
    }

    /**
     * Database module can implement this method to put its default data into database.
     */
    public void installSampleData() throws Exception {
    }

    /**
     * Converts the module's data from the given version.
     *
     * @return whether the conversion succeeded
     */
    public boolean convert(Connection connection, BigDecimal fromVersion) {
        // Reports success by default, so a module without conversion steps never fails a
        // conversion.
        return true;
    }

    // all about data erasing starting here
    public void clearTransactionalData(String condition) throws Exception {
    }

    public void clearTransactionalDataBefore(Timestamp time, boolean including) throws Exception {
        // The including flag picks <= over <, and the Timestamp's toString text is placed inside
        // TIMESTAMP('...').
        clearTransactionalData(DatabaseSystemFields.SYSTEM_CREATION_TIME + (including ? "<=" : "<") + "TIMESTAMP('" + time + "')");
    }

    /**
     * Unlike clearTransactionalDataBefore, this deletes from every registered table, reusing one
     * Statement for all of them; the result is whatever updateWithRetry returns for the lambda's
     * TRUE.
     */
    public boolean clearAllDataBefore(Timestamp time, boolean including) {
        return Database.getInstance().updateWithRetry("Clear all data before.", () -> {
            try (Statement s = Database.getInstance().createStatement()) {
                for (Table table : tables) {
                    clearTable(s, table.getName(), DatabaseSystemFields.SYSTEM_CREATION_TIME + (including ? "<=" : "<") + "TIMESTAMP('" + time + "')");
                }
            }
            return Boolean.TRUE;
        });
    }

    public void clearTransactionalDataAfter(Timestamp time, boolean including) throws Exception {
        clearTransactionalData(DatabaseSystemFields.SYSTEM_CREATION_TIME + (including ? ">=" : ">") + "TIMESTAMP('" + time + "')");
    }

    public boolean clearAllDataAfter(Timestamp time, boolean including) {
        return Database.getInstance().updateWithRetry("Clear all data after.", () -> {
            try (Statement s = Database.getInstance().createStatement()) {
                for (Table table : tables) {
                    clearTable(s, table.getName(), DatabaseSystemFields.SYSTEM_CREATION_TIME + (including ? ">=" : ">") + "TIMESTAMP('" + time + "')");
                }
            }
            return Boolean.TRUE;
        });
    }

    /**
     * The condition is placed after WHERE exactly as given, so it must be a complete SQL
     * predicate.
     */
    protected void clearTable(Statement s, String tableName, String condition) throws Exception {
        s.executeUpdate("DELETE FROM " + tableName + " WHERE " + condition);
    }

    public abstract String getKey();

    public abstract BigDecimal getVersion();

    protected void registerSubStructure(Class<? extends AbstractDataStructure> subStructureClass) {
        subStructureClasses.add(subStructureClass);
    }

    public Collection<Class<? extends AbstractDataStructure>> getSubStructures() {
        return subStructureClasses;
    }

    /**
     * Linear scan with an exact, case-sensitive name match; the first match wins, and a null name
     * or no match gives null.
     */
    public Table findTableForName(String tableName) {
        if (tableName != null) {
            for (Table table : tables) {
                if (Objects.equals(tableName, table.getName())) {
                    return table;
                }
            }
        }
        return null;
    }

    /**
     * Logs at warning level; both versions must be non-null because toPlainString is called on
     * them.
     */
    protected void logError(Exception e, BigDecimal oldVersion, BigDecimal newVersion, String description) {
        Log.warning("Convert " + getClass().getSimpleName() + " " + oldVersion.toPlainString() + " >> " + newVersion.toPlainString() + " - " + description, e);
    }

    /**
     * Builds the same text that logError logs, for callers that need it as a string.
     */
    protected String errorString(BigDecimal oldVersion, BigDecimal newVersion, String description) {
        return "Convert " + getClass().getSimpleName() + " " + oldVersion.toPlainString() + " >> " + newVersion.toPlainString() + " - " + description;
    }

    /**
     * A null or empty whereClause counts the whole table; with no result row the count is 0.
     */
    protected int getRecordCount(Connection c, String tableName, String whereClause) throws SQLException {
        try (Statement st = c.createStatement(); ResultSet r = st.executeQuery("SELECT COUNT(*) FROM " + tableName + (whereClause == null || whereClause.isEmpty() ? "" : (" WHERE " + whereClause)))) {
            if (r.next()) {
                return r.getInt(1);
            }
        }
        return 0;
    }
}
