/*
 * Checks the invoice arithmetic, reference numbering and VAT-group detection directly on the
 * entity and utility classes, with no database or UI. The item helper builds an InvoiceItem from
 * decimal strings and a parsed tax rate, and each test feeds such items, or a bare InvoiceRange,
 * to the code under test. The results are compared with compareTo, so scale differences such as
 * 35.1 against 35.10 do not fail.
 */
package net.norvoto.ws.invoice;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.norvoto.ws.units.Price;
import net.norvoto.ws.units.TaxRate;

/**
 * The sums, the VAT summary and the numbering the invoices rest on.
 */
class InvoiceRulesTest {

    static InvoiceItem item(String price, String quantity, String taxRate) {
        InvoiceItem item = new InvoiceItem();
        item.price = new BigDecimal(price);
        item.quantity = new BigDecimal(quantity);
        item.taxRate = TaxRate.parse(taxRate);
        return item;
    }

    @Test
    void vatSummaryAddsUpTheNetPricesOfEachRate() {
        // The two 27% items form one group, 100 + 30 = 130 net, with 130 × 0.27 = 35.10 tax. The
        // 5% item forms the second group.
        List<Price> summary = InvoiceUtils.createVatRateSummary(List.of(item("100", "1", "27%"), item("50", "2", "5%"), item("30", "1", "27%")));
        assertEquals(2, summary.size());
        assertEquals(0, new BigDecimal("130").compareTo(summary.get(0).getNetPrice()));
        assertEquals(0, new BigDecimal("35.10").compareTo(summary.get(0).getTax()));
        assertEquals(0, new BigDecimal("50").compareTo(summary.get(1).getNetPrice()));
    }

    @Test
    void lineSumsWithDiscount() {
        InvoiceItem item = item("1000", "3", "27%");
        item.discountRate = new BigDecimal("-0.10");
        // 1000 × 3 = 3000 net, and the discount of -0.10 leaves 2700. Tax is 2700 × 0.27 = 729,
        // and gross is 2700 + 729 = 3429.
        assertEquals(0, new BigDecimal("2700").compareTo(item.getReducedNetSum()));
        assertEquals(0, new BigDecimal("729").compareTo(item.getReducedTaxSum()));
        assertEquals(0, new BigDecimal("3429").compareTo(item.getReducedGrossSum()));
    }

    @Test
    void referenceNumbersArePaddedFromTheStart() {
        InvoiceRange r = new InvoiceRange();
        r.prefix = "A/";
        r.digits = 4;
        assertEquals("A/0001", r.getNextReferenceNumber());
        r.used = 41;
        assertEquals("A/0041", r.getReferenceNumber());
        assertEquals("A/0042", r.getNextReferenceNumber());
        r.start = 100000;
        // Padding only fills up to the four digits: 100041 already has six, so it is kept whole
        // behind the prefix.
        assertEquals("A/100041", r.getNextReferenceNumber());
    }

    @Test
    void vatGroupsByTheNinthDigit() {
        // In the form xxxxxxxx-y-zz the ninth digit is y: 5 marks a group, 4 a member, and 2
        // neither.
        assertTrue(InvoiceUtils.isVatGroup("17781000-5-44"));
        assertTrue(InvoiceUtils.isVatGroupMember("12345678-4-41"));
        assertFalse(InvoiceUtils.isVatGroup("12345678-2-41"));
        // A seven-digit string has no ninth digit, so the Boolean result is null rather than
        // false.
        assertNull(InvoiceUtils.isVatGroup("1234567"));
    }
}
