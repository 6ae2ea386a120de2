/*
 * Works on the user-defined data columns of the customer table. create opens the column editor
 * through DataColumn.create and fills it from a helper thread. customer builds a customer with one
 * central address and an empty data table, and store sets named column values before saving it.
 * Tests read columns back by record id, under a restricted login, or through deadline
 * notifications whose count is read from the status bar. Columns created by one test stay in the
 * table for later ones, so columns are always looked up by name.
 */
package net.norvoto.ws.datatable;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.customer.CustomerBundle;
import net.norvoto.ws.customer.CustomerModule;
import net.norvoto.ws.customer.address.Address;
import net.norvoto.ws.customer.address.AddressType;
import net.norvoto.ws.customer.address.Addresses;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.format.GpsCoordinates;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.system.Settings;

/**
 * User-defined data columns of a table: one of each type added through the column editor and
 * holding a value of its type, the columns a user is given rights to, and the reminders of date
 * columns.
 */
class DataTableTest {

    private static final String TABLE = Customer.TABLE_NAME;

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
    }

    /** Adds a column through the column editor, as the "New data field" button does. */
    private static DataColumn create(String name, DataColumnType type) throws Exception {
        // The dialog is filled with the name and type and confirmed with its default button, and
        // dispose closes it.
        Thread answer = TestProgram.answerDialog(d -> {
            DataColumnEditorDialog e = TestProgram.find(d, DataColumnEditorDialog.class);
            e.setColumnName(name);
            e.setType(type);
            d.getRootPane().getDefaultButton().doClick();
            d.dispose();
        });
        // DataColumn.create blocks while the editor is shown and returns the new column, which
        // callers check for non-null.
        DataColumn c = DataColumn.create(new DataTableSet(TABLE), 100);
        answer.join();
        return c;
    }

    private static DataColumn column(DataTable t, String name) {
        // Gives null when no column has that name.
        return t.getColumns().stream().filter(c -> name.equals(c.getColumnName())).findFirst().orElse(null);
    }

    private static Customer store(Map<String, Object> values) {
        Customer c = customer();
        // Each value is set on the column of that name. An unknown name ends in a
        // NullPointerException.
        values.forEach((name, value) -> column(c.getData(), name).setValue(value));
        Database.getInstance().getEntityHandler().store(c);
        return c;
    }

    private static Customer customer() {
        Customer c = new Customer();
        Addresses addresses = new Addresses();
        addresses.setAddresses(List.of(new Address(AddressType.CENTRAL_ADDRESS, "Data Holder Ltd")));
        c.setAddresses(addresses);
        // The data table holds the table's columns and is what store writes with the customer.
        c.setData(new DataTable(TABLE));
        return c;
    }

    @Test
    void columnsOfEveryTypeHoldTheirValues() throws Exception {
        // The LinkedHashMap keeps insertion order, so the i-th name is paired with the i-th entry
        // of DataColumnType.TYPES. The puts must follow the order of TYPES.
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("Text column", "Blue door");
        values.put("Integer column", 42);
        values.put("Real column", new BigDecimal("3.25"));
        // The yes/no value is given as 1.
        values.put("Yes/no column", 1);
        values.put("Date column", Timestamp.valueOf("2027-03-04 10:00:00"));
        values.put("Amount column", new BigDecimal("1234.5"));
        values.put("E-mail column", "buyer@shop.example");
        values.put("Barcode column", "96385074");
        values.put("GPS column", new GpsCoordinates(new BigDecimal("47.497912"), new BigDecimal("19.040235")));
        List<DataColumnType> types = DataColumnType.TYPES;
        int i = 0;
        for (String name : values.keySet()) {
            assertNotNull(create(name, types.get(i++)), name);
        }
        Customer c = store(values);

        // A fresh table loaded by the customer's id, so the values come from the database and not
        // from the stored object.
        DataTable loaded = new DataTable(TABLE);
        loaded.setRecordId(c.getId());
        loaded.load();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object value = column(loaded, e.getKey()).getValue();
            if (e.getValue() instanceof BigDecimal) {
                // compareTo ignores scale, so a value read back as 3.250 still equals 3.25.
                assertEquals(0, ((BigDecimal) e.getValue()).compareTo((BigDecimal) value), e.getKey());
            } else if (e.getValue() instanceof GpsCoordinates) {
                // Only the longitude of the coordinates is compared.
                assertEquals(0, new BigDecimal("19.040235").compareTo(((GpsCoordinates) value).longitude), e.getKey());
            } else {
                assertEquals(e.getValue(), value, e.getKey());
            }
        }
    }

    @Test
    void userSeesAndEditsOnlyTheColumnsGivenToHim() throws Exception {
        DataColumn shown = create("Shown to clerk", DataColumnType.TEXT_TYPE);
        create("Hidden from clerk", DataColumnType.TEXT_TYPE);
        User clerk = new User("dataclerk", "pw".getBytes(StandardCharsets.UTF_8));
        Database.getInstance().getMultiEngine().createUser(Database.getInstance().getUserHandler().getUser(), clerk);
        // The clerk's id is looked up by name among all users, because createUser is not used to
        // get it here.
        Integer clerkId = Database.getInstance().getMultiEngine().getUsers().stream().filter(u -> u.getName().equals("dataclerk")).findFirst().get().getId();
        // A privilege row for the shown column only: visible 1, editable 0, mandatory 1, email 0.
        try (PreparedStatement ps = Database.getInstance().prepareStatement(
                "INSERT INTO DATA_PRIVILEGE (USER_ID, DATA_COLUMN_ID, VISIBLE, EDITABLE, MANDATORY, EMAIL) VALUES (?,?,1,0,1,0)")) {
            ps.setInt(1, clerkId);
            ps.setInt(2, shown.getId());
            ps.executeUpdate();
        }
        TestProgram.login("dataclerk", "pw");
        try {
            List<String> names = new ArrayList<>();
            // With true the table is built under the logged-in user's privileges, so only the
            // granted column remains.
            DataTable t = new DataTable(TABLE, true);
            t.getColumns().forEach(c -> names.add(c.getColumnName()));
            assertEquals(List.of("Shown to clerk"), names);
            // Read-only and required follow the EDITABLE 0 and MANDATORY 1 values inserted above.
            assertFalse(t.getColumns().get(0).isEditable());
            assertTrue(t.getColumns().get(0).isRequired());
            // Without privilege handling the table has all its columns.
            assertNotNull(column(new DataTable(TABLE), "Hidden from clerk"));
        } finally {
            // The administrator is restored even when an assertion fails.
            TestProgram.login(TestProgram.ADMIN, TestProgram.ADMIN_PASSWORD);
        }
    }

    /** The count the status bar's notification button shows. */
    private static int listed() throws Exception {
        // Running an empty task with invokeAndWait flushes the event queue, so pending status bar
        // updates are applied before the button is read.
        SwingUtilities.invokeAndWait(() -> { });
        JButton button = TestProgram.findAll(StatusBar.getInstance(), JButton.class).get(0);
        // A hidden button means zero notifications. Otherwise its text is the count.
        return button.isVisible() ? Integer.parseInt(button.getText()) : 0;
    }

    @Test
    void dateColumnRemindersBecomeNotifications() throws Exception {
        // A limit of 50 keeps the count from being capped by earlier notifications.
        Settings.getInstance().set("status.maximumNotificationCount", 50);
        DataColumn date = create("Service due", DataColumnType.DATE_TYPE);
        CustomerModule module = (CustomerModule) Modules.getInstance().getModule(CustomerModule.class);
        // The sample column's name comes from the customer bundle, so the lookup works in the
        // program's language.
        String nextContact = CustomerBundle.getString("CUSTOMER_DEFAULT_FIELD_9");
        Map<String, Object> values = new LinkedHashMap<>();
        // One day in the past, so the date is already due.
        values.put("Service due", new Timestamp(System.currentTimeMillis() - 86400000L));
        // The sample date column, of a shorter column name than the new one, reminds as well.
        Customer contact = customer();
        column(contact.getData(), nextContact).setValue(values.get("Service due"));
        Database.getInstance().getEntityHandler().store(contact);
        // The count after this reload is the baseline for the later checks.
        assertTrue(new DataTable(TABLE).createDeadlineNotifications(Customer.class, module));
        int listed = listed();
        // Without the reminder flag a date past due gives no notification; a reload lists each
        // reminder once.
        Customer quiet = customer();
        column(quiet.getData(), "Service due").setValue(values.get("Service due"));
        // With the reminder flag off, this past date must add nothing.
        column(quiet.getData(), "Service due").setDeadline(false);
        Database.getInstance().getEntityHandler().store(quiet);
        new DataTable(TABLE).createDeadlineNotifications(Customer.class, module);
        assertEquals(listed, listed());

        Customer due = store(values);
        // After storing, the new date column has its reminder flag on.
        assertTrue(column(due.getData(), "Service due").isDeadline());
        assertTrue(new DataTable(TABLE).createDeadlineNotifications(Customer.class, module));
        // The one due column adds exactly one notification.
        assertEquals(listed + 1, listed());
        // Stored again at another time, with a second date column of the same time: the old
        // entry goes and each column has its own.
        Timestamp earlier = new Timestamp(System.currentTimeMillis() - 2 * 86400000L);
        // Both columns get the same earlier time. The old entry is replaced and each column has
        // its own, which gives baseline + 2.
        column(due.getData(), "Service due").setValue(earlier);
        column(due.getData(), nextContact).setValue(earlier);
        Database.getInstance().getEntityHandler().store(due);
        new DataTable(TABLE).createDeadlineNotifications(Customer.class, module);
        assertEquals(listed + 2, listed());
        // A reminder switched off goes at the next reload.
        column(due.getData(), nextContact).setDeadline(false);
        Database.getInstance().getEntityHandler().store(due);
        new DataTable(TABLE).createDeadlineNotifications(Customer.class, module);
        assertEquals(listed + 1, listed());
        // The column keeps the id it was created with.
        assertEquals(date.getId(), column(new DataTable(TABLE), "Service due").getId());
        // The notices tell the time in words, one in the singular.
        assertEquals("1 day ago", Format.period(-86400000L, false, true));
        assertEquals("in 2 hours", Format.period(2 * 3600000L, false, true));
    }
}
