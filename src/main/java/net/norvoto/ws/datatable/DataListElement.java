/*
 * Reads, checks, inserts and deletes the offered values of one list column in DATA_ELEMENT. Every
 * query is keyed by the column's id, and text turns each value into the stored string. An element
 * gets its id from loadList or store. delete clears that id again, so the element can then be
 * stored anew.
 */
package net.norvoto.ws.datatable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.format.Format;

/**
 * One offered value of a list column, a DATA_ELEMENT row. Values are stored as the column type's
 * text; dates as the offset from now, the same form DataTable.store records.
 */
public class DataListElement {

    /**
     * The column supplies the DATA_COLUMN_ID for every query and the type used to write and parse
     * values.
     */
    private final DataColumn column;
    /**
     * This stays null until the row is loaded or stored. store and delete use it to decide whether
     * they act at all.
     */
    private Integer id;
    /**
     * For a date element read by loadList, this is a Timestamp whose time is the offset, not an
     * absolute moment.
     */
    private Object value;

    public DataListElement(DataColumn column) {
        this.column = column;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    private static String text(DataColumn column, Object value) {
        if (DataColumnType.DATE_TYPE.equals(column.getType()) && value instanceof Date) {
            // Both the current time and the date are taken in milliseconds. For example, a Date
            // one day ahead is stored as about 86400000.
            return String.valueOf(((Date) value).getTime() - System.currentTimeMillis());
        }
        return column.getType().stringValue(value);
    }

    public static boolean hasListElement(DataColumn column, Object value) {
        Boolean found = Database.getInstance().queryWithRetry("Check data list element.", () -> {
            try (PreparedStatement ps = Database.getInstance().prepareStatement("SELECT COUNT(*) FROM DATA_ELEMENT WHERE DATA_COLUMN_ID=? AND VALUE=?")) {
                ps.setInt(1, column.getId());
                ps.setString(2, text(column, value));
                try (ResultSet r = ps.executeQuery()) {
                    return r.next() && r.getInt(1) > 0;
                }
            }
        });
        // A null result from queryWithRetry counts as not found.
        return Boolean.TRUE.equals(found);
    }

    /**
     * The stored elements of the column, in insertion order.
     */
    public static List<DataListElement> loadList(DataColumn column) {
        List<DataListElement> list = new ArrayList<>();
        Database.getInstance().updateWithRetry("Load data list elements.", () -> {
            // The list is emptied at the start of each attempt, so a retried attempt does not add
            // the rows twice.
            list.clear();
            try (PreparedStatement ps = Database.getInstance().prepareStatement("SELECT DATA_ELEMENT_ID, VALUE FROM DATA_ELEMENT WHERE DATA_COLUMN_ID=? ORDER BY DATA_ELEMENT_ID")) {
                ps.setInt(1, column.getId());
                try (ResultSet r = ps.executeQuery()) {
                    while (r.next()) {
                        DataListElement e = new DataListElement(column);
                        e.id = r.getInt(1);
                        e.value = column.getType().valueOf(r.getString(2));
                        list.add(e);
                    }
                }
            }
            return true;
        });
        return list;
    }

    /**
     * Inserts the element; an element already stored is left as it is.
     */
    public boolean store() {
        // Nothing is written for an element that already has an id or has no value, and false is
        // returned.
        if (id != null || value == null) {
            return false;
        }
        return Database.getInstance().updateWithRetry("Store data list element.", () -> {
            // The text is computed once so that the insert and the id lookup compare the same
            // string. For dates this matters because the offset depends on the moment it is
            // computed.
            String stored = text(column, value);
            try (PreparedStatement ps = Database.getInstance().prepareStatement("INSERT INTO DATA_ELEMENT (DATA_COLUMN_ID, VALUE) VALUES (?,?)")) {
                ps.setInt(1, column.getId());
                ps.setString(2, stored);
                ps.executeUpdate();
            }
            // The new id is taken as the highest DATA_ELEMENT_ID with this column and text, which
            // is the row just inserted. If no row is found, id stays null.
            try (PreparedStatement ps = Database.getInstance().prepareStatement("SELECT MAX(DATA_ELEMENT_ID) FROM DATA_ELEMENT WHERE DATA_COLUMN_ID=? AND VALUE=?")) {
                ps.setInt(1, column.getId());
                ps.setString(2, stored);
                try (ResultSet r = ps.executeQuery()) {
                    if (r.next()) {
                        int key = r.getInt(1);
                        if (!r.wasNull()) {
                            id = key;
                        }
                    }
                }
            }
            return true;
        });
    }

    public boolean delete() {
        if (id == null) {
            return false;
        }
        return Database.getInstance().updateWithRetry("Delete data list element.", () -> {
            try (PreparedStatement ps = Database.getInstance().prepareStatement("DELETE FROM DATA_ELEMENT WHERE DATA_ELEMENT_ID=?")) {
                ps.setInt(1, id);
                ps.executeUpdate();
            }
            // With the id reset, a second delete returns false without a query.
            id = null;
            return true;
        });
    }

    /**
     * Dates are shown as the day they give from today.
     */
    @Override
    public String toString() {
        // Loaded date values hold an offset, so adding the current time gives the date to show.
        // For example, an offset of 86400000 shows tomorrow.
        if (value instanceof Date && DataColumnType.DATE_TYPE.equals(column.getType())) {
            return Format.getDateFormat().format(new Date(System.currentTimeMillis() + ((Date) value).getTime()));
        }
        return value == null ? "" : String.valueOf(value);
    }
}
