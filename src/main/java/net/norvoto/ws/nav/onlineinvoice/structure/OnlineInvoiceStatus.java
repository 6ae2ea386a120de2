/*
 * Immutable pair of a transaction id and the processing status reported for it. Both fields are
 * final and are set once by the constructor.
 */
package net.norvoto.ws.nav.onlineinvoice.structure;

import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceStatusType;

/**
 * Processing status of one sent transaction.
 */
public class OnlineInvoiceStatus {

    public final String transactionId;
    public final InvoiceStatusType invoiceStatus;

    public OnlineInvoiceStatus(String transactionId, InvoiceStatusType invoiceStatus) {
        this.transactionId = transactionId;
        this.invoiceStatus = invoiceStatus;
    }
}
