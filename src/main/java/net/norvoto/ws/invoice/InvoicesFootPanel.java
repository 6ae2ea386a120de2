/*
 * Shows a footer tab listing invoices filtered either by an invoice range or by a connected
 * database object, picked from the host's current selection. The host calls setObjects to choose
 * the filter, showTab to decide visibility, and fillTab to reload the table; updateTitle then adds
 * the record count to the tab label. The initialize and deinitialize methods gate the table on the
 * invoice module being active. Mouse and key listeners on the inner table open the selected
 * invoice or its popup menu.
 */
package net.norvoto.ws.invoice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import net.norvoto.commons.Tools;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.footer.FooterTabInterface;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.module.footer.AbstractFooterTab;
import net.norvoto.ws.system.Initializer;

/**
 * A tab with invoices filtered by invoice range or connected object.
 */
public class InvoicesFootPanel
extends AbstractFooterTab
implements FooterTabInterface, Initializer, MouseListener, KeyListener
{
	// Resource
	private static final ResourceBundle bundle = InvoiceBundle.getResource();
	
	/**
	 * Object class
	 */
	private Class<?> objectClass = Object.class;
	
	/**
	 * Invoice range.
	 */
	private InvoiceRange range;
	
	/**
	 * Database object
	 */
	protected DatabaseObjectInterface object;
	
	/**
	 * Initialized flag.
	 */
	private boolean initialized = false;
	
	/**
	 * Created in initComponents; subclasses reuse it to set their own key and filters after this
	 * constructor runs.
	 */
	protected InvoiceTable table;

	/**
	 * Constructor.
	 */
	public InvoicesFootPanel()
	{
		// Must run first, since every later line dereferences the table it creates.
		initComponents();
		
		// Set sorting key
		table.setKey( "invoice.footer.invoices" );
		table.setAutoHidePageBar( true );
		table.getTable().setFilterBarVisible( false );
		
		// Add listeners
		table.getTable().addMouseListener( this );
		table.getTable().addKeyListener( this );
		
		// Set no sort serialization
		table.getTable().setSaveSorting( false );
	}

	/**
	 * Constructor.
	 * @param objectClass Object class
	 */
	public InvoicesFootPanel( Class<?> objectClass )
	{
		// Delegates first so the table exists; until replaced, the default Object.class lets
		// setObjects accept every non-null object.
		this();
		
		this.objectClass = objectClass;
	}

	/**
	 * Called only from the no-argument constructor, so each panel owns exactly one table placed in
	 * the center of a border layout.
	 */
	private void initComponents()
	{
		table = new InvoiceTable();
		
		this.setLayout( new BorderLayout() );
		add( table, BorderLayout.CENTER );
	}
	
	public void setObjects( Collection<Object> objects, Collection<Integer> indices )
	{
		// Clear object
		range = null;
		object = null;
		
		// Walk through objects
		for( Object object : objects )
		{
			// Both fields are reset above, so if nothing passes the checks, showTab later returns
			// false and the tab is hidden.
			if( object == null )
				continue;
			
			// Check class
			if( !objectClass.isAssignableFrom( object.getClass() ) )
				continue;
			
			// Checked in this order, an object of both types is handled as a range only; later
			// matches in the loop overwrite earlier ones of the same kind.
			if( object instanceof InvoiceRange )
				setInvoiceRange( (InvoiceRange) object );
			else if( object instanceof DatabaseObjectInterface )
				setDatabaseObject( (DatabaseObjectInterface) object );
		}
	}
	
	/**
	 * The arguments are ignored; the filter chosen in setObjects decides what the refill loads.
	 */
	public void fillTab( Collection<Object> objects, Collection<Integer> indices )
	{
		table.refill();
	}

	public boolean showTab( Collection<Object> objects, Collection<Integer> indices )
	{
		// True when at least one filter source was accepted in the last setObjects call.
		return object != null || range != null;
	}

	public void updateTitle( Collection<Object> objects, Collection<Integer> indices )
	{
		// Nothing happens when the panel is not hosted directly in a tabbed pane.
		if( getParent() instanceof JTabbedPane )
		{
			// Actual tab pane and count
			final JTabbedPane tabPane = (JTabbedPane) getParent();
			// Read now on the calling thread; the deferred update below only formats it, e.g. 3
			// records give the title followed by " (3)" while 0 gives the bare title.
			final int count = table.getRecordCount();
			
			// Update tab
			SwingUtilities.invokeLater( () ->
			{
				// Skips the update if the pane is no longer on screen by the time the deferred
				// task runs.
				if( tabPane.isShowing() )
					Tools.updateTab( tabPane, InvoicesFootPanel.this, count == 0 ? getTabTitle() : getTabTitle() + " (" + count + ")" );
			} );
		}
	}
	
	protected void setInvoiceRange( InvoiceRange x )
	{
		// A null range or one without an id clears the field but leaves the table's current filter
		// as it was.
		if( x == null || x.getId() == null )
			range = null;
		else
		{
			range = x;
			
			table.setRangeFilter( x.getId() );
		}
	}
	
	protected void setDatabaseObject( DatabaseObjectInterface x )
	{
		// Same rule as for ranges: an unsaved object without an id is not used as a filter.
		if( x == null || x.getId() == null )
			object = null;
		else
		{
			object = x;
			
			table.setConnectionFilter( new RecordConnection( x ) );
		}
	}
	
	public String getTabTitle()
	{
		return bundle.getString( "INVOICE_INVOICES" );
	}
	
	public Icon getTabIcon()
	{
		return Invoice.getIcon( 22 );
	}

	/**
	 * If the module is inactive the panel is disabled and the flag stays false, so a later call
	 * tries again; once active, repeated calls do nothing.
	 */
	@Override
	public void initialize()
	{
		// Check flag
		if( initialized )
			return;
		
		// Check modules
		if( !Modules.getInstance().isModuleActive( InvoiceModule.class ) )
			setEnabled( false );
		else
		{
			// Set flag
			initialized = true;
			
			// Unlock tab
			setEnabled( true );

			// Initialize
			table.initialize();
		}
	}
	
	/**
	 * Only undoes a completed initialize, so the table is deinitialized at most once per
	 * initialization.
	 */
	@Override
	public void deinitialize()
	{
		if( !initialized )
			return;
		
		initialized = false;
		
		// Deinitialize table
		table.deinitialize();
	}
	
	/**
	 * @param objectClass Object class
	 */
	public void setObjectClass( Class<?> objectClass )
	{
		this.objectClass = objectClass;
	}
	
	/**
	 * @return Object class
	 */
	public Class<?> getObjectClass()
	{
		return Invoice.class;
	}

	/**
	 * A click count above one, i.e. a double click, opens the selected invoice.
	 */
	@Override
	public void mouseClicked( MouseEvent evt )
	{
		// Check click
		if( evt.getClickCount() > 1 )
			// Open entity in new window
			Database.getInstance().getUserEntityHandler().openInNewWindow( table.getSelectedObject() );
	}

	@Override
	public void mousePressed( MouseEvent evt )
	{
	}

	/**
	 * The row under the pointer is selected before the popup so the menu acts on that row; the
	 * callback refills the table after a menu action.
	 */
	@Override
	public void mouseReleased( MouseEvent evt )
	{
		// Check click
		if( evt.getButton() == MouseEvent.BUTTON3 )
		{
			// Select row
			table.selectPointedRow( evt.getPoint() );
			
			// Popup menu
			Database.getInstance().getUserEntityHandler().popup( evt.getComponent(), table, (ActionEvent e) -> table.refill(), 22, evt.getX(), evt.getY() );
		}
	}

	@Override
	public void mouseEntered( MouseEvent evt )
	{
	}

	@Override
	public void mouseExited( MouseEvent evt )
	{
	}

	@Override
	public void keyTyped( KeyEvent evt )
	{
	}

	@Override
	public void keyPressed( KeyEvent evt )
	{
	}

	/**
	 * With no selected row neither key does anything; the context-menu key centers the popup on
	 * the table's parent component.
	 */
	@Override
	public void keyReleased( KeyEvent evt )
	{
		// If table is selected
		if( table.hasSelection() )
		{
			// Check key
			if( evt.getKeyCode() == KeyEvent.VK_CONTEXT_MENU )
			{
				// Parent component
				Component component = ( (Component) evt.getSource() ).getParent();
				
				// Open menu
				Database.getInstance().getUserEntityHandler().popup( component,  table, null, 22, component.getSize().width / 2, component.getSize().height / 2 );
			}
			else if( evt.getKeyCode() == KeyEvent.VK_ENTER )
				// Open entity in new window
				Database.getInstance().getUserEntityHandler().openInNewWindow( table.getSelectedObject() );
		}
	}

	public InvoiceTable getTable()
	{
		return table;
	}
	
	/**
	 * Refill table.
	 */
	public void refill()
	{
		table.refill();
	}

	/**
	 * Clear all object.
	 */
	public void clear()
	{
		table.clear();
	}
}
