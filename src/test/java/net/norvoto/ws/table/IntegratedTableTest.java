/*
 * Tests the customer table as it is shown in a frame, with three customers stored once for all
 * tests. A click in a column header's upper half sorts, and a click in its lower half opens the
 * column's filter popup. Sorting and filters are then checked by reading the model's rows. Each
 * filter kind is checked in turn: number range, string pick, date, and user. Filters stay in
 * effect one after the other, so the later counts are among the three customers. Finally the table
 * is closed and built again under the same key, and its order and filters must come back.
 */
package net.norvoto.ws.table;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.swings.DateChooser;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.customer.CustomerTable;
import net.norvoto.ws.customer.CustomerTable.COLUMNS;
import net.norvoto.ws.customer.address.Address;
import net.norvoto.ws.customer.address.AddressType;
import net.norvoto.ws.customer.address.Addresses;
import net.norvoto.ws.customer.city.City;
import net.norvoto.ws.database.Database;

/**
 * The customer list as the customer module shows it: its columns, sorting by a click on a column
 * title and each kind of filter chosen in the popup under a title, kept for the next session.
 */
class IntegratedTableTest {

    /**
     * The ids of the three stored customers, in the order they were stored.
     */
    private static final List<Integer> ids = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
        // The names include an apostrophe and an ampersand, so the string filter is tested with
        // quoting.
        for (String name : new String[] { "Table Beta", "O'Brien & Co", "Table Alpha" }) {
            Customer c = new Customer();
            Address a = new Address(AddressType.CENTRAL_ADDRESS, name, new City(), "1 Row");
            Addresses addresses = new Addresses();
            addresses.setAddresses(Arrays.asList(a));
            c.setAddresses(addresses);
            // Storing assigns each customer's id, which is read back right after.
            Database.getInstance().getEntityHandler().store(c);
            ids.add(c.getId());
        }
    }

    /**
     * Every table built under the key "table.test" shares its saved state, which is what lets the
     * second build restore the first one's order and filters. The creation time and creator
     * columns are made visible by default so they can be filtered.
     */
    private static CustomerTable shown(JFrame frame) throws Exception {
        CustomerTable t = new CustomerTable();
        t.setKey("table.test");
        t.setDefaultVisibility(COLUMNS.SYSTEM_CREATION_TIME, true);
        t.setDefaultVisibility(COLUMNS.SYSTEM_CREATOR, true);
        SwingUtilities.invokeAndWait(() -> {
            t.initialize();
            frame.setContentPane(t);
            frame.setSize(1200, 500);
            frame.setVisible(true);
        });
        return t;
    }

    /**
     * The position of the column in the current view, found by its identifier.
     */
    private static int view(CustomerTable t, COLUMNS id) {
        return t.getColumns().indexOf(t.getColumns().stream().filter(c -> c.getIdentifier() == id).findFirst().get());
    }

    /** A click on the title (upper half) or on the filter (lower half) of the column. */
    private static void click(CustomerTable t, COLUMNS id, boolean filter) throws Exception {
        JTableHeader h = t.getTable().getTableHeader();
        Rectangle r = h.getHeaderRect(view(t, id));
        // A click 2 pixels from the top hits the title, and a click 2 pixels above the bottom edge
        // hits the filter strip.
        SwingUtilities.invokeAndWait(() -> h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                r.x + r.width / 2, filter ? r.height - 2 : 2, 1, false, MouseEvent.BUTTON1)));
    }

    private static JPopupMenu popup() {
        // The open popup is the first element of the menu selection path.
        return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    }

    /**
     * Reads the values in row order, translating the view column to its model index.
     */
    private static List<Object> column(CustomerTable t, COLUMNS id) {
        List<Object> values = new ArrayList<>();
        for (int row = 0; row < t.getModel().getRowCount(); row++) {
            values.add(t.getModel().getValueAt(row, t.getColumns().get(view(t, id)).getModelIndex()));
        }
        return values;
    }

    @Test
    void customerListSortedAndFilteredByEachKindOfFilter() throws Exception {
        JFrame frame = new JFrame();
        CustomerTable t = shown(frame);
        // Without a filter, every customer row in the database is shown.
        assertEquals(Database.getInstance().getRecordCount("CUSTOMER", null), t.getModel().getRowCount());
        assertTrue(t.getColumns().get(view(t, COLUMNS.NAME)).getTitle().length() > 0);

        // Number: the ids of the three customers, "from" and "to" typed in the popup.
        click(t, COLUMNS.ID, true);
        List<JTextField> limits = TestProgram.findAll(popup(), JTextField.class);
        // From the first id to the third id covers all three stored customers, and the filter
        // stays in place for the checks below.
        limits.get(0).setText(String.valueOf(ids.get(0)));
        limits.get(1).setText(String.valueOf(ids.get(2)));
        TestProgram.click(popup(), TableBundle.getString("TABLE_DIALOG_OK"));
        // The first title click sorts ascending and the second sorts descending.
        click(t, COLUMNS.NAME, false);
        assertEquals(Arrays.asList("O'Brien & Co", "Table Alpha", "Table Beta"), column(t, COLUMNS.NAME));
        click(t, COLUMNS.NAME, false);
        assertEquals(Arrays.asList("Table Beta", "Table Alpha", "O'Brien & Co"), column(t, COLUMNS.NAME));

        // String: the name picked from the list; the apostrophe stays inside the SQL string.
        click(t, COLUMNS.NAME, true);
        JList<?> list = TestProgram.find(popup(), JList.class);
        SwingUtilities.invokeAndWait(() -> {
            // The value is selected first, and then a click on the list applies it as the filter.
            list.setSelectedValue("O'Brien & Co", false);
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
        });
        assertEquals(Arrays.asList("O'Brien & Co"), column(t, COLUMNS.NAME));
        // A second pick drops the filter.
        click(t, COLUMNS.NAME, true);
        // Clicking the already selected name again removes the string filter. The id filter still
        // applies, so three rows remain.
        SwingUtilities.invokeAndWait(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
        assertEquals(3, t.getModel().getRowCount());

        // Timestamp: a day without records, then today.
        for (long day : new long[] { -1, 0 }) {
            click(t, COLUMNS.SYSTEM_CREATION_TIME, true);
            TableFilter created = t.getColumns().get(view(t, COLUMNS.SYSTEM_CREATION_TIME)).getFilter();
            // `day` is a `long`, so the milliseconds are computed without `int` overflow. −1 gives
            // yesterday, when nothing was created, and 0 gives today.
            Date date = new Date(System.currentTimeMillis() + day * 24 * 3600 * 1000);
            SwingUtilities.invokeAndWait(() -> {
                // Typed in, then OK at once.
                TestProgram.findAll(created.getFilterComponent(0, 0), DateChooser.class)
                        .forEach(d -> TestProgram.find(d, JTextField.class).setText(DateFormat.getDateInstance(DateFormat.SHORT).format(date)));
                TestProgram.click(created.getFilterComponent(0, 0), TableBundle.getString("TABLE_DIALOG_OK"));
            });
            // Yesterday matches none of the three customers, and today matches all three.
            assertEquals(day == 0 ? 3 : 0, t.getModel().getRowCount());
        }

        // User: the administrator, who stored the customers.
        click(t, COLUMNS.SYSTEM_CREATOR, true);
        // Clicks the item bearing the current user's public name.
        TestProgram.click(popup(), Database.getInstance().getUserHandler().getUser().getPublicName());
        assertEquals(3, t.getModel().getRowCount());
        // The first row's creator is the user who stored the customers.
        assertEquals(Database.getInstance().getUserHandler().getUser().getId(), ((net.norvoto.ws.database.user.User) column(t, COLUMNS.SYSTEM_CREATOR).get(0)).getId());

        // Order, columns and filters come back in the next session.
        SwingUtilities.invokeAndWait(t::deinitialize);
        t = shown(frame);
        assertEquals(Arrays.asList("Table Beta", "Table Alpha", "O'Brien & Co"), column(t, COLUMNS.NAME));
        assertEquals(ids.get(0) + "-" + ids.get(2), t.getColumns().get(view(t, COLUMNS.ID)).getFilter().getFilterText());
        frame.dispose();
    }
}
