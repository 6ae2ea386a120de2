/*
 * Builds and runs the invoice screen: a toolbar on top, a tabbed pane of invoice, invoice-item and
 * invoice-range tables beside a category tree that filters them by creation time, and a footer of
 * detail panels below. Table selections, tree clicks, tab switches, embedded-button events and
 * online-invoice notifications all lead to reload and update. These refill the visible table,
 * reread its selection into selectedInvoice, selectedInvoiceItem or selectedRange, and pass the
 * related records to the footer, side pane and embedded buttons. Toolbar and popup actions hand
 * the real work to the database's user-entity handler. When it reports success, they refresh the
 * tree, bring the matching table tab forward and reselect the result. The initialized flag, set by
 * initialize and cleared by deinitialize, keeps events outside that window from touching the UI.
 * Static state holds a locale-chosen default rounding and an optional cash manager.
 */
package net.norvoto.ws.invoice;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.commons.MnemonicUtils;
import net.norvoto.commons.html.HTMLMnemonicsTips;
import net.norvoto.commons.structure.Interval;
import net.norvoto.swings.CommonComponentListener;
import net.norvoto.swings.CommonComponentListenerAdaptor;
import net.norvoto.swings.HelpButton;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.customer.CustomerEditorDialog;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.database.entity.UserEntityReport;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.database.save.group.DataGroupManager;
import net.norvoto.ws.datatable.DataTableUtils;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.email.EmailButton;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.integration.EmbeddedButtonInterface;
import net.norvoto.ws.invoice.nav.NAVExportButton;
import net.norvoto.ws.invoice.nav.onlineinvoice.OnlineInvoiceFootPanel;
import net.norvoto.ws.invoice.nav.onlineinvoice.OnlineInvoiceManager;
import net.norvoto.ws.invoice.nav.onlineinvoice.OnlineInvoiceTablePanel;
import net.norvoto.ws.invoice.nav.onlineinvoice.OnlineInvoiceUpdateListener;
import net.norvoto.ws.invoice.nav.onlineinvoice.OnlineTaxpayerDataProvider;
import net.norvoto.ws.item.structure.ItemPrivilege;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.module.ModulePanelAdapter;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.module.footer.FooterContainer;
import net.norvoto.ws.print.HTMLDisplay;
import net.norvoto.ws.swings.HorizontalSidePane;
import net.norvoto.ws.swings.ToolbarTools;
import net.norvoto.ws.swings.VerticalSidePane;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.Reinitializer;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.system.SettingsComponent;
import net.norvoto.ws.system.WsConfig;
import net.norvoto.ws.tab.ExtendedTab;
import net.norvoto.ws.tab.ExtendedTabData;
import net.norvoto.ws.tab.ExtendedTabEvent;
import net.norvoto.ws.tab.ExtendedTabEventListener;
import net.norvoto.ws.tab.ExtendedTabbedPane;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.TableRecordAction;
import net.norvoto.ws.table.deadline.DeadlineField;
import net.norvoto.ws.table.deadline.DeadlineIntegrationOperation;
import net.norvoto.ws.table.deadline.DeadlineType;
import net.norvoto.ws.table.deadline.DeadlineTypes;

/**
 * The module implements the listener interfaces itself, so one instance receives several kinds of
 * event. Table selection changes arrive in valueChanged, and tab switches arrive in stateChanged.
 * Action events from the side tree, tables, tabbed pane and embedded buttons arrive in
 * actionPerformed. Tab restoration requests arrive in extendedTabAction. Mouse and key gestures
 * arrive through the CommonComponentListener callbacks that componentListenerAdaptor forwards.
 */
public final class InvoiceModule extends ModulePanelAdapter implements Reinitializer,
											    	ListSelectionListener,
											    	ActionListener,
											    	ExtendedTabEventListener,
											    	ChangeListener,
											    	CommonComponentListener {

	/**
	 * Loaded once when the class loads; every label, tooltip, mnemonic and message below is looked
	 * up here, and a key missing from the bundle makes getString throw MissingResourceException.
	 */
	private static final ResourceBundle bundle = InvoiceBundle.getResource();
	/**
	 * Null means no locale matched in the static block; callers never see null because
	 * getDefaultRounding substitutes 1.0.
	 */
	private static BigDecimal defaultRounding = null;
	
	static {
		// Runs once at class load and reads the default locale only then. Hungarian gets 5.0, and
		// the nine listed English-language locales get 0.01. Any other locale leaves the field
		// null, so getDefaultRounding later returns 1.0. For example, a US default locale yields
		// 0.01.
		if (Language.HU.equals(Language.getDefaultLocale())) {
			setDefaultRounding(new BigDecimal("5.0"));
		} else if (Language.US.equals(Language.getDefaultLocale())
				|| Language.GB.equals(Language.getDefaultLocale())
				|| Language.SR.equals(Language.getDefaultLocale())
				|| Language.ZA.equals(Language.getDefaultLocale())
				|| Language.CA.equals(Language.getDefaultLocale())
				|| Language.AU.equals(Language.getDefaultLocale())
				|| Language.IN.equals(Language.getDefaultLocale())
				|| Language.AE.equals(Language.getDefaultLocale())
				|| Language.IE.equals(Language.getDefaultLocale())) {
			setDefaultRounding(new BigDecimal("0.01"));
		}
	}

	/**
	 * Prefix for every persisted key this module sets: side panes, footer, tabbed pane, email
	 * button, and table keys built as "invoice." followed by the tab's data value.
	 */
	public static final String KEY = "invoice";

	/**
	 * A HashSet, so refreshVisibility in initialize and setComponent in update reach the buttons
	 * in no fixed order; its size also decides in addEmbeddedButton when the leading separator is
	 * inserted.
	 */
	private final Set<EmbeddedButtonInterface> embeddedButtons = new HashSet<EmbeddedButtonInterface>();

	/**
	 * Set at the end of initialize even when a step inside it threw, and cleared first in
	 * deinitialize; actionPerformed and the runnable queued by stateChanged return early while it
	 * is false.
	 */
	private boolean initialized = false;

	/**
	 * These three fields are rebuilt from scratch by every update call and read by the toolbar
	 * actions. A table selects either an invoice or a range, but selecting an invoice item also
	 * loads the item's parent invoice into selectedInvoice.
	 */
	private Invoice selectedInvoice;
	private InvoiceItem selectedInvoiceItem;
	private InvoiceRange selectedRange;

	private final EmailButton emailButton;
	/**
	 * Kept as a field, unlike the other footer panels, so that update can disable it when an
	 * invoice is selected and enable it when a range is selected.
	 */
	private final InvoicesFootPanel invoicesFoot = new InvoicesFootPanel(InvoiceRange.class);

	/**
	 * Built with this module as its CommonComponentListener, so the mouse and key events of every
	 * component added to it come back to mouseRightClicked, mouseDoubleClicked, enterKeyPressed,
	 * deleteKeyPressed and contextKeyPressed.
	 */
	private final CommonComponentListenerAdaptor componentListenerAdaptor = new CommonComponentListenerAdaptor(this);
	/**
	 * A single instance, so the object that initialize adds to OnlineInvoiceManager is the same
	 * one that deinitialize removes.
	 */
	private final OnlineInvoiceListener onlineInvoiceListener = new OnlineInvoiceListener();
	
	/**
	 * Static and set only through setManager. While it is null, initialize hides the cash button
	 * and cashActionPerformed does nothing.
	 */
	private static InvoiceCashManager cashManager;
	
	/**
	 * Every widget field is created by initComponents, so that call must come first. The rest
	 * wires the nesting: the horizontal pane puts the tabs beside the tree, and the vertical pane
	 * puts that pair above the footer. Nothing is read from the database here; loading waits for
	 * initialize.
	 */
	public InvoiceModule() {

		initComponents();

		setKey(KEY);
		setToolbarTitle(bundle.getString("INVOICE_INVOICE"));
		setDescription(bundle.getString("INVOICE_INVOICE_MODULE"));

		horizontalSidePane.setKey(KEY);
		horizontalSidePane.setMainComponent(tabbedPane);
		horizontalSidePane.setSideComponent(sidePanel);

		verticalSidePane.setKey(KEY);
		verticalSidePane.setMainComponent(horizontalSidePane);
		verticalSidePane.setSideComponent(footPanel);

		// The email button is assigned inside the call. Because it is the first embedded button,
		// it also makes addEmbeddedButton insert the separator panel ahead of it.
		addEmbeddedButton(emailButton = new EmailButton(KEY, 32, true, true));
		addEmbeddedButton(new InvoiceSaverButton());
		
		// The NAV export button is added only when the default locale is Hungarian, and it joins
		// the same embedded-button set as the others.
		if (Language.getDefaultLocale() == Language.HU) {
			addEmbeddedButton(new NAVExportButton());
		}
		
		footPanel.setKey(KEY);
		footPanel.setEmptyMessage(bundle.getString("INVOICE_NO_SELECTED_INVOICE").toUpperCase());
		footPanel.addFooterComponent(new InvoiceItemsFootPanel(), true);
		footPanel.addFooterComponent(new InvoicePreviewFootPanel(), true);
		footPanel.addFooterComponent(new InvoiceSellerFootPanel(), true);
		footPanel.addFooterComponent(new InvoiceBuyerFootPanel(), true);
		footPanel.addFooterComponent(new InvoiceExternalItemsFootPanel(), false);
		// The same invoicesFoot instance held in the field, so enabling or disabling it in update
		// affects this footer entry.
		footPanel.addFooterComponent(invoicesFoot, false);
		footPanel.addFooterComponent(new OnlineInvoiceFootPanel(), true);

		tabbedPane.setKey(KEY);
		// The default tabs come from InvoiceTabs, and the listener set here makes tab requests
		// arrive in extendedTabAction. The action listener added below delivers background clicks
		// to actionPerformed, which shows the tab popup.
		tabbedPane.setDefaultTabs(new InvoiceTabs());
		tabbedPane.setExtendedTabEventListener(this);
		tabbedPane.setBackgroundLabel(bundle.getString("INVOICE_OPEN_TABLE_CAPITAL"));
		tabbedPane.setBackgroundIcon(TangoIcon.get("actions/table", 48));
		tabbedPane.getActionListenerSet().addActionListener(this);

		// Needs the buttons from initComponents and reads WsConfig.simple now; the tooltip is
		// built only here, so a later change of simple mode leaves it as it was.
		setMnemonicsTip();
		
	}

	@Override
	public void start() {
		super.start();
		OnlineInvoiceManager.start();
		OnlineInvoiceManager.checkSettings(false);
		DeadlineTypes.INTEGRATIONS.add((DeadlineIntegrationOperation)() -> {
			DeadlineType deadlineType = new DeadlineType();
			deadlineType.name = InvoiceBundle.getString("INVOICE_INVOICES");
			deadlineType.objectName = InvoiceBundle.getString("INVOICE");
			deadlineType.icon = Invoice.getIcon(22);
			deadlineType.table = "INVOICE";
			deadlineType.objectClass = Invoice.class;
			// The generic fields for the INVOICE table come first; the two invoice-specific fields
			// below are appended after them.
			deadlineType.fields = DataTableUtils.createDeadlineFields(deadlineType);
			DeadlineField outgoingField = new DeadlineField();
			outgoingField.name = InvoiceBundle.getString("OUTGOING_INVOICE");
			outgoingField.dateField = "DEADLINE";
			// Both conditions select unpaid rows (PAYED=0) and differ only in comparing TYPE with
			// 6, so the two fields list disjoint sets of unpaid invoices by the same DEADLINE
			// date.
			outgoingField.condition = "PAYED=0 AND INVOICE.TYPE<>6";
			deadlineType.fields.add(outgoingField);
			DeadlineField incommingField = new DeadlineField();
			incommingField.name = InvoiceBundle.getString("INVOICE_INCOMMING_INVOICE");
			incommingField.dateField = "DEADLINE";
			incommingField.condition = "PAYED=0 AND INVOICE.TYPE=6";
			deadlineType.fields.add(incommingField);
			return deadlineType;
		});
	}

	/**
	 * The order matters. updateSimplicity runs before tabbedPane.load, so the default-tabs-only
	 * restriction applies to the tabs being loaded. Loading tabs comes before reload and update,
	 * so a selected tab exists for them to read. A failure in any step is logged and skips the
	 * remaining steps, but initialized is still set afterwards.
	 */
	public void initialize() {
		try {
			updateSimplicity();
			// Registered at the start, so online-invoice changes reach this module from here until
			// deinitialize removes the same listener.
			OnlineInvoiceManager.addUpdateListener(onlineInvoiceListener);
			verticalSidePane.initialize();
			horizontalSidePane.initialize();
			tabbedPane.load();
			footPanel.initialize();
			sidePanel.update();
			reload();
			update();
			// The tree's listener is attached only after sidePanel.update and the first refresh,
			// so building the tree dispatches nothing here; actionPerformed would also return
			// early while initialized is false.
			sidePanel.getActionListenerSet().addActionListener(this);
			for (EmbeddedButtonInterface b : embeddedButtons) {
				b.refreshVisibility();
			}
			// Focus goes to the restored tab so keyboard shortcuts and the Enter and Delete
			// handlers act on the visible table straight away.
			Component c = tabbedPane.getSelectedComponent();
			if (c != null) {
				c.requestFocusInWindow();
			}
			// Added last, so tab selections made while loading do not queue extra reloads.
			tabbedPane.addChangeListener(this);
			// Visibility is decided only here: a cash manager set after initialize shows the
			// button only after the next initialize.
			cash.setVisible(cashManager != null);
		} catch (Exception e) {
			Log.error("Initialize.", e);
		}
		initialized = true;
	}
	
	/**
	 * Simple mode hides the tab chooser, the incoming-invoice button, both open-in buttons and
	 * their two separators. It also sets the toolbars' verbose flag and limits the tabbed pane to
	 * default tabs. Both branches set every flag, so switching simple mode off and reinitializing
	 * brings the full toolbar back.
	 */
	private void updateSimplicity() {
		if (WsConfig.simple) {
			newTab.setVisible(false);
			incommingInvoice.setVisible(false);
			separatorPanel1.setVisible(false);
			openInTab.setVisible(false);
			openInWindow.setVisible(false);
			separatorPanel2.setVisible(false);
		} else {
			newTab.setVisible(true);
			incommingInvoice.setVisible(true);
			separatorPanel1.setVisible(true);
			openInTab.setVisible(true);
			openInWindow.setVisible(true);
			separatorPanel2.setVisible(true);
		}
		ToolbarTools.setToolbarVerbose(toolBar, WsConfig.simple);
		ToolbarTools.setToolbarVerbose(toolBar2, WsConfig.simple);
		tabbedPane.setOnlyDefaultTabsEnabled(WsConfig.simple);
	}

	/**
	 * The flag is cleared first, so runnables that stateChanged has already queued find it false
	 * and return without touching the UI. Listeners are removed before the panes are torn down.
	 * tabbedPane.store saves the open tabs for the next load.
	 */
	public void deinitialize() {
		initialized = false;
		tabbedPane.removeChangeListener(this);
		OnlineInvoiceManager.removeUpdateListener(onlineInvoiceListener);
		horizontalSidePane.deinitialize();
		verticalSidePane.deinitialize();
		footPanel.deinitialize();
		tabbedPane.store();
	}

	/**
	 * A full teardown and rebuild, used by the create paths when the user-entity handler reports a
	 * changed data structure. The database-open warning is set again here because module
	 * activation may have changed.
	 */
	public void reinitialize() {
		deinitialize();
		initialize();
		setDatabaseOpenWarning();
	}

	/**
	 * Deferred with invokeLater so the reload reads the newly selected component after the tab
	 * switch has finished. The initialized check runs when the runnable executes, not when the
	 * event fires.
	 */
	public void stateChanged(ChangeEvent e) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (!initialized) {
					return;
				}
				reload();
				update();
			}
		});
	}

	/**
	 * invokeLater moves the refresh onto the Swing event thread whatever thread the manager
	 * notifies from. There is no initialized check here; the listener is only registered between
	 * initialize and deinitialize.
	 */
	private class OnlineInvoiceListener implements OnlineInvoiceUpdateListener {

		public void update() {
			SwingUtilities.invokeLater(() -> {
				InvoiceModule.this.reload();
				InvoiceModule.this.update();
			});
		}

	}

	/**
	 * Built anew on every press of the create button, so the entries reflect the current selection
	 * and privileges. Always present are a new invoice and, after a separator, a new invoice
	 * range. The incoming-invoice entry depends on a privilege, and the cancellation entry appears
	 * only when the selected invoice can be cancelled.
	 */
	private JPopupMenu createNewMenuPopup() {

		// Ten pixels of padding on the left and right of each menu item, with no vertical padding.
		Border border = BorderFactory.createEmptyBorder(0, 10, 0, 10);
		int iconSize = 22;

		JMenuItem menuItem;
		JPopupMenu popup = new JPopupMenu();

		menuItem = new JMenuItem(bundle.getString("INVOICE_NEW_INVOICE"));
		// KeyStroke.getKeyStroke("S") parses a single letter, and getKeyCode turns it into the
		// virtual key code that setMnemonic expects.
		menuItem.setMnemonic(KeyStroke.getKeyStroke("S").getKeyCode());
		menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
		menuItem.setIcon(Invoice.getIcon(iconSize));
		menuItem.setBorder(border);
		menuItem.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				UserEntityReport report = Database.getInstance().getUserEntityHandler().create(
						Invoice.class, InvoiceType.NORMAL);
				// A changed data structure reinitializes the whole module before the result is
				// selected, as on the other create paths.
				if (report.dataStructureChanged) {
					reinitialize();
				}
				// On success the side tree is rebuilt, the invoices tab is brought forward, and
				// the Invoice cast picks the refill overload that reselects the new record by id.
				if (report.performed) {
					updateCategories();
					selectTable(report.object);
					refill((Invoice) report.object, true);
				}
			}
		});
		popup.add(menuItem);

		// The incoming-invoice entry needs VIEW_COST_PRICES when authentication is enabled; with
		// authentication off, it is always offered.
		if (!DatabaseConfiguration.isAuthenticationEnabled() || Database.getInstance().getUserHandler().
				getUser().hasPrivilege(ItemPrivilege.VIEW_COST_PRICES)) {
			menuItem = new JMenuItem(bundle.getString("INVOICE_NEW_INCOMMING_INVOICE"));
			menuItem.setMnemonic(KeyStroke.getKeyStroke("S").getKeyCode());
			menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
			menuItem.setIcon(TangoIcon.get("actions/incomming-invoice", iconSize));
			menuItem.setBorder(border);
			menuItem.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					createIncommingInvoice();
				}
			});
			popup.add(menuItem);
		}

		// Whether the entry appears is decided when the menu is built. The action reads the field
		// selectedInvoice again at click time, not a copy taken here.
		if (selectedInvoice != null && selectedInvoice.canBeCancelled()) {
			menuItem = new JMenuItem(bundle.getString("INVOICE_NEW_CANCELLATION_INVOICE"));
			menuItem.setMnemonic(KeyStroke.getKeyStroke("A").getKeyCode());
			menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
			menuItem.setIcon(TangoIcon.get("actions/invoice-cancel", iconSize));
			menuItem.setBorder(border);
			menuItem.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					// Cancellation goes through the same report handling as creation: reinitialize
					// on a structure change, then refresh and reselect on success.
					UserEntityReport report = Database.getInstance().getUserEntityHandler().cancel(selectedInvoice);
					if (report.dataStructureChanged) {
						reinitialize();
					}
					if (report.performed) {
						updateCategories();
						selectTable(report.object);
						refill(report.object, true);
					}
				}
			});
			popup.add(menuItem);
		}

		popup.addSeparator();

		menuItem = new JMenuItem(bundle.getString("INVOICE_NEW_INVOICE_RANGE"));
		menuItem.setMnemonic(KeyStroke.getKeyStroke("T").getKeyCode());
		menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
		menuItem.setIcon(InvoiceRange.getIcon(iconSize));
		menuItem.setBorder(border);
		menuItem.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// A new range is created without a type argument; on success selectTable switches
				// to the ranges tab because report.object is then an InvoiceRange.
				UserEntityReport report = Database.getInstance().getUserEntityHandler().create(InvoiceRange.class);
				if (report.dataStructureChanged) {
					reinitialize();
				}
				if (report.performed) {
					updateCategories();
					selectTable(report.object);
					refill(report.object, true);
				}
			}
		});
		popup.add(menuItem);

		return popup;

	}

	/**
	 * A non-null result is treated like the other create paths: the tree is updated, the invoices
	 * tab is selected and the new id is reselected. On null, the visible tab is still reloaded and
	 * the selection reread.
	 */
	private void createIncommingInvoice() {
		Invoice invoice = Invoice.createIncommingInvoice();
		if (invoice != null) {
			updateCategories();
			selectTable(invoice);
			refill(invoice, true);
		} else {
			reload();
			update();
		}
	}

	/**
	 * The selected tab component must implement AutoCloseableIteratorProvider for the cast. The
	 * popup uses icon size 22 and opens at the mouse position, relative to the component that
	 * fired the event.
	 */
	public void mouseRightClicked(MouseEvent e) {
		Component component = tabbedPane.getSelectedComponent();
		Database.getInstance().getUserEntityHandler().popup((Component) e.getSource(),
				(AutoCloseableIteratorProvider) component, this, 22, e.getX(), e.getY());
	}

	/**
	 * While a range is selected, a double-click always opens the range editor. Otherwise the
	 * configured double-click action decides. EDIT and OPEN_IN_NEW_WINDOW both open a window,
	 * OPEN_IN_NEW_TAB opens an object tab, and any other value does nothing.
	 */
	public void mouseDoubleClicked(MouseEvent e) {
		
		if (selectedRange != null) {
			editActionPerformed(null);
			return;
		}

		TableRecordAction a = TableRecordAction.actionByDoubleClick();
		if (a == TableRecordAction.EDIT) {
			openInWindowActionPerformed(null);
		} else if (a == TableRecordAction.OPEN_IN_NEW_TAB) {
			openInTabActionPerformed(null);
		} else if (a == TableRecordAction.OPEN_IN_NEW_WINDOW) {
			openInWindowActionPerformed(null);
		}
	}

	/**
	 * This follows the same rules as mouseDoubleClicked, but uses the action configured for the
	 * Enter key instead of the double-click action.
	 */
	public void enterKeyPressed(KeyEvent e) {

		if (selectedRange != null) {
			editActionPerformed(null);
			return;
		}

		TableRecordAction a = TableRecordAction.actionByEnter();
		if (a == TableRecordAction.EDIT) {
			openInWindowActionPerformed(null);
		} else if (a == TableRecordAction.OPEN_IN_NEW_TAB) {
			openInTabActionPerformed(null);
		} else if (a == TableRecordAction.OPEN_IN_NEW_WINDOW) {
			openInWindowActionPerformed(null);
		}
	}

	/**
	 * The menu is refreshed after the delete so that buttons such as delete and cancel reflect
	 * what remains selected.
	 */
	public void deleteKeyPressed(KeyEvent e) {
		deleteActionPerformed(null);
		updateMenu();
	}

	/**
	 * Same popup as a right-click, but anchored at the point supplied by the key handler, relative
	 * to the selected tab component.
	 */
	public void contextKeyPressed(KeyEvent e, Point p) {
		Component component = tabbedPane.getSelectedComponent();
		Database.getInstance().getUserEntityHandler().popup(tabbedPane.getSelectedComponent(),
				(AutoCloseableIteratorProvider) component, this, 22, p.x, p.y);
	}

	/**
	 * Events fired during a drag are ignored, so update runs once when the selection settles.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			update();
		}
	}

	public Icon getIcon(int size) {
		return TangoIcon.get("actions/invoice", size);
	}

	/**
	 * Registers what the module needs before it starts: a decimal format for rounding errors, the
	 * invoice data structure, and a settings page. The invoice privileges are added only when
	 * authentication is enabled. It also installs the online taxpayer lookup into the customer
	 * editor.
	 */
	public void doBeforeStart() {

		Format.addDecimalFormat("currency.invoice.roundError",
				bundle.getString("INVOICE_ROUND_ERROR_DEF_PATTERN"),
				bundle.getString("INVOICE_ROUND_ERROR"), false);

		Database.getInstance().registerDataStructure(InvoiceDataStructure.class);

		if (DatabaseConfiguration.isAuthenticationEnabled()) {
			for (Privilege p : InvoicePrivilege.PRIVILEGES) {
				Database.getInstance().getMultiEngine().addPrivilege(p);
			}
		}

		SettingsComponent c = new SettingsComponent(InvoiceSettingsDialog.class,
				bundle.getString("INVOICE_INVOICE"), Invoice.getIcon(22));
		Settings.getInstance().getSettingsDialog().addModuleSettingsComponent(c);
		
		CustomerEditorDialog.setTaxpayerDataProvider(new OnlineTaxpayerDataProvider());
		
	}

	/**
	 * Events are dispatched by their source. A table's "refill" command only rereads the
	 * selection, because the table has already refilled itself. A side-tree click applies the time
	 * filter to every open tab and then reloads the visible one. A tabbed-pane background click
	 * opens the tab popup at the click point. Any other source, such as an embedded button,
	 * reloads and rereads.
	 */
	public void actionPerformed(ActionEvent e) {

		if (!initialized) {
			return;
		}

		if (e.getSource() instanceof IntegratedTable) {
			if (e.getActionCommand().equals("refill")) {
				update();
			}
		} else if (e.getSource() == sidePanel) {
			categorySelected();

			reload();
			update();

		} else if (e.getSource() == tabbedPane) {

			Point p = tabbedPane.getLastBackgroundClickLocation();
			JPopupMenu popup = new JPopupMenu();
			tabbedPane.addPopupItems(popup, popup);
			popup.show(tabbedPane, p.x, p.y);

		} else if (e.getSource() == tabbedPane) {

			Point p = tabbedPane.getLastBackgroundClickLocation();
			JPopupMenu popup = new JPopupMenu();
			tabbedPane.addPopupItems(popup, popup);
			popup.show(tabbedPane, p.x, p.y);

		} else {

			reload();
			update();

		}

	}

	/**
	 * The filter goes to every open table tab, not just the visible one. Hidden tabs pick it up
	 * through the reload that stateChanged performs when they become selected. Only the ranges
	 * table is not filtered.
	 */
	private void categorySelected() {
		for (Component component : tabbedPane.getComponents()) {
			if (component instanceof InvoiceTable) {
				InvoiceTable t = (InvoiceTable) component;
				addInvoiceTableCategoryFilter(t);
			} else if (component instanceof OnlineInvoiceTablePanel) {
				IntegratedTable t = ((OnlineInvoiceTablePanel) component).getTable();
				addInvoiceTableCategoryFilter(t);
			} else if (component instanceof AllInvoiceItemsTable) {
				AllInvoiceItemsTable t = (AllInvoiceItemsTable) component;
				addItemTableCategoryFilter(t);
			}
		}
	}

	/**
	 * The filter is the half-open interval start <= CREATION_TIME < end on alias T, and a null
	 * interval clears it. Timestamp.toString renders the millisecond values in the JVM's default
	 * time zone. For example, an interval whose end is start + 86,400,000 ms covers one day and
	 * excludes a row created exactly at end.
	 */
	private void addInvoiceTableCategoryFilter(IntegratedTable table) {
		Interval<Long> i = sidePanel.getSelectedTimeInterval();
		if (i == null) {
			table.setExtraFilter("");
		} else {
			table.setExtraFilter("(T.CREATION_TIME >= TIMESTAMP('"
					+ new Timestamp(i.getStart()) + "') AND T.CREATION_TIME < TIMESTAMP('"
					+ new Timestamp(i.getEnd()) + "'))");
		}
	}

	private void addItemTableCategoryFilter(IntegratedTable table) {
		Interval<Long> i = sidePanel.getSelectedTimeInterval();
		if (i == null) {
			table.clearExtraConnections();
			table.setExtraFilter("");
		} else {
			table.setExtraFilter("(I.CREATION_TIME >= TIMESTAMP('"
					+ new Timestamp(i.getStart()) + "') AND I.CREATION_TIME < TIMESTAMP('"
					+ new Timestamp(i.getEnd()) + "'))");
		}
	}

	/**
	 * Type 0 rebuilds a default table tab through addTableTab. Type 1 with an Integer value, which
	 * is what addObjectTab stores, reloads that invoice and opens its tab only if the id is still
	 * set after the load. The method always returns null because tabs are added to the pane
	 * directly.
	 */
	public ExtendedTab extendedTabAction(ExtendedTabEvent e) {

		ExtendedTabData data = e.getData();

		// Objects.equals with a boxed Byte also copes with a null type, which matches neither
		// branch.
		if (Objects.equals(data.getType(), Byte.valueOf((byte) 0))) {

			addTableTab(tabbedPane.loadDefaultTab(data));
			
		} else if (Objects.equals(data.getType(), Byte.valueOf((byte) 1)) && data.getValue() instanceof Integer) {

			Invoice x = new Invoice();
			x.setId((Integer) data.getValue());
			
			Database.getInstance().getEntityHandler().load(x);

			if (x.getId() != null) {
				addObjectTab(x);
			}

		}
		
		return null;

	}

	/**
	 * Every button gets this module as action listener, but only Component buttons are placed on
	 * the toolbar. A separator panel is inserted only when the set holds exactly one button as a
	 * Component one is added. For example, adding the email button gives size 1, so separator then
	 * button; adding the saver button gives size 2, so the button alone.
	 */
	public void addEmbeddedButton(EmbeddedButtonInterface b) {
		embeddedButtons.add(b);
		b.getActionListenerSet().addActionListener(this);
		if (b instanceof Component) {
			if (embeddedButtons.size() == 1) {				
				Dimension d = new Dimension(16, 42);
				JPanel p = new JPanel();
				p.setOpaque(false);
				p.setLayout(new FlowLayout());
				p.setMinimumSize(d);
				p.setPreferredSize(d);
				JSeparator s = new JSeparator();
				s.setOrientation(SwingConstants.VERTICAL);
				d = new Dimension(6, 32);
				s.setPreferredSize(d);
				s.setMinimumSize(d);
				p.add(s);
				toolBar.add(p);
			}
			toolBar.add((Component) b);
		}
	}

	/**
	 * There are three states. With an invoice selected, the view and output actions are enabled,
	 * clone, cancel and delete follow the invoice's can* checks, and close is off. With a range
	 * selected, only close (if the range is not yet closed) and delete (if its used count is 0)
	 * can be enabled. With nothing selected, everything is disabled.
	 */
	void updateMenu() {
		
		if (selectedInvoice != null) {

			print.setEnabled(true);
			save.setEnabled(true);
			edit.setEnabled(true);
			clone.setEnabled(selectedInvoice.canBeCloned());
			cancel.setEnabled(selectedInvoice.canBeCancelled());
			close.setEnabled(false);
			cash.setEnabled(true);
			
			separatorPanel3.setEnabled(true);

			separatorPanel2.setEnabled(true);
			openInTab.setEnabled(true);
			openInWindow.setEnabled(true);

			delete.setEnabled(selectedInvoice.canBeDeleted());

		} else if (selectedRange != null) {

			print.setEnabled(false);
			save.setEnabled(false);
			edit.setEnabled(false);
			clone.setEnabled(false);
			cancel.setEnabled(false);
			close.setEnabled(!selectedRange.isClosed());
			cash.setEnabled(false);
			
			separatorPanel3.setEnabled(false);

			separatorPanel2.setEnabled(false);
			openInTab.setEnabled(false);
			openInWindow.setEnabled(false);
			
			delete.setEnabled(selectedRange.getUsed() == 0);
			
		} else {

			print.setEnabled(false);
			save.setEnabled(false);
			edit.setEnabled(false);
			clone.setEnabled(false);
			cancel.setEnabled(false);
			close.setEnabled(false);
			cash.setEnabled(false);
			
			separatorPanel3.setEnabled(false);

			separatorPanel2.setEnabled(false);
			openInTab.setEnabled(false);
			openInWindow.setEnabled(false);
			
			delete.setEnabled(false);

		}

	}

	/**
	 * The selection and side pane are reset first, then rebuilt from whatever the selected tab
	 * holds. The related records are collected for the footer, and the menu and embedded buttons
	 * are updated to match. Any exception is logged, and the fields are left as far as the method
	 * got.
	 */
	private void update() {

		try {

			selectedInvoice = null;
			selectedInvoiceItem = null;
			selectedRange = null;
			Collection<Integer> indices = null;
			verticalSidePane.clear();

			Component c = tabbedPane.getSelectedComponent();

			if (c instanceof InvoiceTable) {
				
				InvoiceTable t = (InvoiceTable) c;
				selectedInvoice = t.getSelectedObject();
				if (selectedInvoice != null) {
					verticalSidePane.setObject(selectedInvoice);
				}
				// The selected database ids go to the footer together with the objects, so footer
				// panels can act on a multi-row selection.
				indices = t.getSelectedDbIndices();

			} else if (c instanceof OnlineInvoiceTablePanel) {
				
				OnlineInvoiceTablePanel tp = (OnlineInvoiceTablePanel) c;
				// The online invoice panel wraps the InvoiceTable built in addTableTab, so its
				// table is read exactly like a plain invoice table.
				InvoiceTable t = (InvoiceTable) tp.getTable();
				selectedInvoice = t.getSelectedObject();
				if (selectedInvoice != null) {
					verticalSidePane.setObject(selectedInvoice);
				}
				indices = t.getSelectedDbIndices();

			} else if (c instanceof AllInvoiceItemsTable) {

				AllInvoiceItemsTable t = (AllInvoiceItemsTable) c;
				// Items are reloaded by id from the selected row. The side pane gets the item only
				// if the load leaves the id set, but the footer path below still uses the loaded
				// object.
				Integer i = t.getDbIndex(t.getTable().getSelectedRow());
				if (i != null) {
					selectedInvoiceItem = new InvoiceItem();
					selectedInvoiceItem.setId(i);
					Database.getInstance().getEntityHandler().load(selectedInvoiceItem);
					if (selectedInvoiceItem.getId() != null) {
						verticalSidePane.setObject(selectedInvoiceItem);
					}
				}
				indices = t.getSelectedDbIndices();

			} else if (c instanceof InvoiceRangeTable) {

				InvoiceRangeTable t = (InvoiceRangeTable) c;
				// The row index is only used to check that some row maps to a database id; the
				// range itself comes from getSelectedObject, and the indices list then holds just
				// its id.
				Integer i = t.getDbIndex(t.getTable().getSelectedRow());
				if (i != null) {
					selectedRange = t.getSelectedObject();
					if (selectedRange != null) {
						verticalSidePane.setObject(selectedRange);
						indices = Arrays.asList(new Integer[] {selectedRange.getId()});
					}
				}

			} else if (c instanceof InvoiceViewerPanel) {

				InvoiceViewerPanel p = (InvoiceViewerPanel) c;
				selectedInvoice = p.getInvoice();
				// Outside embedded mode, the viewer's invoice is checked against the database. If
				// its record no longer exists, the tab is closed and nothing is selected. Embedded
				// mode skips the check.
				if (Database.getInstance().getMode() == DatabaseMode.EMBEDDED_MODE || Database.
						getInstance().checkRecordExistance(Invoice.TABLE_NAME, selectedInvoice.
						getId())) {
					verticalSidePane.setObject(selectedInvoice);
					indices = Arrays.asList(new Integer[] {selectedInvoice.getId()});
				} else {
					selectedInvoice = null;
					tabbedPane.remove(c);
				}

			}

			// The footer receives the objects in a fixed order: the invoice, its range, then the
			// seller and buyer, each loaded as an InvoiceCustomer with its role set before the
			// load.
			List objects = new ArrayList();

			if (selectedInvoice != null) {
				objects.add(selectedInvoice);
				if (selectedInvoice.getRange() != null) {
					objects.add(selectedInvoice.getRange());
				}
				if (selectedInvoice.getSellerId() != null) {
					InvoiceCustomer seller = new InvoiceCustomer(InvoiceCustomerType.SELLER);
					seller.setId(selectedInvoice.getSellerId());
					Database.getInstance().getEntityHandler().load(seller);
					objects.add(seller);
				}
				if (selectedInvoice.getBuyerId() != null) {
					InvoiceCustomer buyer = new InvoiceCustomer(InvoiceCustomerType.BUYER);
					buyer.setId(selectedInvoice.getBuyerId());
					Database.getInstance().getEntityHandler().load(buyer);
					objects.add(buyer);
				}
				// The invoices footer is disabled for an invoice and enabled for a range; for an
				// item or an empty selection it keeps its previous state.
				invoicesFoot.setEnabled(false);
			} else if (selectedInvoiceItem != null) {
				objects.add(selectedInvoiceItem);
				if (selectedInvoiceItem.getInvoiceId() != null) {
					// selectedInvoice is replaced by the item's parent invoice, so updateMenu then
					// enables the invoice actions and print or save act on that parent.
					selectedInvoice = new Invoice();
					selectedInvoice.setId(selectedInvoiceItem.getInvoiceId());
					Database.getInstance().getEntityHandler().load(selectedInvoice);
					objects.add(selectedInvoice);
					if (selectedInvoice.getRange() != null) {
						objects.add(selectedInvoice.getRange());
					}
				}
			} else if (selectedRange != null) {
				objects.add(selectedRange);
				invoicesFoot.setEnabled(true);
			}

			// Runs only after the selection fields are final, because the enabled states are
			// derived from them.
			updateMenu();
			footPanel.setObjects(objects, indices);

			// Every button is told the current tab component, even when it is null or a viewer
			// panel.
			for (EmbeddedButtonInterface b : embeddedButtons) {
				b.setComponent(c);
			}

		} catch (Exception e) {
			Log.error("Update selected.", e);
		}

	}

	/**
	 * The tree's listener is detached while the tree is rebuilt and the previous node reselected,
	 * so neither step triggers actionPerformed and a second reload.
	 */
	private void updateCategories() {
		sidePanel.getActionListenerSet().removeActionListener(this);
		DefaultMutableTreeNode c = sidePanel.getSelectedCategory();
		sidePanel.update();
		sidePanel.setSelectedCategory(c);
		sidePanel.getActionListenerSet().addActionListener(this);
	}

	/**
	 * Only the visible tab is refilled, and viewer or HTML tabs are left untouched. Hidden tables
	 * are refilled when a tab switch reaches stateChanged.
	 */
	public void reload() {
		Component c = tabbedPane.getSelectedComponent();
		if (c instanceof IntegratedTable) {
			IntegratedTable t = (IntegratedTable) c;
			t.refill();
		} else if (c instanceof OnlineInvoiceTablePanel) {
			IntegratedTable t = ((OnlineInvoiceTablePanel) c).getTable();
			t.refill();
		}
	}

	/**
	 * A tab with the same title is only selected, never duplicated. Each new table gets focus
	 * storing and the key "invoice." plus the tab's data value. It also gets the module's
	 * listeners for selection, actions and mouse/key events, and is then added and selected. The
	 * items tab needs authentication to be off or VIEW_COST_PRICES; otherwise nothing is added.
	 */
	private void addTableTab(ExtendedTab tab) {

		int i = tabbedPane.indexOfTab(tab.getTitle());
		if (i != -1) {

			tabbedPane.setSelectedIndex(i);

		} else {

			if (tab == InvoiceTabs.ALL_INVOICES_TAB) {

				InvoiceTable table = new InvoiceTable();
				table.setFocusStoreEnabled(true);
				OnlineInvoiceTablePanel tablePanel = new OnlineInvoiceTablePanel(table);
				table.setKey(KEY + "." + tab.getData().getValue());
				table.setType(0);
				
				// Without VIEW_COST_PRICES under authentication, this table's filter excludes
				// incoming invoices, so they never appear in the list.
				if (DatabaseConfiguration.isAuthenticationEnabled() && !Database.getInstance().
						getUserHandler().getUser().hasPrivilege(ItemPrivilege.VIEW_COST_PRICES)) {
					table.setFilter("T.TYPE<>" + InvoiceType.INCOMMING_INVOICE.getId());
				}

				// The current tree interval is applied at creation, so a new tab matches the
				// filter already shown on the other tabs.
				addInvoiceTableCategoryFilter(table);

				componentListenerAdaptor.addComponent(table.getTable());
				table.getTable().getSelectionModel().addListSelectionListener(this);
				table.getActionListenerSet().addActionListener(this);

				tab.setPaneComponent(tablePanel);
				tabbedPane.addTab(tab);
				tabbedPane.setSelectedComponent(tab.getPaneComponent());

			} else if (tab == InvoiceTabs.ALL_RANGES_TAB) {

				InvoiceRangeTable table = new InvoiceRangeTable();
				table.setFocusStoreEnabled(true);
				table.setKey(KEY + "." + tab.getData().getValue());
				table.setType(0);

				componentListenerAdaptor.addComponent(table.getTable());
				table.getTable().getSelectionModel().addListSelectionListener(this);
				table.getActionListenerSet().addActionListener(this);

				tab.setPaneComponent(table);
				tabbedPane.addTab(tab);
				tabbedPane.setSelectedComponent(tab.getPaneComponent());

			} else if (tab == InvoiceTabs.ALL_ITEMS_TAB && (!DatabaseConfiguration.isAuthenticationEnabled() || Database.getInstance().getUserHandler().getUser().
					hasPrivilege(ItemPrivilege.VIEW_COST_PRICES))) {

				AllInvoiceItemsTable table = new AllInvoiceItemsTable();
				table.setFocusStoreEnabled(true);
				table.setKey(KEY + "." + tab.getData().getValue());
				table.setType(0);

				addItemTableCategoryFilter(table);

				componentListenerAdaptor.addComponent(table.getTable());
				table.getTable().getSelectionModel().addListSelectionListener(this);
				table.getActionListenerSet().addActionListener(this);

				tab.setPaneComponent(table);
				tabbedPane.addTab(tab);
				tabbedPane.setSelectedComponent(tab.getPaneComponent());

			}

		}

	}

	/**
	 * An existing tab with the invoice's reference number is selected instead of adding another.
	 * Incoming invoices are shown as an HTML page whose editor pane is registered for mouse and
	 * key events; others go into an InvoiceViewerPanel. The data (1, id) lets extendedTabAction
	 * restore the tab later.
	 */
	private void addObjectTab(Invoice x) {

		if (x != null) {

			ExtendedTab tab = new ExtendedTab();
			String title = x.getReferenceNumber();
			
			int i = tabbedPane.indexOfTab(title);
			if (i != -1) {

				tabbedPane.setSelectedIndex(i);

			} else {

				try {

					tab.setTitle(title);
					tab.setIcon(Invoice.getIcon(22));

					if (x.getType() == InvoiceType.INCOMMING_INVOICE) {
						HTMLDisplay display = new HTMLDisplay(new InvoiceHTMLPage());
						componentListenerAdaptor.addComponent(display.getEditorPane());
						display.setObject(x);
						tab.setPaneComponent(display);
					} else {
						InvoiceViewerPanel panel = new InvoiceViewerPanel();
						panel.setInvoice(x);
						tab.setPaneComponent(panel);
					}
					tab.setData(new ExtendedTabData((byte) 1, x.getId()));

					tabbedPane.addTab(tab);
					tabbedPane.setSelectedComponent(tab.getPaneComponent());

				} catch (Exception e) {
					Log.error("Add new object tab.", e);
				}

			}

		}

	}

	/**
	 * The online invoice manager is stopped before the module's own stop.
	 */
	public void stop() {
		OnlineInvoiceManager.stop();
		super.stop();
	}

	public void doAfterStart() {
		setDatabaseOpenWarning();
	}

	/**
	 * Returns true straight away if the module is active. Otherwise it shows the activation dialog
	 * without buttons or logo. If the user activates, the flag is stored in settings. The dialog
	 * content is deinitialized in finally, so this also happens when showing it throws.
	 */
	public static boolean isActiveWithDialog() {

		if (Modules.getInstance().isModuleActive(InvoiceModule.class)) {
			return true;
		}

		InactiveInvoiceModuleDialog d = new InactiveInvoiceModuleDialog();

		try {
			d.initialize();
			SuperDialog sd = new SuperDialog(d);
			sd.setButtonsVisible(false);
			sd.setLogoVisible(false);
			boolean activated = sd.showDialog();
			if (activated) {
				Settings.getInstance().set("invoice.module.activated", true);
			}
			return activated;
		} finally {
			d.deinitialize();
		}

	}

	/**
	 * The open-database warning follows the "invoice" activation; when it is not activated, the
	 * warning is switched off with no title or question.
	 */
	private void setDatabaseOpenWarning() {
		if (Configuration.getInstance().isActivated("invoice")) {
			DataGroupManager.setOpenDatabaseWarning(true, bundle.getString("INVOICE_DB_LOAD_TITLE"), bundle.getString("INVOICE_DB_LOAD_QUESTION"));
		} else {
			DataGroupManager.setOpenDatabaseWarning(false, null, null);
		}
	}

	/**
	 * Builds the HTML tooltip of the shortcuts button in groups separated by rules. Simple mode
	 * omits the tab chooser and open-in entries, matching the buttons that updateSimplicity hides.
	 * The last two groups list letter keys used inside the popups opened by the tab and create
	 * buttons.
	 */
	private void setMnemonicsTip() {

		HTMLMnemonicsTips tips = new HTMLMnemonicsTips(bundle.getString("INVOICE_SHORTCUTS"), mnemonics);
		
		tips.addSeparator();
		
		if (!WsConfig.simple) {
			tips.addMnemonic(bundle.getString("INVOICE_TABLES"), newTab);
		}
		tips.addMnemonic(bundle.getString("INVOICE_NEW"), create);
		tips.addMnemonic(bundle.getString("INVOICE_CANCELLATION"), delete);
		tips.addMnemonic(bundle.getString("CLONE"), clone);
		tips.addMnemonic(bundle.getString("INVOICE_EDIT_INVOICE"), edit);
		tips.addMnemonic(bundle.getString("INVOICE_CLOSE_RANGE"), close);
		tips.addMnemonic(bundle.getString("INVOICE_PRINT"), print);
		if (!WsConfig.simple) {
			tips.addMnemonic(bundle.getString("INVOICE_OPEN_IN_NEW_TAB"), openInTab);
			tips.addMnemonic(bundle.getString("INVOICE_OPEN_IN_NEW_WINDOW"), openInWindow);
		}
		tips.addMnemonic(bundle.getString("INVOICE_COPY_TO_CLIPBOARD"), copyToClipboard);

		tips.addSeparator();
		
		tips.addMnemonic(bundle.getString("INVOICE_FULL_SCREEN"), fullScreen);
		tips.addMnemonic(bundle.getString("INVOICE_SHORTCUTS"), mnemonics);

		tips.addSeparator();
		
		tips.addMnemonic(bundle.getString("INVOICE_ALL_INVOICES"), newTab, KeyStroke.getKeyStroke("O").getKeyCode());

		tips.addSeparator();
		
		tips.addMnemonic(bundle.getString("INVOICE_NEW_INVOICE"), create, KeyStroke.getKeyStroke("S").
				getKeyCode());
		tips.addMnemonic(bundle.getString("INVOICE_REVERSE_INVOICE"), create, KeyStroke.getKeyStroke("O").
				getKeyCode());

		mnemonics.setToolTipText(tips.getSource(true, true));

	}

	/**
	 * Only the static block calls this, so the value is fixed once the class has loaded.
	 */
	private static void setDefaultRounding(BigDecimal defaultRounding) {
		InvoiceModule.defaultRounding = defaultRounding;
	}

	/**
	 * Falls back to 1.0 when no locale matched. For example, with a Hungarian default locale this
	 * returns 5.0, and with an unlisted locale it returns 1.0.
	 */
	public static BigDecimal getDefaultRounding() {
		return defaultRounding == null ? new BigDecimal("1.0") : defaultRounding;
	}

	public JToolBar getToolBar() {
		return toolBar;
	}

	public JToolBar getToolBar2() {
		return toolBar2;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        horizontalSidePane = new HorizontalSidePane();
        footPanel = new FooterContainer();
        sidePanel = new InvoiceSideTree();
        tabbedPane = new ExtendedTabbedPane();
        menuPanel = new JPanel();
        toolBar = new JToolBar();
        newTab = new JButton();
        separatorPanel1 = new JPanel();
        separator1 = new JSeparator();
        create = new JButton();
        outgoingInvoice = new JButton();
        incommingInvoice = new JButton();
        clone = new JButton();
        edit = new JButton();
        cancel = new JButton();
        delete = new JButton();
        close = new JButton();
        print = new JButton();
        save = new JButton();
        cash = new JButton();
        separatorPanel2 = new JPanel();
        separator2 = new JSeparator();
        openInTab = new JButton();
        openInWindow = new JButton();
        separatorPanel3 = new JPanel();
        separator3 = new JSeparator();
        copyToClipboard = new JButton();
        toolBar2 = new JToolBar();
        settings = new JButton();
        fullScreen = new JButton();
        mnemonics = new HelpButton();
        verticalSidePane = new VerticalSidePane();

        // menuPanel goes on top, with the main toolbar on its west side and the settings toolbar
        // on its east side; the nested side panes fill the center.
        setLayout(new BorderLayout());

        menuPanel.setOpaque(false);
        menuPanel.setLayout(new BorderLayout());

        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setBorderPainted(false);
        toolBar.setOpaque(false);

        newTab.setIcon(TangoIcon.get("actions/table", 32));
        // The bundle value must be a string that KeyStroke.getKeyStroke can parse, such as a
        // single letter; an unparsable value gives null and getKeyCode then throws.
        newTab.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("INVOICE_TABLES_KEY")).getKeyCode());
        newTab.setToolTipText(bundle.getString("INVOICE_TABLES") + " " + MnemonicUtils.getTooltip(newTab));
        newTab.setFocusable(false);
        newTab.setHorizontalTextPosition(SwingConstants.CENTER);
        newTab.setVerticalTextPosition(SwingConstants.BOTTOM);
        newTab.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                newTabActionPerformed(evt);
            }
        });
        toolBar.add(newTab);
        newTab.getAccessibleContext().setAccessibleName(bundle.getString("INVOICE_TABLES"));

        // Each separator sits in a transparent panel so that updateSimplicity and updateMenu can
        // show, hide or enable the whole group.
        separatorPanel1.setOpaque(false);
        separator1.setOrientation(SwingConstants.VERTICAL);
        separator1.setMinimumSize(new Dimension(6, 32));
        separator1.setOpaque(true);
        separator1.setPreferredSize(new Dimension(6, 32));
        separatorPanel1.add(separator1);

        toolBar.add(separatorPanel1);

        create.setIcon(TangoIcon.get("actions/list-add", 32));
        create.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("INVOICE_NEW_KEY")).getKeyCode());
        create.setToolTipText(bundle.getString("INVOICE_NEW") + " " + MnemonicUtils.getTooltip(create));
        create.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        create.setFocusable(false);
        create.setHorizontalTextPosition(SwingConstants.RIGHT);
        // Toolbar buttons are capped at 44 by 44 pixels, which fits a 32-pixel icon plus the
        // 4-pixel empty border on each side.
        create.setMaximumSize(new Dimension(44, 44));
        create.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createActionPerformed(evt);
            }
        });
        toolBar.add(create);
        create.getAccessibleContext().setAccessibleName(bundle.getString("NEW"));

        outgoingInvoice.setIcon(Invoice.getIcon(32));
        outgoingInvoice.setToolTipText(bundle.getString("INVOICE_NEW_INVOICE") + " " + MnemonicUtils.getTooltip(outgoingInvoice));
        outgoingInvoice.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        outgoingInvoice.setFocusable(false);
        outgoingInvoice.setHorizontalTextPosition(SwingConstants.CENTER);
        outgoingInvoice.setMaximumSize(new Dimension(44, 44));
        outgoingInvoice.setVerticalTextPosition(SwingConstants.BOTTOM);
        outgoingInvoice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                outgoingInvoiceActionPerformed(evt);
            }
        });
        toolBar.add(outgoingInvoice);
        outgoingInvoice.getAccessibleContext().setAccessibleName(bundle.getString("INVOICE_NEW_INVOICE"));

        incommingInvoice.setIcon(TangoIcon.get("actions/incomming-invoice", 32));
        incommingInvoice.setToolTipText(bundle.getString("INVOICE_NEW_INCOMMING_INVOICE") + " " + MnemonicUtils.getTooltip(incommingInvoice));
        incommingInvoice.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        incommingInvoice.setFocusable(false);
        incommingInvoice.setHorizontalTextPosition(SwingConstants.CENTER);
        incommingInvoice.setMaximumSize(new Dimension(44, 44));
        incommingInvoice.setVerticalTextPosition(SwingConstants.BOTTOM);
        incommingInvoice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                incommingInvoiceActionPerformed(evt);
            }
        });
        toolBar.add(incommingInvoice);
        incommingInvoice.getAccessibleContext().setAccessibleName(bundle.getString("INVOICE_INCOMMING_INVOICE"));

        clone.setIcon(TangoIcon.get("actions/clone", 32));
        clone.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("CLONE_KEY")).getKeyCode());
        clone.setToolTipText(bundle.getString("CLONE") + " " + MnemonicUtils.getTooltip(clone));
        clone.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        clone.setFocusable(false);
        clone.setHorizontalTextPosition(SwingConstants.CENTER);
        clone.setMaximumSize(new Dimension(44, 44));
        clone.setVerticalTextPosition(SwingConstants.BOTTOM);
        clone.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cloneActionPerformed(evt);
            }
        });
        toolBar.add(clone);
        clone.getAccessibleContext().setAccessibleName(bundle.getString("CLONE"));

        edit.setIcon(OnebitIcon.get("onebit_20", 32));
        edit.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("INVOICE_EDIT_KEY")).getKeyCode());
        edit.setToolTipText(bundle.getString("INVOICE_EDIT_INVOICE") + " " + MnemonicUtils.getTooltip(edit));
        edit.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        edit.setFocusable(false);
        edit.setHorizontalTextPosition(SwingConstants.CENTER);
        edit.setMaximumSize(new Dimension(44, 44));
        edit.setVerticalTextPosition(SwingConstants.BOTTOM);
        edit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editActionPerformed(evt);
            }
        });
        toolBar.add(edit);
        edit.getAccessibleContext().setAccessibleName(bundle.getString("INVOICE_EDIT"));

        cancel.setIcon(OnebitIcon.get("onebit_33", 32));
        cancel.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("INVOICE_CANCEL_KEY")).getKeyCode());
        cancel.setToolTipText(bundle.getString("INVOICE_CANCEL_INVOICE") + " " + MnemonicUtils.getTooltip(cancel));
        cancel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        cancel.setFocusable(false);
        cancel.setHorizontalTextPosition(SwingConstants.CENTER);
        cancel.setMaximumSize(new Dimension(44, 44));
        cancel.setVerticalTextPosition(SwingConstants.BOTTOM);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelActionPerformed(evt);
            }
        });
        toolBar.add(cancel);
        cancel.getAccessibleContext().setAccessibleName(bundle.getString("INVOICE_CANCEL"));

        delete.setIcon(TangoIcon.get("actions/edit-delete", 32));
        delete.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("INVOICE_DELETE_KEY")).getKeyCode());
        delete.setToolTipText(bundle.getString("INVOICE_DELETE") + " " + MnemonicUtils.getTooltip(delete));
        delete.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        delete.setFocusable(false);
        delete.setHorizontalTextPosition(SwingConstants.CENTER);
        delete.setMaximumSize(new Dimension(44, 44));
        delete.setVerticalTextPosition(SwingConstants.BOTTOM);
        delete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteActionPerformed(evt);
            }
        });
        toolBar.add(delete);
        delete.getAccessibleContext().setAccessibleName(bundle.getString("INVOICE_DELETE"));

        close.setIcon(TangoIcon.get("apps/gpg", 32));
        close.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("INVOICE_CLOSE_RANGE_KEY")).getKeyCode());
        close.setToolTipText(bundle.getString("INVOICE_CLOSE_RANGE") + " " + MnemonicUtils.getTooltip(close));
        close.setFocusable(false);
        close.setHorizontalTextPosition(SwingConstants.CENTER);
        close.setMaximumSize(new Dimension(44, 44));
        close.setVerticalTextPosition(SwingConstants.BOTTOM);
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeActionPerformed(evt);
            }
        });
        toolBar.add(close);
        close.getAccessibleContext().setAccessibleName(bundle.getString("CLOSE"));

        print.setIcon(TangoIcon.get("actions/print", 32));
        print.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("INVOICE_PRINT_KEY")).getKeyCode());
        print.setToolTipText(bundle.getString("INVOICE_PRINT") + " " + MnemonicUtils.getTooltip(print));
        print.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        print.setFocusable(false);
        print.setHorizontalTextPosition(SwingConstants.RIGHT);
        print.setMaximumSize(new Dimension(44, 44));
        print.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                printActionPerformed(evt);
            }
        });
        toolBar.add(print);
        print.getAccessibleContext().setAccessibleName(bundle.getString("INVOICE_PRINT"));

        save.setIcon(TangoIcon.get("actions/document-save", 32));
        save.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("INVOICE_SAVE_TO_FILE_KEY")).getKeyCode());
        save.setToolTipText(bundle.getString("INVOICE_SAVE_TO_FILE") + " " + MnemonicUtils.getTooltip(save));
        save.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        save.setFocusable(false);
        save.setHorizontalTextPosition(SwingConstants.CENTER);
        save.setMaximumSize(new Dimension(44, 44));
        save.setVerticalTextPosition(SwingConstants.BOTTOM);
        save.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveActionPerformed(evt);
            }
        });
        toolBar.add(save);
        save.getAccessibleContext().setAccessibleName(bundle.getString("INVOICE_SAVE"));

        // The cash button is created for every instance, but initialize shows it only when a cash
        // manager has been set.
        cash.setIcon(TangoIcon.get("actions/cash-certificate", 32));
        cash.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("INVOICE_SAVE_TO_FILE_KEY")).getKeyCode());
        cash.setToolTipText(bundle.getString("INVOICE_SAVE_TO_FILE") + " " + MnemonicUtils.getTooltip(save));
        cash.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        cash.setFocusable(false);
        cash.setHorizontalTextPosition(SwingConstants.CENTER);
        cash.setMaximumSize(new Dimension(44, 44));
        cash.setVerticalTextPosition(SwingConstants.BOTTOM);
        cash.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cashActionPerformed(evt);
            }
        });
        toolBar.add(cash);
        cash.getAccessibleContext().setAccessibleName("Cash");

        separatorPanel2.setOpaque(false);
        separator2.setOrientation(SwingConstants.VERTICAL);
        separator2.setMinimumSize(new Dimension(6, 32));
        separator2.setOpaque(true);
        separator2.setPreferredSize(new Dimension(6, 32));
        separatorPanel2.add(separator2);

        toolBar.add(separatorPanel2);

        openInTab.setIcon(TangoIcon.get("actions/tab-new", 32));
        openInTab.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("INVOICE_OPEN_IN_NEW_TAB_KEY")).getKeyCode());
        openInTab.setToolTipText(bundle.getString("INVOICE_OPEN_IN_NEW_TAB") + " " + MnemonicUtils.getTooltip(openInTab));
        openInTab.setFocusable(false);
        openInTab.setHorizontalTextPosition(SwingConstants.CENTER);
        openInTab.setMaximumSize(new Dimension(44, 44));
        openInTab.setVerticalTextPosition(SwingConstants.BOTTOM);
        openInTab.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openInTabActionPerformed(evt);
            }
        });
        toolBar.add(openInTab);
        openInTab.getAccessibleContext().setAccessibleName(bundle.getString("INVOICE_OPEN_IN_NEW_TAB"));

        openInWindow.setIcon(TangoIcon.get("actions/window-new", 32));
        openInWindow.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("INVOICE_OPEN_IN_NEW_WINDOW_KEY")).getKeyCode());
        openInWindow.setToolTipText(bundle.getString("INVOICE_OPEN_IN_NEW_WINDOW") + " " + MnemonicUtils.getTooltip(openInWindow));
        openInWindow.setFocusable(false);
        openInWindow.setHorizontalTextPosition(SwingConstants.CENTER);
        openInWindow.setMaximumSize(new Dimension(44, 44));
        openInWindow.setVerticalTextPosition(SwingConstants.BOTTOM);
        openInWindow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openInWindowActionPerformed(evt);
            }
        });
        toolBar.add(openInWindow);
        openInWindow.getAccessibleContext().setAccessibleName(bundle.getString("INVOICE_OPEN_IN_NEW_WINDOW"));

        separatorPanel3.setOpaque(false);
        separator3.setOrientation(SwingConstants.VERTICAL);
        separator3.setMinimumSize(new Dimension(6, 32));
        separator3.setOpaque(true);
        separator3.setPreferredSize(new Dimension(6, 32));
        separatorPanel3.add(separator3);

        toolBar.add(separatorPanel3);

        copyToClipboard.setIcon(TangoIcon.get("actions/edit-copy", 32));
        copyToClipboard.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("INVOICE_COPY_TO_CLIPBOARD_KEY")).getKeyCode());
        copyToClipboard.setToolTipText(bundle.getString("INVOICE_COPY_TO_CLIPBOARD") + " " + MnemonicUtils.getTooltip(copyToClipboard));
        copyToClipboard.setFocusable(false);
        copyToClipboard.setHorizontalTextPosition(SwingConstants.CENTER);
        copyToClipboard.setMaximumSize(new Dimension(44, 44));
        copyToClipboard.setVerticalTextPosition(SwingConstants.BOTTOM);
        copyToClipboard.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                copyToClipboardActionPerformed(evt);
            }
        });
        toolBar.add(copyToClipboard);
        copyToClipboard.getAccessibleContext().setAccessibleName(bundle.getString("INVOICE_COPY"));

        menuPanel.add(toolBar, BorderLayout.WEST);

        toolBar2.setFloatable(false);
        toolBar2.setRollover(true);
        toolBar2.setBorderPainted(false);
        toolBar2.setOpaque(false);

        settings.setIcon(TangoIcon.get("emblems/emblem-system", 32));
        settings.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("INVOICE_SETTINGS_KEY")).getKeyCode());
        settings.setToolTipText(bundle.getString("INVOICE_SETTINGS") + " " + MnemonicUtils.getTooltip(settings));
        settings.setFocusable(false);
        settings.setHorizontalTextPosition(SwingConstants.CENTER);
        settings.setMaximumSize(new Dimension(32, 44));
        settings.setVerticalTextPosition(SwingConstants.BOTTOM);
        settings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsActionPerformed(evt);
            }
        });
        toolBar2.add(settings);
        settings.getAccessibleContext().setAccessibleName(bundle.getString("INVOICE_SETTINGS"));

        fullScreen.setIcon(TangoIcon.get("actions/view-fullscreen", 32));
        fullScreen.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("INVOICE_FULL_SCREEN_KEY")).getKeyCode());
        fullScreen.setToolTipText(bundle.getString("INVOICE_FULL_SCREEN") + " " + MnemonicUtils.getTooltip(fullScreen));
        fullScreen.setFocusable(false);
        fullScreen.setHorizontalTextPosition(SwingConstants.CENTER);
        fullScreen.setMaximumSize(new Dimension(32, 32));
        fullScreen.setVerticalTextPosition(SwingConstants.BOTTOM);
        fullScreen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fullScreenActionPerformed(evt);
            }
        });
        toolBar2.add(fullScreen);
        fullScreen.getAccessibleContext().setAccessibleName(bundle.getString("INVOICE_FULL_SCREEN"));

        mnemonics.setIcon(TangoIcon.get("apps/preferences-desktop-keyboard-shortcuts", 32));
        mnemonics.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("INVOICE_SHORTCUTS_KEY")).getKeyCode());
        mnemonics.setToolTipText(bundle.getString("INVOICE_SHORTCUTS") + " " + MnemonicUtils.getTooltip(mnemonics));
        mnemonics.setFocusable(false);
        mnemonics.setHorizontalTextPosition(SwingConstants.CENTER);
        mnemonics.setMaximumSize(new Dimension(32, 32));
        mnemonics.setVerticalTextPosition(SwingConstants.BOTTOM);
        mnemonics.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mnemonicsActionPerformed(evt);
            }
        });
        toolBar2.add(mnemonics);
        mnemonics.getAccessibleContext().setAccessibleName(bundle.getString("INVOICE_SHORTCUTS"));

        menuPanel.add(toolBar2, BorderLayout.EAST);

        add(menuPanel, BorderLayout.NORTH);
        add(verticalSidePane, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

	/**
	 * The popup lists the default tabs in a fixed order: all invoices, all items, then all ranges.
	 */
	private void newTabActionPerformed(ActionEvent evt) {//GEN-FIRST:event_newTabActionPerformed

		Point p = newTab.getLocation();
		JPopupMenu popup = new JPopupMenu();

		tabbedPane.addPopupItem(popup, popup, InvoiceTabs.ALL_INVOICES_TAB);

		if (!DatabaseConfiguration.isAuthenticationEnabled() || Database.getInstance().getUserHandler().getUser().
				hasPrivilege(ItemPrivilege.VIEW_COST_PRICES)) {
			tabbedPane.addPopupItem(popup, popup, InvoiceTabs.ALL_ITEMS_TAB);
		}

		tabbedPane.addPopupItem(popup, popup, InvoiceTabs.ALL_RANGES_TAB);

		// Shown just below the button, in toolbar coordinates. The items tab is offered when
		// authentication is off or the user holds VIEW_COST_PRICES.
		popup.show(toolBar, p.x, p.y + newTab.getHeight());

	}//GEN-LAST:event_newTabActionPerformed

	/**
	 * Invoices bring the invoices tab forward and ranges the ranges tab; null or any other type,
	 * such as an invoice item, leaves the current tab unchanged.
	 */
	private void selectTable(DatabaseObjectInterface x) {

		if (x == null) {
			return;
		}

		if (x instanceof Invoice) {
			tabbedPane.selectTab(true, InvoiceTabs.ALL_INVOICES_TAB);
		} else if (x instanceof InvoiceRange) {
			tabbedPane.selectTab(true, InvoiceTabs.ALL_RANGES_TAB);
		}

	}

	/**
	 * This overload is chosen when the argument's static type is the general
	 * AbstractDatabaseObject. It refills the visible table and, if asked, selects the object
	 * there. For the online invoice panel it only refills and does not select.
	 */
	private void refill(AbstractDatabaseObject object, boolean select) {

		Component selected = tabbedPane.getSelectedComponent();
		if (selected instanceof IntegratedTable) {
			((IntegratedTable) selected).refill();
			if (select) {
				((IntegratedTable) selected).selectObject(object);
			}
		} else if (selected instanceof OnlineInvoiceTablePanel) {
			((OnlineInvoiceTablePanel) selected).getTable().refill();
		}

	}

	/**
	 * Chosen when the argument is typed as Invoice. The visible table is refilled and the invoice
	 * reselected by id. The early returns end the method either way, so a failed selection is
	 * silent.
	 */
	private void refill(Invoice x, boolean select) {

		Component selected = tabbedPane.getSelectedComponent();

		if (selected instanceof InvoiceTable) {

			InvoiceTable t = (InvoiceTable) selected;
			t.refill();
			if (select && x != null && t.selectId(x.getId())) {
				return;
			}

		} else if (selected instanceof OnlineInvoiceTablePanel) {

			IntegratedTable t = ((OnlineInvoiceTablePanel) selected).getTable();
			t.refill();
			if (select && x != null && t.selectId(x.getId())) {
				return;
			}

		}

	}

	/**
	 * Acts only when the ranges table is the visible tab; on any other tab this call does nothing.
	 */
	private void refill(InvoiceRange x, boolean select) {

		Component selected = tabbedPane.getSelectedComponent();

		if (selected instanceof InvoiceRangeTable) {

			InvoiceRangeTable t = ((InvoiceRangeTable) selected);
			t.refill();
			if (select && x != null && t.selectId(x.getId())) {
				return;
			}

		}

	}

	/**
	 * Static, so one manager serves every instance; call it before initialize if the cash button
	 * should show.
	 */
	public static void setManager(InvoiceCashManager manager) {
		cashManager = manager;
	}
	
	public static InvoiceCashManager getCashManager() {
		return cashManager;
	}

	/**
	 * Outside embedded mode, the selection is reread first, which also closes a viewer tab whose
	 * record is gone. Print errors are logged and reported to the user.
	 */
	private void printActionPerformed(ActionEvent evt) {// GEN-FIRST:event_printActionPerformed

		if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
			update();
		}

		try {
			if (selectedInvoice != null) {
				Database.getInstance().getUserEntityHandler().print(selectedInvoice);
			} else {
				Io.showInfoMessage(bundle.getString("INVOICE_PRINT_INVOICE"), bundle.
						getString("INVOICE_SELECT_FOR_PRINT"));
			}
		} catch (Exception pe) {
			Log.error("Print invoice PDF page.", pe);
			Io.showErrorMessage(bundle.getString("INVOICE_PRINT_INVOICE"), bundle.
					getString("INVOICE_ERROR_BY_PRINTING"));
		}

	}// GEN-LAST:event_printActionPerformed

	/**
	 * After the refresh only an invoice can be opened; with a range or nothing selected, nothing
	 * happens.
	 */
	private void openInTabActionPerformed(ActionEvent evt) {// GEN-FIRST:event_openInTabActionPerformed

		try {

			if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
				update();
			}
			
			if (selectedInvoice != null) {
				addObjectTab(selectedInvoice);
			}

		} catch (Exception e) {

			Log.error("Open in tab.", e);
			Io.showErrorMessage(bundle.getString("INVOICE_OPEN_INVOICE"), bundle.
					getString("INVOICE_ERROR_BY_OPENING"));

		}

	}// GEN-LAST:event_openInTabActionPerformed

	/**
	 * The invoice opens through the user-entity handler; failures here are only logged, with no
	 * message to the user.
	 */
	private void openInWindowActionPerformed(ActionEvent evt) {// GEN-FIRST:event_openInWindowActionPerformed

		try {

			if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
				update();
			}
			
			if (selectedInvoice != null) {
				Database.getInstance().getUserEntityHandler().openInNewWindow(selectedInvoice);
			}

		} catch (Exception e) {
			Log.error("Open customer in window.", e);
		}

	}// GEN-LAST:event_openInWindowActionPerformed

	/**
	 * The copy popup is anchored just below the copy button. It needs the selected tab component
	 * to be an AutoCloseableIteratorProvider.
	 */
	private void copyToClipboardActionPerformed(ActionEvent evt) {// GEN-FIRST:event_copyToClipboardActionPerformed

		try {

			if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
				update();
			}

			Component component = tabbedPane.getSelectedComponent();
			Database.getInstance().getUserEntityHandler().copy(copyToClipboard, (AutoCloseableIteratorProvider) component, this, 22, 0, copyToClipboard.getHeight());

		} catch (Exception e) {
			Log.error("Copy invoice.", e);
		}

	}// GEN-LAST:event_copyToClipboardActionPerformed

	private void mnemonicsActionPerformed(ActionEvent evt) {// GEN-FIRST:event_mnemonicsActionPerformed
	}// GEN-LAST:event_mnemonicsActionPerformed

	/**
	 * The icon switches to the action that the next press will perform, and the window's mode is
	 * then set to the target state.
	 */
	private void fullScreenActionPerformed(ActionEvent evt) {// GEN-FIRST:event_fullScreenActionPerformed
		
		boolean targetFullScreen = !MainWindow.getInstance().isFullScreen();
		fullScreen.setIcon(targetFullScreen ? TangoIcon.get("actions/view-smallscreen",
				32) : TangoIcon.get("actions/view-fullscreen", 32));
		MainWindow.getInstance().setFullScreen(targetFullScreen);
		
	}// GEN-LAST:event_fullScreenActionPerformed

	/**
	 * The popup is rebuilt on each press and shown right below the create button.
	 */
	private void createActionPerformed(ActionEvent evt) {// GEN-FIRST:event_createActionPerformed

		try {
			createNewMenuPopup().show(create, 0, create.getHeight());
		} catch (Exception e) {
			Log.error("Create invoice.", e);
		}

	}// GEN-LAST:event_createActionPerformed

	/**
	 * Deletion applies to whatever the selected tab component provides. On success the tree is
	 * rebuilt and the matching tab refilled with the report's object.
	 */
	private void deleteActionPerformed(ActionEvent evt) {// GEN-FIRST:event_deleteActionPerformed

		if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
			update();
		}
		
		AutoCloseableIteratorProvider<AbstractDatabaseObject> objects = (AutoCloseableIteratorProvider) tabbedPane.getSelectedComponent();
		UserEntityReport report = Database.getInstance().getUserEntityHandler().massDelete(true, objects);
		if (report.performed) {			
			updateCategories();
			selectTable(report.object);
			refill(report.object, true);
		}
		
	}// GEN-LAST:event_deleteActionPerformed

	/**
	 * Edits the tab's selected object, which is also how a range opens on double-click or Enter.
	 */
	private void editActionPerformed(ActionEvent evt) {// GEN-FIRST:event_editActionPerformed

		if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
			update();
		}
		
		AutoCloseableIteratorProvider<AbstractDatabaseObject> objects = (AutoCloseableIteratorProvider) tabbedPane.getSelectedComponent();
		UserEntityReport report = Database.getInstance().getUserEntityHandler().edit((DatabaseObjectInterface) objects.getSelectedObject());
		
		if (report.performed) {
			updateCategories();
			selectTable(report.object);
			refill(report.object, true);
		}
		
	}// GEN-LAST:event_editActionPerformed

	/**
	 * The change-settings privilege is checked before the dialog opens. Only a confirmed dialog is
	 * deinitialized and the settings stored. The selection is captured first so the table can be
	 * refilled and the same invoice or range reselected.
	 */
	private void settingsActionPerformed(ActionEvent evt) {// GEN-FIRST:event_settingsActionPerformed

		if (!Database.getInstance().getAuthorizationHandler().authorizeChangeSettings().authorize(
				InvoicePrivilege.MODIFY_SETTINGS).isAuthorized()) {
			return;
		}

		InvoiceSettingsDialog d = new InvoiceSettingsDialog();
		d.initialize();

		SuperDialog sd = new SuperDialog(d);
		if (sd.showDialog()) {

			Invoice i = selectedInvoice;
			InvoiceRange r = selectedRange;

			d.deinitialize();
			Settings.getInstance().store();

			if (i != null) {
				refill(i, true);
			} else if (r != null) {
				refill(r, true);
			}

		}

	}// GEN-LAST:event_settingsActionPerformed

	/**
	 * The user confirms first, then the privilege is checked. After closing, the reload and update
	 * disable the close button because the range now reports itself as closed.
	 */
	private void closeActionPerformed(ActionEvent evt) {// GEN-FIRST:event_closeActionPerformed

		if (selectedRange != null) {
			if (Io.showQuestionDialog(bundle.getString("INVOICE_CLOSE_RANGE"), bundle.
					getString("INVOICE_CLOSE_RANGE_WARNING"))) {
				if (!Database.getInstance().getAuthorizationHandler().authorizeEditData().authorize(
						InvoicePrivilege.CLOSE_INVOICE_RANGE).isAuthorized()) {
					return;
				}
				selectedRange.close();
				reload();
				update();
			}
		} else {
			Io.showInfoMessage(bundle.getString("INVOICE_CLOSE_RANGE"), bundle.
					getString("INVOICE_SELECT_INVOICE_RANGE_TO_CLOSE"));
		}

	}// GEN-LAST:event_closeActionPerformed

	/**
	 * Saves the selected invoice as a PDF; without an invoice the user is told to select one, and
	 * errors are logged and reported.
	 */
	private void saveActionPerformed(ActionEvent evt) {// GEN-FIRST:event_saveActionPerformed

		if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
			update();
		}

		try {
			if (selectedInvoice != null) {
				selectedInvoice.saveAsPDF();
			} else {
				Io.showInfoMessage(bundle.getString("INVOICE_SAVE_AS_PDF"), bundle.
						getString("INVOICE_SELECT_INVOICE_TO_SAVE"));
			}
		} catch (Exception pe) {
			Log.error("Save invoice to PDF file.", pe);
			Io.showErrorMessage(bundle.getString("INVOICE_SAVE_AS_PDF"), bundle.
					getString("INVOICE_ERROR_BY_SAVING"));
		}

	}// GEN-LAST:event_saveActionPerformed

	/**
	 * Cancels the selected tab object through the user-entity handler and, on success, refreshes
	 * and reselects the result.
	 */
	private void cancelActionPerformed(ActionEvent evt) {// GEN-FIRST:event_cancelActionPerformed

		if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
			update();
		}
		
		AutoCloseableIteratorProvider<AbstractDatabaseObject> objects = (AutoCloseableIteratorProvider) tabbedPane.getSelectedComponent();
		UserEntityReport report = Database.getInstance().getUserEntityHandler().cancel((DatabaseObjectInterface) objects.getSelectedObject());
		
		if (report.performed) {
			updateCategories();
			selectTable(report.object);
			refill(report.object, true);
		}
		
	}// GEN-LAST:event_cancelActionPerformed

	/**
	 * Same creation call as the popup's new-invoice entry; on success it brings the invoices tab
	 * forward and reselects the invoice, but leaves the category tree as it is.
	 */
	private void outgoingInvoiceActionPerformed(ActionEvent evt) {// GEN-FIRST:event_outgoingInvoiceActionPerformed

		try {

			UserEntityReport report = Database.getInstance().getUserEntityHandler().create(
					Invoice.class, InvoiceType.NORMAL);
			if (report.dataStructureChanged) {
				reinitialize();
			}
			if (report.performed) {
				selectTable((Invoice) report.object);
				refill((Invoice) report.object, true);
			}

		} catch (Exception e) {
			Log.error("Create new outgoing invoice.", e);
		}

	}// GEN-LAST:event_outgoingInvoiceActionPerformed

	private void incommingInvoiceActionPerformed(ActionEvent evt) {// GEN-FIRST:event_incommingInvoiceActionPerformed
		createIncommingInvoice();
	}// GEN-LAST:event_incommingInvoiceActionPerformed

	/**
	 * Clones the selected tab object, and on success the tree is rebuilt and the result
	 * reselected.
	 */
	private void cloneActionPerformed(ActionEvent evt) {// GEN-FIRST:event_cloneActionPerformed

		if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
			update();
		}
		
		AutoCloseableIteratorProvider<AbstractDatabaseObject> objects = (AutoCloseableIteratorProvider) tabbedPane.getSelectedComponent();
		UserEntityReport report = Database.getInstance().getUserEntityHandler().clone((DatabaseObjectInterface) objects.getSelectedObject());
		
		if (report.performed) {
			updateCategories();
			selectTable(report.object);
			refill(report.object, true);
		}
		
	}// GEN-LAST:event_cloneActionPerformed

	/**
	 * Without a cash manager or a selected invoice this silently does nothing; otherwise the
	 * selected invoice is handed to the manager.
	 */
	private void cashActionPerformed(ActionEvent evt) {// GEN-FIRST:event_cashActionPerformed

		if (cashManager == null) {
			return;
		}
		
		if (selectedInvoice == null) {
			return;
		}
		
		cashManager.manage(selectedInvoice, true);
		
	}// GEN-LAST:event_cashActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cancel;
    private JButton cash;
    private JButton clone;
    private JButton close;
    private JButton copyToClipboard;
    private JButton create;
    private JButton delete;
    private JButton edit;
    private FooterContainer footPanel;
    private JButton fullScreen;
    private HorizontalSidePane horizontalSidePane;
    private JButton incommingInvoice;
    private JPanel menuPanel;
    private JButton mnemonics;
    private JButton newTab;
    private JButton openInTab;
    private JButton openInWindow;
    private JButton outgoingInvoice;
    private JButton print;
    private JButton save;
    private JSeparator separator1;
    private JSeparator separator2;
    private JSeparator separator3;
    private JPanel separatorPanel1;
    private JPanel separatorPanel2;
    private JPanel separatorPanel3;
    private JButton settings;
    /**
     * Source of the time interval that the category filters apply to the table tabs.
     */
    private InvoiceSideTree sidePanel;
    private ExtendedTabbedPane tabbedPane;
    private JToolBar toolBar;
    private JToolBar toolBar2;
    private VerticalSidePane verticalSidePane;
    // End of variables declaration//GEN-END:variables

}
