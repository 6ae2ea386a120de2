/*
 * Runnable that takes up to MAX_INVOICE_COUNT unchecked invoices and asks the online invoice
 * service for each one's result by reference number. When a transaction id comes back, it is
 * stored on the invoice, a MANUAL state is lifted to REPORTED, and the transaction status is
 * queried. One OnlineInvoiceLogic serves the whole batch.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

import java.util.List;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.nav.onlineinvoice.exception.SettingsErrorException;
import net.norvoto.ws.nav.onlineinvoice.logic.OnlineInvoiceLogic;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceDataResultType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceDirectionType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceNumberQueryType;
import net.norvoto.ws.system.Log;

public class UncheckedFixerTask implements Runnable
{
    /**
     * Limit passed to getUncheckedInvoices, so one run handles at most 100 invoices.
     */
    private static final int MAX_INVOICE_COUNT = 100;

    @Override
    public void run()
    {
        try
        {
            OnlineInvoiceLogic logic = OnlineInvoiceUserLogic.createLogic();
            List<Invoice> uncheckedInvoices = Invoice.getUncheckedInvoices(MAX_INVOICE_COUNT);
            for (Invoice invoice : uncheckedInvoices)
            {
                // checkInvoice catches its own exceptions, so one failing invoice doesn't stop the
                // rest of the batch.
                checkInvoice(logic, invoice);
            }
        }
        catch (SettingsErrorException e)
        {
            // Settings problems are logged only at info level, unlike other failures.
            Log.info("Online invoice settings are not set properly.", e);
        }
        catch (Exception e)
        {
            Log.error("Check unchecked online invoices runner.", e);
        }
    }

    private void checkInvoice(OnlineInvoiceLogic logic, Invoice invoice)
    {
        try
        {
            Log.info("Check unchecked invoice: " + invoice.referenceNumber);

            InvoiceNumberQueryType numberType = new InvoiceNumberQueryType();
            numberType.setInvoiceNumber(invoice.referenceNumber);
            // Outbound direction, because the queried invoices are the ones issued under this
            // reference number.
            numberType.setInvoiceDirection(InvoiceDirectionType.OUTBOUND);
            InvoiceDataResultType invoiceResult = logic.queryInvoiceResult(numberType);

            invoice.onlineInvoice.transactionId = invoiceResult.getAuditData().getTransactionId();
            // With no transaction id nothing is stored, so the database row stays as it was,
            // though the null has already been written to the in-memory object.
            if (invoice.onlineInvoice.transactionId == null)
            {
                return; // We cannot fix this invoice. Sorry, try again later.
            }

            if (invoice.onlineInvoice.state == OnlineInvoiceState.MANUAL)
            {
                // We found that this invoice does not need manual interaction anymore.
                invoice.onlineInvoice.state = OnlineInvoiceState.REPORTED;
            }
            // Stored before the status query, so the found transaction id and the state change
            // persist even if that query throws.
            Database.getInstance().getEntityHandler().store(invoice);

            logic.queryTransactionStatus(invoice.onlineInvoice.transactionId);
        }
        catch (Exception e)
        {
            Log.error("Check unchecked online invoice.", e);
        }
    }
}
