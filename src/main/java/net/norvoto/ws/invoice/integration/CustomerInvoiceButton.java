/*
 * Starts a new sales invoice for the customer selected in the host component. The invoice gets an
 * empty buyer record, the customer as selected buyer, a record connection to the customer, and a
 * box block carrying the customer id.
 */
package net.norvoto.ws.invoice.integration;

import java.awt.event.ActionListener;
import java.util.Arrays;

import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.swings.SuccessActionEvent;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.integration.AbstractEmbeddedButton;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.invoice.InvoiceBlock;
import net.norvoto.ws.invoice.InvoiceBlockType;
import net.norvoto.ws.invoice.InvoiceBundle;
import net.norvoto.ws.invoice.InvoiceCustomer;
import net.norvoto.ws.invoice.InvoiceCustomerType;
import net.norvoto.ws.invoice.InvoiceData;
import net.norvoto.ws.invoice.InvoiceType;

public class CustomerInvoiceButton
extends AbstractEmbeddedButton
{
	public CustomerInvoiceButton()
	{
		super( InvoiceBundle.getString( "INVOICE" ), "P", false );
		setFocusable( false );
		
		// Set icon
		setIcon( Invoice.getIcon( 32 ) );
	}
	
	/**
	 * Returns silently unless the host provides an iterator and its selection is a customer.
	 */
	public void action( ActionListener listener )
	{
		// Check component
		if( !( component instanceof AutoCloseableIteratorProvider ) )
			return;
		
		// Provider
		AutoCloseableIteratorProvider provider = (AutoCloseableIteratorProvider) component;
		
		// Get selected object
		Object object = provider.getSelectedObject();
		
		// Check object
		if( !( object instanceof Customer ) )
			return;
		
		Customer customer = (Customer) object;
		
		// Create new invoice
		InvoiceData data = new InvoiceData( InvoiceType.NORMAL );
		InvoiceCustomer buyer = new InvoiceCustomer( InvoiceCustomerType.BUYER );
		// The chosen customer and the buyer record are set separately; the buyer starts as a fresh
		// empty instance.
		data.setSelectedBuyer( customer );
		data.setBuyer( buyer );
		data.setConnection( new RecordConnection( customer ) );
		// Adds a single box block whose text is the customer id, e.g. id 42 becomes "42".
		data.setBlocks( Arrays.asList( new InvoiceBlock( InvoiceBlockType.BOX, InvoiceBundle.getString( "CUSTOMER_ID" ), "Customer id", String.valueOf( customer.getId() ) ) ) );
		
		// Send invoice to new user entity window
		Invoice invoice = (Invoice) Database.getInstance().getUserEntityHandler().create( Invoice.class, new Object[] { data } ).object;
		
		// The listener hears of success only when the create call returns an invoice object.
		if( invoice != null && listener != null )
			listener.actionPerformed( new SuccessActionEvent( this ) );
	}
}
