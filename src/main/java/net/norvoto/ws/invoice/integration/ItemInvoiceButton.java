/*
 * Starts a new sales invoice from every item the host component provides. The action walks the
 * host's iterator, keeps objects of type Item with their connection field cleared, and hands the
 * list to a new invoice with an empty buyer. The button is enabled only while the host component
 * can supply such an iterator.
 */
package net.norvoto.ws.invoice.integration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import net.norvoto.commons.AutoCloseableIterator;
import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.commons.MnemonicUtils;
import net.norvoto.swings.SuccessActionEvent;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.integration.AbstractEmbeddedButton;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.invoice.InvoiceBundle;
import net.norvoto.ws.invoice.InvoiceCustomer;
import net.norvoto.ws.invoice.InvoiceCustomerType;
import net.norvoto.ws.invoice.InvoiceData;
import net.norvoto.ws.invoice.InvoiceType;
import net.norvoto.ws.item.structure.Item;
import net.norvoto.ws.system.Log;

public class ItemInvoiceButton
extends AbstractEmbeddedButton
{
	public ItemInvoiceButton()
	{
		super( InvoiceBundle.getString( "INVOICE" ), "P", false );
		setFocusable( false );
		
		// Set icon
		setIcon( Invoice.getIcon( 32 ) );
	}
	
	/**
	 * Offers the same action as a menu entry labeled with the freight invoice text; it passes no
	 * listener, so no success event follows from it.
	 */
	public JMenuItem[] getMenus( int iconSize )
	{
		// Create menu
		JMenuItem menuItem = new JMenuItem( InvoiceBundle.getString( "FREIGHT_INVOICE" ) );
		menuItem.setMnemonic( KeyStroke.getKeyStroke( "P" ).getKeyCode() );
		menuItem.setToolTipText( MnemonicUtils.getTooltip( menuItem ) );
		menuItem.setIcon( Invoice.getIcon( iconSize ) );
		menuItem.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent evt )
			{
				action( null );
			}
		} );
		
		return new JMenuItem[] { menuItem };
	}

	/**
	 * Unlike the customer button, this uses all iterated objects rather than only the selected
	 * one; objects that are not items are skipped.
	 */
	public void action( ActionListener listener )
	{
		// Check component
		if( !( component instanceof AutoCloseableIteratorProvider ) )
			return;
		
		// Items collection
		List<Item> items = new ArrayList<>();
		
		// Provider
		AutoCloseableIteratorProvider provider = (AutoCloseableIteratorProvider) component;
		
		// Get all items and add them to list without database connection
		try( AutoCloseableIterator iterator = provider.iterator( false ) )
		{
			while( iterator.hasNext() )
			{
				Object object = iterator.next();
				
				// Unlike the customer button, items are not required to have an id, so unsaved
				// items are included too.
				if( object instanceof Item )
				{
					// Item
					Item item = (Item) object;
					
					// Remove connection
					item.connection = null;
					
					// Add item
					items.add( item );
				}
			}
		}
		catch( Exception exc )
		{
			// A failure while iterating is logged and no invoice is opened.
			Log.error( "Item invoice button action.", exc );
			return;
		}
		
		// An empty item list still opens an invoice; success is reported only if the create call
		// returns an object.
		if( newInvoice( items ) && listener != null )
			listener.actionPerformed( new SuccessActionEvent( this ) );
	}
	
	/**
	 * Each call builds a fresh invoice data object and buyer, so nothing carries over between
	 * button presses.
	 */
	private boolean newInvoice( List<Item> items )
	{
		// Sales invoice
		InvoiceData data = new InvoiceData( InvoiceType.NORMAL );
		
		// Set invoice buyer
		InvoiceCustomer customer = new InvoiceCustomer( InvoiceCustomerType.BUYER );
		data.setBuyer( customer );
		
		// Add items to invoice
		data.setItems( items );
		
		// Send invoice to new user entity window
		return Database.getInstance().getUserEntityHandler().create( Invoice.class, new Object[] { data } ).object != null;
	}

	/**
	 * Keeps the enabled state consistent with the check at the start of action, which returns
	 * early for the same components.
	 */
	@Override
	public void setComponent( Object x )
	{
		super.setComponent( x );
		
		// Enable only for components providing an iterator
		setEnabled( ( x instanceof AutoCloseableIteratorProvider ) );
	}
}
