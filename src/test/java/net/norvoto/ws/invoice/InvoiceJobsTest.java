/*
 * Exercises invoicing end to end against one database, started once and shared by five tests that
 * run in a fixed order, so later tests depend on what earlier ones leave behind. The fourth test
 * counts the invoices and ranges stored by the earlier tests, and the fifth reads the lines sold
 * in the first. Each user action runs through withDialogs. It starts the action on the event
 * thread while the test thread answers the modal dialogs the action opens, one after another. It
 * then hands back the action's result. The other static helpers build those answers, catalogue
 * lines and reloaded entities, and other tests can reuse them.
 */
package net.norvoto.ws.invoice;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.WindowEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.company.Company;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.DisplayerFrame;
import net.norvoto.ws.database.entity.UserEntityHandler;
import net.norvoto.ws.database.entity.UserEntityReport;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.item.logic.ItemLogic;
import net.norvoto.ws.item.structure.Item;
import net.norvoto.ws.item.structure.ItemDirection;
import net.norvoto.ws.print.PDFPagePrinter;
import net.norvoto.ws.units.TaxRate;

/**
 * Invoicing as the invoice module does it, in the unactivated program: outgoing invoices from
 * catalogue items through the editor and its print preview, edited, cloned, cancelled, never
 * deleted; an incoming invoice; the invoice ranges; the limits of the unactivated program.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class InvoiceJobsTest {

    /**
     * Runs once for the whole class, so every ordered test works on the same program state and
     * database.
     */
    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
    }

    public static UserEntityHandler handler() {
        return Database.getInstance().getUserEntityHandler();
    }

    /**
     * Runs the call on the event thread, as a toolbar button does, and answers the dialogs it
     * opens one after the other.
     */
    @SafeVarargs
    public static <T> T withDialogs(Callable<T> call, Consumer<JDialog>... answers) throws Exception {
        // The future carries the result or the failure of the event-thread call back to the test
        // thread.
        CompletableFuture<T> result = new CompletableFuture<>();
        // This uses invokeLater rather than invokeAndWait because the call blocks inside modal
        // dialogs, and the test thread must stay free to answer them.
        SwingUtilities.invokeLater(() -> {
            try {
                // Any Throwable is passed on through the future, so a failing call fails the test
                // instead of dying quietly on the event thread.
                result.complete(call.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        // Each answer waits for the next dialog and handles it before the following answer starts,
        // so the answers must be given in the order the dialogs appear.
        for (Consumer<JDialog> answer : answers) {
            TestProgram.answerDialog(answer).join();
        }
        // An action left waiting on an unanswered dialog fails here with a timeout instead of
        // hanging the test, and an exception thrown by the call comes back wrapped by get.
        return result.get(60, TimeUnit.SECONDS);
    }

    public static void ok(JDialog d) {
        // Presses the root pane's default button, which is the dialog's OK.
        d.getRootPane().getDefaultButton().doClick();
    }

    /** The new invoice editor: the buyer and lines given (null keeps those filled in), then OK. */
    public static Consumer<JDialog> editor(Customer buyer, List<Item> lines, Consumer<NewOutgoingInvoiceDialog> more) {
        return d -> {
            NewOutgoingInvoiceDialog e = TestProgram.find(d, NewOutgoingInvoiceDialog.class);
            // A null buyer leaves the editor as it opened, and the lines are then ignored too;
            // clone and cancel rely on this to keep the copied contents.
            if (buyer != null) {
                e.setSelectedBuyer(buyer);
                e.setItems(lines);
            }
            // The extra step sees the buyer and lines already set and runs before OK.
            more.accept(e);
            ok(d);
        };
    }

    /** The print preview of a new invoice (a page printer): "only save" stores it unprinted. */
    public static final Consumer<JDialog> ONLY_SAVE = d -> {
        assertNotNull(TestProgram.find(d, PDFPagePrinter.class), "print preview");
        // The button is found by its localized text, and get() throws if the preview has no such
        // button.
        TestProgram.findAll(d, JButton.class).stream().filter(b -> InvoiceBundle.getString("ONLY_SAVE").equals(b.getText())).findFirst().get().doClick();
    };

    /** A line of a new catalogue item, sold in the given quantity. */
    public static Item line(String name, String price, String taxRate, int quantity) throws Exception {
        Item master = new Item();
        master.name = name;
        master.unit = "pcs";
        master.sellingPrice.netPrice = new BigDecimal(price);
        master.sellingPrice.taxRate = TaxRate.parse(taxRate);
        // The master item is stored first, so the line below can be made from its stored copy.
        ItemLogic.createMasterItem(master);
        // Reloads the master items and takes the one whose id matches the masterItemId the stored
        // master carries.
        Item line = ItemLogic.createItem(ItemLogic.loadMasterItems().stream().filter(m -> m.id.equals(master.masterItemId)).findFirst().get(), ItemDirection.OUTWARD);
        // An outward line stores the sold quantity as a negative number, so 10 pieces become -10.
        line.quantity = BigDecimal.valueOf(-quantity);
        return line;
    }

    public static Customer customer() {
        // Takes the first stored customer and fails if there is none.
        return Database.getInstance().getEntityHandler().loadList(Customer.class, null).get(0);
    }

    static Invoice load(Integer id) {
        Invoice x = new Invoice();
        x.setId(id);
        // Loading fills the given object in place from its id.
        Database.getInstance().getEntityHandler().load(x);
        return x;
    }

    public static String pdfText(Invoice invoice) throws Exception {
        // A slash in the reference number would act as a directory separator, so "ABC/0001" is
        // saved as "ABC_0001.pdf".
        File file = invoice.saveAsFile(new File(invoice.getReferenceNumber().replace('/', '_') + ".pdf").getAbsolutePath());
        return TestProgram.pdfText(java.nio.file.Files.readAllBytes(file.toPath()));
    }

    @Test
    @Order(1)
    void outgoingInvoiceCreatedEditedClonedCancelledNeverDeleted() throws Exception {
        Customer buyer = customer();
        // 10 × 100 at 20% gives net 1000 and tax 200, and 1 × 10.10 at 5% gives net 10.10 and tax
        // 0.505.
        List<Item> lines = new ArrayList<>(List.of(line("Hex bolt M6", "100", "20%", 10), line("Handbook", "10.10", "5%", 1)));
        UserEntityReport created = withDialogs(() -> handler().create(Invoice.class, InvoiceType.NORMAL), editor(buyer, lines, e -> {
        }), ONLY_SAVE);
        assertTrue(created.performed);
        Invoice invoice = load(created.object.getId());
        // The unactivated program issues into a sample range.
        assertTrue(invoice.getRange().isSample());
        // The first invoice of the range is numbered with four digits, as prefix plus "0001".
        assertEquals(invoice.getRange().getPrefix() + "0001", invoice.getReferenceNumber());
        assertEquals(0, new BigDecimal("1010.10").compareTo(invoice.getNetSum()));
        // The tax stays unrounded: 200 + 0.505 = 200.505, so the gross is 1210.605.
        assertEquals(0, new BigDecimal("200.505").compareTo(invoice.getTaxSum()));
        String text = pdfText(invoice);
        assertTrue(text.contains(invoice.getReferenceNumber()) && text.contains("Hex bolt M6") && text.contains("Handbook"), text);
        // The list shows the rounded gross sum as payable.
        InvoiceTable list = new InvoiceTable();
        list.setDefaultVisibility(InvoiceTable.COLUMNS.CUSTOMER_ADDRESS, true);
        SwingUtilities.invokeAndWait(list::initialize);
        // Looks up the model index of the payable column, because view order may differ from model
        // order.
        int payable = list.getColumns().stream().filter(c -> c.getIdentifier() == InvoiceTable.COLUMNS.PAYABLE).findFirst().get().getModelIndex();
        // The payable value is the gross 1210.605 rounded to 1210.61.
        assertTrue(java.util.stream.IntStream.range(0, list.getModel().getRowCount())
                .anyMatch(row -> new BigDecimal("1210.61").compareTo((BigDecimal) list.getModel().getValueAt(row, payable)) == 0));
        // Its row exported alone gives the buyer's address and VAT number as the list does.
        SwingUtilities.invokeAndWait(() -> list.selectId(invoice.getId()));
        Object[] buyerColumns = {InvoiceTable.COLUMNS.ID, InvoiceTable.COLUMNS.CUSTOMER_ADDRESS, InvoiceTable.COLUMNS.CUSTOMER_VAT_NUMBER};
        String row = TestProgram.exported(list, true, invoice.getId(), buyerColumns);
        // Exporting the row with the flag set and with it cleared must give the same text.
        assertEquals(TestProgram.exported(list, false, invoice.getId(), buyerColumns), row);
        assertTrue(row.contains(invoice.getCustomerAddress()), row);
        // Open in new window shows the invoice in a window of its own.
        JMenuItem open = (JMenuItem) handler().findHandler(Invoice.class).getPopupItems(list, null, 16).stream()
                .filter(m -> m instanceof JMenuItem && InvoiceBundle.getString("INVOICE_OPEN_IN_NEW_WINDOW").equals(((JMenuItem) m).getText())).findFirst().get();
        SwingUtilities.invokeAndWait(open::doClick);
        // Any showing entity display window counts as the new window opened by the menu item.
        java.awt.Frame window = java.util.Arrays.stream(java.awt.Frame.getFrames()).filter(f -> f instanceof DisplayerFrame && f.isShowing()).findFirst().get();
        window.dispose();

        // Edit: only the payment of an issued invoice changes.
        assertTrue(withDialogs(() -> handler().edit(invoice), d -> {
            // The header gives the rounded gross sum too.
            assertTrue(TestProgram.findAll(d, javax.swing.JLabel.class).stream()
                    .anyMatch(l -> l.getText() != null && l.getText().contains(": " + Format.getCurrencyFormat().format(new BigDecimal("1210.61")))));
            // The first check box in the edit dialog is ticked, which sets the paid state checked
            // below.
            TestProgram.find(d, JCheckBox.class).doClick();
            ok(d);
        }).performed);
        Invoice paid = load(invoice.getId());
        assertTrue(paid.isPaid());
        // The rounded gross sum is paid.
        assertEquals(0, new BigDecimal("1210.61").compareTo(paid.getPaidSum()));

        // With a null buyer the editor keeps the copied buyer and lines, and the clone takes the
        // next number, 0002, while its paid state is not copied.
        UserEntityReport cloned = withDialogs(() -> handler().clone(paid), editor(null, null, e -> {
        }), ONLY_SAVE);
        Invoice clone = load(cloned.object.getId());
        assertEquals(invoice.getRange().getPrefix() + "0002", clone.getReferenceNumber());
        assertEquals(2, clone.getItems().size());
        assertFalse(clone.isPaid());

        // The cancelling invoice needs the reason of the cancellation.
        UserEntityReport cancelled = withDialogs(() -> handler().cancel(clone), editor(null, null, e -> {
            // Fills every editable block still empty, which includes the reason the cancelling
            // invoice asks for.
            for (InvoiceBlock block : e.getBlocks()) {
                if (block.editable && block.field.getText().isEmpty()) {
                    block.field.setText("Wrong buyer");
                }
            }
        }), ONLY_SAVE);
        Invoice cancellation = load(cancelled.object.getId());
        assertEquals(InvoiceType.CANCELLATION, cancellation.getType());
        assertEquals(clone.getId(), cancellation.getConnectedInvoiceId());
        // Net plus tax of the cancellation is the exact negative of the clone's unrounded gross,
        // -1210.605.
        assertEquals(0, new BigDecimal("-1210.605").compareTo(cancellation.getNetSum().add(cancellation.getTaxSum())));
        // Cancelling also changes the type of the invoice it cancels.
        assertEquals(InvoiceType.CANCELLED_NORMAL, load(clone.getId()).getType());
        assertTrue(pdfText(cancellation).contains("Wrong buyer"));

        // An outgoing invoice stays.
        assertFalse(handler().delete(false, invoice).performed);
        assertNotNull(load(invoice.getId()).getReferenceNumber());
    }

    @Test
    @Order(2)
    void incomingInvoiceRecordedAndDeleted() throws Exception {
        Customer supplier = customer();
        Item line = line("Printer paper", "2500", "20%", 1);
        line.direction = ItemDirection.INWARD;
        line.quantity = new BigDecimal("4");
        // The incoming-invoice editor is filled from an invoice built here, standing in for the
        // supplier's document.
        Invoice incoming = withDialogs(Invoice::createIncommingInvoice, d -> {
            IncommingInvoiceEditorDialog e = TestProgram.find(d, IncommingInvoiceEditorDialog.class);
            // What the supplier's invoice says.
            Invoice x = new Invoice();
            x.setType(InvoiceType.INCOMMING_INVOICE);
            x.setReferenceNumber("SUP-2026/77");
            x.setCustomerId(supplier.getId());
            x.setInvoiceDate(new Date());
            x.setDeliverTime(new Date());
            x.setDeadline(new Date());
            e.set(x);
            e.setItems(List.of(line));
            ok(d);
        });
        Invoice stored = load(incoming.getId());
        assertEquals(InvoiceType.INCOMMING_INVOICE, stored.getType());
        assertEquals("SUP-2026/77", stored.getReferenceNumber());
        // 4 × 2500 = 10000, compared by absolute value so the sign of the inward sum is not
        // tested.
        assertEquals(0, new BigDecimal("10000").compareTo(stored.getNetSum().abs()));
        assertTrue(handler().delete(false, stored).performed);
        // Its lines go too: a later invoice may get the same id.
        assertEquals(0, Database.getInstance().getRecordCount("INVOICE", "INVOICE_ID=" + incoming.getId()));
        assertEquals(0, Database.getInstance().getRecordCount("INVOICE_ITEM", "INVOICE_ID=" + incoming.getId()));
    }

    /** The range editor with the prefix typed in, then OK. */
    static Consumer<JDialog> rangeEditor(String prefix) {
        return d -> {
            // The first text field inside the range editor takes the prefix.
            TestProgram.find(TestProgram.find(d, InvoiceRangeEditorDialog.class), JTextField.class).setText(prefix);
            ok(d);
        };
    }

    @Test
    @Order(3)
    void rangesCreatedClosedAndClosedAtYearEnd() throws Exception {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // A prefix holding the current year gives the first number "T<year>/0001".
        InvoiceRange range = (InvoiceRange) withDialogs(() -> handler().create(InvoiceRange.class), rangeEditor("T" + year + "/")).object;
        assertFalse(range.isSample());
        assertEquals("T" + year + "/0001", range.getNextReferenceNumber());
        // A taken prefix is refused: the editor warns and stays open.
        assertNull(withDialogs(() -> handler().create(InvoiceRange.class), d -> {
            // The warning about the taken prefix is answered ahead of OK, so it is handled when it
            // pops up.
            TestProgram.answerOptionPane(JOptionPane.OK_OPTION);
            rangeEditor("T" + year + "/").accept(d);
            assertTrue(d.isShowing());
            // Closing the window cancels the editor, so create reports no object.
            d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
        }).object);
        // A range for the past year, which the year-end step below may close.
        InvoiceRange old = (InvoiceRange) withDialogs(() -> handler().create(InvoiceRange.class), rangeEditor("T" + (year - 1) + "/")).object;

        // Year end: the open range of the past year is closed when asked, this year's stays.
        withDialogs(() -> {
            // Only the open ranges are offered to the year-end step, and its one question is
            // answered yes.
            YearCloser.autoCloseYear(InvoiceRange.loadList("CLOSED=0"));
            return null;
        }, d -> TestProgram.find(d, JOptionPane.class).setValue(JOptionPane.YES_OPTION));
        assertTrue(load(old).isClosed());
        assertFalse(load(range).isClosed());

        // close reports success, and the closed state is then stored.
        assertTrue(range.close());
        assertTrue(load(range).isClosed());
    }

    /**
     * Reloads a range from the database by its id, so the checks see stored state and not the
     * object in memory.
     */
    static InvoiceRange load(InvoiceRange r) {
        InvoiceRange x = new InvoiceRange();
        x.setId(r.getId());
        Database.getInstance().getEntityHandler().load(x);
        return x;
    }

    @Test
    @Order(4)
    void unactivatedLimitsAreReachedNeverPassed() throws Exception {
        Company company = new Company();
        company.load();
        // Tops the invoice count up to ten with dummy invoices, whatever the earlier tests left.
        while (Database.getInstance().getRecordCount("INVOICE", null) < 10) {
            InvoiceUtils.createDummyInvoice(company, customer(), null);
        }
        // The eleventh invoice is made, the twelfth is refused with the licence notice.
        assertTrue(withDialogs(() -> handler().create(Invoice.class, InvoiceType.NORMAL), editor(customer(), List.of(line("Washer", "10", "20%", 1)), e -> {
        }), ONLY_SAVE).performed);
        String[] notice = new String[1];
        // The array lets the lambda hand back the message it reads, since a local variable used
        // inside a lambda must be effectively final.
        Consumer<JDialog> refusal = d -> {
            JOptionPane p = TestProgram.find(d, JOptionPane.class);
            notice[0] = String.valueOf(p.getMessage());
            p.setValue(JOptionPane.OK_OPTION);
        };
        assertFalse(withDialogs(() -> handler().create(Invoice.class, InvoiceType.NORMAL), refusal).performed);
        assertEquals(InvoiceBundle.getString("INVOICE_LICENCE_NEEDED_TO_CREATE_MORE_INVOICES"), notice[0]);
        // The refused attempt stores nothing, so the count stays at eleven.
        assertEquals(11, Database.getInstance().getRecordCount("INVOICE", null));

        // Ranges are stored straight through the entity handler, bypassing the editor, to reach
        // ten before the editor is tried.
        for (int i = Database.getInstance().getRecordCount("INVOICE_RANGE", null); i < 10; i++) {
            InvoiceRange r = new InvoiceRange();
            r.prefix = "L" + i + "/";
            r.digits = 4;
            Database.getInstance().getEntityHandler().store(r);
        }
        assertTrue(withDialogs(() -> handler().create(InvoiceRange.class), rangeEditor("LAST/")).performed);
        assertFalse(withDialogs(() -> handler().create(InvoiceRange.class), refusal).performed);
        assertEquals(InvoiceBundle.getString("INVOICE_ACTIVATE_SW_TO_CREATE_NEW_INVOICE_RANGE"), notice[0]);
        // The editor makes the eleventh range and refuses the twelfth.
        assertEquals(11, Database.getInstance().getRecordCount("INVOICE_RANGE", null));
    }

    @Test
    @Order(5)
    void allItemsTableShowsTheGrossUnitPrice() throws Exception {
        // Test 1 sells Hex bolt M6 at net 100 with 20% VAT: gross 120 a piece.
        AllInvoiceItemsTable items = new AllInvoiceItemsTable();
        Object[] invoiceColumns = {AllInvoiceItemsTable.COLUMNS.ID, AllInvoiceItemsTable.COLUMNS.INVOICE_CREATION_TIME, AllInvoiceItemsTable.COLUMNS.INVOICE_DELIVERY_TIME,
            AllInvoiceItemsTable.COLUMNS.INVOICE_DEADLINE, AllInvoiceItemsTable.COLUMNS.INVOICE_PAYMENT_TYPE};
        for (Object column : invoiceColumns) {
            // The invoice-level columns are made visible so that the table fills them and the
            // export below contains them.
            items.setDefaultVisibility(column, true);
        }
        SwingUtilities.invokeAndWait(items::initialize);
        int name = items.getColumns().stream().filter(c -> c.getIdentifier() == AllInvoiceItemsTable.COLUMNS.NAME).findFirst().get().getModelIndex();
        int gross = items.getColumns().stream().filter(c -> c.getIdentifier() == AllInvoiceItemsTable.COLUMNS.GROSS_PRICE).findFirst().get().getModelIndex();
        // Collects every row of the item sold in the first test.
        List<Integer> rows = java.util.stream.IntStream.range(0, items.getModel().getRowCount())
                .filter(r -> "Hex bolt M6".equals(items.getModel().getValueAt(r, name))).boxed().toList();
        assertFalse(rows.isEmpty());
        for (int r : rows) {
            // The gross unit price is 100 net plus 20%, giving 120, compared by absolute value.
            assertEquals(0, new BigDecimal("120").compareTo(((BigDecimal) items.getModel().getValueAt(r, gross)).abs()));
        }
        // A row exported alone gives its invoice's dates and payment type as the list does.
        Object id = items.getModel().getValueAt(rows.get(0), items.getColumns().stream().filter(c -> c.getIdentifier() == AllInvoiceItemsTable.COLUMNS.ID).findFirst().get().getModelIndex());
        SwingUtilities.invokeAndWait(() -> items.selectId((Integer) id));
        String row = TestProgram.exported(items, true, id, invoiceColumns);
        assertEquals(TestProgram.exported(items, false, id, invoiceColumns), row);
        // An empty field would show as two commas in a row or as a trailing comma.
        assertFalse(row.contains(",,") || row.endsWith(","), row);
    }
}
