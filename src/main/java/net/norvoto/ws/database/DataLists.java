/*
 * Runs small single-column SQL reads through the shared database manager's queryWithRetry, either
 * returning the first value, a count or a raw object, or filling a Swing combo box with every
 * non-null value. Each query is built by concatenating the caller's table, field and optional
 * WHERE condition text, and each Statement and ResultSet is closed by try-with-resources. Combo
 * updates run on the Swing event thread, directly or through invokeLater, and swap in a whole new
 * model while keeping the previous selection.
 */
package net.norvoto.ws.database;

import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

public class DataLists {

    public static void fillCombo(JComboBox c, String table, String field) {
        // Defaults to DISTINCT values.
        DataLists.fillCombo(c, table, field, true);
    }

    public static void fillCombo(JComboBox c, String table, String field, boolean d) {
        Database.getInstance().queryWithRetry("Fill combo 1.", () -> {
            // Example: table "city", field "name", d true gives SELECT DISTINCT name FROM city
            // ORDER BY name. NULL values are dropped before they reach the model.
            try (Statement st = Database.getInstance().createStatement(); ResultSet r = st.executeQuery("SELECT " + (d ? "DISTINCT " : "") + field + " FROM " + table + " ORDER BY " + field)) {
                DefaultComboBoxModel m = new DefaultComboBoxModel();
                String value;
                while (r.next()) {
                    value = r.getString(1);
                    if (value != null) m.addElement(value);
                }
                // Off the event thread the model swap is only queued, so the combo may still show
                // its old items when fillCombo returns.
                if (SwingUtilities.isEventDispatchThread()) DataLists.updateComboModel(c, m); else {
                    SwingUtilities.invokeLater(() -> {
                        DataLists.updateComboModel(c, m);
                    });
                }
            }
            return null;
        });
    }

    /**
     * Listeners are detached during the swap, so replacing the model and restoring the selection
     * fire no action events to them. They are re-added afterwards in their original order.
     */
    private static void updateComboModel(JComboBox c, DefaultComboBoxModel m) {
        ActionListener[] actionListeners = c.getActionListeners();
        for (ActionListener l : actionListeners) {
            c.removeActionListener(l);
        }
        // Must be read before setModel, which discards the model that holds the current selection.
        Object o = c.getSelectedItem();
        c.setModel(m);
        c.setSelectedItem(o);
        for (ActionListener l : actionListeners) {
            c.addActionListener(l);
        }
    }

    public static void fillCombo(JComboBox c, String table, String field, String condition) {
        fillCombo(c, table, field, condition, true);
    }

    public static void fillCombo(JComboBox c, String table, String field, String condition, boolean d) {
        Database.getInstance().queryWithRetry("Fill combo 2.", () -> {
            // Example: condition "active = 1" gives SELECT DISTINCT name FROM city WHERE active =
            // 1 ORDER BY name.
            try (Statement st = Database.getInstance().createStatement(); ResultSet r = st.executeQuery("SELECT " + (d ? "DISTINCT " : "") + field + " FROM " + table + " WHERE " + condition + " ORDER BY " + field)) {
                DefaultComboBoxModel m = new DefaultComboBoxModel();
                String value;
                while (r.next()) {
                    value = r.getString(1);
                    if (value != null) m.addElement(value);
                }
                if (SwingUtilities.isEventDispatchThread()) DataLists.updateComboModel(c, m); else {
                    SwingUtilities.invokeLater(() -> {
                        DataLists.updateComboModel(c, m);
                    });
                }
            }
            return null;
        });
    }

    public static String getTableIndex(String table, String field, String condition) {
        return Database.getInstance().queryWithRetry("Get table index.", () -> {
            String index = null;
            try (Statement st = Database.getInstance().createStatement(); ResultSet r = st.executeQuery("SELECT " + field + " FROM " + table + " WHERE " + condition)) {
                // Only the first row is read; when no row matches, the result is null.
                if (r.next()) index = r.getString(1);
            }
            return index;
        });
    }

    public static Integer getRecordCount(String table, String field, String condition) {
        return Database.getInstance().queryWithRetry("Get record count.", () -> {
            Integer count = null;
            try (Statement st = Database.getInstance().createStatement(); ResultSet r = st.executeQuery("SELECT COUNT( " + field + " ) FROM " + table + " WHERE " + condition)) {
                // The result stays null only if the query returns no row at all.
                if (r.next()) count = r.getInt(1);
            }
            return count;
        });
    }

    public static Object getRecordObject(String table, String objectField, String condition) {
        return Database.getInstance().queryWithRetry("Get record object.", () -> {
            Object object = null;
            try (Statement st = Database.getInstance().createStatement(); ResultSet r = st.executeQuery("SELECT " + objectField + " FROM " + table + " WHERE " + condition)) {
                if (r.next()) object = r.getObject(1);
            }
            return object;
        });
    }

}
