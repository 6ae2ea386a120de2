package net.norvoto.ws.datatable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.table.TableCellRenderer;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.TimeUnits;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.authorization.AuthorizationHandler;
import net.norvoto.ws.database.authorization.RecordLock;
import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.format.GpsCoordinates;
import net.norvoto.ws.format.GpsCoordinatesFormat;
import net.norvoto.ws.system.Log;

/**
 * Data column object instance.
 * 
 */
@Entity(tableName = "DATA_COLUMN", handler = DataColumnEntityHandler.class)
public class DataColumn extends AbstractDatabaseObject<DataColumnInterface> implements DataColumnInterface, Comparable<DataColumn> {

    // Bundle
    /**
     * {@code String} const <code>YES</code>: associated resource: <code>DATA_TABLE_YES</code>
     */
    private static final String YES = DataTableBundle.getString("DATA_TABLE_YES");
    /**
     * {@code String} const <code>NO</code>: associated resource: <code>DATA_TABLE_NO</code>
     */
    private static final String NO = DataTableBundle.getString("DATA_TABLE_NO");

    // Constants
    /**
     * {@code DecimalFormat} const <code>CONVERSION_FORMAT</code> 
     */
    private static final DecimalFormat CONVERSION_FORMAT = new DecimalFormat("###,###.##");
    /**
     * {@code int} const <code>TEXT_LENGTH</code> 
     */
    public static final int TEXT_LENGTH = 1024;

    // Properties
    /**
     * {@code DataTableSet} var <code>table</code> 
     */
    public DataTableSet table;
    /**
     * {@code String} var <code>columnName</code> 
     */
    public String columnName;
    /**
     * {@code String} var <code>baseColumnName</code>: base part of table column name 
     */
    public String baseColumnName;
    /**
     * {@code String} var <code>mainColumnName</code>: main part of table column name 
     */
    public String mainColumnName;
    /**
     * {@code String[]} var <code>tableColumnNames</code>: parts of table column name 
     */
    public String[] tableColumnNames;
    /**
     * {@code String} var <code>tableColumnNameList</code>: name list of table column names 
     */
    public String tableColumnNameList;
    /**
     * {@code Integer} var <code>recordId</code>
     */
    public Integer recordId;
    /**
     * {@code DataColumnType} var <code>type</code> 
     */
    public DataColumnType type;
    /**
     * {@code boolean} var <code>list</code>: supports list 
     */
    public boolean list;
    /**
     * {@code boolean} var <code>fieldEditable</code>: this field is editable 
     */
    public boolean fieldEditable = true;
    /**
     * {@code boolean} var <code>editable</code>: this field is editable on current table form 
     */
    public boolean editable = true;
    /**
     * {@code int} var <code>order</code> 
     */
    public int order;
    /**
     * {@code boolean} var <code>active</code> 
     */
    public boolean active = true;
    /**
     * {@code boolean} var <code>required</code> 
     */
    public boolean required = false;
    /**
     * {@code boolean} var <code>sumEnabled</code> 
     */
    public boolean sumEnabled = false;
    /**
     * {@code Object} var <code>defaultValue</code> 
     */
    public Object defaultValue;
    /**
     * {@code boolean} var <code>defaultWorkdays</code> 
     */
    public boolean defaultWorkdays = false;
    /**
     * {@code Object} var <code>minimum</code> 
     */
    public Object minimum;
    /**
     * {@code Object} var <code>maximum</code> 
     */
    public Object maximum;
    /**
     * {@code String} var <code>unit</code> 
     */
    public String unit;
    /**
     * {@code String} var <code>format</code> 
     */
    public String format;
    /**
     * Both deadline flags start true and clear() resets them to true.
     */
    public boolean defaultDeadline = true;
    public boolean deadline = true;
    /**
    * {@code Object} var <code>value</code>: current value displayed 
     */
    public Object value;
    /**
    * {@code Object} var <code>originalValue</code>: prior value 
     */
    public Object originalValue;
    /**
     * {@code boolean} var <code>email</code>: is e-mail address column 
     */
    public boolean email = false;

    private Calendar cal = Calendar.getInstance();

    // Constructor
    /**
     * Default constructor.
     */
    public DataColumn() {
        // The entity name matches the table in the @Entity annotation.
        super("DATA_COLUMN");
    }

    /**
     * Copy constructor.
     *
     * @param c from copy
     */
    public DataColumn(DataColumn c) {
        // Copies through set, which also recomputes the physical column names.
        this();
        this.set(c);
    }

    @Override
    public void clear() {
        super.clear();
        this.id = null;
        this.table = null;
        this.columnName = null;
        this.type = null;
        this.list = false;
        this.order = 0;
        this.active = true;
        this.fieldEditable = true;
        this.defaultValue = null;
        this.defaultWorkdays = false;
        this.minimum = null;
        this.maximum = null;
        this.unit = null;
        this.format = null;
        this.defaultDeadline = true;
        this.deadline = true;
        this.recordId = null;
        // Runs after the id is reset, so the names become empty.
        updateTableColumnNames();
    }

    // Static methods
    /**
     * Loads all instances of the data column class.
     *
     * @return list of all instances
     */
    public static List<DataColumn> loadList() {
        // A null condition loads every column.
        return loadList(null);
    }

    /**
     * Loads instances of the data column class matching the condition.
     *
     * @param condition for reducing list
     * @return list of instances
     */
    public static List<DataColumn> loadList(String condition) {
        List<DataColumn> result = Database.getInstance().queryWithRetry("Load data column list.", () -> {
            List<DataColumn> list = new ArrayList<>();
            Database.getInstance().updateWithRetry("Load data column list.", () -> {
                list.clear();
                try (Statement st = Database.getInstance().createStatement()) {
                    // The condition is inserted as a raw SQL WHERE fragment. A null or blank
                    // condition loads all rows, always sorted by COLUMN_ORDER.
                    try (ResultSet r = st.executeQuery("SELECT * FROM DATA_COLUMN" + (condition != null && condition.trim().length() > 0 ? " WHERE " + condition : "") + " ORDER BY COLUMN_ORDER")) {
                        while (r.next()) {
                            DataColumn dc = new DataColumn();
                            Database.getInstance().getEntityHandler().load(r, dc);
                            list.add(dc);
                        }
                    }
                }
                return true;
            });
            return list;
        });
        // A failed query gives an empty list, never null.
        return result != null ? result : new ArrayList<>();
    }

    /**
     * Creates a new data column.
     *
     * @param columnTable for new column
     * @param order of new column
     * @return new data column
     */
    public static DataColumn create(DataTableSet columnTable, int order) {
        // Without insert authorization no dialog is shown and null is returned.
        if (!Database.getInstance().getAuthorizationHandler().authorizeInsertData().isAuthorized()) {
            return null;
        }
        try {
            DataColumnEditorDialog d = new DataColumnEditorDialog();
            d.setNew(true);
            d.initialize();
            SuperDialog sd = new SuperDialog(d);
            // Stays null when the dialog is cancelled, so null means cancelled, denied or failed.
            DataColumn col = null;
            if (sd.showDialog()) {
                col = new DataColumn();
                col.set(d);
                col.setTable(columnTable);
                col.setOrder(order);
                Database.getInstance().getEntityHandler().store(col);
            }
            d.deinitialize();
            return col;
        } catch (Exception e) {
            Log.error("Create data column.", e);
            return null;
        } finally {
            // The pool is cleared on every path, including denial inside the dialog and
            // exceptions.
            DataColumnPool.clear();
        }
    }

    /**
     * Deletes data column.
     *
     * @return true: if deleted
     */
    public boolean delete() {
        return delete(false);
    }

    /**
     * Deletes data column.
     *
     * @param force true: delete without security check
     * @return true: if deleted
     */
    public boolean delete(boolean force) {
        // Forced deletion skips the id, table and authorization checks.
        if (force) {
            deleteDataColumn();
            return true;
        }
        try {
            if (id == null) {
                Log.error("Id is null.");
                return false;
            }
            if (table == null) {
                Log.error("Table is null.");
                return false;
            }
            // With authentication off, any caller with a saved column and a table can delete. With
            // it on, root authorization is required.
            if (DatabaseConfiguration.isAuthenticationEnabled()) {
                AuthorizationHandler authorization = Database.getInstance().getAuthorizationHandler().authorizeRoot();
                if (!force && !authorization.isAuthorized()) {
                    return false;
                }
            }
            deleteDataColumn();
            return true;
        } catch (Exception e) {
            Log.error("Delete error.", e);
            return false;
        }
    }

    /**
     * The metadata row goes first, then every physical column of this column is dropped from every
     * table in the set. clear() then resets the id, so the names become empty.
     */
    private void deleteDataColumn() {
        try {
            Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM DATA_COLUMN WHERE DATA_COLUMN_ID = " + id);
            for (String name : table.tables) {
                if (tableColumnNames != null) {
                    for (String tableColumnName : tableColumnNames) {
                        Database.getInstance().getQueryExecutor().executeUpdate("ALTER TABLE " + name + " DROP COLUMN " + tableColumnName);
                    }
                }
            }
            clear();
        } finally {
            // The pool is cleared even when a statement fails, so cached columns are reloaded.
            DataColumnPool.clear();
        }
    }

    /**
     * Moves this column to first position.
     */
    public void moveFirst() {
        if (id == null) {
            Log.error("Can't move because id is null.");
            return;
        }
        if (table == null) {
            Log.error("Can't move because table is null.");
            return;
        }
        Database.getInstance().updateWithRetry("Move column first.", () -> {
            try {
                try (RecordLock lock = Database.getInstance().getLockHandler().createLock(this)) {
                    // Captured inside the retried block, so each retry compares against the order
                    // it started from.
                    int oldOrder = order;
                    try (PreparedStatement s = Database.getInstance().prepareStatement("SELECT MIN(COLUMN_ORDER) FROM DATA_COLUMN WHERE TABLE_NAME = ?")) {
                        PreparedStatementExtension pse = new PreparedStatementExtension(s);
                        pse.setString(table.key, false);
                        try (ResultSet r = s.executeQuery()) {
                            if (r.next()) {
                                int o = r.getInt(1);
                                if (order > o) {
                                    // Takes a slot just below the current minimum, e.g. minimum 5
                                    // and order 12 give 4. Nothing changes when the column is
                                    // already lowest.
                                    order = o - 1;
                                }
                            }
                        }
                    }
                    // Stores only when the order changed, so a column already first or last causes
                    // no write.
                    if (order != oldOrder) {
                        Database.getInstance().getEntityHandler().store(this);
                    }
                }
            } finally {
                DataColumnPool.clear();
            }
            return true;
        });
    }

    /**
     * Moves this column to last position.
     */
    public void moveLast() {
        if (id == null) {
            Log.error("Can't move because id is null.");
            return;
        }
        if (table == null) {
            Log.error("Can't move because table is null.");
            return;
        }
        Database.getInstance().updateWithRetry("Move column last.", () -> {
            try {
                try (RecordLock lock = Database.getInstance().getLockHandler().createLock(this)) {
                    int oldOrder = order;
                    try (PreparedStatement s = Database.getInstance().prepareStatement("SELECT MAX(COLUMN_ORDER) FROM DATA_COLUMN WHERE TABLE_NAME = ?")) {
                        PreparedStatementExtension pse = new PreparedStatementExtension(s);
                        pse.setString(table.key, false);
                        try (ResultSet r = s.executeQuery()) {
                            if (r.next()) {
                                int o = r.getInt(1);
                                if (order < o) {
                                    // Takes a slot just above the current maximum, e.g. maximum 30
                                    // gives 31.
                                    order = o + 1;
                                }
                            }
                        }
                    }
                    if (order != oldOrder) {
                        Database.getInstance().getEntityHandler().store(this);
                    }
                }
            } finally {
                DataColumnPool.clear();
            }
            return true;
        });
    }

    /**
     * Moves this column one position up.
     */
    public void moveUp() {
        if (id == null) {
            Log.error("Can't move because id is null.");
            return;
        }
        if (table == null) {
            Log.error("Can't move because table is null.");
            return;
        }
        Database.getInstance().updateWithRetry("Move column up.", () -> {
            try {
                try (RecordLock lock = Database.getInstance().getLockHandler().createLock(this)) {
                    int max = order + 1;
                    // The order is an int, so only digits go into the SQL text. The table key is
                    // bound as a parameter.
                    try (PreparedStatement s = Database.getInstance().prepareStatement("SELECT MAX(COLUMN_ORDER) FROM DATA_COLUMN WHERE COLUMN_ORDER < " + order + " AND TABLE_NAME = ?")) {
                        PreparedStatementExtension pse = new PreparedStatementExtension(s);
                        pse.setString(table.key, false);
                        try (ResultSet r = s.executeQuery()) {
                            if (r.next()) {
                                // One slot below the nearest lower order. With no lower column MAX
                                // yields SQL NULL, which getInt reads as 0, so max becomes -1.
                                max = r.getInt(1) - 1;
                            }
                        }
                    }
                    // Every order at or below max moves down by one so the slot max is free and
                    // this column lands just above its former upper neighbour. With orders 10, 20,
                    // 30 and this column at 30, max is 19, 10 becomes 9 and this column takes 19,
                    // giving 9, 19, 20.
                    try (PreparedStatement s = Database.getInstance().prepareStatement("UPDATE DATA_COLUMN SET COLUMN_ORDER = COLUMN_ORDER - 1 WHERE COLUMN_ORDER <= " + max + " AND TABLE_NAME = ?")) {
                        PreparedStatementExtension pse = new PreparedStatementExtension(s);
                        pse.setString(table.key, false);
                        s.executeUpdate();
                    }
                    order = max;
                    Database.getInstance().getEntityHandler().store(this);
                }
            } finally {
                DataColumnPool.clear();
            }
            return true;
        });
    }

    /**
     * Moves this column one position down.
     */
    public void moveDown() {
        if (id == null) {
            Log.error("Can't move because id is null.");
            return;
        }
        if (table == null) {
            Log.error("Can't move because table is null.");
            return;
        }
        Database.getInstance().updateWithRetry("Move column down.", () -> {
            try {
                try (RecordLock lock = Database.getInstance().getLockHandler().createLock(this)) {
                    int min = order + 1;
                    try (PreparedStatement s = Database.getInstance().prepareStatement("SELECT MIN(COLUMN_ORDER) FROM DATA_COLUMN WHERE COLUMN_ORDER > " + order + " AND TABLE_NAME = ?")) {
                        PreparedStatementExtension pse = new PreparedStatementExtension(s);
                        pse.setString(table.key, false);
                        try (ResultSet r = s.executeQuery()) {
                            if (r.next()) {
                                // One slot above the nearest higher order. With no higher column
                                // MIN yields SQL NULL and the column is already last, so it stays.
                                int o = r.getInt(1);
                                if (r.wasNull()) {
                                    return true;
                                }
                                min = o + 1;
                            }
                        }
                    }
                    // Every order at or above min moves up by one so the slot min is free. With
                    // orders 10, 20, 30 and this column at 10, min is 21, 30 becomes 31 and this
                    // column takes 21, giving 20, 21, 31.
                    try (PreparedStatement s = Database.getInstance().prepareStatement("UPDATE DATA_COLUMN SET COLUMN_ORDER = COLUMN_ORDER + 1 WHERE COLUMN_ORDER >= " + min + " AND TABLE_NAME = ?")) {
                        PreparedStatementExtension pse = new PreparedStatementExtension(s);
                        pse.setString(table.key, false);
                        s.executeUpdate();
                    }
                    order = min;
                    Database.getInstance().getEntityHandler().store(this);
                }
            } finally {
                DataColumnPool.clear();
            }
            return true;
        });
    }

    // Methods
    /**
     * Gets sorted list of stored values.
     *
     * @return list
     */
    public List<Object> getValueList() {
        List l = new ArrayList<>();
        // An unsaved column yields an empty list without a query.
        if (id != null) {
            Database.getInstance().updateWithRetry("Load data column value list.", () -> {
                l.clear();
                try (Statement st = Database.getInstance().createStatement()) {
                    try (ResultSet r = st.executeQuery("SELECT VALUE FROM DATA_ELEMENT WHERE DATA_COLUMN_ID=" + id)) {
                        while (r.next()) {
                            // Each stored string is parsed through the column type. Values that
                            // parse to null are dropped.
                            Object v = type.valueOf(r.getString(1));
                            if (v != null) {
                                l.add(v);
                            }
                        }
                    }
                }
                return true;
            });
        }
        // Text is sorted with the locale Collator. Other types use natural ordering, so all parsed
        // values must be mutually Comparable.
        if (DataColumnType.TEXT_TYPE.equals(type)) {
            Collections.sort(l, Collator.getInstance());
        } else {
            Collections.sort(l);
        }
        return l;
    }

    /**
     * Gets sorted list of stored values as strings.
     *
     * @return list
     */
    public List<String> getStringValueList() {
        List l = getValueList();
        List<String> s = new ArrayList<>();
        for (Object o : l) {
            // Null becomes "" so the list never holds null.
            s.add(o == null ? "" : String.valueOf(o));
        }
        return s;
    }

    @Override
    public void set(DataColumnInterface x) {
        // A null source resets this column instead of failing.
        if (x == null) {
            clear();
        } else {
            super.set(x);
            this.setId(x.getId());
            this.setList(x.isList());
            this.setColumnName(x.getColumnName());
            this.setOrder(x.getOrder());
            this.setTable(x.getTable());
            this.setTableColumnNames(x.getTableColumnNames());
            this.setType(x.getType());
            this.setActive(x.isActive());
            this.setFieldEditable(x.isFieldEditable());
            this.setDefaultValue(x.getDefaultValue());
            this.setDefaultWorkdays(x.isDefaultWorkdays());
            this.setRequired(x.isRequired());
            this.setSumEnabled(x.isSumEnabled());
            this.setMaximum(x.getMaximum());
            this.setMinimum(x.getMinimum());
            this.setFormat(x.getFormat());
            this.setUnit(x.getUnit());
            this.setDefaultDeadline(x.isDefaultDeadline());
            this.setDeadline(x.isDeadline());
            this.setValue(x.getValue());
            // Runs last because it rebuilds the names from the id and type set above. The names
            // copied from x are replaced here.
            updateTableColumnNames();
        }
    }

    /**
     * Adds value to list of values if it is not there yet.
     *
     */
    public void addToList(Object value) {
        // Adds and stores a list element only when this value is not listed yet, so repeated calls
        // add nothing.
        if (!DataListElement.hasListElement(this, value)) {
            DataListElement e = new DataListElement(this);
            e.setValue(value);
            e.store();
        }
    }

    /**
     * Gets deadline date for a data table record by its id.
     */
    public Date getDeadlineForRecord(Integer id, Integer columnId) {
        if (id == null) {
            return null;
        }
        // Only date columns carry a deadline. For any other type null is returned without a query.
        if (type != DataColumnType.DATE_TYPE) {
            return null;
        }
        return Database.getInstance().queryWithRetry("Load data column value list.", () -> {
            try (Connection c = Database.getInstance().getEngine().getConnection()) {
                try (Statement s = c.createStatement()) {
                    // The SQL uses the table set's string form as both table name and id-column
                    // prefix, and reads column DATA_ followed by columnId. The id parameter is the
                    // record id, not this column's id.
                    try (ResultSet r = s.executeQuery("SELECT DATA_" + columnId + " FROM " + table + " WHERE " + table + "_ID=" + id)) {
                        if (r.next()) {
                            return (Date) r.getObject(1);
                        } else {
                            return null;
                        }
                    }
                }
            }
        });
    }

    @Override
    public String toString() {
        return columnName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DataColumn other = (DataColumn) obj;
        // Identity is the id alone, so two unsaved columns with null ids are equal.
        if (!Objects.equals(this.id, other.id)) {
            if (this.id == null || !this.id.equals(other.id)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Uses only the id, in line with equals. Id 7 gives 61 * 5 + 7 = 312, and a null id gives
        // 305.
        hash = 61 * hash + (this.id != null ? this.id.hashCode() : 0);
        return hash;
    }

    @Override
    public int compareTo(DataColumn o) {
        // A null argument sorts after this column.
        if (o == null) {
            return -1;
        }
        // Ordering is by column name, with null names last.
        if (columnName == null) {
            if (o.getColumnName() == null) {
                return 0;
            }
            return 1;
        }
        if (o.getColumnName() == null) {
            return -1;
        }
        return columnName.compareTo(o.getColumnName());
    }

    // Table column names.
    /**
     * Updates name information about the database column(-s) for the column.
     */
    public void updateTableColumnNames() {
        // An unsaved column has no physical columns: the names array is empty and the name list is
        // "".
        if (id == null) {
            this.baseColumnName = null;
            this.mainColumnName = null;
            this.tableColumnNames = new String[0];
        } else if (type == DataColumnType.GPS_TYPE) {
            this.baseColumnName = "DATA_" + id;
            this.mainColumnName = "DATA_" + id + "_LATITUDE";
            this.tableColumnNames = new String[]{mainColumnName, "DATA_" + id + "_LONGITUDE"};
        } else if (type == DataColumnType.DATE_TYPE) {
            this.baseColumnName = "DATA_" + id;
            this.mainColumnName = baseColumnName;
            this.tableColumnNames = new String[]{baseColumnName, "DATA_" + id + "_REMINDER"};
        } else {
            this.baseColumnName = "DATA_" + id;
            this.mainColumnName = baseColumnName;
            this.tableColumnNames = new String[]{baseColumnName};
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tableColumnNames.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(this.tableColumnNames[i]);
        }
        tableColumnNameList = sb.toString();
    }

    /**
     * Gets name list of corresponding database columns.
     *
     * @return name list
     */
    public String getColumnNameList() {
        return this.tableColumnNameList;
    }

    /**
     * Gets base part of database column name.
     *
     * @return column name base
     */
    public String getBaseColumnName() {
        return this.baseColumnName;
    }

    /**
     * Gets main part of database column name.
     *
     * @return column name
     */
    public String getMainColumnName() {
        return this.mainColumnName;
    }

    /**
     * Loads value from data column row corresponding to this data column.
     *
     * @param r result row covering all columns
     * @return loaded value
     */
    public Object loadValueFromResults(ResultSet r) throws SQLException {
        return loadValueFromResults("", r);
    }

    /**
     * The prefix is put before every column label, so it must match how the query names or aliases
     * the columns. With no physical names, null is returned and the result set is not read.
     */
    public Object loadValueFromResults(String prefix, ResultSet r) throws SQLException {
        // Covers unsaved columns, whose names array is empty.
        if (tableColumnNames == null || tableColumnNames.length == 0) {
            return null;
        }
        // Both parts are read through the base name plus a suffix, matching the names built in
        // updateTableColumnNames. Coordinates come back only when both parts are non-null.
        if (type == DataColumnType.GPS_TYPE) {
            BigDecimal longitude = r.getBigDecimal(prefix + baseColumnName + "_LONGITUDE");
            BigDecimal latitude = r.getBigDecimal(prefix + baseColumnName + "_LATITUDE");
            if (longitude != null && latitude != null) {
                return new GpsCoordinates(latitude, longitude);
            } else {
                return null;
            }
        } else {
            return r.getObject(prefix + mainColumnName);
        }
    }

    // Interface implementation
    /**
     * Updates name information about the database column(-s) for the column.
     *
     * @param names of table column
     */
    @Override
    public void setTableColumnNames(String[] names) {
        this.tableColumnNames = names;
    }

    /**
     * Gets name information about the database column(-s) for the column.
     *
     * @return names of table column
     */
    @Override
    public String[] getTableColumnNames() {
        return this.tableColumnNames;
    }

    /**
     * Gets the active status of column.
     *
     * @return true: column is active
     */
    @Override
    public boolean isActive() {
        return active;
    }

    /**
     * Sets active status of column.
     *
     * @param active
     */
    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Gets the field is editable.
     *
     * @return true: field is editable
     */
    @Override
    public boolean isFieldEditable() {
        return fieldEditable;
    }

    /**
     * Sets the field editable.
     *
     * @param fieldEditable value
     */
    @Override
    public void setFieldEditable(boolean fieldEditable) {
        this.fieldEditable = fieldEditable;
    }

    /**
     * Gets the list support status.
     *
     * @return true: field supports list
     */
    @Override
    public boolean isList() {
        return list;
    }

    /**
     * Sets list support status.
     *
     * @param list support status
     */
    @Override
    public void setList(boolean list) {
        this.list = list;
    }

    /**
     * Gets the column ordinal value.
     *
     * @return order
     */
    @Override
    public int getOrder() {
        return order;
    }

    /**
     * Sets the column ordinal value.
     *
     * @param order value
     */
    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public boolean isDefaultDeadline() {
        return defaultDeadline;
    }

    /**
     * Sets true if this date should be used to calculate possible deadline.
     *
     * @param deadline
     */
    @Override
    public void setDefaultDeadline(boolean deadline) {
        this.defaultDeadline = deadline;
    }

    @Override
    public boolean isDeadline() {
        return deadline;
    }

    /**
     * Sets true if this date should be used to calculate deadline.
     *
     * @param deadline
     */
    @Override
    public void setDeadline(boolean deadline) {
        this.deadline = deadline;
    }

    /**
     * Gets the column name.
     *
     * @return name
     */
    @Override
    public String getColumnName() {
        return columnName;
    }

    /**
     * Sets the column name.
     *
     * @param n name
     */
    @Override
    public void setColumnName(String n) {
        this.columnName = n;
    }

    /**
     * Gets warning maximum value.
     *
     * @return maximum value
     */
    @Override
    public Object getMaximum() {
        return maximum;
    }

    /**
     * Sets warning maximum value.
     *
     * @param m maximum value
     */
    @Override
    public void setMaximum(Object m) {
        this.maximum = m;
    }

    /**
     * Gets warning minimum value.
     *
     * @return minimum value
     */
    @Override
    public Object getMinimum() {
        return this.minimum;
    }

    /**
     * Sets warning minimum value.
     *
     * @param m minimum value
     */
    @Override
    public void setMinimum(Object m) {
        this.minimum = m;
    }

    /**
     * Gets default value.
     *
     * @return default value
     */
    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }

    public Timestamp getDefaultDateValue() {
        // Only date columns whose default is a Date yield a timestamp. Everything else yields
        // null.
        if (type != DataColumnType.DATE_TYPE) {
            return null;
        }
        if (!(defaultValue instanceof Date)) {
            return null;
        }
        if (!defaultWorkdays) {
            // The stored date is taken as an offset in milliseconds added to now. A default of
            // 86,400,000 ms gives a timestamp one day from now.
            return new Timestamp(System.currentTimeMillis() + ((Date) defaultValue).getTime());
        } else {
            // With workdays on, the offset is applied through TimeUnits.addWeekendDays instead of
            // plain addition.
            return new Timestamp(TimeUnits.addWeekendDays(new Date(System.currentTimeMillis()), (Date) defaultValue).getTime());
        }
    }

    /**
     * Sets default value.
     *
     * @param defaultValue
     */
    @Override
    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public boolean isDefaultWorkdays() {
        return defaultWorkdays;
    }

    /**
     * Sets the default value relation to working days.
     *
     * @param defaultWorkdays true: default value depends on working days
     */
    @Override
    public void setDefaultWorkdays(boolean defaultWorkdays) {
        this.defaultWorkdays = defaultWorkdays;
    }

    /**
     * Gets the table containing the column.
     *
     * @return table
     */
    @Override
    public DataTableSet getTable() {
        return table;
    }

    /**
     * Sets unique name of single table set containing column.
     *
     * @param table name
     */
    @Override
    public void setTable(String table) {
        this.table = new DataTableSet(table);
    }

    /**
     * Sets table set containing column.
     *
     * @param table
     */
    @Override
    public void setTable(DataTableSet table) {
        this.table = table;
    }

    /**
     * Gets type of column.
     *
     * @return type
     */
    @Override
    public DataColumnType getType() {
        return type;
    }

    /**
     * Sets type of column.
     *
     * @param type
     */
    @Override
    public void setType(DataColumnType type) {
        this.type = type;
    }

    /**
     * Gets unit describing column.
     *
     * @return unit
     */
    @Override
    public String getUnit() {
        return unit;
    }

    /**
     * Sets unit describing column.
     *
     * @param unit
     */
    @Override
    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Gets format describing column.
     *
     * @return format
     */
    @Override
    public String getFormat() {
        return format;
    }

    /**
     * Sets format describing column.
     *
     * @param format
     */
    @Override
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Gets value.
     *
     * @return value
     */
    @Override
    public Object getValue() {
        return value;
    }

    /**
     * Gets string value.
     *
     * @return string value
     */
    public String getStringValue() {
        // Needs a type; the value is turned to text through it.
        return type.stringValue(value);
    }

    /**
     * Gets original string value.
     *
     * @return original string value
     */
    public String getOriginalStringValue() {
        return type.stringValue(originalValue);
    }

    /**
     * Gets rendered value.
     *
     * @return rendered value
     */
    public String getRenderedValue() {
        String v = null;
        if (type == DataColumnType.BOOLEAN_TYPE) {
            // Booleans are stored as Integer 1 or 0. Any other value renders as empty.
            if (Integer.valueOf(1).equals(value)) {
                v = YES;
            } else if (Integer.valueOf(0).equals(value)) {
                v = DataColumn.NO;
            } else {
                v = "";
            }
        } else if (type == DataColumnType.INTEGER_TYPE) {
            if (value == null) {
                v = "";
            } else {
                v = getDecimalFormat().format(value);
            }
        } else if (type == DataColumnType.REAL_TYPE || type == DataColumnType.CURRENCY_TYPE) {
            if (value == null) {
                v = "";
            } else {
                v = getDecimalFormat().format(value);
            }
        } else if (type == DataColumnType.TEXT_TYPE || type == DataColumnType.EMAIL_TYPE || type == DataColumnType.BARCODE_TYPE) {
            v = value == null ? "" : (String) value;
        } else if (type == DataColumnType.DATE_TYPE) {
            // A column format is used as a SimpleDateFormat pattern, otherwise the shared date
            // format.
            v = value == null ? null : (format == null ? Format.getDateFormat().format(value) : new SimpleDateFormat(format).format(value));
        } else if (type == DataColumnType.GPS_TYPE) {
            // A column format is used as a GpsCoordinatesFormat pattern, otherwise the shared GPS
            // format.
            v = value == null ? null : (format == null ? Format.getGpsCoordinateFormat().format(value) : new GpsCoordinatesFormat(format).format(value));
        }
        // The unit is added after a space only to non-empty text, so a missing value renders ""
        // with no unit. Types not listed above also render "".
        return v != null && !v.isEmpty() ? v + (unit != null && !unit.isEmpty() ? " " + unit : "") : "";
    }

    public String getTooltip() {
        // Conversions apply only to numeric integer or real values with a unit. The unit is
        // matched case-insensitively.
        if (unit != null && value instanceof Number && (type == DataColumnType.REAL_TYPE || type == DataColumnType.INTEGER_TYPE)) {
            double d = ((Number) value).doubleValue();
            switch (unit.toLowerCase()) {
                case "cm": // Conversion to inch and foot.
                    // 100 cm gives 39.37 inch and 3.28 ft. Results show at most two decimals with
                    // grouping.
                    double inch = d * 0.393700787;
                    double foot = d / 30.48;
                    return getRenderedValue() + " = " + CONVERSION_FORMAT.format(inch) + " inch = " + CONVERSION_FORMAT.format(foot) + " ft";
                case "kw": // Conversion to horse power.
                    // 10 kW gives 13.41 hp.
                    double horsePower = d * 1.341;
                    return getRenderedValue() + " = " + CONVERSION_FORMAT.format(horsePower) + " hp";
                case "hp": // Conversion to kilo watt.
                    double kW = d / 1.341;
                    return getRenderedValue() + " = " + CONVERSION_FORMAT.format(kW) + " kW";
                case "ft": // Conversion to meter, or to centimeter and inch.
                    double cm = d * 30.48;
                    // Above 200 cm, about 6.56 ft, meters are shown: 10 ft gives 3.05 m. Shorter
                    // lengths show centimeters and inches: 5 ft gives 152.4 cm = 60 inch.
                    if (cm > 200.0) {
                        double m = cm / 100.0;
                        return getRenderedValue() + " = " + CONVERSION_FORMAT.format(m) + " m";
                    } else {
                        double inch1 = d / 0.0833333333;
                        return getRenderedValue() + " = " + CONVERSION_FORMAT.format(cm) + " cm = " + CONVERSION_FORMAT.format(inch1) + " inch";
                    }
                case "\"":
                case "inch": // Conversion to foot and centimeter.
                    // 12 inch gives 30.48 cm and 1 ft.
                    double cm1 = d / 0.393700787;
                    double foot1 = d * 0.0833333333;
                    return getRenderedValue() + " = " + CONVERSION_FORMAT.format(cm1) + " cm = " + CONVERSION_FORMAT.format(foot1) + " ft";
            }
        }
        // Units without a conversion fall through to here. Dates get the period between now and
        // the value.
        if (type == DataColumnType.DATE_TYPE && value instanceof Date) {
            return getRenderedValue() + " (" + Format.period(System.currentTimeMillis(), ((Date) value).getTime(), true) + ")";
        } else {
            return getRenderedValue();
        }
    }

    private DecimalFormat getDecimalFormat() {
        if (format != null) {
            DecimalFormat f = new DecimalFormat(format);
            // Custom patterns round half up: pattern "0.0" renders 2.25 as 2.3, where
            // DecimalFormat's default would give 2.2.
            f.setRoundingMode(RoundingMode.HALF_UP);
            return f;
        } else {
            // Without a column format the shared decimal format is used.
            return Format.getDecimalFormat();
        }
    }

    public boolean isDeadlineExpired() {
        // Expired only for a date column flagged as deadline whose value lies before now.
        return DataColumnType.DATE_TYPE.equals(type) && deadline && value != null && ((Date) value).getTime() < System.currentTimeMillis();
    }

    /**
     * Sets value.
     *
     * @param value
     */
    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Sets value.
     *
     * @param value
     */
    public void setStringValue(String value) {
        // Parses through the column type, so the type must be set before calling.
        this.value = type.valueOf(value);
    }

    /**
     * Gets name of class object.
     *
     * @return name
     */
    @Override
    public String getObjectName() {
        return DataTableBundle.getResource().getString("DATA_COLUMN_NAME");
    }

    /**
     * Gets icon of class object or null.
     *
     * @return icon or null
     */
    public Icon getObjectIcon(int size) {
        return null;
    }

    /**
     * Gets table cell renderer.
     *
     * @return renderer instance
     */
    public TableCellRenderer getRenderer() {
        if (type != null) {
            // Without a type there is no renderer.
            return type.getRenderer(format);
        } else {
            return null;
        }
    }

    /**
     * Gets enable sum calc
     *
     * @return enable status of sum calculation
     */
    @Override
    public boolean isSumEnabled() {
        return sumEnabled;
    }

    /**
     * Sets sum calc enable status
     *
     * @param sumCalc true to enable summary
     */
    @Override
    public void setSumEnabled(boolean sumCalc) {
        this.sumEnabled = sumCalc;
    }

    /**
     * Gets data required status
     *
     * @return required true if data is required in table row
     */
    @Override
    public boolean isRequired() {
        return required;
    }

    /**
     * Sets required status of data
     *
     * @param required status
     */
    @Override
    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * Gets editable status of data in edit view
     *
     * @return editable status of data
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * Sets editable status of data in edit view
     *
     * @param editable status of data to be edited
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     *
     * @return original (old) value
     */
    public Object getOriginalValue() {
        return originalValue;
    }

    public void setOriginalValue(Object originalValue) {
        this.originalValue = originalValue;
    }

    public boolean isChanged() {
        // Null-safe: both null counts as unchanged.
        return !Objects.equals(originalValue, value);
    }

    /**
     * Gets true if user manually defined that this data column is intended to hold e-mail addresses.
     *
     * @return true: column is selected to present e-mail addresses
     */
    public boolean isEmail() {
        return email;
    }

    /**
     * Set true if user wants to manually define that this data column is intended to hold e-mail addresses.
     *
     * @param email
     */
    public void setEmail(boolean email) {
        this.email = email;
    }

    /**
     * This is generalised information based on {@code DataColumnType} related SQL type. The actual {@code DataColumn} requires to be implemented as specific searchable column using this
     * information.
     *
     * @return true: column type supports data searching
     */
    public boolean isSearchingEnabled() {
        // Needs a type. Searchability follows the SQL type alone: text, integer and timestamp
        // types are searchable.
        int sqlType = type.getSqlType();
        switch (sqlType) {
            case java.sql.Types.LONGVARCHAR:
            case java.sql.Types.INTEGER:
            case java.sql.Types.SMALLINT:
            case java.sql.Types.VARCHAR:
            case java.sql.Types.TIMESTAMP:
                return true;
            default:
                return false;
        }
    }

}
