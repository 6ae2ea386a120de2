/*
 * Declares the data table schema and the repair and migration steps that keep existing databases
 * in line with it. build registers three table definitions: column metadata, element values and
 * per-user column privileges. afterRepair then adds any physical columns that stored column
 * definitions need, renumbers column orders and creates the table-name indices, in that order.
 * convert retypes older text columns that look like email fields. extendDecimalColumns rebuilds
 * real and currency columns in every backing table. All database work goes through the Database
 * singleton, mostly wrapped in its retry helpers.
 */
package net.norvoto.ws.datatable;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseUtils;
import net.norvoto.ws.database.Transaction;
import net.norvoto.ws.database.structure.AbstractDataStructure;
import net.norvoto.ws.database.structure.DatabaseSystemFields;
import net.norvoto.ws.database.structure.Field;
import net.norvoto.ws.database.structure.Table;
import net.norvoto.ws.system.Log;

/**
 * Identifies itself by the key "dataTable" and reports VERSION (3.13) as its schema version.
 */
public final class DataTableStructure extends AbstractDataStructure {

    /** Data table version number. */
    public static final BigDecimal VERSION = BigDecimal.valueOf(3.13);

    @Override
    public void build() {
        // DATA_COLUMN holds one row per user-defined column; TABLE_NAME ties a definition to the
        // table it belongs to, and normalizeOrders groups rows by it.
        addTable(
            new Table("DATA_COLUMN", null, DataTableBundle.getString("DATA_COLUMN_NAME"), false) {
                @Override
                public void initialize() {
                    // The identity key is always generated by the database, so inserts must not
                    // supply DATA_COLUMN_ID.
                    addField(new Field("DATA_COLUMN_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
                    addField(new Field("TABLE_NAME", "VARCHAR(128)"));
                    addField(new Field("NAME", "VARCHAR(128)"));
                    // Stores the DataColumnType id; convert filters on TEXT_TYPE.getId() in this
                    // field.
                    addField(new Field("TYPE", "INTEGER", "NOT NULL DEFAULT 0"));
                    addField(new Field("AUTO_LIST", "SMALLINT", "NOT NULL DEFAULT 1"));
                    // Rewritten by normalizeOrders to a gapless 0..n-1 sequence within each
                    // TABLE_NAME.
                    addField(new Field("COLUMN_ORDER", "INTEGER", "NOT NULL DEFAULT 0"));
                    addField(new Field("ACTIVE", "SMALLINT", "NOT NULL DEFAULT 1"));
                    addField(new Field("EDITABLE", "SMALLINT", "NOT NULL DEFAULT 1"));
                    addField(new Field("REQUIRED", "SMALLINT", "NOT NULL DEFAULT 0"));
                    addField(new Field("SUM_ENABLED", "SMALLINT", "NOT NULL DEFAULT 0"));
                    addField(new Field("DEFAULT_VALUE", "VARCHAR(32)"));
                    addField(new Field("DEFAULT_WORKDAYS", "SMALLINT", "NOT NULL DEFAULT 0"));
                    addField(new Field("MINIMUM", "VARCHAR(32)"));
                    addField(new Field("MAXIMUM", "VARCHAR(32)"));
                    addField(new Field("UNIT", "VARCHAR(32)"));
                    addField(new Field("FORMAT", "VARCHAR(32)"));
                    addField(new Field("REMINDER", "SMALLINT", "NOT NULL DEFAULT 0"));
                }

            }
        );
        // DATA_ELEMENT keeps values of up to 1024 characters, linked to a column through
        // DATA_COLUMN_ID without a declared foreign key.
        addTable(
            new Table("DATA_ELEMENT", null, DataTableBundle.getString("DATA_ELEMENT"), false) {
                @Override
                public void initialize() {
                    addField(new Field("DATA_ELEMENT_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
                    addField(new Field("DATA_COLUMN_ID", "INTEGER"));
                    addField(new Field("VALUE", "VARCHAR(1024)"));
                }

            }
        );
        // DATA_PRIVILEGE stores per-user, per-column flags, each defaulting to 0, so an access
        // right must be granted explicitly.
        addTable(
            new Table("DATA_PRIVILEGE", null, DataTableBundle.getString("DATA_PRIVILEGE_TITLE"), false) {
                @Override
                public void initialize() {
                    addField(new Field("DATA_PRIVILEGE_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
                    addField(new Field("USER_ID", "INTEGER"));
                    addField(new Field("DATA_COLUMN_ID", "INTEGER"));
                    addField(new Field("VISIBLE", "SMALLINT", "NOT NULL DEFAULT 0"));
                    addField(new Field("EDITABLE", "SMALLINT", "NOT NULL DEFAULT 0"));
                    addField(new Field("MANDATORY", "SMALLINT", "NOT NULL DEFAULT 0"));
                    addField(new Field("EMAIL", "SMALLINT", "NOT NULL DEFAULT 0"));
                }

            }
        );
    }

    @Override
    public void afterRepair() throws Exception {
        // addMissingColumns rethrows its first error, so when it fails neither normalizeOrders nor
        // createIndices runs.
        addMissingColumns();
        normalizeOrders();
        createIndices();
    }

    /**
     * Create indices for data table columns.
     */
    private void createIndices() {
        // Ascending and descending indices on TABLE_NAME are created in one retried step; an
        // exception from the first statement skips the second.
        Database.getInstance().updateWithRetry("Create data table indices.", () -> {
            try (Statement s = Database.getInstance().createStatement()) {
                s.executeUpdate("CREATE INDEX DATA_COLUMN_TABLE_NAME_INDEX ON DATA_COLUMN (TABLE_NAME)");
                s.executeUpdate("CREATE INDEX DATA_COLUMN_TABLE_NAME_INDEX_DESC ON DATA_COLUMN (TABLE_NAME DESC)");
            }
            return true;
        });
    }

    @Override
    public boolean convert(Connection connection, BigDecimal version) {
        boolean r = true;
        // Runs only for a nonzero stored version below 3.13: for example, 3.12 converts, while 0
        // and 3.13 do not.
        if (version.compareTo(BigDecimal.ZERO) != 0 && version.compareTo(BigDecimal.valueOf(3.13)) < 0) {
            // email columns
            List<DataColumn> columns = new ArrayList<>();
            try (Statement s = connection.createStatement()) {
                // Matches text columns whose lower-cased name contains "email" or "e-mail", so a
                // column named "Work E-Mail" is selected.
                try (ResultSet res = s.executeQuery("SELECT * FROM DATA_COLUMN WHERE TYPE=" + DataColumnType.TEXT_TYPE.getId() + " AND (LOWER(NAME) LIKE '%email%' OR LOWER(NAME) LIKE '%e-mail%')")) {
                    while (res.next()) {
                        DataColumn c = new DataColumn();
                        Database.getInstance().getEntityHandler().load(res, c);
                        // Rows that load without an id are not collected.
                        if (c.id != null) {
                            columns.add(c);
                        }
                    }
                }
            } catch (Exception e) {
                // A query failure makes the result false, but any columns collected before the
                // failure are still converted below.
                logError(e, version, VERSION, "Convert columns to email.");
                r = false;
            }
            // Each match becomes an email column that is not auto-listed and has an empty default,
            // and it is stored through the entity handler after the query statement has closed.
            for (DataColumn c : columns) {
                c.type = DataColumnType.EMAIL_TYPE;
                c.list = false;
                c.defaultValue = "";
                Database.getInstance().getEntityHandler().store(c);
            }
        }
        return r;
    }

    /**
     * Extends decimal columns.
     * @param table The data table.
     * @return false if something goes wrong.
     */
    @SuppressWarnings("unused")
    public static boolean extendDecimalColumns(DataTable table) {
        // Skips columns that are neither real nor currency and stops at the first false result.
        for (DataColumn column: table.getColumns()) {
            // Only real and currency columns are rebuilt; every table name in the column's table
            // set is processed, and the first failure stops the whole run.
            if (column.type != DataColumnType.REAL_TYPE && column.type != DataColumnType.CURRENCY_TYPE) {
                continue;
            }
            for (String t: table.getTables().tables) {
                if (!extendDecimalColumn(t, column)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Extends a decimal column to its current SQL field type.
     * @param tableName The table containing the column.
     * @param column The data column.
     * @return false if the column is not a decimal column, otherwise the update result.
     */
    private static boolean extendDecimalColumn(String tableName, DataColumn column) {
        // Guards direct calls: any non-decimal column reports false without touching the database.
        if (column.type != DataColumnType.REAL_TYPE && column.type != DataColumnType.CURRENCY_TYPE) {
            return false;
        }
        // The result is whatever updateWithRetry reports for the rebuild below.
        return Database.getInstance().updateWithRetry("Extend decimal data column type.", () -> {
            try (Statement s = Database.getInstance().createStatement()) {
                // begin transaction block
                try (Transaction transaction = Database.getInstance().createTransaction()) {
                    // lock table for recreating the trigger
                    transaction.addLockForSelect(tableName);
                    // drop trigger
                    try {
                        // The insert trigger is dropped before the column is rebuilt and recreated
                        // at the end, so that new rows set the system creator field. A failed
                        // drop, for example because the trigger does not exist, is only logged.
                        s.executeUpdate("DROP TRIGGER TRIGGER_TABLE_INSERT_" + tableName);
                    } catch (Exception e) {
                        Log.warning("Drop trigger: TRIGGER TRIGGER_TABLE_INSERT_" + tableName, e);
                    }
                    // add temporary column to the table
                    try {
                        // The new column gets the "_XXX" suffix and the type's current SQL type. A
                        // failure here is only logged, and the copy, drop and rename steps
                        // proceed.
                        s.executeUpdate("ALTER TABLE " + tableName + " ADD COLUMN " + column.getBaseColumnName() + "_XXX " + column.type.getSqlFieldType());
                    } catch (Exception e) {
                        Log.warning("Add column: " + column.getBaseColumnName() + "_XXX ", e);
                    }
                    // copy all data
                    s.executeUpdate("UPDATE " + tableName + " SET " + column.getBaseColumnName() + "_XXX=" + column.getBaseColumnName());
                    // drop column
                    s.executeUpdate("ALTER TABLE " + tableName + " DROP COLUMN " + column.getBaseColumnName());
                    // rename column
                    s.executeUpdate("RENAME COLUMN " + tableName + "." + column.getBaseColumnName() + "_XXX TO " + column.getBaseColumnName());
                    // re-initialize trigger
                    s.executeUpdate("CREATE TRIGGER TRIGGER_TABLE_INSERT_" + tableName + " AFTER INSERT ON " + tableName + " REFERENCING NEW AS NEW FOR EACH ROW MODE DB2SQL UPDATE " + tableName + " SET " + DatabaseSystemFields.SYSTEM_CREATOR + " = (SELECT USERS.USER_DATA.USER_ID FROM USERS.USER_DATA WHERE CAST(USERS.USER_DATA.NAME AS VARCHAR(256)) = CAST(CURRENT_USER AS VARCHAR(256))) WHERE " + tableName + "_ID = NEW." + tableName + "_ID ");
                    // commit transaction
                    transaction.commit();
                    // Logs column.tableName rather than the tableName parameter.
                    Log.info("Decimal column extended to " + column.type.getSqlFieldType() + ": " + column.tableName + "/" + column.getBaseColumnName());
                }
            }
            // Returns true only when the transaction block closes without an exception.
            return true;
        });
    }

    /**
     * Add columns from list to tables.
     */
    private void addMissingColumns() throws Exception {
        // Keeps the first exception raised while the other tables and columns are still processed,
        // then logs and rethrows it at the end.
        Exception e = null;
        try {
            // collect columns per table
            Map<String, Set<DataColumn>> map = new HashMap<>();
            // Maps each table name to the data columns defined for it; a column whose table set
            // names several tables appears in each set.
            List<DataColumn> list = DataColumn.loadList();
            for (DataColumn col: list) {
                for (String table: col.getTable().tables) {
                    Set<DataColumn> set = map.get(table);
                    if (set == null) {
                        set = new HashSet<>();
                        map.put(table, set);
                    }
                    set.add(col);
                }
            }
            // Each table is handled in its own try, so a failure on one table does not stop the
            // others.
            for (String table: map.keySet()) {
                try {
                    Set<DataColumn> set = map.get(table);
                    // collect tables columns
                    Set<String> columns = DatabaseUtils.getTableColumns(table);
                    // Removes a data column from the set once all of its table column names
                    // already exist, compared with exact, case-sensitive equality; what is
                    // left is the set of columns to add.
                    for (String n: columns) {
                        // After this loop the set holds only columns that lack at least one of
                        // their physical columns.
                        Iterator i = set.iterator();
                        while(i.hasNext()) {
                            DataColumn column = (DataColumn) i.next();
                            for (String tableColumnName: column.getTableColumnNames()) {
                                if (tableColumnName.equals(n) && hasAllColumns(column, columns)) {
                                    i.remove();
                                }
                            }
                        }
                    }
                    // add missing columns
                    for (DataColumn column: set) {
                        try {
                            // add GPS separately
                            if (column.getType() == DataColumnType.GPS_TYPE) {
                                if (!columns.contains(column.getBaseColumnName() + "_LATITUDE")) {
                                    Database.getInstance().getEngine().addField(table, column.getBaseColumnName() + "_LATITUDE", "DECIMAL(12,6)");
                                }
                                if (!columns.contains(column.getBaseColumnName() + "_LONGITUDE")) {
                                    Database.getInstance().getEngine().addField(table, column.getBaseColumnName() + "_LONGITUDE", "DECIMAL(12,6)");
                                }
                            } else {
                                // Other types get one base column of the type's SQL type, and only
                                // when it is absent, so a partly present column is completed
                                // without a duplicate.
                                if (!columns.contains(column.getBaseColumnName())) {
                                    Database.getInstance().getEngine().addField(table, column.getBaseColumnName(), column.getType().getSqlFieldType());
                                }
                                // Date columns also get a _REMINDER flag that defaults to 0; for a
                                // date column named A where only A exists, only A_REMINDER is
                                // added.
                                if (column.getType() == DataColumnType.DATE_TYPE && !columns.contains(column.getBaseColumnName() + "_REMINDER")) {
                                    Database.getInstance().getEngine().addField(table, column.getBaseColumnName() + "_REMINDER", "SMALLINT NOT NULL DEFAULT 0");
                                }
                            }
                        } catch (Exception ex) {
                            // Only the first failure is kept, and later errors are dropped.
                            if (e == null) {
                                e = ex;
                            }
                        }
                    }
                } catch (Exception ex) {
                    if (e == null) {
                        e = ex;
                    }
                }
            }
        } catch (Exception ex) {
            if (e == null) {
                e = ex;
            }
        }
        if (e != null) {
            Log.error("Repair data table structure.", e);
            throw e;
        }
    }

    /**
     * Checks whether all table columns of a data column exist.
     */
    private static boolean hasAllColumns(DataColumn column, Set<String> columns) {
        // Every name of the column must be present; a column with no table column names counts as
        // complete.
        for (String name: column.getTableColumnNames()) {
            if (!columns.contains(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Normalize orders in columns table.
     */
    private void normalizeOrders() {
        // Collects the distinct table names that own column definitions; a null result is treated
        // as failure and ends the normalization.
        List<String> results = Database.getInstance().queryWithRetry("Normalize orders", () -> {
            try (Statement s = Database.getInstance().createStatement()) {
                try (ResultSet r = s.executeQuery("SELECT DISTINCT TABLE_NAME FROM DATA_COLUMN")) {
                    List<String> tables = new ArrayList<>();
                    while (r.next()) {
                        tables.add(r.getString(1));
                    }
                    return tables;
                }
            }
        });
        if (results == null) {
            // failed!
            return;
        }
        // Each table is renumbered in its own retried update.
        for (String table: results) {
            normalizeOrders(table);
        }
    }

    /**
     * Normalize orders per table.
     */
    private void normalizeOrders(String table) {
        // Reads the ids sorted by COLUMN_ORDER and writes back 0, 1, 2 and so on. For example,
        // orders 5, 5 and 9 become 0, 1 and 2, with the two fives taking whatever sequence the
        // database returned.
        Database.getInstance().updateWithRetry("Normalize orders for table.", () -> {
            List<Integer> ids = new ArrayList<>();
            // iterate orders
            try (Statement s = Database.getInstance().createStatement()) {
                try (ResultSet r = s.executeQuery("SELECT DATA_COLUMN_ID FROM DATA_COLUMN WHERE TABLE_NAME='" + table + "' ORDER BY COLUMN_ORDER")) {
                    int i = 0;
                    while (r.next()) {
                        ids.add(r.getInt(1));
                    }
                }
            }
            // update ids
            int i = 0;
            for (Integer id: ids) {
                try (Statement s = Database.getInstance().createStatement()) {
                    // Issues one UPDATE per column with the next sequence number.
                    s.executeUpdate("UPDATE DATA_COLUMN SET COLUMN_ORDER = " + (i++) + " WHERE DATA_COLUMN_ID = " + id);
                }
            }
            return true;
        });
    }

    @Override
    public String getKey() {
        return "dataTable";
    }

    @Override
    public BigDecimal getVersion() {
        // The same 3.13 is the upper bound that convert uses to choose which versions to migrate.
        return VERSION;
    }

}
