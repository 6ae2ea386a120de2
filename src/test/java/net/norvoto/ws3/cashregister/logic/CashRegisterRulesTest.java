/*
 * Exercises voucher and report rules directly through CashCertificateLogic and CashReportLogic, in
 * tests run in declared order that share static vouchers. Default number ranges for vouchers and
 * for reports are created once. Before each store the range is loaded again, and after it the
 * stored object is reloaded, so every asserted amount, balance, number and report id is what was
 * persisted. The balance goes 120, 90, 140, then 120 and 170 after the cancel, 190 after the
 * update and 180 after voucher d. Two reports close those days, and a later update of the last one
 * takes in a new voucher.
 */
package net.norvoto.ws3.cashregister.logic;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.function.Executable;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.numberrange.logic.NumberRangeLogic;
import net.norvoto.ws.numberrange.structure.NumberRange;
import net.norvoto.ws.numberrange.structure.NumberRangeCategory;
import net.norvoto.ws3.cashregister.exception.InternalErrorException;
import net.norvoto.ws3.cashregister.structure.CashCertificate;
import net.norvoto.ws3.cashregister.structure.CashCertificateType;
import net.norvoto.ws3.cashregister.structure.CashItem;
import net.norvoto.ws3.cashregister.structure.CashReport;
import net.norvoto.ws3.cashregister.structure.CashTitle;
import net.norvoto.ws3.cashregister.structure.CashTitleType;
import net.norvoto.ws3.cashregister.surface.user.CashCertificateNumberRangeCategory;
import net.norvoto.ws3.cashregister.surface.user.CashReportNumberRangeCategory;

/**
 * The rules the cash jobs rest on: the running balance, the voucher and report numbers, what may
 * be changed or deleted, and the totals and opening values of reports. Vouchers are dated ten to
 * four days back, in the order the tests run.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CashRegisterRulesTest {

    /**
     * Created in start and used by every store of the class.
     */
    private static NumberRange certificateRange;
    private static NumberRange reportRange;
    /**
     * Set by the first and third tests and read by the later ones, which is why the order
     * annotations matter.
     */
    private static CashCertificate a;
    private static CashCertificate b;
    private static CashCertificate c;
    private static CashCertificate d;

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
        certificateRange = range(CashCertificateNumberRangeCategory.getInstance());
        reportRange = range(CashReportNumberRangeCategory.getInstance());
    }

    /**
     * Creates the category's default range and stores it so stores can draw numbers from it.
     */
    private static NumberRange range(NumberRangeCategory category) throws Exception {
        NumberRange range = NumberRangeLogic.createDefault(false, category, false);
        NumberRangeLogic.store(range);
        return range;
    }

    /**
     * Only hour and minute are set; seconds and milliseconds keep the current clock, which is why
     * dates are compared by whole minutes below.
     */
    private static Date day(int offset, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, offset);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    private static BigDecimal money(String value) {
        return new BigDecimal(value);
    }

    /** A voucher with items of the signed values, as the editor gives them, stored. */
    private static CashCertificate voucher(CashCertificateType type, Date date, String description, String... values) throws Exception {
        CashCertificate certificate = new CashCertificate();
        certificate.type = type;
        certificate.date = date;
        certificate.customerId = 0;
        certificate.customerName = "Walk-in";
        // Each value becomes one item with the voucher type's title type; payments are given
        // negative, as the editor gives them.
        for (String value : values) {
            certificate.items.add(item(type, description, value));
        }
        // The editor offers the ranges as stored.
        NumberRangeLogic.load(certificateRange);
        // Storing takes the next number from the range and computes the amount and running
        // balance.
        CashCertificateLogic.store(certificate, certificateRange);
        return reload(certificate);
    }

    private static CashItem item(CashCertificateType type, String description, String value) {
        CashItem item = new CashItem();
        item.titleType = type.getTitleType();
        item.description = description;
        item.value = money(value);
        return item;
    }

    /**
     * Loads a fresh copy by id, so later changes made through logic calls are seen.
     */
    private static CashCertificate reload(CashCertificate certificate) {
        return (CashCertificate) Database.getInstance().getEntityHandler().load(certificate.id, CashCertificate.class);
    }

    /**
     * Runs the change, requires an InternalErrorException and returns its message for a partial
     * match.
     */
    private static String refusal(Executable change) {
        return assertThrows(InternalErrorException.class, change).getMessage();
    }

    @Test
    @Order(1)
    void balanceRunsThroughStoreCancelAndUpdate() throws Exception {
        // a gives 100 + 20 = 120 from a zero balance, b gives 120 − 30 = 90 and c gives 90 + 50 =
        // 140.
        a = voucher(CashCertificateType.TAKE_IN, day(-10, 9, 0), "Rule item", "100.00", "20.00");
        b = voucher(CashCertificateType.TAKE_OUT, day(-10, 10, 0), "Loan", "-30.00");
        c = voucher(CashCertificateType.TAKE_IN, day(-9, 9, 0), "Rule item", "50.00");
        assertEquals(money("120.00"), a.balance);
        assertEquals(money("-30.00"), b.amount);
        assertEquals(money("90.00"), b.balance);
        assertEquals(money("140.00"), c.balance);

        // Cancelling keeps the voucher with no amount and carries that through the later ones.
        CashCertificateLogic.cancel(b);
        // b keeps its place with amount 0, so its balance falls back to a's 120 and c's becomes
        // 120 + 50 = 170.
        b = reload(b);
        assertEquals(money("0.00"), b.amount);
        assertEquals(money("120.00"), b.balance);
        c = reload(c);
        assertEquals(money("170.00"), c.balance);

        // Editing the last one swaps its amount in the balance.
        c.items.get(0).value = money("65.00");
        c.items.add(item(CashCertificateType.TAKE_IN, "Rule item", "5.00"));
        // c's amount becomes 65 + 5 = 70, its balance 120 + 70 = 190, and getBalance returns the
        // balance of the last voucher.
        CashCertificateLogic.update(c);
        c = reload(c);
        assertEquals(money("70.00"), c.amount);
        assertEquals(money("190.00"), c.balance);
        assertEquals(money("190.00"), CashCertificateLogic.getBalance());
    }

    @Test
    @Order(2)
    void itemsWithoutTitleTakeAMatchingTitleOrANewOne() throws Exception {
        // "Rule item" got a title of its own, found again for the next receipt; "Loan" is offered
        // both ways, so the payment took that default title.
        assertEquals(10, Database.getInstance().getRecordCount("CASH_TITLE", null));
        // Ten titles are the defaults plus the one made for "Rule item"; a's and c's items share
        // that title id.
        assertEquals(a.items.get(0).titleId, c.items.get(0).titleId);
        CashTitle title = (CashTitle) Database.getInstance().getEntityHandler().load(b.items.get(0).titleId, CashTitle.class);
        assertEquals(CashTitleType.BY_TAKE_IN_AND_OUT, title.titleType);
        assertEquals("Loan", title.description);
    }

    @Test
    @Order(3)
    void numbersFollowTheRangeAndOnlyTheLastVoucherChanges() throws Exception {
        // The prefix is everything but the four-digit counter, which counts 0001 to 0003 in store
        // order.
        String prefix = a.referenceNumber.substring(0, a.referenceNumber.length() - 4);
        assertEquals(prefix + "0001", a.referenceNumber);
        assertEquals(prefix + "0002", b.referenceNumber);
        assertEquals(prefix + "0003", c.referenceNumber);

        // A voucher dated before a is refused as older, and so is an update of a, which is not the
        // last.
        assertTrue(refusal(() -> voucher(CashCertificateType.TAKE_IN, day(-10, 8, 0), "Rule item", "1.00")).contains("older"));
        assertTrue(refusal(() -> CashCertificateLogic.update(reload(a))).contains("older"));
        // Deleting a is refused because it is not the last voucher, and cancelling b again is
        // refused because it is already cancelled.
        assertTrue(refusal(() -> CashCertificateLogic.delete(a)).contains("not the last"));
        assertTrue(refusal(() -> CashCertificateLogic.cancel(b)).contains("cancelled"));

        // A deleted last voucher gives its number back; a cancelled one keeps it.
        d = voucher(CashCertificateType.TAKE_OUT, day(-8, 9, 0), "Wage", "-10.00");
        assertEquals(prefix + "0004", d.referenceNumber);
        // Deleting d also removes its items, and the next voucher receives 0004 again with balance
        // 190 − 10 = 180.
        CashCertificateLogic.delete(d);
        assertEquals(0, Database.getInstance().getRecordCount("CASH_ITEM", "CERTIFICATE_ID=" + d.id));
        d = voucher(CashCertificateType.TAKE_OUT, day(-8, 9, 0), "Wage", "-10.00");
        assertEquals(prefix + "0004", d.referenceNumber);
        assertEquals(money("180.00"), d.balance);
    }

    /**
     * Opens with the value following the last report, or 0.00 when there is none, and closes with
     * the counted value; the range is reloaded before storing, as for vouchers.
     */
    private static CashReport report(Date starting, Date closing, String closingValue) throws Exception {
        CashReport report = new CashReport();
        report.startingDate = starting;
        report.closingDate = closing;
        report.startingValue = CashReportLogic.getNextStartingValue(CashReportLogic.getLastReport());
        report.closingValue = money(closingValue);
        NumberRangeLogic.load(reportRange);
        CashReportLogic.store(report, reportRange);
        return (CashReport) Database.getInstance().getEntityHandler().load(report.id, CashReport.class);
    }

    @Test
    @Order(4)
    void reportsTotalWholeDaysAndOpenWithTheLastClosingValue() throws Exception {
        // Noon to noon still closes the whole first and last day.
        CashReport first = report(day(-10, 12, 0), day(-9, 12, 0), "190.00");
        assertEquals(money("0.00"), first.startingValue);
        assertEquals(money("190.00"), first.income);
        assertEquals(money("0.00"), first.outcome);
        assertEquals(3, CashCertificateLogic.getCertificatesForReport(first).size());

        // The next report opens with the closing value and at midnight after the closing day,
        // compared to the minute.
        assertEquals(money("190.00"), CashReportLogic.getNextStartingValue(first));
        assertEquals(day(-8, 0, 0).getTime() / 60000, CashReportLogic.getNextStartingDate(first).getTime() / 60000);

        // The second report covers only d: it opens at 190, has outcome 10 and closes at 180,
        // leaving no unreported voucher.
        CashReport second = report(CashReportLogic.getNextStartingDate(first), day(-5, 12, 0), "180.00");
        assertEquals(money("190.00"), second.startingValue);
        assertEquals(money("10.00"), second.outcome);
        assertFalse(CashCertificateLogic.hasUnreportedCertificate());

        // Closed vouchers stay as they are, and only the last report may go.
        assertTrue(refusal(() -> CashCertificateLogic.update(reload(d))).contains("closed"));
        assertTrue(refusal(() -> CashCertificateLogic.delete(reload(d))).contains("closed"));
        assertTrue(refusal(() -> CashReportLogic.delete(first)).contains("not the last"));
        String number = second.referenceNumber;
        // Deleting the second report reopens d, and a new report over the same days receives the
        // freed number again.
        CashReportLogic.delete(second);
        assertTrue(CashCertificateLogic.hasUnreportedCertificate());
        assertEquals(number, report(day(-8, 0, 0), day(-5, 12, 0), "180.00").referenceNumber);
    }

    @Test
    @Order(5)
    void aStaleCopyOfAClosedVoucherIsNotDeleted() throws Exception {
        // A copy read before the last report closed the voucher.
        CashCertificate stale = reload(d);
        // Though the copy no longer names a report, deleting it is still refused as closed, and
        // the stored voucher keeps its report.
        stale.reportId = null;
        assertTrue(refusal(() -> CashCertificateLogic.delete(stale)).contains("closed"));
        assertNotNull(reload(d).reportId);
    }

    @Test
    @Order(6)
    void anUpdatedReportTotalsItsNewPeriod() throws Exception {
        // e, at 9:00 on day −4, follows the last report, which closes at noon on day −5.
        CashCertificate e = voucher(CashCertificateType.TAKE_IN, day(-4, 9, 0), "Rule item", "25.00");
        CashReport last = CashReportLogic.getLastReport();
        // Moving the closing date to noon on day −4 and updating recounts the period: income 25
        // from e, outcome 10 from d, and e now belongs to this report.
        last.closingDate = day(-4, 12, 0);
        CashReportLogic.update(last);
        last = (CashReport) Database.getInstance().getEntityHandler().load(last.id, CashReport.class);
        assertEquals(money("25.00"), last.income);
        assertEquals(money("10.00"), last.outcome);
        assertEquals(last.id, reload(e).reportId);
    }

}
