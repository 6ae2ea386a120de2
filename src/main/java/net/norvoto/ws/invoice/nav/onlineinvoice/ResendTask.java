/*
 * Runnable that puts one invoice's online invoice record back to UNPROCESSED and stores the
 * invoice through the database entity handler.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.system.Log;

public class ResendTask implements Runnable
{
    private final Invoice invoice;

    public ResendTask(Invoice invoice)
    {
        this.invoice = invoice;
    }

    @Override
    public void run()
    {
        try
        {
            // A null invoice or record is only logged and nothing is stored. Store failures are
            // caught and logged too, so run never throws.
            if (this.invoice == null)
            {
                Log.error("Invoice is null by resend.");
                return;
            }

            if (this.invoice.onlineInvoice == null)
            {
                Log.error("Invoice data is null by resend.");
                return;
            }

            this.invoice.onlineInvoice.state = OnlineInvoiceState.UNPROCESSED;

            Database.getInstance().getEntityHandler().store(this.invoice);
        }
        catch (Exception e)
        {
            Log.error("Set invoice to manual.", e);
        }
    }
}
