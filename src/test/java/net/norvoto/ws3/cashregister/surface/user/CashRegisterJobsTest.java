/*
 * Runs the cash register jobs through the user entity handler, answering each editor with a thread
 * started before the job. That thread finds the editor in the dialog, fills it and presses its
 * default button. stored() joins the thread, checks that the job was performed and reloads the
 * object. Confirmation dialogs are answered the same way through answerOptionPane. Tests run in
 * declared order and share a customer, the first receipt and the first report, so counts, numbers
 * and balances carry from one test to the next. The last test fills the voucher table with direct
 * stores and checks that further vouchers are refused.
 */
package net.norvoto.ws3.cashregister.surface.user;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.swings.DateChooser;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.customer.address.Address;
import net.norvoto.ws.customer.address.AddressType;
import net.norvoto.ws.customer.address.Addresses;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.UserEntityHandler;
import net.norvoto.ws.database.entity.UserEntityReport;
import net.norvoto.ws.numberrange.structure.NumberRange;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.units.CurrencyEditor;
import net.norvoto.ws3.cashregister.logic.CashCertificateLogic;
import net.norvoto.ws3.cashregister.logic.CashTitleLogic;
import net.norvoto.ws3.cashregister.structure.CashCertificate;
import net.norvoto.ws3.cashregister.structure.CashCertificateState;
import net.norvoto.ws3.cashregister.structure.CashCertificateType;
import net.norvoto.ws3.cashregister.structure.CashItem;
import net.norvoto.ws3.cashregister.structure.CashReport;
import net.norvoto.ws3.cashregister.structure.CashTitle;
import net.norvoto.ws3.cashregister.structure.CashTitleType;

/**
 * The cash register jobs as the module runs them: the user entity handlers open their editors,
 * which the test fills and confirms, on the program's Derby database. The jobs build on each
 * other: vouchers, then the reports closing them, their printouts and the views of them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CashRegisterJobsTest {

    /**
     * Stored once in start; every voucher is made for this customer, and later tests read the
     * receipt and first report set by earlier ones.
     */
    private static Customer customer;
    private static CashCertificate receipt;
    private static CashReport firstReport;

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
        customer = new Customer();
        Addresses addresses = new Addresses();
        addresses.setAddresses(Arrays.asList(new Address(AddressType.CENTRAL_ADDRESS, "Anna Berg")));
        customer.setAddresses(addresses);
        Database.getInstance().getEntityHandler().store(customer);
    }

    private static UserEntityHandler handler() {
        return Database.getInstance().getUserEntityHandler();
    }

    /** Noon of the day the offset from today. */
    private static Date day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c.getTime();
    }

    private static BigDecimal money(String value) {
        return new BigDecimal(value);
    }

    private static CashItem item(CashTitleType type, String description, String value) {
        CashItem item = new CashItem();
        item.titleType = type;
        item.description = description;
        item.value = money(value);
        return item;
    }

    /** Fills the editor of the type that opens next and presses OK. */
    private static <T extends java.awt.Component> Thread editor(Class<T> type, Consumer<T> fill) {
        return TestProgram.answerDialog(d -> {
            fill.accept(TestProgram.find(d, type));
            d.getRootPane().getDefaultButton().doClick();
        });
    }

    /**
     * Printing is switched off so no printout opens; setting the customer fills the voucher's
     * customer name.
     */
    private static Thread voucher(Date date, CashItem... items) {
        return editor(CashCertificateEditorDialog.class, e -> {
            e.setPrintSelected(false);
            e.setDate(date);
            e.setCustomer(customer);
            e.setItems(Arrays.asList(items));
        });
    }

    /** The stored object a performed job gives, loaded again. */
    @SuppressWarnings("unchecked")
    private static <T> T stored(UserEntityReport report, Thread answer) throws Exception {
        // Joining first ensures the editor was filled and confirmed before performed and the
        // object are read.
        answer.join();
        assertTrue(report.performed);
        return (T) Database.getInstance().getEntityHandler().load(report.object.getId(), report.object.getClass());
    }

    private static CashCertificate reload(CashCertificate c) {
        return (CashCertificate) Database.getInstance().getEntityHandler().load(c.id, CashCertificate.class);
    }

    @Test
    @Order(1)
    void titlesNineDefaultsThenAddEditDelete() throws Exception {
        // Nine default titles, five of them offered for take-ins in this order.
        assertEquals(9, Database.getInstance().getRecordCount("CASH_TITLE", null));
        List<String> takeIn = new ArrayList<>();
        CashTitleLogic.loadTitles(CashTitleType.BY_TAKE_IN).forEach(t -> takeIn.add(t.description));
        assertEquals(Arrays.asList("Advance", "Cash withdrawal from bank", "Loan", "Payment of outgoing invoice", "Sales revenue"), takeIn);

        Thread answer = editor(CashTitleEditorDialog.class, e -> {
            e.setTitleType(CashTitleType.BY_TAKE_IN);
            e.setDescription("Coffee sales");
            e.setValue(money("12.50"));
        });
        CashTitle title = stored(handler().create(CashTitle.class), answer);
        assertEquals("Coffee sales", title.description);

        // The edit sets only the value; the type chosen at creation stays.
        answer = editor(CashTitleEditorDialog.class, e -> e.setValue(money("15.00")));
        title = stored(handler().edit(title), answer);
        assertEquals(money("15.00"), title.value);
        assertEquals(CashTitleType.BY_TAKE_IN, title.titleType);

        // Deleting without confirmation removes the title and brings the count back to nine.
        assertTrue(handler().delete(false, title).performed);
        assertEquals(9, Database.getInstance().getRecordCount("CASH_TITLE", null));
    }

    @Test
    @Order(2)
    void vouchersCreatedClonedEditedCancelledAndTheLastDeleted() throws Exception {
        // 100.00 + 25.50 gives a receipt of 125.50 numbered CC…-0001, and "Tip jar" adds a tenth
        // title.
        Thread answer = voucher(day(-3), item(CashTitleType.BY_TAKE_IN, "Sales revenue", "100.00"), item(CashTitleType.BY_TAKE_IN, "Tip jar", "25.50"));
        receipt = stored(handler().create(CashCertificate.class, CashCertificateType.TAKE_IN), answer);
        assertTrue(receipt.referenceNumber.startsWith("CC") && receipt.referenceNumber.endsWith("-0001"), receipt.referenceNumber);
        assertEquals("Anna Berg", receipt.customerName);
        assertEquals(money("125.50"), receipt.balance);
        // The new item got a title of its own.
        assertEquals(10, Database.getInstance().getRecordCount("CASH_TITLE", null));

        answer = editor(CashCertificateEditorDialog.class, e -> {
            e.setPrintSelected(false);
            e.setDate(day(-3));
        });
        // The clone keeps both items and gets 0002, with balance 125.50 × 2 = 251.00.
        CashCertificate clone = stored(handler().clone(receipt), answer);
        assertTrue(clone.referenceNumber.endsWith("-0002"));
        assertEquals(2, clone.items.size());
        assertEquals(money("251.00"), clone.balance);

        // The payment is entered as 40.00 and stored negative because the voucher is a take-out,
        // giving 251.00 − 40.00 = 211.00.
        answer = voucher(day(-2), item(CashTitleType.BY_TAKE_OUT, "Wage", "40.00"));
        CashCertificate payment = stored(handler().create(CashCertificate.class, CashCertificateType.TAKE_OUT), answer);
        assertEquals(money("-40.00"), payment.amount);
        assertEquals(money("211.00"), payment.balance);

        // Editing replaces the items with one item of 50.00, so the balance becomes 251.00 − 50.00
        // = 201.00.
        answer = editor(CashCertificateEditorDialog.class, e -> e.setItems(Arrays.asList(item(CashTitleType.BY_TAKE_OUT, "Wage", "50.00"))));
        payment = stored(handler().edit(payment), answer);
        assertEquals(money("201.00"), payment.balance);
        assertEquals(1, payment.items.size());

        // Cancelling the clone takes its amount out of the balances from it on.
        answer = TestProgram.answerOptionPane(JOptionPane.YES_OPTION);
        assertTrue(handler().cancel(clone).performed);
        answer.join();
        clone = reload(clone);
        assertEquals(CashCertificateState.CANCELLED, clone.state);
        // The cancelled clone keeps the receipt's 125.50 as its balance, and the payment's becomes
        // 125.50 − 50.00 = 75.50.
        assertEquals(money("125.50"), clone.balance);
        assertEquals(money("75.50"), reload(payment).balance);

        // Only the last voucher can be deleted; its number goes back to the range.
        answer = TestProgram.answerOptionPane(JOptionPane.OK_OPTION);
        // Deleting the receipt is refused with a message answered by OK; the payment, being last,
        // is deleted.
        assertFalse(handler().delete(false, receipt).performed);
        answer.join();
        assertTrue(handler().delete(false, payment).performed);
        assertFalse(Database.getInstance().getEntityHandler().hasRecordWithId(CashCertificate.class, payment.id));
        answer = voucher(day(-1), item(CashTitleType.BY_TAKE_IN, "Sales revenue", "10.00"));
        CashCertificate next = stored(handler().create(CashCertificate.class, CashCertificateType.TAKE_IN), answer);
        // The freed number 0003 is used again, and the balance becomes 125.50 + 10.00 = 135.50.
        assertTrue(next.referenceNumber.endsWith("-0003"));
        assertEquals(money("135.50"), CashCertificateLogic.getBalance());
    }

    @Test
    @Order(3)
    void reportsCloseTheirPeriodsFromTheLastClosingValue() throws Exception {
        // The first period is the day of the oldest voucher, counted to the expected value.
        Thread answer = editor(CashReportEditorDialog.class, e -> {
            e.setPrintSelected(false);
            TestProgram.find(e, DateChooser.class).setDate(day(-3));
            TestProgram.find(e, CurrencyEditor.class).setValue(money("125.50"));
        });
        firstReport = stored(handler().create(CashReport.class), answer);
        assertEquals(money("0.00"), firstReport.startingValue);
        // The period holds the receipt and the cancelled clone; income is 125.50, and a count of
        // 125.50 leaves no difference.
        assertEquals(money("125.50"), firstReport.income);
        assertEquals(money("125.50"), firstReport.closingValue);
        assertEquals(money("0.00"), firstReport.difference);
        assertEquals(2, CashCertificateLogic.getCertificatesForReport(firstReport).size());
        // Its row exported alone gives its income and outcome as the list does.
        CashReportTablePanel reports = new CashReportTablePanel();
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            reports.initialize();
            reports.selectId(firstReport.getId());
        });
        Object[] totals = {CashReportTablePanel.COLUMNS.ID, CashReportTablePanel.COLUMNS.INCOME, CashReportTablePanel.COLUMNS.OUTCOME};
        String row = TestProgram.exported(reports, true, firstReport.getId(), totals);
        assertEquals(TestProgram.exported(reports, false, firstReport.getId(), totals), row);
        assertTrue(row.contains("125.50"), row);
        reports.deinitialize();

        // The next one opens with that closing value and the following day; 5.50 are missing.
        answer = editor(CashReportEditorDialog.class, e -> {
            e.setPrintSelected(false);
            TestProgram.find(e, CurrencyEditor.class).setValue(money("130.00"));
        });
        CashReport second = stored(handler().create(CashReport.class), answer);
        assertEquals(money("125.50"), second.startingValue);
        assertEquals(money("10.00"), second.income);
        assertEquals(money("-5.50"), second.difference);
        assertNotEquals(firstReport.referenceNumber, second.referenceNumber);

        // Only the last report can be deleted; its vouchers are open again.
        answer = TestProgram.answerOptionPane(JOptionPane.OK_OPTION);
        // The first report is refused as not the last; the second is deleted after a confirmation
        // answered Yes, and its voucher is open again.
        assertFalse(handler().delete(false, firstReport).performed);
        answer.join();
        answer = TestProgram.answerOptionPane(JOptionPane.YES_OPTION);
        assertTrue(handler().delete(true, second).performed);
        answer.join();
        assertTrue(CashCertificateLogic.hasUnreportedCertificate());
        assertEquals(2, CashCertificateLogic.getCertificatesForReport(firstReport).size());
    }

    @Test
    @Order(4)
    void voucherAndReportPrintedToPdf() throws Exception {
        // The voucher printout's text must start with that string and contain the receipt's
        // heading, customer, new item and total.
        String voucher = TestProgram.printed(() -> handler().print(receipt));
        assertTrue(voucher.startsWith("CashReportPdfSettings"), voucher);
        assertTrue(voucher.contains("Cash receipt " + receipt.referenceNumber), voucher);
        assertTrue(voucher.contains("Anna Berg") && voucher.contains("Tip jar") && voucher.contains("125.50"), voucher);

        String report = TestProgram.printed(() -> CashPrintPdf.printReportPdf(firstReport));
        assertTrue(report.contains("Cash report " + firstReport.referenceNumber), report);
        assertTrue(report.contains(receipt.referenceNumber) && report.contains("125.50"), report);
    }

    @Test
    @Order(5)
    void customersVouchersInTheFooterAndTheStateFilter() throws Exception {
        // The footer shows the customer's three vouchers: the receipt, the cancelled clone and the
        // 0003 voucher. For a new customer with no vouchers the tab is not shown.
        CashCertificatesFootPanel footer = new CashCertificatesFootPanel();
        footer.initialize();
        CashCertificateTablePanel table = TestProgram.find(footer, CashCertificateTablePanel.class);
        List<Object> selected = new ArrayList<>(Arrays.asList(customer));
        footer.setObjects(selected, null);
        assertTrue(footer.showTab(selected, null));
        footer.fillTab(selected, null);
        assertEquals(3, table.getRecordCount());
        footer.setObjects(new ArrayList<>(Arrays.asList(new Customer())), null);
        assertFalse(footer.showTab(null, null));
        footer.deinitialize();

        CashCertificateTablePanel certificates = new CashCertificateTablePanel();
        certificates.setKey("test.cashRegister.certificates");
        certificates.initialize();
        IntegratedColumn state = certificates.getColumns().stream()
                .filter(c -> c.getIdentifier() == CashCertificateTablePanel.COLUMNS.STATE).findFirst().get();
        // The state filter's popup is driven by its menu items: the second choice leaves one of
        // the three vouchers, the first leaves two.
        JPopupMenu choices = (JPopupMenu) state.getFilter().getFilterComponent(100, 300);
        ((JMenuItem) choices.getComponent(1)).doClick();
        assertEquals(1, certificates.getRecordCount());
        ((JMenuItem) choices.getComponent(0)).doClick();
        assertEquals(2, certificates.getRecordCount());
        certificates.deinitialize();
    }

    @Test
    @Order(6)
    void unactivatedProgramKeepsTheVoucherLimit() throws Exception {
        // The first voucher range is used to store vouchers directly, without the editor, until
        // the table holds 25.
        NumberRange range = CashCertificateEditorDialog.loadNumberRanges(CashCertificateNumberRangeCategory.getInstance()).get(0);
        while (Database.getInstance().getRecordCount("CASH_CERTIFICATE", null) < 25) {
            CashCertificate c = new CashCertificate();
            c.type = CashCertificateType.TAKE_IN;
            c.date = new Date();
            c.customerId = customer.getId();
            c.customerName = "Anna Berg";
            c.items = Arrays.asList(item(CashTitleType.BY_TAKE_IN, "Sales revenue", "1.00"));
            CashCertificateLogic.store(c, range);
        }
        // The 26th may still be made, as a clone; then new and clone only say why not.
        Thread answer = editor(CashCertificateEditorDialog.class, e -> e.setPrintSelected(false));
        CashCertificate last = stored(handler().clone(receipt), answer);
        assertEquals(26, Database.getInstance().getRecordCount("CASH_CERTIFICATE", null));
        answer = TestProgram.answerOptionPane(JOptionPane.OK_OPTION);
        assertFalse(handler().create(CashCertificate.class, CashCertificateType.TAKE_OUT).performed);
        answer.join();
        answer = TestProgram.answerOptionPane(JOptionPane.OK_OPTION);
        assertFalse(handler().clone(last).performed);
        answer.join();
        assertEquals(26, Database.getInstance().getRecordCount("CASH_CERTIFICATE", null));
    }
}
