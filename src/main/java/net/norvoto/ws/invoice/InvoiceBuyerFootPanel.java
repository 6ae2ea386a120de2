/*
 * Customer foot panel fixed to the BUYER type and the invoice.footer.buyer string.
 */
package net.norvoto.ws.invoice;

public class InvoiceBuyerFootPanel extends InvoiceCustomerFootPanel {

    public InvoiceBuyerFootPanel() {
        super(InvoiceCustomerType.BUYER, "invoice.footer.buyer");
    }
}
