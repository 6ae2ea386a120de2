/*
 * Runnable that calls update on every listener in list order. A null list does nothing, and an
 * exception from one listener stops the remaining ones.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

import java.util.List;

public class UpdateTask implements Runnable
{
    private final List<OnlineInvoiceUpdateListener> updateListeners;

    public UpdateTask(List<OnlineInvoiceUpdateListener> updateListeners)
    {
        this.updateListeners = updateListeners;
    }

    @Override
    public void run()
    {
        if (updateListeners != null)
        {
            for (OnlineInvoiceUpdateListener listener : updateListeners)
            {
                listener.update();
            }
        }
    }
}
