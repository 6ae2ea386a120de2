/*
 * Works out which deposit amounts still have to be deducted for the object behind a record
 * connection. The static factory builds an instance and runs the calculation at once, so the item
 * list and the source invoice ids are filled before any getter is used. The calculation nets the
 * gross sums of invoiced deposit items against already deducted items per tax rate. It then
 * spreads the outstanding total over the remaining rates as new deposit items. The
 * reference-number getters reload each collected invoice from the database.
 */
package net.norvoto.ws.invoice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.item.logic.ItemLogic;
import net.norvoto.ws.item.structure.Item;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.units.TaxRate;
import net.norvoto.ws.units.TaxRateComparator;

public class DepositDeduction {
    private final RecordConnection connection;

    private final List<Item> items = new ArrayList<>();
    /**
     * Ids of invoices that supplied deposit items; the TreeSet keeps them unique and ascending,
     * which fixes the order used by both reference-number getters.
     */
    private final Set<Integer> invoiceIds = new TreeSet<>();

    public static DepositDeduction doDeduction(RecordConnection connection) {
        DepositDeduction deduction = new DepositDeduction(connection);
        deduction.findItemsForDepositDeduction();
        return deduction;
    }
    
    private DepositDeduction(RecordConnection connection) {
        this.connection = connection;
    }
    
    public List<Item> getItems() {
        return items;
    }
    
    public boolean hasDepositItems() {
        return !items.isEmpty();
    }

    private void findItemsForDepositDeduction() {
        // Clearing first keeps a rerun from adding to the results of an earlier run.
        items.clear();
        invoiceIds.clear();

        BigDecimal invoicedDeposit = Invoice.getSumForObject(connection, true);
        BigDecimal deducedDeposit = Invoice.getDeducedDepositForObject(connection);
        invoicedDeposit = Format.clarify(invoicedDeposit, deducedDeposit);

        // Nothing is produced when the deducted amount already equals or exceeds the invoiced
        // deposit; items then stays empty and hasDepositItems returns false.
        if (invoicedDeposit.compareTo(deducedDeposit) > 0) {
            BigDecimal sum = invoicedDeposit.subtract(deducedDeposit);

            List<InvoiceItem> invoiceDepositItems = InvoiceItemEntityHandler.loadNonCancelledItemList(connection, true);
            List<InvoiceItem> deducedDepositItems = InvoiceItemEntityHandler.loadNonCancelledItemList(connection, false, true);

            Map<TaxRate, BigDecimal> invoiceValues = new LinkedHashMap<>();
            Map<TaxRate, BigDecimal> deducedValues = new LinkedHashMap<>();

            // Gross sums are grouped per tax rate, and each invoice id is recorded even if its
            // rate is dropped later.
            for (InvoiceItem invoiceItem : invoiceDepositItems) {
                BigDecimal value = invoiceValues.get(invoiceItem.getTaxRate());
                value = value == null ? invoiceItem.getGrossSum() : value.add(invoiceItem.getGrossSum());
                invoiceValues.put(invoiceItem.getTaxRate(), value);
                invoiceIds.add(invoiceItem.getInvoiceId());
            }

            for (InvoiceItem deducedItem : deducedDepositItems) {
                BigDecimal value = deducedValues.get(deducedItem.getTaxRate());
                value = value == null ? deducedItem.getGrossSum() : value.add(deducedItem.getGrossSum());
                deducedValues.put(deducedItem.getTaxRate(), value);
            }

            boolean problem = false;
            // Nets the deducted amounts per rate. A rate that was deducted but never invoiced, or
            // deducted beyond its invoiced sum, flags a problem, and in the second case the rate
            // is removed so no item is made for it. For example, invoiced 200 and deducted 80
            // leave 120, while a zero remainder removes the rate.
            for (Map.Entry<TaxRate, BigDecimal> entry : deducedValues.entrySet()) {
                BigDecimal value = invoiceValues.get(entry.getKey());
                if (value == null) {
                    problem = true;
                }
                else if (value.compareTo(entry.getValue()) < 0) {
                    problem = true;
                    invoiceValues.remove(entry.getKey());
                }
                else {
                    value = value.add(entry.getValue().negate());
                    if (Format.clarify(value, BigDecimal.ZERO).equals(BigDecimal.ZERO)) {
                        invoiceValues.remove(entry.getKey());
                    }
                    else {
                        invoiceValues.put(entry.getKey(), value);
                    }
                }
            }

            if (problem) {
                Io.showWarningMessage(InvoiceBundle.getString("INVOICE_FIND_DEPOSIT_PRODUCTS"),
                        InvoiceBundle.getString("INVOICE_ERROR_FIND_DEPOSIT_PRODUCTS"));
            }

            // The comparator is given the netted map, and the TreeMap fixes the order in which the
            // loop below uses up the rates.
            Map<TaxRate, BigDecimal> sortedValues = new TreeMap<>(new TaxRateComparator(invoiceValues));
            sortedValues.putAll(invoiceValues);

            BigDecimal addedSum = BigDecimal.ZERO;
            // Fills the outstanding sum greedily: each rate gives its whole remainder until the
            // next one would overshoot, and that one is cut to the gap. With a sum of 150 and
            // rates worth 100 and 80, items of 100 and 50 are made and the loop stops.
            for (Map.Entry<TaxRate, BigDecimal> entry : sortedValues.entrySet()) {
                BigDecimal forAdd = entry.getValue();

                BigDecimal sumAfterAdd = addedSum.add(forAdd);
                if (sumAfterAdd.compareTo(sum) > 0) {
                    forAdd = sum.subtract(addedSum);
                    addedSum = addedSum.add(forAdd);
                }
                else {
                    addedSum = sumAfterAdd;
                }

                items.add(ItemLogic.createDepositItem(entry.getKey(), forAdd, true));

                if (addedSum.compareTo(sum) >= 0) {
                    break;
                }
            }
        }
    }
    
    /**
     * Loads each collected invoice into one reused Invoice instance and joins the reference
     * numbers with a comma and a space; the result is empty when no ids were collected.
     */
    public String getBalancedDepositInvoiceNumbers() {
        StringBuilder sb = new StringBuilder();

        Invoice invoice = new Invoice();
        for (Integer id : invoiceIds) {
            invoice.setId(id);
            Database.getInstance().getEntityHandler().load(invoice);
            if(sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(invoice.getReferenceNumber());
        }

        return sb.toString();
    }
    
    /**
     * Same lookup as above, but the TreeSet drops duplicate reference numbers and sorts them as
     * strings.
     */
    public Set<String> getBalancedDepositInvoiceNumberSet() {
        Set<String> set = new TreeSet<>();

        Invoice invoice = new Invoice();
        for (Integer id : invoiceIds) {
            invoice.setId(id);
            Database.getInstance().getEntityHandler().load(invoice);
            set.add(invoice.getReferenceNumber());
        }

        return set;
    }
}
