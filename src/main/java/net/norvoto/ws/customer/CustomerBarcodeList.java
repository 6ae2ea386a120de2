/*
 * Fills a barcode list with one EAN-8 entry per customer from an iterator provider, each labelled
 * with the customer's name.
 */
package net.norvoto.ws.customer;

import net.norvoto.commons.AutoCloseableIterator;
import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.ws.barcode.BarcodeData;
import net.norvoto.ws.barcode.BarcodeList;
import net.norvoto.ws.barcode.EAN8Barcode;
import net.norvoto.ws.database.Database;

public class CustomerBarcodeList extends BarcodeList {

    public CustomerBarcodeList(AutoCloseableIteratorProvider<Customer> objects) {
        super();
        setSource(objects);
    }

    public final void setSource(AutoCloseableIteratorProvider<Customer> objects) {

        // clear() runs at the start of the callback, so each run of it rebuilds the list from
        // empty instead of appending to earlier entries.
        Database.getInstance().updateWithRetry("Set barcode list source,", () -> {
            clear();
            // try-with-resources closes the iterator even when reading a customer throws.
            try (AutoCloseableIterator<Customer> iterator = objects.iterator(false)) {
                while (iterator.hasNext()) {
                    Customer customer = iterator.next();
                    add(new BarcodeData(customerBarCode(customer), customer.getName()));
                }
            }
            return true;
        });
    }

    /**
     * The barcode combines Customer.CODE with the customer id; the id comes straight from the
     * object.
     */
    private String customerBarCode(Customer customer) {
        return new EAN8Barcode(customer.getObjectCode(), customer.getId()).code();
    }
}
