/*
 * A callback with one method that is handed an OnlineInvoiceStatus when a status changes.
 */
package net.norvoto.ws.nav.onlineinvoice.logic;

import net.norvoto.ws.nav.onlineinvoice.structure.OnlineInvoiceStatus;

public interface OnlineInvoiceStatusListener {
    public void statusChange(OnlineInvoiceStatus onlineInvoiceStatus);
}
