/*
 * Mutable holder of an invoice's online reporting state, messages and traces, written by
 * ManageInvoiceTask and read by ManageInvoicesTask.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

import java.util.Date;

public class OnlineInvoiceData {
	
	public OnlineInvoiceState state = OnlineInvoiceState.UNPROCESSED;
	
	/**
	 * Set whenever an outcome is stored; ManageInvoicesTask measures the client-error retry wait
	 * from it.
	 */
	public Date registration;
	
	/**
	 * A non-null value makes the next run poll this transaction instead of submitting again.
	 */
	public String transactionId;
	
	public String request;
	
	public String response;
	
	public String[] technicalMessages;
	
	public String[] errorMessages;
	
	public String[] warningMessages;
	
	public String[] exceptions;
	
}
