/*
 * Batch step, likely run repeatedly: loads up to ten unprocessed invoices and passes each eligible
 * one to OnlineInvoiceManager.manageInvoice. If any was passed, it calls update once at the end.
 * On the first run in the process, or whenever check is set, it also runs checkInvoices. The
 * static first flag is shared by all instances.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

import java.util.List;

import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;

public class ManageInvoicesTask implements Runnable {
	
	private static final int MAX_INVOICE_COUNT = 10;
	
	/**
	 * One hour in milliseconds: 60*60*1000 = 3,600,000.
	 */
	private static final long CLIENT_ERROR_RETRY_PERIOD = 60*60*1000l;
	
	/**
	 * Static, so only the first run across all instances runs the check without the check flag.
	 */
	private static boolean first = true;
	
	private final boolean forceResend;
	
	private final boolean check;
	
	public ManageInvoicesTask(boolean forceResend, boolean check) {
		this.forceResend = forceResend;
		this.check = check;
	}
	
	@Override
	public void run() {
		try{
			if(Info.getInstance().isDebug())
				System.out.println("Manage invoices task start.");
			Thread.currentThread().setPriority(3);
			List<Invoice> unprocessedInvoices = Invoice.getUnprocessedInvoices(MAX_INVOICE_COUNT);
			boolean invoiceProcessed = false;
			for(Invoice invoice:unprocessedInvoices){
				OnlineInvoiceData onlineInvoice = invoice.onlineInvoice;
				if(onlineInvoice==null){
					Log.error("Invoice with null online invoice data.");
					continue;
				}
				// Final states are skipped without sending anything.
				if(onlineInvoice.state == OnlineInvoiceState.REPORTED || onlineInvoice.state == OnlineInvoiceState.UNREPORTABLE || onlineInvoice.state==OnlineInvoiceState.MANUAL)
					continue;
				// Outside debug mode every remaining invoice is passed on. In debug mode a
				// CLIENT_ERROR invoice waits until an hour has passed since its registration,
				// unless forceResend is set.
				if(forceResend || !Info.getInstance().isDebug() || onlineInvoice.state != OnlineInvoiceState.CLIENT_ERROR || System.currentTimeMillis()-onlineInvoice.registration.getTime() >= CLIENT_ERROR_RETRY_PERIOD){
					invoiceProcessed = true;
					OnlineInvoiceManager.manageInvoice(invoice, false, false);
				}
			}
			// update runs once per batch, not once per invoice.
			if(invoiceProcessed)
				OnlineInvoiceManager.update();
			if(first || check){
				first = false;
				OnlineInvoiceManager.checkInvoices(forceResend);
			}
		}catch (Exception e) {
			Log.error("Manage invoices.", e);
		}
	}

}
