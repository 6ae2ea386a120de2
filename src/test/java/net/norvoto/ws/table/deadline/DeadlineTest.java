/*
 * Checks the deadline module against four stored customers whose next-contact date lies 3 days
 * back and 2, 27 and 45 days ahead. Each customer is stored through the entity handler with its
 * date set in one data column. The module is then initialized on the event thread. Its table is
 * read row by row, keeping the days left and the painted background of every row named "Deadline
 * …". The test checks the default period and tints, recolours future deadlines through the
 * settings dialog and rebuilds the module, then switches expired rows off.
 */
package net.norvoto.ws.table.deadline;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JColorChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.customer.CustomerBundle;
import net.norvoto.ws.customer.address.Address;
import net.norvoto.ws.customer.address.AddressType;
import net.norvoto.ws.customer.address.Addresses;
import net.norvoto.ws.customer.city.City;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.table.TableBundle;

/**
 * The deadline module listing the next contacts of customers in the period around today, each
 * row tinted by how near its day is, in the colours of the deadline settings.
 */
class DeadlineTest {

    /**
     * Milliseconds in a day, kept long so that days * DAY is long arithmetic; 45 * 86,400,000 =
     * 3,888,000,000 would not fit in an int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Stores one customer whose central address carries the name and whose next-contact field is
     * set days from now.
     */
    private static void customer(String name, int days) {
        Customer c = new Customer();
        Addresses addresses = new Addresses();
        addresses.setAddresses(java.util.Arrays.asList(new Address(AddressType.CENTRAL_ADDRESS, name, new City(), "1 Way")));
        c.setAddresses(addresses);
        c.setData(new DataTable(Customer.TABLE_NAME));
        // The date goes into the column whose name equals the localized name of default field 9;
        // if no column matches, the customer is stored with no date set.
        for (DataColumn column : c.getData().getColumns()) {
            if (column.getColumnName().equals(CustomerBundle.getString("CUSTOMER_DEFAULT_FIELD_9"))) {
                // The offset counts from the current instant, not from midnight, so +2 lands
                // exactly two days ahead and the module shows 2 days left.
                column.setValue(new Date(System.currentTimeMillis() + days * DAY));
            }
        }
        Database.getInstance().getEntityHandler().store(c);
    }

    /** Days left and background of the rows of the test customers, by name. */
    private static Map<String, Object[]> rows(DeadlineTable t) {
        Map<String, Object[]> rows = new LinkedHashMap<>();
        // With no row selected, the renderer paints each row in its own tint rather than in the
        // selection colour.
        t.getTable().clearSelection();
        for (int row = 0; row < t.getModel().getRowCount(); row++) {
            Object name = t.getModel().getValueAt(row, DeadlineTable.COLUMNS.CUSTOMER.ordinal());
            // Only the test's own customers are kept, so other customers in the database do not
            // disturb the key-set comparisons.
            if (String.valueOf(name).startsWith("Deadline ")) {
                // The colour is taken from the component the table's renderer prepares for column
                // 1, as the row would be painted.
                Color c = t.getTable().prepareRenderer(t.getTable().getCellRenderer(row, 1), row, 1).getBackground();
                // Index 0 holds the days-left value and index 1 the background.
                rows.put((String) name, new Object[] { t.getModel().getValueAt(row, DeadlineTable.COLUMNS.LEFT.ordinal()), c });
            }
        }
        return rows;
    }

    private static Color color(Map<String, Object[]> rows, String name) {
        return (Color) rows.get(name)[1];
    }

    @Test
    void nextContactsListedAndTintedByNearness() throws Exception {
        TestProgram.start();
        customer("Deadline Past", -3);
        customer("Deadline Near", 2);
        customer("Deadline Far", 27);
        customer("Deadline Later", 45);
        // Initializing on the event thread through invokeAndWait builds the table before it is
        // searched.
        DeadlineModule module = (DeadlineModule) Modules.getInstance().getModule(DeadlineModule.class);
        SwingUtilities.invokeAndWait(module::initialize);
        DeadlineTable table = TestProgram.find(module, DeadlineTable.class);
        Map<String, Object[]> rows = rows(table);
        // 30 days back and ahead by default.
        assertEquals(java.util.Set.of("Deadline Past", "Deadline Near", "Deadline Far"), rows.keySet());
        // Days left are signed longs, negative once the date has passed.
        assertEquals(-3L, rows.get("Deadline Past")[0]);
        assertEquals(2L, rows.get("Deadline Near")[0]);
        // Passed: orange; near: clearly blue, far: hardly.
        Color past = color(rows, "Deadline Past");
        Color near = color(rows, "Deadline Near");
        Color far = color(rows, "Deadline Far");
        // A margin of 50 requires one channel to clearly dominate, while the far row must stay
        // within 20, close to neutral.
        assertTrue(past.getRed() > past.getBlue() + 50, past.toString());
        assertTrue(near.getBlue() > near.getRed() + 50, near.toString());
        assertTrue(far.getBlue() - far.getRed() < 20, far.toString());

        // The colour of future deadlines chosen in the settings.
        DeadlineColorSettings settings = new DeadlineColorSettings();
        settings.initialize();
        // The answering thread starts before the click that opens the colour chooser; it picks
        // green and presses the default button, and join waits for it before the settings are
        // closed.
        Thread answer = TestProgram.answerDialog(d -> {
            TestProgram.find(d, JColorChooser.class).setColor(Color.green);
            d.getRootPane().getDefaultButton().doClick();
        });
        TestProgram.click(settings, TableBundle.getString("FUTURE"));
        answer.join();
        settings.deinitialize();
        // The module is rebuilt so its rows are painted again, and the table is looked up afresh
        // afterwards rather than reused.
        SwingUtilities.invokeAndWait(() -> {
            module.deinitialize();
            module.initialize();
        });
        near = color(rows(TestProgram.find(module, DeadlineTable.class)), "Deadline Near");
        assertTrue(near.getGreen() > near.getBlue() + 50 && near.getGreen() > near.getRed() + 50, near.toString());

        // Without the passed ones.
        SwingUtilities.invokeAndWait(() -> TestProgram.click(module, TableBundle.getString("DEADLINE_SHOW_EXPIRED")));
        assertEquals(java.util.Set.of("Deadline Near", "Deadline Far"), rows(TestProgram.find(module, DeadlineTable.class)).keySet());
    }
}
