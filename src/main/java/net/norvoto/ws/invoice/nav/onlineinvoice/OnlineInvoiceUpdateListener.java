/*
 * Declares a single no-argument update() callback for implementing classes.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

public interface OnlineInvoiceUpdateListener {

    public void update();
}
