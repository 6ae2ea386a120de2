/*
 * Runnable that marks one invoice's online invoice record as MANUAL and stores the whole invoice
 * through the database entity handler.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.system.Log;

public class SetToManualTask implements Runnable
{
    private final Invoice invoice;

    public SetToManualTask(Invoice invoice)
    {
        this.invoice = invoice;
    }

    @Override
    public void run()
    {
        try
        {
            if (this.invoice == null)
            {
                Log.error("Invoice is null by setting invoice to manual.");
                return;
            }

            if (this.invoice.onlineInvoice == null)
            {
                Log.error("Invoice data is null by setting invoice to manual.");
                return;
            }

            // The state changes on the caller's own Invoice object before storing, so that object
            // shows MANUAL even when the store then fails and is only logged.
            this.invoice.onlineInvoice.state = OnlineInvoiceState.MANUAL;

            Database.getInstance().getEntityHandler().store(this.invoice);
        }
        catch (Exception e)
        {
            Log.error("Set invoice to manual.", e);
        }
    }
}
