package net.norvoto.ws.invoice;

import java.util.Collection;

import net.norvoto.commons.Tools;
import net.norvoto.ws.item.structure.Item;
import net.norvoto.ws.item.structure.MasterItem;

/**
 * A tab with invoices filtered by item.
 */
public class ItemInvoicesFootPanel
extends InvoicesFootPanel
{
	/**
	 * Item
	 */
	private MasterItem item;
	
	/**
	 * Constructor.
	 */
	public ItemInvoicesFootPanel()
	{
		// Set sorting key
		table.setKey( "item.footer.invoices" );
	}
	
	/**
	 * Replaces the parent's selection handling. Only the first MasterItem found is used, and
	 * objectClass is not consulted.
	 */
	@Override
	public void setObjects( Collection<Object> objects, Collection<Integer> indices )
	{
		// Find item
		MasterItem item = (MasterItem) Tools.filterObject( objects, MasterItem.class );
		
		// Refill item
		setItem( item );
	}

	@Override
	public void fillTab( Collection<Object> objects, Collection<Integer> indices )
	{
		table.refill();
	}

	@Override
	public boolean showTab( Collection<Object> objects, Collection<Integer> indices )
	{
		return item != null;
	}

	private void initComponents()
	{
	}
	
	/**
	 * Exact class checks are used, so any other MasterItem subclass falls through and clears the
	 * table. A master item filters by its id through the joined items. An Item filters by its own
	 * invoice id and clears when that id is null.
	 */
	protected void setItem( MasterItem x )
	{
		if( x == null )
		{
			// Null item
			item = null;
			table.clear();
		}
		else if( x.getClass() == MasterItem.class && x.getId() != null )
		{
			// Set table extra JOIN
			table.addExtraConnection( "LEFT OUTER JOIN ITEM ON ITEM.INVOICE_ID=T.INVOICE_ID" );
			// The join adds item rows, so the filter matches invoices that contain this master
			// item.
			table.setFilter( "ITEM.MASTER_ITEM_ID=" + x.getId() );
			
			// Set item
			item = x;
		}
		else if( x.getClass() == Item.class && ( (Item) x ).invoiceId != null )
		{
			// Filter by invoice of the item
			table.setFilter( "T.INVOICE_ID=" + ( (Item) x ).invoiceId );
			
			// Set item
			item = x;
		}
		else
		{
			// Null item
			item = null;
			table.clear();
		}
	}
}
