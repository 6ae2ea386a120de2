package net.norvoto.ws.invoice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import net.norvoto.commons.AutoCloseableIterator;
import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.commons.MnemonicUtils;
import net.norvoto.swings.SuccessActionEvent;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.integration.AbstractEmbeddedButton;
import net.norvoto.ws.item.structure.MasterItem;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.system.Log;

/**
 * Embedded button that opens a new sales invoice holding the saved master items of the attached
 * component.
 */
public class ItemInvoiceButton
extends AbstractEmbeddedButton
{
	// Resource
	private static final ResourceBundle bundle = InvoiceBundle.getResource();

	/**
	 * Constructor.
	 */
	public ItemInvoiceButton()
	{
		// "P" is the same mnemonic that getMenus gives its menu item.
		super( bundle.getString( "INVOICE" ), "P", false );
		getAccessibleContext().setAccessibleName( bundle.getString( "INVOICE" ) );
		setFocusable( false );
		
		// Set icon
		setIcon( Invoice.getIcon( 32 ) );
	}

	/**
	 * The menu item runs the same action with no listener, so no success event is sent from it.
	 */
	public JMenuItem[] getMenus( int iconSize )
	{
		// Create menu
		JMenuItem menuItem = new JMenuItem( bundle.getString( "INVOICE" ) );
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
	 * Nothing happens unless the component provides an iterator. Only MasterItem objects with an
	 * id are collected; all others are skipped.
	 */
	public void action( ActionListener listener )
	{
		// Check component
		if( !( component instanceof AutoCloseableIteratorProvider ) )
			return;
		
		// Items collection
		List<MasterItem> items = new ArrayList<>();
		
		// Provider
		AutoCloseableIteratorProvider provider = (AutoCloseableIteratorProvider) component;
		
		// Get all saved master items and add them to list
		try( AutoCloseableIterator iterator = provider.iterator( false ) )
		{
			while( iterator.hasNext() )
			{
				Object object = iterator.next();
				
				if( object instanceof MasterItem )
				{
					MasterItem item = (MasterItem) object;
					
					if( item.getId() != null )
						items.add( item );
				}
			}
		}
		catch( Exception exc )
		{
			// A failure while iterating is logged and no invoice is opened with a partial item
			// list.
			Log.error( "Item invoice button action.", exc );
			return;
		}
		
		// The listener is notified only when the entity window returned an invoice object.
		if( newInvoice( items ) && listener != null )
			listener.actionPerformed( new SuccessActionEvent( this ) );
	}
	
	/**
	 * The buyer is a new, empty customer of type BUYER. An empty item list still opens an invoice
	 * window.
	 */
	private boolean newInvoice( List<MasterItem> items )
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
	 * The enabled state follows the same provider check that action makes.
	 */
	@Override
	public void setComponent( Object x )
	{
		super.setComponent( x );
		
		// Enable only for components providing an iterator
		setEnabled( ( x instanceof AutoCloseableIteratorProvider ) );
	}

	/**
	 * The button is visible only while the invoice module is active.
	 */
	@Override
	public void refreshVisibility()
	{
		// Show if invoice module is enabled
		setVisible( Modules.getInstance().isModuleActive( InvoiceModule.class ) );
	}
}
