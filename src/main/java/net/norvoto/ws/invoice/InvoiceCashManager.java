/*
 * Contract for handling cash invoices: isActive reports whether the manager is active, and manage,
 * create and cancel take the invoice, a customer in three of them and a reload flag, each
 * returning a boolean.
 */
package net.norvoto.ws.invoice;

import net.norvoto.ws.customer.Customer;

public interface InvoiceCashManager {
    public boolean isActive();
    public boolean manage(Invoice cashInvoice, boolean reloadDatabaseOnEntityUpdated);
    public boolean manage(Invoice cashInvoice, Customer customer, boolean reloadDatabaseOnEntityUpdated);
    public boolean create(Invoice cashInvoice, Customer customer, boolean reloadDatabaseOnEntityUpdated);
    public boolean cancel(Invoice cashInvoice, Customer customer, boolean reloadDatabaseOnEntityUpdated);
}
