package net.norvoto.ws.invoice;

/**
 * A lábléc kitöltésére szolgáló panel, mely az eladó adatbeállításai számára használt.
 */
public class InvoiceSellerFootPanel extends InvoiceCustomerFootPanel {

    public InvoiceSellerFootPanel() {
        // Reuses the customer footer panel with the seller role and the seller's own bundle key.
        super(InvoiceCustomerType.SELLER, "invoice.footer.seller");
    }
}
