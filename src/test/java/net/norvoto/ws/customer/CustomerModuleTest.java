/*
 * Drives customers through the user entity handler while helper threads answer the modal dialogs
 * that each call opens. Each step starts an answering thread (editor, answerOptionPane or
 * answerDialog), makes the call that opens the dialog, then joins the thread, so assertions run
 * only after the answer is done. Results are checked by loading customers again by id, or by
 * reading the customer list's table model. The static helpers handler, editor, central, load and
 * customer are shared with the package's other customer tests.
 */
package net.norvoto.ws.customer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.customer.address.Address;
import net.norvoto.ws.customer.address.AddressTable;
import net.norvoto.ws.customer.address.AddressType;
import net.norvoto.ws.customer.address.Addresses;
import net.norvoto.ws.customer.city.City;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.UserEntityHandler;
import net.norvoto.ws.database.entity.UserEntityReport;
import net.norvoto.ws.database.importer.Importer;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.XJPopupMenu;
import net.norvoto.ws.table.filter.ConditionsTableFilter;

/**
 * Customers as the customer module handles them: the editor dialog behind new, edit and clone,
 * delete, the customer list with its filters, the first-run sample data and the import.
 */
class CustomerModuleTest {

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
    }

    /**
     * Calls to create, edit, clone and delete on this handler for a Customer open the customer
     * editor dialog that editor() fills.
     */
    static UserEntityHandler handler() {
        return Database.getInstance().getUserEntityHandler();
    }

    /** Fills the customer editor that opens next and presses OK; a refused OK closes it. */
    static Thread editor(Consumer<CustomerEditorDialog> fill) {
        // The lambda runs on the next dialog that opens; the caller joins the returned thread
        // after the handler call.
        return TestProgram.answerDialog(d -> {
            fill.accept(TestProgram.find(d, CustomerEditorDialog.class));
            // The default button is OK. Dispose follows because an editor that refuses the input
            // stays open and would otherwise block the caller.
            d.getRootPane().getDefaultButton().doClick();
            d.dispose();
        });
    }

    /**
     * Builds addresses with a single central address whose name is the customer's name. Any
     * argument but the name may be null, as customer() passes.
     */
    static Addresses central(String name, String street, String city, String postcode, String country) {
        City c = new City();
        c.setCityName(city);
        c.setPostcode(postcode);
        Address a = new Address(AddressType.CENTRAL_ADDRESS, name, c, street);
        a.setCountry(country);
        Addresses addresses = new Addresses();
        addresses.setAddresses(Arrays.asList(a));
        return addresses;
    }

    /**
     * Loads into a fresh Customer by id. For an id that no longer exists, getId comes back null,
     * which the delete check relies on.
     */
    static Customer load(Integer id) {
        Customer c = new Customer();
        c.setId(id);
        Database.getInstance().getEntityHandler().load(c);
        return c;
    }

    /** The customer list as the module's customers tab shows it, under its own settings key. */
    static CustomerTable list(String key) {
        // The key is set before initialize, so filters saved under key + ".filter.<COLUMN>" are
        // applied when the list starts; "customer.filtered" reads
        // "customer.filtered.filter.COUNTRY".
        CustomerTable t = new CustomerTable();
        t.setKey(key);
        t.initialize();
        return t;
    }

    static List<Object> names(CustomerTable t) {
        List<Object> names = new ArrayList<>();
        for (int row = 0; row < t.getModel().getRowCount(); row++) {
            // Reads the model through the column's model index, so the rows come in model order
            // whatever the view shows.
            names.add(t.getModel().getValueAt(row, column(t, CustomerTable.COLUMNS.NAME).getModelIndex()));
        }
        return names;
    }

    static IntegratedColumn column(CustomerTable t, Object identifier) {
        // Throws NoSuchElementException if no column has the identifier.
        return t.getColumns().stream().filter(c -> c.getIdentifier().equals(identifier)).findFirst().get();
    }

    @Test
    void addEditCloneAndDelete() throws Exception {
        Thread answer = editor(e -> {
            e.setAddresses(central("Harbour Tools Ltd", "1 Quay Street", "Dover", "CT16 1JA", null));
            e.setVatNumber("GB123456789");
            e.setDiscountRate(new BigDecimal("-0.10"));
            e.setCategory(Customer.getDefaultContractorCategory());
        });
        // create returns once the editor has closed; report.object is the new customer with its
        // id.
        UserEntityReport report = handler().create(Customer.class);
        answer.join();
        assertTrue(report.performed);
        Customer c = load(((Customer) report.object).getId());
        assertEquals("Harbour Tools Ltd", c.getName());
        assertEquals("Dover", c.getAddresses().getCentralAddress().getCity().getCityName());
        assertEquals(Customer.getDefaultContractorCategory().getId(), c.getCategory().getId());
        // The editor shows the stored rate as a percentage and stores it back unchanged.
        assertEquals(0, new BigDecimal("-0.10").compareTo(c.getDiscountRate()));

        answer = editor(e -> e.setNotes("Pays in cash."));
        assertTrue(handler().edit(c).performed);
        answer.join();
        assertEquals("Pays in cash.", load(c.getId()).getNotes());
        // Editing only the notes must leave the stored discount rate as it was.
        assertEquals(0, new BigDecimal("-0.10").compareTo(load(c.getId()).getDiscountRate()));

        answer = editor(e -> {
            e.setAddresses(central("Harbour Tools Two Ltd", "2 Quay Street", "Deal", "CT14 6AA", null));
            e.setVatNumber("GB987654321");
        });
        // The clone's editor starts from the original. Fields not changed there, such as the
        // notes, carry over to the copy.
        report = handler().clone(c);
        answer.join();
        Customer copy = load(((Customer) report.object).getId());
        assertNotEquals(c.getId(), copy.getId());
        assertEquals("Harbour Tools Two Ltd", copy.getName());
        assertEquals("Pays in cash.", copy.getNotes());
        // The original keeps its own name and address.
        assertEquals("Harbour Tools Ltd", load(c.getId()).getName());

        // Declined, then confirmed.
        answer = TestProgram.answerOptionPane(JOptionPane.NO_OPTION);
        // With confirmation asked, a NO answer leaves the customer in place and performed false.
        assertFalse(handler().delete(true, copy).performed);
        answer.join();
        // The id is taken before the delete, for the checks that follow it.
        Integer id = copy.getId();
        answer = TestProgram.answerOptionPane(JOptionPane.YES_OPTION);
        assertTrue(handler().delete(true, copy).performed);
        answer.join();
        assertNull(load(id).getId());
        // The customer's addresses are removed together with it.
        assertEquals(0, Database.getInstance().getRecordCount("ADDRESS", "CUSTOMER_ID=" + id));
    }

    @Test
    void editorRefusesANamelessCustomerAndAWrongDiscount() throws Exception {
        int count = Database.getInstance().getRecordCount("CUSTOMER", null);
        // One slot for each OK attempt. Both must stay false, as the default boolean array
        // asserts.
        boolean[] accepted = new boolean[2];
        Thread answer = TestProgram.answerDialog(d -> {
            CustomerEditorDialog e = TestProgram.find(d, CustomerEditorDialog.class);
            // The first attempt has no address and so no name.
            accepted[0] = e.action(true);
            e.setAddresses(central("Discount Ltd", "3 Lane", "York", "YO1 7HH", null));
            // As a fraction, -1.5 is a 150% discount, which the editor refuses as well.
            e.setDiscountRate(new BigDecimal("-1.5"));
            accepted[1] = e.action(true);
            d.dispose();
        });
        // Since no OK was accepted before dispose, create reports nothing done and the count stays
        // the same.
        assertFalse(handler().create(Customer.class).performed);
        answer.join();
        assertArrayEquals(new boolean[2], accepted);
        assertEquals(count, Database.getInstance().getRecordCount("CUSTOMER", null));
    }

    @Test
    void listFilteredByDiscountAndCountry() throws Exception {
        Customer plain = new Customer();
        plain.setAddresses(central("Filter Plain Ltd", "4 Road", "Leeds", "LS1 1UR", "AT"));
        // Stored directly through the entity handler, without the editor dialog.
        Database.getInstance().getEntityHandler().store(plain);
        Customer discounted = new Customer();
        discounted.setAddresses(central("Filter Discount Ltd", "5 Road", "Leeds", "LS1 1UR", "AT"));
        discounted.setDiscountRate(new BigDecimal("-0.05"));
        Database.getInstance().getEntityHandler().store(discounted);

        // A filter chosen in an earlier session comes back from the settings.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject("AT");
            out.writeObject("AT");
            out.writeBoolean(true);
        }
        // The saved filter value is the Java serialization of two "AT" strings and a true flag,
        // Base64 encoded.
        Settings.getInstance().set("customer.filtered.filter.COUNTRY", Base64.getEncoder().encodeToString(bytes.toByteArray()));
        CustomerTable t = list("customer.filtered");
        // Only the two AT customers pass the country filter; in model order the discounted one
        // comes first.
        assertEquals(Arrays.asList("Filter Discount Ltd", "Filter Plain Ltd"), names(t));

        ConditionsTableFilter discount = (ConditionsTableFilter) column(t, CustomerTable.COLUMNS.DISCOUNT).getFilter();
        // The first item of the popup is "yes".
        ((javax.swing.AbstractButton) ((XJPopupMenu) discount.getFilterComponent(100, 100)).getComponent(0)).doClick();
        assertEquals(Arrays.asList("Filter Discount Ltd"), names(t));
        // The stored rate -0.05 is shown in the list as 0.05.
        assertEquals(0, new BigDecimal("0.05").compareTo((BigDecimal) t.getModel().getValueAt(0, column(t, CustomerTable.COLUMNS.DISCOUNT).getModelIndex())));
        t.deinitialize();
    }

    @Test
    void addressExportedAloneKeepsItsCity() throws Exception {
        Customer c = new Customer();
        c.setAddresses(central("Export City Ltd", "6 Road", "York", "YO1 7HH", "GB"));
        Database.getInstance().getEntityHandler().store(c);
        Integer id = load(c.getId()).getAddresses().getAddress(AddressType.CENTRAL_ADDRESS).getId();
        AddressTable addresses = new AddressTable();
        // Initialize and selection run on the event thread and are complete before the export
        // reads them.
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            addresses.initialize();
            addresses.selectId(id);
        });
        // The row must be "id,York": the city name comes from the address's linked City. Both
        // export modes must give the same row.
        String row = TestProgram.exported(addresses, true, id, AddressTable.COLUMNS.ID, AddressTable.COLUMNS.CITY);
        assertEquals(id + ",York", row);
        assertEquals(TestProgram.exported(addresses, false, id, AddressTable.COLUMNS.ID, AddressTable.COLUMNS.CITY), row);
        addresses.deinitialize();
    }

    @Test
    void firstRunSampleDataAndCityList() {
        CustomerTable t = list("customer.sample");
        // The first run adds at least five sample customers.
        assertTrue(t.getModel().getRowCount() >= 5, "sample customers");
        assertTrue(Database.getInstance().getRecordCount("CUSTOMER", "CUSTOMER_CATEGORY_ID=" + Customer.getDefaultProcurerCategory().getId()) > 0);
        assertTrue(Database.getInstance().getRecordCount("CUSTOMER", "CUSTOMER_CATEGORY_ID=" + Customer.getDefaultContractorCategory().getId()) > 0);
        // The list of the cities of the default locale's country (GB).
        assertEquals(1, Database.getInstance().getRecordCount("CITY", "NAME='Manchester' AND POSTCODE='M1 1AE'"));
        // A city not on that list must not be present.
        assertEquals(0, Database.getInstance().getRecordCount("CITY", "NAME='Szeged'"));
        t.deinitialize();
    }

    @Test
    void importOfCustomers() throws Exception {
        // Written into the working directory, which the chooser below selects.
        File file = new File("customers-import.csv");
        // There is a header, a quoted name containing the separator, a row without a name and a
        // row with an empty country.
        Files.write(file.toPath(), ("Name;Postcode;City;State;Street;Country;VAT;Notes\n"
                + "\"Import One; Ltd\";EH1 1YZ;Edinburgh;;1 Royal Mile;gb;GB111;first\n"
                + ";;;;;;;nameless\n"
                + "Import Two;B1 1BB;Birmingham;;2 New Street;;;\n").getBytes(StandardCharsets.UTF_8));
        Thread chooser = TestProgram.answerDialog(d -> {
            JFileChooser fc = TestProgram.find(d, JFileChooser.class);
            fc.setSelectedFile(file.getAbsoluteFile());
            fc.approveSelection();
        });
        Thread result = TestProgram.answerOptionPane(JOptionPane.OK_OPTION);
        // dataImport opens the file chooser and then a result message; both threads answer them
        // and are joined afterwards.
        Importer.getInstance().dataImport();
        chooser.join();
        result.join();
        // The quotes keep the semicolon as part of the name.
        Customer one = CustomerEntityHandler.findSimilarName(customer("Import One; Ltd"));
        // The country "gb" is stored in upper case.
        assertEquals("GB", one.getAddresses().getCentralAddress().getCountry());
        assertEquals("Edinburgh", one.getAddresses().getCentralAddress().getCity().getCityName());
        assertEquals("GB111", one.getVatNumber());
        // Imported customers get the default procurer category.
        assertEquals(Customer.getDefaultProcurerCategory().getId(), one.getCategory().getId());
        // The row after the nameless one is still imported.
        assertNotNull(CustomerEntityHandler.findSimilarName(customer("Import Two")));
    }

    /**
     * A name-only customer, used as the search example for findSimilarName and as a stored record
     * by other tests.
     */
    static Customer customer(String name) {
        Customer c = new Customer();
        c.setAddresses(central(name, null, null, null, null));
        return c;
    }
}
