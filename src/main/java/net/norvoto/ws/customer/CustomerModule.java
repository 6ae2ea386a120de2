/*
 * Builds and runs the customer module panel: a toolbar above a vertical side pane, which holds a
 * horizontal side pane (category tree beside a tabbed pane of customer, address and city tables or
 * customer datasheet tabs) with a footer container as its side component. The constructor wires
 * the components and registers this object as a listener on most of them. initialize, deinitialize
 * and reinitialize load and store their state. User events pass through actionPerformed,
 * stateChanged and valueChanged into reload, which refills the selected tab, and update, which
 * recomputes the three selection fields and pushes them to the menu, footer, side pane and
 * embedded buttons. The toolbar handlers read those fields after calling update, and a timer
 * started in doAfterStart periodically creates deadline notifications for customers.
 */
package net.norvoto.ws.customer;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.commons.MnemonicUtils;
import net.norvoto.commons.html.HTMLMnemonicsTips;
import net.norvoto.swings.CommonComponentListener;
import net.norvoto.swings.CommonComponentListenerAdaptor;
import net.norvoto.swings.HelpButton;
import net.norvoto.ws.customer.address.Address;
import net.norvoto.ws.customer.address.AddressTable;
import net.norvoto.ws.customer.city.City;
import net.norvoto.ws.customer.city.CityTable;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.database.entity.UserEntityReport;
import net.norvoto.ws.database.importer.Importer;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.datatable.DataTableUtils;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.email.EmailButton;
import net.norvoto.ws.email.EmailConfig;
import net.norvoto.ws.footer.FooterTabInterface;
import net.norvoto.ws.integration.EmbeddedButtonInterface;
import net.norvoto.ws.module.ModulePanelAdapter;
import net.norvoto.ws.module.category.Category;
import net.norvoto.ws.module.category.CategoryTree;
import net.norvoto.ws.module.footer.FooterContainer;
import net.norvoto.ws.print.HTMLDisplay;
import net.norvoto.ws.status.Notification;
import net.norvoto.ws.status.NotificationActionListener;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.swings.HorizontalSidePane;
import net.norvoto.ws.swings.ToolbarTools;
import net.norvoto.ws.swings.VerticalSidePane;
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
import net.norvoto.ws.table.MainTableClassInterface;
import net.norvoto.ws.table.TableRecordAction;
import net.norvoto.ws.table.deadline.DeadlineIntegrationOperation;
import net.norvoto.ws.table.deadline.DeadlineType;
import net.norvoto.ws.table.deadline.DeadlineTypes;
import net.norvoto.ws.table.saver.TableSaverButton;

/**
 * Customer module.
 *
 */
public final class CustomerModule extends ModulePanelAdapter
        implements Reinitializer, ActionListener, ListSelectionListener, NotificationActionListener,
                ExtendedTabEventListener, ChangeListener, MainTableClassInterface, CommonComponentListener {
    /**
     * System resource bundles.
     */
    private static final ResourceBundle bundle = CustomerBundle.getResource();
    /**
     * Module key.
     */
    public final static String KEY = "customer";
    /**
     * Is fully initialized.
     */
    private boolean initialized = false;
    /**
     * Embedded buttons set.
     */
    private final Set<EmbeddedButtonInterface> embeddedButtons = new HashSet<>();
    /**
     * Selected customer.
     */
    private Customer selectedCustomer;
    /**
     * Selected address.
     */
    private Address selectedAddress;
    /**
     * Selected city.
     */
    private City selectedCity;
    /**
     * Notification update timer task.
     */
    private TimerTask notificationTask;
    /**
     * Common component listener adapter.
     */
    private final CommonComponentListenerAdaptor componentListenerAdaptor = new CommonComponentListenerAdaptor(this);
    /**
     * Notifications start delay.
     */
    private static final long NOTIFICATION_START_DELAY = 7000;
    /**
     * Notifications periodical update.
     */
    private static final long NOTIFICATION_UPDATE_PERIOD = 30 * 60 * 1000;
    /**
     * Notification timer.
     */
    private final Timer timer = new Timer();

    /**
     * Creates new form CustomerModule.
     */
    public CustomerModule() {
        // initComponents must run first because it creates every Swing field used below; touching
        // horizontalSidePane or tabbedPane before it would dereference null.
        initComponents();
        setKey(KEY);
        setToolbarTitle(bundle.getString("CUSTOMER"));
        setDescription(bundle.getString("CUSTOMER_MODULE"));

        // In simple configuration the side pane is disabled and the category tree is never
        // installed as its side component; updateSimplicity repeats this choice at each initialize
        // so that a changed setting takes effect.
        horizontalSidePane.setSidePaneEnabled(!WsConfig.simple);
        horizontalSidePane.setKey(KEY);
        horizontalSidePane.setMainComponent(tabbedPane);

        if (!WsConfig.simple) {
            horizontalSidePane.setSideComponent(categoryTree);
        }

        // With this module registered, actionPerformed receives the side pane's events, and a
        // "hide" command there clears the selected category so tables stop being filtered by it.
        horizontalSidePane.getActionListenerSet().addActionListener(this);

        // The vertical pane wraps the horizontal pane, so the layout below the toolbar is category
        // tree plus tabs, with the footer as the vertical pane's side component.
        verticalSidePane.setKey(KEY);
        verticalSidePane.setMainComponent(horizontalSidePane);
        verticalSidePane.setSideComponent(footPanel);

        // Each embedded button goes through addEmbeddedButton, which records it, listens to its
        // actions and places it on the toolbar after a single separator. The e-mail button gets
        // its own CustomerHTMLPage instance.
        addEmbeddedButton(new EmailButton(KEY, 32, true, true, new CustomerHTMLPage()));
        addEmbeddedButton(new TableSaverButton(32, false));

        footPanel.setKey(KEY);
        footPanel.setEmptyMessage(bundle.getString("CUSTOMER_NO_SELECTED"));
        // Footer actions reach actionPerformed, where the "update" command reinitializes the
        // module and reselects the customer that was selected before.
        footPanel.addFooterComponent(new CustomerFootPanel(), true);
        footPanel.getActionListenerSet().addActionListener(this);

        tabbedPane.setKey(KEY);
        // Default tabs come from CustomerTabs. When the pane needs a tab's content it calls
        // extendedTabAction, and every tab switch reaches stateChanged, which reloads and updates
        // only once initialized is true.
        tabbedPane.setDefaultTabs(new CustomerTabs());
        tabbedPane.setExtendedTabEventListener(this);
        tabbedPane.addChangeListener(this);
        tabbedPane.setBackgroundLabel(bundle.getString("CUSTOMER_OPEN_TABLE"));
        tabbedPane.setBackgroundIcon(TangoIcon.get("actions/table", 48));
        // Action events from the tabbed pane itself are treated as background clicks and open the
        // new-tab popup at the last click location.
        tabbedPane.getActionListenerSet().addActionListener(this);

        // setMnemonicsTip reads the mnemonics that initComponents assigned to the buttons, so it
        // must come after it.
        setMnemonicsTip();

        if (!WsConfig.simple) {
            categoryTree.getActionListenerSet().addActionListener(this);
        }
    }

    @Override
    public void initialize() {
        // The order matters. updateSimplicity fixes visibility and the side component before the
        // panes initialize, and tabbedPane.load restores tabs before reload refills the selected
        // one. update runs last so that the menu matches the loaded selection.
        updateSimplicity();
        verticalSidePane.initialize();
        horizontalSidePane.initialize();
        tabbedPane.load();
        footPanel.initialize();

        if (!WsConfig.simple) {
            categoryTree.setTableName("CUSTOMER_CATEGORY");
            categoryTree.initialize();
        }

        reload();
        update();

        // With no tab open the selected component is null and focus stays where it is.
        Component c = tabbedPane.getSelectedComponent();

        if (c != null) {
            c.requestFocusInWindow();
        }

        // initialized is set only here, so tab change events fired while tabs are being loaded
        // above are ignored by stateChanged.
        initialized = true;
    }

    /**
     * Visibility updates for "simple" configuration option.
     */
    private void updateSimplicity() {
        // Both branches set the same five controls and the side component, so calling this again
        // after the setting flips restores every one of them.
        if (WsConfig.simple) {
            newTab.setVisible(false);
            separatorPanel1.setVisible(false);
            openInTab.setVisible(false);
            openInWindow.setVisible(false);
            separatorPanel2.setVisible(false);
            horizontalSidePane.setSideComponent(null);
        } else {
            newTab.setVisible(true);
            separatorPanel1.setVisible(true);
            openInTab.setVisible(true);
            openInWindow.setVisible(true);
            separatorPanel2.setVisible(true);
            horizontalSidePane.setSideComponent(categoryTree);
        }

        // Both toolbars receive the simple flag, so their presentation follows the same setting as
        // the hidden buttons.
        ToolbarTools.setToolbarVerbose(toolBar, WsConfig.simple);
        ToolbarTools.setToolbarVerbose(toolBar2, WsConfig.simple);
        // In simple mode the tabbed pane is limited to its default tabs, which matches hiding the
        // newTab button above.
        tabbedPane.setOnlyDefaultTabsEnabled(WsConfig.simple);
    }

    @Override
    public void deinitialize() {
        // initialized is cleared first so that tab changes caused by the steps below do not
        // trigger reload and update on half-torn-down panes.
        initialized = false;

        if (!WsConfig.simple) {
            categoryTree.deinitialize();
        }

        horizontalSidePane.deinitialize();
        verticalSidePane.deinitialize();
        footPanel.deinitialize();
        // Storing the tabs last saves the open tab set that initialize later restores through
        // tabbedPane.load.
        tabbedPane.store();
    }

    @Override
    public void reinitialize() {
        // Unlike the full cycle, this leaves verticalSidePane and the initialized flag untouched
        // and calls tabbedPane.reinitialize instead of store and load, so tab changes raised
        // during these steps still reach stateChanged.
        if (!WsConfig.simple) {
            categoryTree.deinitialize();
        }

        horizontalSidePane.deinitialize();
        footPanel.deinitialize();
        tabbedPane.reinitialize();
        horizontalSidePane.initialize();
        footPanel.initialize();

        if (!WsConfig.simple) {
            categoryTree.initialize();
        }

        // After the panes are rebuilt, each embedded button recomputes its visibility.
        for (EmbeddedButtonInterface b : embeddedButtons) {
            b.refreshVisibility();
        }

        // Same closing pair as initialize: refill the selected tab first, then recompute the
        // selection from the refreshed data.
        reload();
        update();
    }

    @Override
    public void mouseRightClicked(MouseEvent e) {
        // The selected tab component is cast to AutoCloseableIteratorProvider, so every component
        // placed in the pane is expected to implement it, or the cast throws. The popup opens at
        // the click coordinates relative to the clicked component.
        Component component = tabbedPane.getSelectedComponent();
        Database.getInstance().getUserEntityHandler().popup(
                (Component) e.getSource(),
                (AutoCloseableIteratorProvider) component,
                this,
                22,
                e.getX(),
                e.getY()
        );
    }

    @Override
    public void mouseDoubleClicked(MouseEvent e) {
        // The double-click behaviour is read from TableRecordAction each time. Any value other
        // than the three handled here does nothing, and the handlers get a null event because none
        // of them reads it.
        TableRecordAction a = TableRecordAction.actionByDoubleClick();

        if (a == TableRecordAction.EDIT) {
            editActionPerformed(null);
        } else if (a == TableRecordAction.OPEN_IN_NEW_TAB) {
            openInTabActionPerformed(null);
        } else if (a == TableRecordAction.OPEN_IN_NEW_WINDOW) {
            openInWindowActionPerformed(null);
        }
    }

    @Override
    public void enterKeyPressed(KeyEvent e) {
        // Enter has its own setting, actionByEnter, but dispatches to the same three handlers as a
        // double click.
        TableRecordAction a = TableRecordAction.actionByEnter();

        if (a == TableRecordAction.EDIT) {
            editActionPerformed(null);
        } else if (a == TableRecordAction.OPEN_IN_NEW_TAB) {
            openInTabActionPerformed(null);
        } else if (a == TableRecordAction.OPEN_IN_NEW_WINDOW) {
            openInWindowActionPerformed(null);
        }
    }

    @Override
    public void deleteKeyPressed(KeyEvent e) {
        // deleteActionPerformed recomputes the selection itself; updateMenu then re-applies the
        // button states from the resulting selection fields.
        deleteActionPerformed(null);
        updateMenu();
    }

    @Override
    public void contextKeyPressed(KeyEvent e, Point p) {
        // This is the same popup as a right click, but a key press has no mouse source, so it is
        // anchored to the selected tab component at the given point.
        Component component = tabbedPane.getSelectedComponent();
        Database.getInstance().getUserEntityHandler().popup(
                tabbedPane.getSelectedComponent(),
                (AutoCloseableIteratorProvider) component,
                this,
                22,
                p.x,
                p.y
        );
    }

    @Override
    public void addFooterComponent(FooterTabInterface f, boolean border) {
        // Delegates so that other code can add footer tabs to this module's footer container.
        footPanel.addFooterComponent(f, border);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Events sent while the selection is still being dragged are skipped. update runs once the
        // selection settles, so for an address table the owning customer is loaded from the
        // database once rather than for every row passed.
        if (!e.getValueIsAdjusting()) {
            update();
        }
    }

    @Override
    public Icon getIcon(int size) {
        return Customer.getIcon(size);
    }

    @Override
    public void doBeforeStart() {
        // The data structure and importer table are registered before start. Privileges are added
        // to the multi engine only when authentication is enabled.
        Database.getInstance().registerDataStructure(CustomerDataStructure.class);
        Importer.getInstance().registerImporterTable(CustomerImporterTable.class);

        if (DatabaseConfiguration.isAuthenticationEnabled()) {
            for (Privilege p : CustomerPrivilege.PRIVILEGES) {
                Database.getInstance().getMultiEngine().addPrivilege(p);
            }
        }

        // The module's settings dialog class is listed in the global settings dialog under the
        // module title and a 22-pixel customer icon.
        SettingsComponent c = new SettingsComponent(
                CustomerSettingsDialog.class,
                bundle.getString("CUSTOMER"),
                Customer.getIcon(22)
        );
        Settings.getInstance().getSettingsDialog().addModuleSettingsComponent(c);
        // Sets the static field in EmailConfig so that it uses CustomerEmailTable as its address
        // table class.
        EmailConfig.addressTableClass = CustomerEmailTable.class;
    }

    @Override
    public void start() {
        // The base start runs before the deadline integration is added to
        // DeadlineTypes.INTEGRATIONS.
        super.start();

        DeadlineTypes.INTEGRATIONS.add((DeadlineIntegrationOperation) () -> {
            // Each call of this operation builds a new DeadlineType for the CUSTOMER table. fields
            // is assigned last, after the name, object name, icon, table and class are set on the
            // object passed to createDeadlineFields.
            DeadlineType deadlineType = new DeadlineType();
            deadlineType.name = CustomerBundle.getString("CUSTOMERS");
            deadlineType.objectName = CustomerBundle.getString("CUSTOMER");
            deadlineType.icon = Customer.getIcon(22);
            deadlineType.table = "CUSTOMER";
            deadlineType.objectClass = Customer.class;
            deadlineType.fields = DataTableUtils.createDeadlineFields(deadlineType);
            return deadlineType;
        });
    }

    @Override
    public void doAfterStart() {
        super.doAfterStart();

        // The null check stops a repeated call from scheduling a second task. Nothing is scheduled
        // unless the setting status.notificationsEnabled is true; it defaults to false when
        // absent.
        if (notificationTask == null && Settings.getInstance().get("status.notificationsEnabled", false)) {
            notificationTask = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the Timer's background thread, not the Swing event thread.
                    // When the database is stopped or busy it skips that round instead of waiting,
                    // and the next attempt comes one period later.
                    if (Database.getInstance().isRunning() && !Database.getInstance().isBusy()) {
                        new DataTable("CUSTOMER").createDeadlineNotifications(Customer.class, CustomerModule.this);
                    }
                }
            };

            // The first run comes after 7000 ms. After that it repeats every 30 * 60 * 1000 =
            // 1,800,000 ms, that is every 30 minutes.
            timer.schedule(
                    notificationTask,
                    NOTIFICATION_START_DELAY,
                    NOTIFICATION_UPDATE_PERIOD
            );
        }
    }

    @Override
    public void action(Notification n) {
        // The main toolbar switches to this module first, so the datasheet tab opens where the
        // user can see it.
        MainWindow.getInstance().getMainToolBar().showModule(this);

        // Only notifications whose user object is a Customer are handled; any other notification
        // is left in the status bar.
        if (n.getUserObject() instanceof Customer) {
            AbstractDatabaseObject o = (AbstractDatabaseObject) n.getUserObject();
            // The customer is reloaded from the database before its tab opens, so the datasheet
            // shows the record as it is at click time.
            Database.getInstance().getEntityHandler().load(o);
            addObjectTab((Customer) o);
            StatusBar.getInstance().hideNotifications();
            StatusBar.getInstance().removeNotification(n);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatch is by event source. The final branch catches every other source, including the
        // category tree and the embedded buttons, and simply reloads and updates.
        if (e.getSource() == horizontalSidePane) {
            if (!WsConfig.simple && e.getActionCommand().equals("hide")) {
                categoryTree.setSelectedCategory(null);
            }
        } else if (e.getSource() == footPanel) {
            if (e.getActionCommand().equals("update")) {
                // The customer is saved before reinitialize because reinitialize ends with update,
                // which clears selectedCustomer and computes it again.
                Customer x = selectedCustomer;
                reinitialize();
                Component c = tabbedPane.getSelectedComponent();

                // Only a table tab is refilled with reselection; a datasheet tab was already
                // refreshed by reinitialize's reload.
                if (c instanceof IntegratedTable) {
                    refill(x, true);
                }
            }
        } else if (e.getSource() instanceof IntegratedTable) {
            // A table's "refill" command only recomputes the selection-dependent state; no reload
            // is requested here.
            if (e.getActionCommand().equals("refill")) {
                update();
            }
        } else if (e.getSource() == tabbedPane) {
            // A click on the empty tab area opens the same new-tab popup as the newTab button,
            // placed at the stored click location.
            Point p = tabbedPane.getLastBackgroundClickLocation();
            JPopupMenu popup = new JPopupMenu();
            tabbedPane.addPopupItems(popup, popup);
            popup.show(tabbedPane, p.x, p.y);
        } else {
            reload();
            update();
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Before initialize finishes, and after deinitialize starts, tab switches are ignored.
        if (initialized) {
            reload();
            update();
        }
    }

    @Override
    public Class<? extends IntegratedTable> getMainTableClass() {
        return CustomerTable.class;
    }

    /**
     * Updates view and menu after user's action.
     */
    private void update() {
        try {
            // All three selection fields and the side pane are cleared first. A branch that finds
            // nothing therefore leaves every field null, and updateMenu then disables all record
            // actions.
            selectedCustomer = null;
            selectedAddress = null;
            selectedCity = null;
            verticalSidePane.clear();

            List<Object> objects = new ArrayList<>();
            Object object = null;
            Collection<Integer> indices = null;
            Component c = tabbedPane.getSelectedComponent();

            // For customer tables the footer gets the table's selected database indices, so a
            // multi-row selection reaches it while the side pane shows only the object from
            // getSelectedObject.
            if (c instanceof CustomerTable) {
                CustomerTable t = (CustomerTable) c;
                selectedCustomer = t.getSelectedObject();

                if (selectedCustomer != null) {
                    objects.add(object = selectedCustomer);
                    indices = t.getSelectedDbIndices();
                }
            } else if (c instanceof AddressTable) {
                AddressTable t = (AddressTable) c;
                // A null database index means no usable row is selected, and the address selection
                // stays empty.
                Integer i = t.getDbIndex(t.getTable().getSelectedRow());

                if (i != null) {
                    selectedAddress = t.getSelectedObject();

                    // An address whose id is null is treated as no longer in the database, and the
                    // table is reloaded to drop the row.
                    if (selectedAddress.getId() != null) {
                        objects.add(object = selectedAddress);

                        // The owning customer is loaded by id, and a null id after the load is
                        // taken to mean it was not found. For an address row with an existing
                        // customer the footer gets [address, customer], while object, and so the
                        // side pane, stays the address.
                        if (selectedAddress.getCustomerId() != null) {
                            selectedCustomer = new Customer();
                            selectedCustomer.setId(selectedAddress.getCustomerId());
                            Database.getInstance().getEntityHandler().load(selectedCustomer);

                            if (selectedCustomer.getId() != null) {
                                objects.add(selectedCustomer);
                            } else {
                                selectedCustomer = null;
                            }
                        }

                        indices = t.getSelectedDbIndices();
                    } else {
                        selectedAddress = null;
                        selectedCustomer = null;
                        reload();
                    }
                }
            } else if (c instanceof CityTable) {
                CityTable t = (CityTable) c;
                // City rows are resolved by loading a new City built from the row's database
                // index, with the same null-id rule as customers.
                Integer i = t.getDbIndex(t.getTable().getSelectedRow());

                if (i != null) {
                    selectedCity = new City();
                    selectedCity.setId(i);
                    Database.getInstance().getEntityHandler().load(selectedCity);

                    if (selectedCity.getId() != null) {
                        objects.add(object = selectedCity);
                        indices = t.getSelectedDbIndices();
                    } else {
                        selectedCity = null;
                        reload();
                    }
                }
            } else if (c instanceof HTMLDisplay) {
                // A datasheet tab always holds a Customer, as addObjectTab creates it. Outside
                // embedded mode the record is checked in the database, and the tab is closed when
                // the record is gone; embedded mode skips this check.
                HTMLDisplay d = (HTMLDisplay) c;
                selectedCustomer = (Customer) d.getObject();

                if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE
                        && !Database.getInstance().checkRecordExistance(Customer.TABLE_NAME, selectedCustomer.getId())) {
                    selectedCustomer = null;
                    tabbedPane.remove(c);
                } else {
                    objects.add(object = selectedCustomer);
                    // A datasheet shows one customer, so the footer's index list is just that id.
                    indices = Arrays.asList(selectedCustomer.getId());
                }
            }

            // The menu, footer and side pane get the results together. The footer receives every
            // collected object, and the side pane only the primary one.
            updateMenu();
            footPanel.setObjects(objects, indices);
            verticalSidePane.setObject(object);

            // Each embedded button is told the current tab component, even when it is null because
            // no tab is open.
            for (EmbeddedButtonInterface b : embeddedButtons) {
                b.setComponent(c);
            }
        } catch (Exception e) {
            Log.error("Update selected.", e);
        }
    }

    /**
     * Reloads data and categories.
     */
    public void reload() {
        // With no tab open the selected component is null and nothing is reloaded.
        Component c = tabbedPane.getSelectedComponent();

        if (c instanceof IntegratedTable) {
            IntegratedTable t = (IntegratedTable) c;
            // The category filter is set before refill so that this refill already applies it.
            setCategory(t);
            t.refill();
        } else if (c instanceof HTMLDisplay) {
            HTMLDisplay d = (HTMLDisplay) c;
            d.refresh();
        }
    }

    /**
     * Updates main menu.
     */
    void updateMenu() {
        // The checks run in this order: customer, then address, then city. An address row whose
        // customer loads sets both fields, so the customer branch enables clone and delete. An
        // address row without a customer reaches the address branch, where both stay disabled.
        if (selectedCustomer != null) {
            clone.setEnabled(true);
            delete.setEnabled(true);
            separatorPanel3.setEnabled(true);
            separatorPanel2.setEnabled(true);
            openInTab.setEnabled(true);
            openInWindow.setEnabled(true);
            edit.setEnabled(true);
            print.setEnabled(true);
            copyToClipboard.setEnabled(true);
        } else if (selectedAddress != null) {
            clone.setEnabled(false);
            edit.setEnabled(true);

            delete.setEnabled(false);
            separatorPanel3.setEnabled(true);
            separatorPanel2.setEnabled(true);
            openInTab.setEnabled(true);
            openInWindow.setEnabled(true);
            print.setEnabled(true);
            copyToClipboard.setEnabled(true);
        } else if (selectedCity != null) {
            clone.setEnabled(false);
            edit.setEnabled(true);
            delete.setEnabled(true);
            separatorPanel3.setEnabled(true);
            separatorPanel2.setEnabled(false);
            openInTab.setEnabled(false);
            openInWindow.setEnabled(false);
            // The city branch restores the delete icon and tooltip to the same values
            // initComponents sets.
            delete.setIcon(TangoIcon.get("actions/edit-delete", 32));
            delete.setToolTipText(bundle.getString("CUSTOMER_DELETE") + " " + MnemonicUtils.getTooltip(delete));

            print.setEnabled(false);
            copyToClipboard.setEnabled(true);
        } else {
            // With no selection, every record action is disabled; add, newTab, settings, full
            // screen and shortcuts keep their state.
            clone.setEnabled(false);
            edit.setEnabled(false);
            delete.setEnabled(false);
            separatorPanel3.setEnabled(false);
            separatorPanel2.setEnabled(false);
            openInTab.setEnabled(false);
            openInWindow.setEnabled(false);
            print.setEnabled(false);
            copyToClipboard.setEnabled(false);
        }
    }

    @Override
    public ExtendedTab extendedTabAction(ExtendedTabEvent e) {
        // Type 0 marks a default table tab. Type 1 marks a customer datasheet whose value is the
        // customer id, the same pair addObjectTab stores, so stored datasheet tabs can be
        // reopened.
        ExtendedTabData data = e.getData();

        if (Objects.equals(data.getType(), (byte) 0)) {
            addTableTab(tabbedPane.loadDefaultTab(data));
        } else if (Objects.equals(data.getType(), (byte) 1) && data.getValue() instanceof Integer) {
            Customer c = new Customer();
            c.setId((Integer) data.getValue());
            // The customer is loaded by id. If the id is null afterwards, the record was not found
            // and no tab is opened.
            Database.getInstance().getEntityHandler().load(c);

            if (c.getId() != null) {
                addObjectTab(c);
            }
        }

        // Always returns null, because the tab has already been added to the pane directly.
        return null;
    }

    /**
     * Adds new table tab or just opens current if already exists.
     */
    private void addTableTab(ExtendedTab tab) {
        // Tabs are matched by title, so opening an already open table tab only selects it. Tabs
        // are compared by identity with the CustomerTabs constants, and any other tab adds
        // nothing.
        int i = tabbedPane.indexOfTab(tab.getTitle());

        if (i != -1) {
            tabbedPane.setSelectedIndex(i);
        } else if (tab == CustomerTabs.CUSTOMERS_TAB) {
            addTableTab(tab, new CustomerTable());
        } else if (tab == CustomerTabs.ADDRESSES_TAB) {
            addTableTab(tab, new AddressTable());
        } else if (tab == CustomerTabs.CITIES_TAB) {
            addTableTab(tab, new CityTable());
        }
    }

    /**
     * Adds new table tab.
     *
     * @param tab table tab
     * @param table data object table
     */
    private void addTableTab(ExtendedTab tab, IntegratedTable table) {
        // The table key is KEY, a dot and the tab data value, for example "customer." followed by
        // that value. This keeps the stored settings of each table tab apart.
        table.setFocusStoreEnabled(true);
        table.setType(0);
        table.setKey(KEY + "." + tab.getData().getValue());
        // The inner JTable is registered so that its mouse and key events reach the module's
        // right-click, double-click, Enter, Delete and context-key handlers.
        componentListenerAdaptor.addComponent(table.getTable());
        // Row selection changes reach valueChanged, and the table's own actions reach
        // actionPerformed.
        table.getTable().getSelectionModel().addListSelectionListener(this);
        table.getActionListenerSet().addActionListener(this);
        tab.setPaneComponent(table);
        tabbedPane.addTab(tab);
        // Selecting the new tab fires a tab change, which reloads and updates through stateChanged
        // once the module is initialized.
        tabbedPane.setSelectedComponent(tab.getPaneComponent());
    }

    /**
     * Adds new datasheet tab or just opens current if already exists.
     */
    private void addObjectTab(Customer c) {
        if (c != null) {
            // The title doubles as the lookup key. For customer id 42 it is the CUSTOMER label
            // followed by ": 42", so each customer has at most one open datasheet tab.
            String title = bundle.getString("CUSTOMER") + ": " + c.getId();
            int i = tabbedPane.indexOfTab(title);

            if (i != -1) {
                tabbedPane.setSelectedIndex(i);
            } else {
                ExtendedTab tab = new ExtendedTab();
                tab.setTitle(title);
                // Each datasheet gets its own HTMLDisplay and CustomerHTMLPage, and its editor
                // pane is registered for the shared mouse and key handling.
                HTMLDisplay display = new HTMLDisplay(new CustomerHTMLPage());
                componentListenerAdaptor.addComponent(display.getEditorPane());
                tab.setIcon(Customer.getIcon(22));
                display.setObject(c);
                tab.setPaneComponent(display);
                // The (1, id) data lets extendedTabAction rebuild this tab by reloading the
                // customer.
                tab.setData(new ExtendedTabData((byte) 1, c.getId()));
                tabbedPane.addTab(tab);
                tabbedPane.setSelectedComponent(tab.getPaneComponent());
                updateMenu();
            }
        }
    }

    /**
     * Sets mnemonic tool tips (shortcuts).
     */
    private void setMnemonicsTip() {
        // The shortcut list is the tooltip of the mnemonics button, built in sections divided by
        // separators. Tab-related entries are left out in simple mode, as their buttons are
        // hidden.
        HTMLMnemonicsTips tips = new HTMLMnemonicsTips(bundle.getString("CUSTOMER_SHORTCUTS"), mnemonics);
        tips.addSeparator();

        if (!WsConfig.simple) {
            tips.addMnemonic(bundle.getString("CUSTOMER_TABLES"), newTab);
        }

        tips.addMnemonic(bundle.getString("CUSTOMER_NEW"), add);
        tips.addMnemonic(bundle.getString("CUSTOMER_EDIT"), edit);
        tips.addMnemonic(bundle.getString("CUSTOMER_DELETE"), delete);
        tips.addMnemonic(bundle.getString("CUSTOMER_PRINT"), print);

        if (!WsConfig.simple) {
            tips.addMnemonic(bundle.getString("CUSTOMER_OPEN_IN_NEW_TAB"), openInTab);
            tips.addMnemonic(bundle.getString("CUSTOMER_OPEN_IN_NEW_WINDOW"), openInWindow);
        }

        tips.addMnemonic(bundle.getString("CUSTOMER_COPY_TO_CLIPBOARD"), copyToClipboard);
        // Save to file has no button in this panel, so only the key code parsed from the bundle is
        // listed.
        tips.addMnemonic(bundle.getString("CUSTOMER_SAVE_TO_FILE"), KeyStroke.getKeyStroke(bundle.getString("CUSTOMER_SAVE_TO_FILE_KEY")).getKeyCode());

        tips.addSeparator();
        tips.addMnemonic(bundle.getString("CUSTOMER_SETTINGS"), settings);
        tips.addMnemonic(bundle.getString("CUSTOMER_FULL_SCREEN"), fullScreen);
        tips.addMnemonic(bundle.getString("CUSTOMER_SHORTCUTS"), mnemonics);

        tips.addSeparator();
        // The three table shortcuts are listed under newTab, each with its own key code read from
        // the bundle.
        tips.addMnemonic(bundle.getString("CUSTOMERS"), newTab, KeyStroke.getKeyStroke(bundle.getString("CUSTOMERS_KEY")).getKeyCode());
        tips.addMnemonic(bundle.getString("CUSTOMER_ADDRESSES"), newTab, KeyStroke.getKeyStroke(bundle.getString("CUSTOMER_ADDRESSES_KEY")).getKeyCode());
        tips.addMnemonic(bundle.getString("CUSTOMER_CITIES"), newTab, KeyStroke.getKeyStroke(bundle.getString("CUSTOMER_CITIES_KEY")).getKeyCode());

        tips.addSeparator();
        tips.addMnemonic(bundle.getString("CUSTOMER_PRINT_DATASHEET"), print, KeyStroke.getKeyStroke(bundle.getString("CUSTOMER_PRINT_DATASHEET_KEY")).getKeyCode());

        // The finished HTML replaces the plain tooltip that initComponents set on the mnemonics
        // button.
        mnemonics.setToolTipText(tips.getSource(true, true));
    }

    /**
     * Sets current category.
     *
     * @param t current table
     */
    private void setCategory(IntegratedTable t) {
        // Simple mode has no category tree, so no filter is set.
        if (WsConfig.simple) {
            return;
        }

        // Only customer and address tables are filtered by category; city tables keep whatever
        // filter they had.
        if (t instanceof CustomerTable || t instanceof AddressTable) {
            Category c = categoryTree.getSelectedCategory();

            // If getFullPathString yields P, the filter keeps rows whose PATH + "/" + NAME + "/"
            // starts with P + "/". For P = "X", that prefix matches "X/" and "X/Y/" but not "XY/",
            // so a category includes its subcategories.
            if (c != null && c.getId() != null) {
                // Quotes in the category path are doubled to keep the SQL literal intact.
                t.setExtraFilter("(CUSTOMER_CATEGORY.PATH || '/' || CUSTOMER_CATEGORY.NAME || '/') LIKE '" + String.valueOf(c.getFullPathString()).replace("'", "''") + "/%'");
            } else {
                // An empty extra filter removes the category restriction when no category, or one
                // without an id, is selected.
                t.setExtraFilter("");
            }
        }
    }

    /**
     * Refills data and tries to select proper table row.
     */
    private void refill(AbstractDatabaseObject x, boolean select) {
        // A datasheet tab holding a database object is refreshed and the selection recomputed.
        // Otherwise a table tab is refilled and, when asked, the row with x's id is selected.
        Component selected = tabbedPane.getSelectedComponent();

        if (selected instanceof HTMLDisplay) {
            HTMLDisplay d = (HTMLDisplay) selected;

            if (d.getObject() instanceof DatabaseObjectInterface) {
                d.refresh();
                update();
                return;
            }
        }

        if (selected instanceof IntegratedTable) {
            IntegratedTable t = (IntegratedTable) selected;
            t.refill();

            if (select && x != null && t.selectId(x.getId())) {
                return;
            }
        }
    }

    /**
     * Refills addresses and tries to select proper table row.
     */
    private void refill(Address x, boolean select) {
        Component selected = tabbedPane.getSelectedComponent();

        // Datasheet tabs are handled first, as in the other refill overloads.
        if (selected instanceof HTMLDisplay) {
            HTMLDisplay d = (HTMLDisplay) selected;

            if (d.getObject() instanceof DatabaseObjectInterface) {
                d.refresh();
                update();
                return;
            }
        }

        // Only an address table is refilled here. When x's row is found and selected the method
        // returns early; in every other case it falls through to update.
        if (selected instanceof AddressTable) {
            AddressTable t = (AddressTable) selected;
            t.refill();

            if (select && x != null && t.selectId(x.getId())) {
                return;
            }
        }

        update();
    }

    /**
     * Refills cities and tries to select proper table row.
     */
    private void refill(City x, boolean select) {
        Component selected = tabbedPane.getSelectedComponent();

        // City objects never appear in datasheet tabs, so only a city table is refilled. update
        // runs unless x's row was selected.
        if (selected instanceof CityTable) {
            CityTable t = (CityTable) selected;
            t.refill();

            if (select && x != null && t.selectId(x.getId())) {
                return;
            }
        }

        update();
    }

    /**
     * Adds embedded button.
     */
    public void addEmbeddedButton(EmbeddedButtonInterface b) {
        // Adding this listener sends the button's actions to actionPerformed's last branch, which
        // reloads and updates.
        embeddedButtons.add(b);
        b.getActionListenerSet().addActionListener(this);

        // A button that is not a Component is only tracked and notified, never placed on the
        // toolbar.
        if (b instanceof Component) {
            // A set size of 1 means this is the first button added, so the separator panel is
            // added once, before it.
            if (embeddedButtons.size() == 1) {
                // A 16x42 transparent panel holds a 6x32 vertical separator, the same separator
                // size initComponents uses between the button groups.
                Dimension d = new Dimension(16, 42);
                JPanel p = new JPanel();
                p.setOpaque(false);
                p.setLayout(new FlowLayout());
                p.setMinimumSize(d);
                p.setPreferredSize(d);

                JSeparator s = new JSeparator();
                s.setOrientation(JSeparator.VERTICAL);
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
     * This method is called from within the constructor to initialize the
     * form. WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        categoryTree = new CategoryTree();
        footPanel = new FooterContainer();
        horizontalSidePane = new HorizontalSidePane();
        tabbedPane = new ExtendedTabbedPane();
        verticalSidePane = new VerticalSidePane();
        menuPanel = new JPanel();
        toolBar = new JToolBar();
        newTab = new JButton();
        separatorPanel1 = new JPanel();
        separator1 = new JSeparator();
        add = new JButton();
        clone = new JButton();
        edit = new JButton();
        delete = new JButton();
        print = new JButton();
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

        // verticalSidePane fills the centre; menuPanel, which holds both toolbars, is added to the
        // north at the end.
        setLayout(new BorderLayout());
        add(verticalSidePane, BorderLayout.CENTER);

        menuPanel.setOpaque(false);
        menuPanel.setLayout(new BorderLayout());

        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setBorderPainted(false);
        toolBar.setOpaque(false);

        newTab.setIcon(TangoIcon.get("actions/table", 32));
        // Each mnemonic is parsed from a *_KEY bundle string. KeyStroke.getKeyStroke returns null
        // for a string it cannot parse, and getKeyCode then throws, so a malformed entry stops
        // construction.
        newTab.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("CUSTOMER_TABLES_KEY")).getKeyCode());
        newTab.setToolTipText(bundle.getString("CUSTOMER_TABLES") + " " + MnemonicUtils.getTooltip(newTab));
        newTab.setFocusable(false);
        newTab.setHorizontalTextPosition(SwingConstants.CENTER);
        newTab.setMaximumSize(new Dimension(44, 44));
        newTab.setMinimumSize(new Dimension(44, 44));
        newTab.setPreferredSize(new Dimension(44, 44));
        newTab.setVerticalTextPosition(SwingConstants.BOTTOM);
        newTab.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                newTabActionPerformed(evt);
            }
        });
        toolBar.add(newTab);
        newTab.getAccessibleContext().setAccessibleName(bundle.getString("CUSTOMER_TABLES"));

        // Each separator sits in its own transparent panel, which updateSimplicity hides and
        // updateMenu enables as one unit.
        separatorPanel1.setOpaque(false);

        separator1.setOrientation(SwingConstants.VERTICAL);
        separator1.setMinimumSize(new Dimension(6, 32));
        separator1.setOpaque(true);
        separator1.setPreferredSize(new Dimension(6, 32));
        separatorPanel1.add(separator1);

        toolBar.add(separatorPanel1);

        add.setIcon(TangoIcon.get("actions/list-add", 32));
        add.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("CUSTOMER_NEW_KEY")).getKeyCode());
        add.setToolTipText(bundle.getString("CUSTOMER_NEW") + " " + MnemonicUtils.getTooltip(add));
        add.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        add.setFocusable(false);
        add.setMaximumSize(new Dimension(44, 44));
        add.setMinimumSize(new Dimension(44, 44));
        add.setPreferredSize(new Dimension(44, 44));
        add.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addActionPerformed(evt);
            }
        });
        toolBar.add(add);
        add.getAccessibleContext().setAccessibleName(bundle.getString("CUSTOMER_NEW"));

        clone.setIcon(TangoIcon.get("actions/clone", 32));
        clone.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("CUSTOMER_CLONE_KEY")).getKeyCode());
        clone.setToolTipText(bundle.getString("CUSTOMER_CLONE") + " " + MnemonicUtils.getTooltip(clone));
        clone.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        clone.setFocusable(false);
        clone.setHorizontalTextPosition(SwingConstants.CENTER);
        clone.setMaximumSize(new Dimension(44, 44));
        clone.setMinimumSize(new Dimension(44, 44));
        clone.setPreferredSize(new Dimension(44, 44));
        clone.setVerticalTextPosition(SwingConstants.BOTTOM);
        clone.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cloneActionPerformed(evt);
            }
        });
        toolBar.add(clone);
        clone.getAccessibleContext().setAccessibleName(bundle.getString("CUSTOMER_CLONE"));

        edit.setIcon(OnebitIcon.get("onebit_20", 32));
        edit.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("CUSTOMER_EDIT_KEY")).getKeyCode());
        edit.setToolTipText(bundle.getString("CUSTOMER_EDIT") + " " + MnemonicUtils.getTooltip(edit));
        edit.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        edit.setFocusable(false);
        edit.setHorizontalTextPosition(SwingConstants.RIGHT);
        edit.setMaximumSize(new Dimension(44, 44));
        edit.setMinimumSize(new Dimension(44, 44));
        edit.setPreferredSize(new Dimension(44, 44));
        edit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                editActionPerformed(evt);
            }
        });
        toolBar.add(edit);
        edit.getAccessibleContext().setAccessibleName(bundle.getString("CUSTOMER_EDIT"));

        delete.setIcon(TangoIcon.get("actions/edit-delete", 32));
        delete.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("CUSTOMER_DELETE_KEY")).getKeyCode());
        delete.setToolTipText(bundle.getString("CUSTOMER_DELETE") + " " + MnemonicUtils.getTooltip(delete));
        delete.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        delete.setFocusable(false);
        delete.setHorizontalTextPosition(SwingConstants.RIGHT);
        delete.setMaximumSize(new Dimension(44, 44));
        delete.setMinimumSize(new Dimension(44, 44));
        delete.setPreferredSize(new Dimension(44, 44));
        delete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                deleteActionPerformed(evt);
            }
        });
        toolBar.add(delete);
        delete.getAccessibleContext().setAccessibleName(bundle.getString("CUSTOMER_DELETE"));

        print.setIcon(TangoIcon.get("actions/print", 32));
        print.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("CUSTOMER_PRINT_KEY")).getKeyCode());
        print.setToolTipText(bundle.getString("CUSTOMER_PRINT") + " " + MnemonicUtils.getTooltip(print));
        print.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        print.setFocusable(false);
        print.setHorizontalTextPosition(SwingConstants.RIGHT);
        print.setMaximumSize(new Dimension(44, 44));
        print.setMinimumSize(new Dimension(44, 44));
        print.setPreferredSize(new Dimension(44, 44));
        print.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                printActionPerformed(evt);
            }
        });
        toolBar.add(print);
        print.getAccessibleContext().setAccessibleName(bundle.getString("CUSTOMER_PRINT"));

        separatorPanel2.setOpaque(false);

        separator2.setOrientation(SwingConstants.VERTICAL);
        separator2.setMinimumSize(new Dimension(6, 32));
        separator2.setOpaque(true);
        separator2.setPreferredSize(new Dimension(6, 32));
        separatorPanel2.add(separator2);

        toolBar.add(separatorPanel2);

        openInTab.setIcon(TangoIcon.get("actions/tab-new", 32));
        openInTab.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("CUSTOMER_OPEN_IN_NEW_TAB_KEY")).getKeyCode());
        openInTab.setToolTipText(bundle.getString("CUSTOMER_OPEN_IN_NEW_TAB") + " " + MnemonicUtils.getTooltip(openInTab));
        openInTab.setFocusable(false);
        openInTab.setHorizontalTextPosition(SwingConstants.CENTER);
        openInTab.setMaximumSize(new Dimension(44, 44));
        openInTab.setMinimumSize(new Dimension(44, 44));
        openInTab.setPreferredSize(new Dimension(44, 44));
        openInTab.setVerticalTextPosition(SwingConstants.BOTTOM);
        openInTab.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openInTabActionPerformed(evt);
            }
        });
        toolBar.add(openInTab);
        openInTab.getAccessibleContext().setAccessibleName(bundle.getString("CUSTOMER_OPEN_IN_NEW_TAB"));

        openInWindow.setIcon(TangoIcon.get("actions/window-new", 32));
        openInWindow.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("CUSTOMER_OPEN_IN_NEW_WINDOW_KEY")).getKeyCode());
        openInWindow.setToolTipText(bundle.getString("CUSTOMER_OPEN_IN_NEW_WINDOW") + " " + MnemonicUtils.getTooltip(openInWindow));
        openInWindow.setFocusable(false);
        openInWindow.setHorizontalTextPosition(SwingConstants.CENTER);
        openInWindow.setMaximumSize(new Dimension(44, 44));
        openInWindow.setMinimumSize(new Dimension(44, 44));
        openInWindow.setPreferredSize(new Dimension(44, 44));
        openInWindow.setVerticalTextPosition(SwingConstants.BOTTOM);
        openInWindow.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openInWindowActionPerformed(evt);
            }
        });
        toolBar.add(openInWindow);
        openInWindow.getAccessibleContext().setAccessibleName(bundle.getString("CUSTOMER_OPEN_IN_NEW_WINDOW"));

        separatorPanel3.setOpaque(false);

        separator3.setOrientation(SwingConstants.VERTICAL);
        separator3.setMinimumSize(new Dimension(6, 32));
        separator3.setOpaque(true);
        separator3.setPreferredSize(new Dimension(6, 32));
        separatorPanel3.add(separator3);

        toolBar.add(separatorPanel3);

        copyToClipboard.setIcon(TangoIcon.get("actions/edit-copy", 32));
        copyToClipboard.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("CUSTOMER_COPY_TO_CLIPBOARD_KEY")).getKeyCode());
        copyToClipboard.setToolTipText(bundle.getString("CUSTOMER_COPY_TO_CLIPBOARD") + " " + MnemonicUtils.getTooltip(copyToClipboard));
        copyToClipboard.setFocusable(false);
        copyToClipboard.setHorizontalTextPosition(SwingConstants.CENTER);
        copyToClipboard.setMaximumSize(new Dimension(44, 44));
        copyToClipboard.setMinimumSize(new Dimension(44, 44));
        copyToClipboard.setPreferredSize(new Dimension(44, 44));
        copyToClipboard.setVerticalTextPosition(SwingConstants.BOTTOM);
        copyToClipboard.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                copyToClipboardActionPerformed(evt);
            }
        });
        toolBar.add(copyToClipboard);
        copyToClipboard.getAccessibleContext().setAccessibleName(bundle.getString("COPY"));

        // The record actions sit on the left and the settings, full screen and shortcut buttons on
        // the right.
        menuPanel.add(toolBar, BorderLayout.WEST);

        toolBar2.setFloatable(false);
        toolBar2.setRollover(true);
        toolBar2.setBorderPainted(false);
        toolBar2.setOpaque(false);

        settings.setIcon(TangoIcon.get("emblems/emblem-system", 32));
        settings.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("CUSTOMER_SETTINGS_KEY")).getKeyCode());
        settings.setToolTipText(bundle.getString("CUSTOMER_SETTINGS") + " " + MnemonicUtils.getTooltip(settings));
        settings.setFocusable(false);
        settings.setHorizontalTextPosition(SwingConstants.CENTER);
        settings.setMaximumSize(new Dimension(44, 44));
        settings.setMinimumSize(new Dimension(44, 44));
        settings.setPreferredSize(new Dimension(44, 44));
        settings.setVerticalTextPosition(SwingConstants.BOTTOM);
        settings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                settingsActionPerformed(evt);
            }
        });
        toolBar2.add(settings);

        settings.getAccessibleContext().setAccessibleName(bundle.getString("CUSTOMER_SETTINGS"));

        fullScreen.setIcon(TangoIcon.get("actions/view-fullscreen", 32));
        fullScreen.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("CUSTOMER_FULL_SCREEN_KEY")).getKeyCode());
        fullScreen.setToolTipText(bundle.getString("CUSTOMER_FULL_SCREEN") + " " + MnemonicUtils.getTooltip(fullScreen));
        fullScreen.setFocusable(false);
        fullScreen.setHorizontalTextPosition(SwingConstants.CENTER);
        fullScreen.setMaximumSize(new Dimension(44, 44));
        fullScreen.setMinimumSize(new Dimension(44, 44));
        fullScreen.setPreferredSize(new Dimension(44, 44));
        fullScreen.setVerticalTextPosition(SwingConstants.BOTTOM);
        fullScreen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                fullScreenActionPerformed(evt);
            }
        });
        toolBar2.add(fullScreen);
        fullScreen.getAccessibleContext().setAccessibleName(bundle.getString("CUSTOMER_FULL_SCREEN"));

        // mnemonics gets no action listener here; its content is the HTML tooltip set by
        // setMnemonicsTip.
        mnemonics.setIcon(TangoIcon.get("apps/preferences-desktop-keyboard-shortcuts", 32));
        mnemonics.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("CUSTOMER_SHORTCUTS_KEY")).getKeyCode());
        mnemonics.setToolTipText(bundle.getString("CUSTOMER_SHORTCUTS") + " " + MnemonicUtils.getTooltip(mnemonics));
        mnemonics.setFocusable(false);
        mnemonics.setHorizontalTextPosition(SwingConstants.CENTER);
        mnemonics.setMaximumSize(new Dimension(44, 44));
        mnemonics.setMinimumSize(new Dimension(44, 44));
        mnemonics.setPreferredSize(new Dimension(44, 44));
        mnemonics.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar2.add(mnemonics);
        mnemonics.getAccessibleContext().setAccessibleName(bundle.getString("CUSTOMER_SHORTCUTS"));

        menuPanel.add(toolBar2, BorderLayout.EAST);

        add(menuPanel, BorderLayout.NORTH);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Shows new tab menu.
     */
    private void newTabActionPerformed(ActionEvent evt) {//GEN-FIRST:event_newTabActionPerformed
        // getLocation is relative to the toolbar, so showing the popup on the toolbar at y plus
        // the button's height places it just below newTab.
        Point p = newTab.getLocation();
        JPopupMenu popup = new JPopupMenu();
        tabbedPane.addPopupItems(popup, popup);
        popup.show(toolBar, p.x, p.y + newTab.getHeight());
    }//GEN-LAST:event_newTabActionPerformed

    /**
     * Adds new customer/address/city based on current table or tab.
     */
    private void addActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addActionPerformed
        try {
            // The selected tab decides what is created from its object class. An address table
            // creates a Customer instead of an Address.
            AutoCloseableIteratorProvider provider = (AutoCloseableIteratorProvider) tabbedPane.getSelectedComponent();
            Class c = provider.getObjectClass();
            // Outside simple mode the selected category is passed along with the class; in simple
            // mode it is null.
            UserEntityReport report = Database.getInstance().getUserEntityHandler().create(
                    c.equals(Address.class) ? Customer.class : c,
                    WsConfig.simple ? null : categoryTree.getSelectedCategory()
            );

            // If the data structure changed, the panes are rebuilt before the new object's tab is
            // selected.
            if (report.dataStructureChanged) {
                reinitialize();
            }

            if (report.performed) {
                if (!WsConfig.simple) {
                    categoryTree.update();
                }

                // The tab matching the new object is selected first, then refill picks its row.
                tabbedPane.selectTabForObject(report.object);
                refill(report.object, true);
            }
        } catch (Exception e) {
            // Any failure is logged, including a missing or unsuitable tab component: with no tab
            // open the provider is null and getObjectClass throws.
            Log.error("Create new customer.", e);
        }
    }//GEN-LAST:event_addActionPerformed

    /**
     * Opens edit window for selected object.
     */
    private void editActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editActionPerformed
        try {
            // Outside embedded mode update runs first, checking the current selection against the
            // database. For example, it closes a datasheet tab whose customer is gone.
            if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
                update();
            }

            AutoCloseableIteratorProvider<AbstractDatabaseObject> objects = (AutoCloseableIteratorProvider) tabbedPane.getSelectedComponent();
            // The object to edit comes from the selected tab's own getSelectedObject, not from the
            // selection fields.
            UserEntityReport report = Database.getInstance().getUserEntityHandler().edit((DatabaseObjectInterface) objects.getSelectedObject());

            if (report.performed) {
                reload();
                update();
            }
        } catch (Exception e) {
            Log.error("Edit customer.", e);
        }
    }//GEN-LAST:event_editActionPerformed

    /**
     * Removes deleted tabs.
     */
    private void removeDeleted() {
        // getComponents returns an array, so removing tabs inside the loop does not disturb the
        // iteration. Every HTMLDisplay in this pane holds a Customer, and a null id after
        // massDelete marks it as deleted.
        for (Component c : tabbedPane.getComponents()) {
            if (c instanceof HTMLDisplay && ((Customer) ((HTMLDisplay) c).getObject()).getId() == null) {
                tabbedPane.remove(c);
            }
        }
    }

    /**
     * Deletes selected objects.
     */
    private void deleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deleteActionPerformed
        try {
            if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
                update();
            }

            AutoCloseableIteratorProvider<AbstractDatabaseObject> objects = (AutoCloseableIteratorProvider) tabbedPane.getSelectedComponent();
            // massDelete works on the whole provider, so every selected row of a table can be
            // deleted in one call.
            UserEntityReport report = Database.getInstance().getUserEntityHandler().massDelete(true, objects);

            if (report.performed) {
                reload();
                update();
                // Datasheet tabs of deleted customers are closed after the tables are refilled.
                removeDeleted();
            }
        } catch (Exception e) {
            Log.error("Delete customer.", e);
        }
    }//GEN-LAST:event_deleteActionPerformed

    /**
     * Opens print menu for selected object(s).
     */
    private void printActionPerformed(ActionEvent evt) {//GEN-FIRST:event_printActionPerformed
        try {
            if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
                update();
            }

            Component component = tabbedPane.getSelectedComponent();
            // The print menu opens just below the print button: x is 0, and y is the button's
            // height.
            Database.getInstance().getUserEntityHandler().print(
                    print,
                    (AutoCloseableIteratorProvider) component,
                    this,
                    22,
                    0,
                    print.getHeight()
            );
        } catch (Exception e) {
            Log.error("Print customer.", e);
        }
    }//GEN-LAST:event_printActionPerformed

    /**
     * Adds new datasheet tab.
     */
    private void openInTabActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openInTabActionPerformed
        try {
            if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
                update();
            }

            // An address is checked before the customer, because update sets both fields for an
            // address row. The address leads to its owning customer's datasheet, and a city opens
            // the edit dialog instead.
            if (selectedAddress != null) {
                if (selectedAddress.getCustomerId() != null) {
                    Customer c = new Customer();
                    c.setId(selectedAddress.getCustomerId());
                    Database.getInstance().getEntityHandler().load(c);
                    addObjectTab(c);
                }
            } else if (selectedCity != null) {
                editActionPerformed(null);
            } else if (selectedCustomer != null) {
                addObjectTab(selectedCustomer);
            }
        } catch (Exception e) {
            Log.error("Open customer in tab.", e);
        }
    }//GEN-LAST:event_openInTabActionPerformed

    /**
     * Opens new window for selected object.
     */
    private void openInWindowActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openInWindowActionPerformed
        try {
            if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
                update();
            }

            // An address opens itself in a new window, not its customer as in openInTab. A city
            // opens nothing.
            if (selectedAddress != null) {
                Database.getInstance().getUserEntityHandler().openInNewWindow(selectedAddress);
            } else if (selectedCity != null) {
                // Do nothing.
            } else if (selectedCustomer != null) {
                Database.getInstance().getUserEntityHandler().openInNewWindow(selectedCustomer);
            }
        } catch (Exception e) {
            Log.error("Open customer in window.", e);
        }
    }//GEN-LAST:event_openInWindowActionPerformed

    /**
     * Opens copy menu for selected object(s).
     */
    private void copyToClipboardActionPerformed(ActionEvent evt) {//GEN-FIRST:event_copyToClipboardActionPerformed
        try {
            if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
                update();
            }

            Component component = tabbedPane.getSelectedComponent();
            // Like print, the copy menu opens just below its own button.
            Database.getInstance().getUserEntityHandler().copy(
                    copyToClipboard,
                    (AutoCloseableIteratorProvider) component,
                    this,
                    22,
                    0,
                    copyToClipboard.getHeight()
            );
        } catch (Exception e) {
            Log.error("Copy customer.", e);
        }
    }//GEN-LAST:event_copyToClipboardActionPerformed

    /**
     * Toggles full screen mode.
     */
    private void fullScreenActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fullScreenActionPerformed
        try {
            // The icon is switched to show the state being entered before the main window changes
            // mode.
            boolean targetFullScreen = !MainWindow.getInstance().isFullScreen();
            fullScreen.setIcon(targetFullScreen ? TangoIcon.get("actions/view-smallscreen", 32) : TangoIcon.get("actions/view-fullscreen", 32));
            MainWindow.getInstance().setFullScreen(targetFullScreen);
        } catch (Exception e) {
            Log.error("Customer module full screen.", e);
        }
    }//GEN-LAST:event_fullScreenActionPerformed

    /**
     * Opens customer module settings.
     */
    private void settingsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_settingsActionPerformed
        try {
            // Without the customer MODIFY_SETTINGS privilege the dialog is not shown at all.
            if (!Database.getInstance().getAuthorizationHandler().authorizeChangeSettings().authorize(CustomerPrivilege.MODIFY_SETTINGS).isAuthorized()) {
                return;
            }

            CustomerSettingsDialog d = new CustomerSettingsDialog();
            d.initialize();
            SuperDialog sd = new SuperDialog(d);

            // Settings are stored, and the dialog deinitialized, only when the dialog is
            // confirmed. The module reinitializes either way.
            if (sd.showDialog()) {
                d.deinitialize();
                Settings.getInstance().store();
            }

            // The selection is saved before reinitialize, because reinitialize ends with update,
            // which clears all three fields.
            Customer c = selectedCustomer;
            Address a = selectedAddress;
            City cy = selectedCity;

            reinitialize();

            // The customer is checked first, as in updateMenu, and one refill reselects the row of
            // whichever object was selected.
            if (c != null) {
                refill(c, true);
            } else if (a != null) {
                refill(a, true);
            } else if (cy != null) {
                refill(cy, true);
            }
        } catch (Exception e) {
            Log.error("Customer settings open.", e);
        }
    }//GEN-LAST:event_settingsActionPerformed

    /**
     * Clones selected customer.
     */
    private void cloneActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cloneActionPerformed
        try {
            if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
                update();
            }

            // Only customers are cloned. When an address row with a loaded customer is selected,
            // that customer is cloned, and the address table is refilled and its row reselected
            // without reading the report.
            if (selectedCustomer != null) {
                Address address = selectedAddress;
                UserEntityReport report = Database.getInstance().getUserEntityHandler().clone(selectedCustomer);

                if (address != null) {
                    refill(address, true);
                } else {
                    if (report.dataStructureChanged) {
                        reinitialize();
                    }

                    if (report.performed) {
                        if (!WsConfig.simple) {
                            categoryTree.update();
                        }

                        refill((Customer) report.object, true);
                    }
                }
            }
        } catch (Exception e) {
            Log.error("Clone customer.", e);
        }
    }//GEN-LAST:event_cloneActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton add;
    private JButton clone;
    private JButton copyToClipboard;
    private JButton delete;
    private JButton edit;
    private JButton fullScreen;
    /**
     * Declared as JButton but created as a HelpButton in initComponents.
     */
    private JButton mnemonics;
    private JButton newTab;
    private JButton openInTab;
    private JButton openInWindow;
    private JButton print;
    private JButton settings;
    private JSeparator separator1;
    private JSeparator separator2;
    private JSeparator separator3;
    private JPanel separatorPanel1;
    private JPanel separatorPanel2;
    private JPanel separatorPanel3;
    private FooterContainer footPanel;
    private HorizontalSidePane horizontalSidePane;
    /**
     * Created even in simple mode; there it is never installed or initialized, only left unused.
     */
    private CategoryTree categoryTree;
    private ExtendedTabbedPane tabbedPane;
    private JToolBar toolBar2;
    private JToolBar toolBar;
    private VerticalSidePane verticalSidePane;
    private JPanel menuPanel;
    // End of variables declaration//GEN-END:variables
}
