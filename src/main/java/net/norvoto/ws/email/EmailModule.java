/*
 * Builds and drives the email screen: a toolbar row above a side pane whose main area is a tabbed
 * pane of template, email and address tables and email display tabs, with a footer panel as its
 * side area. Whenever the tab, a table row or a footer or table action changes, update loads the
 * chosen record by its id into at most one of three selection fields. The toolbar enabled states,
 * the footer, the side pane and the embedded buttons are then refreshed from that field. Toolbar
 * handlers act on the selected tab component through the database's user entity handler, then
 * refill the table and reselect the result. Tab changes only take effect between initialize, which
 * sets the initialized flag last, and deinitialize, which clears it first and stores the open
 * tabs.
 */
package net.norvoto.ws.email;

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
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.commons.MnemonicUtils;
import net.norvoto.swings.CommonComponentListener;
import net.norvoto.swings.CommonComponentListenerAdaptor;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.database.entity.UserEntityReport;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.email.template.EmailTemplateCompany;
import net.norvoto.ws.email.template.EmailTemplateObjects;
import net.norvoto.ws.integration.EmbeddedButtonInterface;
import net.norvoto.ws.module.footer.FooterContainer;
import net.norvoto.ws.print.HTMLDisplay;
import net.norvoto.ws.status.StatusBar;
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
import net.norvoto.ws.table.TableRecordAction;
import net.norvoto.ws.table.saver.TableSaverButton;

/**
 * Email module.
 *
 */
public final class EmailModule extends AbstractEmailModule
    implements Reinitializer,
               ActionListener,
               ListSelectionListener,
               ChangeListener,
               ExtendedTabEventListener,
               CommonComponentListener {
    /** i18n bundle.
     */
    private final static ResourceBundle bundle = EmailBundle.getResource();

    /**
     * Embedded buttons.
     */
    private final Set<EmbeddedButtonInterface> embeddedButtons = new HashSet<>();

    /**
     * Flag: initialized.
     */
    private boolean initialized = false;

    /**
     * Selected email.
     */
    private Email selectedEmail;

    /**
     * Selected template.
     */
    private EmailTemplate selectedTemplate;

    /**
     * Selected address.
     */
    private EmailAddress selectedAddress;

    /**
     * Common component listener adaptor.
     */
    private final CommonComponentListenerAdaptor componentListenerAdaptor = new CommonComponentListenerAdaptor(this);

    /**
     * Add.
     */
    private JButton add;

    /**
     * Clone.
     */
    private JButton clone;

    /**
     * Clipboard.
     */
    private JButton copyToClipboard;

    /**
     * Delete.
     */
    private JButton delete;

    /**
     * Edit.
     */
    private JButton edit;

    /**
     * Footer panel.
     */
    private FooterContainer footPanel;

    /**
     * Full screen.
     */
    private JButton fullScreen;

    /**
     * Menu panel.
     */
    private JPanel menuPanel;

    /**
     * New tab.
     */
    private JButton newTab;

    /**
     * Open in tab.
     */
    private JButton openInTab;

    /**
     * Open in window.
     */
    private JButton openInWindow;

    /**
     * Print.
     */
    private JButton print;

    /**
     * Send.
     */
    private JButton send;

    /**
     * First separator.
     */
    private JSeparator separator1;

    /**
     * Second separator.
     */
    private JSeparator separator2;

    /**
     * Third separator.
     */
    private JSeparator separator3;

    /**
     * First separator panel.
     */
    private JPanel separatorPanel1;

    /**
     * Second separator panel.
     */
    private JPanel separatorPanel2;

    /**
     * Third separator panel.
     */
    private JPanel separatorPanel3;

    /**
     * Settings.
     */
    private JButton settings;

    /**
     * Tabbed pane.
     */
    private ExtendedTabbedPane tabbedPane;

    /**
     * Tool bar.
     */
    private JToolBar toolBar;

    /**
     * Tool bar 2.
     */
    private JToolBar toolBar2;

    /**
     * Vertical side pane.
     */
    private VerticalSidePane verticalSidePane;

    /**
     * Creates a new instance of 'EmailModule' class.
     */
    public EmailModule() {
        // Creates and lays out every child component first; all of the configuration below
        // dereferences fields that initComponents assigns, so moving any of it earlier would throw
        // a NullPointerException.
        initComponents();

        // The same key is given to the module here and to the side pane, the footer and the tabbed
        // pane below.
        setKey("email");
        setToolbarTitle(bundle.getString("EMAIL_EMAIL"));
        setDescription(bundle.getString("EMAIL_EMAIL_MODULE"));
        verticalSidePane.setKey("email");
        // The side pane takes the tabbed pane as its main area and the footer as its side area;
        // initComponents adds only the side pane itself to the centre of the module.
        verticalSidePane.setMainComponent(tabbedPane);
        verticalSidePane.setSideComponent(footPanel);
        // Registered while no table tab exists yet; addEmbeddedButton also puts a separator panel
        // in the toolbar ahead of this first button, and any action events the button fires are
        // routed to actionPerformed.
        addEmbeddedButton(new TableSaverButton(32, false));

        footPanel.setKey("email");
        footPanel.setEmptyMessage("NINCS KIVÁLASZTOTT E-MAIL");
        // The footer gets a template panel and an email panel, matching the two kinds of record
        // that update can hand it.
        footPanel.addFooterComponent(new EmailTemplateFootPanel(), false);
        footPanel.addFooterComponent(new EmailFootPanel(), false);
        // Footer events with the command update make actionPerformed reinitialize the module and
        // reselect the template or email that was selected before.
        footPanel.getActionListenerSet().addActionListener(this);

        tabbedPane.setKey("email");
        // Supplies the default tab set; extendedTabAction loads default tabs from it and
        // selectTable searches it for the table that lists a new record.
        tabbedPane.setDefaultTabs(new EmailTabs());
        // The tabbed pane reports its tab events to extendedTabAction, which rebuilds a tab from
        // its data: type 0 for a default table tab, type 1 for an email display tab.
        tabbedPane.setExtendedTabEventListener(this);
        // Every tab switch reaches stateChanged, which reloads the tab and re-reads the selection
        // once initialized is true.
        tabbedPane.addChangeListener(this);
        tabbedPane.setBackgroundLabel(bundle.getString("EMAIL_OPEN_TABLE_CAPITAL"));
        tabbedPane.setBackgroundIcon(TangoIcon.get("actions/table", 48));
        // Action events from the tabbed pane open the tab popup at the last background click
        // location.
        tabbedPane.getActionListenerSet().addActionListener(this);

        setMnemonicsTip();
    }

    /**
     * Initialize.
     *
     */
    @Override
    public void initialize() {
        // Runs before tabbedPane.load so that the only-default-tabs setting is already in place
        // when the stored tabs are restored.
        updateSimplicity();

        verticalSidePane.initialize();
        // Tab changes during this load do not reach reload and update, because initialized is
        // still false; the explicit reload and update below cover the final selection instead.
        tabbedPane.load();
        footPanel.initialize();

        // Each embedded button recomputes its visibility now that the side pane, tabs and footer
        // are set up.
        for (EmbeddedButtonInterface b : embeddedButtons) {
            b.refreshVisibility();
        }

        // The selected table is refilled before update reads its selected row, so the selection is
        // taken from current table content.
        reload();
        update();

        // With no tab open the selected component is null and focus is left where it is.
        Component c = tabbedPane.getSelectedComponent();

        if (c != null) {
            c.requestFocusInWindow();
        }

        // Set last, so that stateChanged ignores every tab change made during setup.
        initialized = true;
    }

    /**
     * Update simplicity.
     */
    private void updateSimplicity() {
        // In simple mode the table popup button, the open in tab and open in window buttons and
        // the first two separator panels are hidden; otherwise all of them are shown again, so
        // calling this after a mode change restores them.
        if (WsConfig.simple) {
            newTab.setVisible(false);
            separatorPanel1.setVisible(false);
            openInTab.setVisible(false);
            openInWindow.setVisible(false);
            separatorPanel2.setVisible(false);
        } else {
            newTab.setVisible(true);
            separatorPanel1.setVisible(true);
            openInTab.setVisible(true);
            openInWindow.setVisible(true);
            separatorPanel2.setVisible(true);
        }
        // Both toolbars and the tabbed pane follow the same flag; the tabbed pane then allows only
        // default tabs in simple mode.
        ToolbarTools.setToolbarVerbose(toolBar, WsConfig.simple);
        ToolbarTools.setToolbarVerbose(toolBar2, WsConfig.simple);
        tabbedPane.setOnlyDefaultTabsEnabled(WsConfig.simple);
    }

    /**
     * De-initialize.
     *
     */
    @Override
    public void deinitialize() {
        // Cleared first so that tab changes while tearing down no longer trigger reload and update
        // through stateChanged.
        initialized = false;
        verticalSidePane.deinitialize();
        footPanel.deinitialize();
        // Stores the open tabs last, after the side pane and footer have been shut down;
        // tabbedPane.load in initialize reads them back.
        tabbedPane.store();
    }

    /**
     * Re-initialize.
     *
     */
    @Override
    public void reinitialize() {
        // Unlike initialize, toolbar visibility, the side pane and the initialized flag are left
        // as they are; only the footer is restarted around the tab pane's own reinitialize, then
        // the selected tab is reloaded and the selection re-read.
        footPanel.deinitialize();
        tabbedPane.reinitialize();
        footPanel.initialize();

        for (EmbeddedButtonInterface b : embeddedButtons) {
            b.refreshVisibility();
        }

        reload();
        update();
    }

    /**
     * Returns an icon.
     *
     * @param  size icon size
     *
     * @return icon
     */
    @Override
    public Icon getIcon(int size) {
        // Uses the email entity's icon at the requested size, the same icon that the settings
        // entry and the email display tabs use.
        return Email.getIcon(size);
    }

    /**
     * Actions to do before application start.
     */
    @Override
    public void doBeforeStart() {
        // Registers the email data structure with the database before any email table can query
        // it.
        Database.getInstance().registerDataStructure(EmailDataStructure.class);

        // Email privileges are only added when authentication is enabled; settingsActionPerformed
        // later asks the authorization handler for the modify-settings one.
        if (DatabaseConfiguration.isAuthenticationEnabled()) {
            for (Privilege p : EmailPrivilege.PRIVILEGES) {
                Database.getInstance().getMultiEngine().addPrivilege(p);
            }
        }

        // Adds the email settings dialog to the application settings dialog under the module title
        // with a 22 pixel icon.
        SettingsComponent c = new SettingsComponent(
                EmailSettingsDialog.class, bundle.getString("EMAIL_EMAIL"),
                Email.getIcon(22));
        Settings.getInstance().getSettingsDialog().addModuleSettingsComponent(c);

        // Makes a company object available to email templates through the shared template objects
        // collection.
        EmailTemplateObjects.getTemplateObjects().add(new EmailTemplateCompany());
    }

    /**
     * Adds a tab with a table according to the default tab.
     *
     * @param tab default tab
     */
    void addTableTab(ExtendedTab tab) {
        // Default tabs are matched by title: if a tab with that title is already open it is only
        // selected, so each title is opened at most once.
        int i = tabbedPane.indexOfTab(tab.getTitle());

        if (i != -1) {
            tabbedPane.setSelectedIndex(i);
        } else {
            // Tabs are compared by identity with the EmailTabs constants; templates get a template
            // table, while drafts, sent and unsent each get an email table filtered on that type,
            // and a tab matching none of the four is not added.
            if (tab == EmailTabs.TEMPLATES_TAB) {
                addTermplateTable(tab);
            } else if (tab == EmailTabs.DRAFTS_TAB) {
                addEmailTable(tab, EmailType.DRAFT_TYPE);
            } else if (tab == EmailTabs.SENT_TAB) {
                addEmailTable(tab, EmailType.SENT_TYPE);
            } else if (tab == EmailTabs.UNSENT_TAB) {
                addEmailTable(tab, EmailType.UNSENT_TYPE);
            }
        }
    }

    /**
     * Adds a new tab with a email template table.
     *
     * @param tab default tab to open in the new one
     */
    private void addTermplateTable(ExtendedTab tab) {
        // Builds the template table for a default tab, wires it to this module's listeners and
        // makes it the selected tab.
        EmailTemplateTable table = new EmailTemplateTable();

        table.setType(0);
        // The table key is 'email.' followed by the tab data value, so tables of different default
        // tabs get different keys as long as their values differ.
        table.setKey("email." + tab.getData().getValue());
        // Registering the inner table with the adaptor, which was built around this module, sends
        // the table's component events to this module's CommonComponentListener methods such as
        // mouseDoubleClicked and deleteKeyPressed.
        componentListenerAdaptor.addComponent(table.getTable());
        // Row selection changes reach valueChanged, which calls update once the selection has
        // settled.
        table.getTable().getSelectionModel().addListSelectionListener(this);
        // Table action events with the command refill make actionPerformed re-read the selection.
        table.getActionListenerSet().addActionListener(this);
        tab.setPaneComponent(table);
        tabbedPane.addTab(tab);
        // Selecting the new tab passes through stateChanged, so once the module is initialized the
        // new table is reloaded and its selection read.
        tabbedPane.setSelectedComponent(tab.getPaneComponent());
    }

    /**
     * Adds a new tab with a email table.
     *
     * @param tab  default tab to open in the new one
     * @param type email type to filter on, or null for no filter
     */
    private void addEmailTable(ExtendedTab tab, EmailType type) {
        EmailTable table = new EmailTable();

        table.setType(0);

        // A null type leaves the table unfiltered; otherwise the filter is built from the type's
        // id, for example 'T.TYPE=' followed by the sent type's id for the sent tab.
        if (type != null) {
            table.setExtraFilter("T.TYPE=" + type.getId());
        }

        table.setKey("email." + tab.getData().getValue());
        // Wiring is the same as for the template table, so both kinds of table feed the same
        // selection handling in update.
        componentListenerAdaptor.addComponent(table.getTable());
        table.getTable().getSelectionModel().addListSelectionListener(this);
        table.getActionListenerSet().addActionListener(this);
        tab.setPaneComponent(table);
        tabbedPane.addTab(tab);
        tabbedPane.setSelectedComponent(tab.getPaneComponent());
    }

    /**
     * Sets the mnemonics and the tooltip.
     */
    private void setMnemonicsTip() {
    }

    /**
     * Adds a new embedded button.
     *
     * @param b embedded button
     */
    public void addEmbeddedButton(EmbeddedButtonInterface b) {
        // Every embedded button, whether a component or not, is kept for the visibility refresh in
        // initialize and reinitialize and for the setComponent calls in update, and sends its
        // actions to actionPerformed.
        embeddedButtons.add(b);
        b.getActionListenerSet().addActionListener(this);

        // Only buttons that are Swing components are placed in the toolbar; the others just
        // receive the callbacks above.
        if (b instanceof Component) {
            // A set size of one means this is the first button added, so the separator panel goes
            // in once, after copy to clipboard and before the button; if the first button added is
            // not a component, no separator panel is added for later ones.
            if (embeddedButtons.size() == 1) {
                // The 16 by 42 panel holds a 6 by 32 vertical separator, the same separator size
                // that the toolbar's own separators use.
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
     * Updates the menu.
     */
    void updateMenu() {
        // Button states follow whichever selection field is set, checked in the order template,
        // email, address; update leaves at most one of them non-null, and a template or an email
        // enables every record button.
        if (selectedTemplate != null) {
            delete.setEnabled(true);
            print.setEnabled(true);
            openInTab.setEnabled(true);
            openInWindow.setEnabled(true);
            copyToClipboard.setEnabled(true);
            edit.setEnabled(true);
            send.setEnabled(true);
            clone.setEnabled(true);
        } else if (selectedEmail != null) {
            delete.setEnabled(true);
            print.setEnabled(true);
            openInTab.setEnabled(true);
            openInWindow.setEnabled(true);
            copyToClipboard.setEnabled(true);
            edit.setEnabled(true);
            send.setEnabled(true);
            clone.setEnabled(true);
        } else if (selectedAddress != null) {
            // An address enables only delete, copy, edit and clone; print, send and both open
            // buttons stay disabled.
            delete.setEnabled(true);
            print.setEnabled(false);
            openInTab.setEnabled(false);
            openInWindow.setEnabled(false);
            copyToClipboard.setEnabled(true);
            edit.setEnabled(true);
            send.setEnabled(false);
            clone.setEnabled(true);
        } else {
            // With nothing selected every record button is disabled; add, the table popup,
            // settings and full screen are never changed here.
            delete.setEnabled(false);
            print.setEnabled(false);
            openInTab.setEnabled(false);
            openInWindow.setEnabled(false);
            copyToClipboard.setEnabled(false);
            edit.setEnabled(false);
            send.setEnabled(false);
            clone.setEnabled(false);
        }
    }

    /**
     * Updates the selected object from the selected tab, the menu and the footer.
     */
    void update() {
        // Everything runs in one try block; any exception is logged and the remaining steps of
        // this call, such as the menu and footer refresh, are skipped.
        try {
            // All three selection fields and the side pane are cleared first, so a selection from
            // a previous tab never survives when the current tab yields no record.
            selectedTemplate = null;
            selectedEmail = null;
            selectedAddress = null;
            verticalSidePane.clear();

            // objects stays empty and indices null unless a record gets selected; both are handed
            // to the footer at the end.
            List<Object> objects = new ArrayList<>();
            Object object = null;
            Collection<Integer> indices = null;
            Component c = tabbedPane.getSelectedComponent();

            if (c instanceof EmailTemplateTable) {
                EmailTemplateTable t = (EmailTemplateTable) c;
                // The selected view row is mapped to a database id; a null id means there is no
                // row to select, and no template is selected.
                Integer i = t.getDbIndex(t.getTable().getSelectedRow());

                if (i != null) {
                    // A fresh entity with only its id set is loaded from the database rather than
                    // built from the row's displayed values.
                    selectedTemplate = new EmailTemplate();
                    selectedTemplate.setId((i));

                    // The entity is loaded by the table's row id. A null id after load means the
                    // row no longer exists, for example because another client deleted it. The
                    // table is then refilled and a warning is shown instead of selecting a stale
                    // record. A failed load that keeps the id (for example a stored address that
                    // cannot be parsed) selects nothing, so no half-filled template is shown.
                    if (!Database.getInstance().getEntityHandler().load(selectedTemplate)
                        && (selectedTemplate.getId() != null)) {
                        selectedTemplate = null;
                    } else if (selectedTemplate.getId() != null) {
                        // object points at the same template, so the side pane and the footer show
                        // the same record; the footer also gets every selected id of the table,
                        // for example three ids when three rows are selected.
                        objects.add(object = selectedTemplate);
                        indices = t.getSelectedDbIndices();
                    } else {
                        selectedTemplate = null;
                        reload();
                        StatusBar.getInstance().setWarningMessage(bundle.getString("EMAIL_RECORDS_DELETED_OPERATION_FAILED"));
                    }
                }
            } else if (c instanceof EmailTable) {
                EmailTable t = (EmailTable) c;
                Integer i = t.getDbIndex(t.getTable().getSelectedRow());

                if (i != null) {
                    selectedEmail = new Email();
                    selectedEmail.setId((i));

                    // As for templates: a failed load that keeps the id selects nothing.
                    if (!Database.getInstance().getEntityHandler().load(selectedEmail)
                        && (selectedEmail.getId() != null)) {
                        selectedEmail = null;
                    } else if (selectedEmail.getId() != null) {
                        // As with templates, the footer gets every selected id of the email table
                        // while the side pane shows the one loaded email.
                        objects.add(object = selectedEmail);
                        indices = t.getSelectedDbIndices();
                    } else {
                        selectedEmail = null;
                        reload();
                        StatusBar.getInstance().setWarningMessage(bundle.getString("EMAIL_RECORDS_DELETED_OPERATION_FAILED"));
                    }
                }
            } else if (c instanceof HTMLDisplay) {
                HTMLDisplay d = (HTMLDisplay) c;

                // A display tab carries the email it was opened with; the cast relies on display
                // tabs holding emails, as addObjectTab creates them.
                selectedEmail = (Email) d.getObject();

                // In embedded mode the existence check is skipped; otherwise a display whose email
                // row no longer exists is closed and a warning shown instead of keeping it
                // selected.
                if ((Database.getInstance().getMode() == DatabaseMode.EMBEDDED_MODE)
                    || Database.getInstance().checkRecordExistance(Email.TABLE_NAME,
                                                                   selectedEmail.getId())) {
                    objects.add(object = selectedEmail);
                    // A display stands for a single record, so the footer gets a one element list
                    // holding its id.
                    indices = Arrays.asList(selectedEmail.getId());
                } else {
                    selectedEmail = null;
                    tabbedPane.remove(c);
                    StatusBar.getInstance().setWarningMessage(bundle.getString("EMAIL_TAB_RECORD_DELETED"));
                }
            } else if (c instanceof EmailAddressTable) {
                EmailAddressTable t = (EmailAddressTable) c;
                Integer i = t.getDbIndex(t.getTable().getSelectedRow());

                if (i != null) {
                    selectedAddress = new EmailAddress();
                    selectedAddress.setId((i));
                    // Unlike templates and emails, the load result is not checked for addresses;
                    // only whether the id is still set after loading decides between selecting the
                    // address and refilling with a warning.
                    Database.getInstance().getEntityHandler().load(selectedAddress);

                    if (selectedAddress.getId() != null) {
                        objects.add(object = selectedAddress);
                        indices = t.getSelectedDbIndices();
                    } else {
                        selectedAddress = null;
                        reload();
                        StatusBar.getInstance().setWarningMessage(bundle.getString("EMAIL_RECORDS_DELETED_OPERATION_FAILED"));
                    }
                }
            }

            // The buttons, footer and side pane are refreshed from the final selection; with
            // nothing selected the footer gets an empty list and null indices and the side pane a
            // null object.
            updateMenu();

            footPanel.setObjects(objects, indices);
            verticalSidePane.setObject(object);

            // Each embedded button is told the current tab component, which is null when no tab is
            // open.
            for (EmbeddedButtonInterface b : embeddedButtons) {
                b.setComponent(c);
            }
        } catch (Exception e) {
            Log.error("Update selected.", e);
        }
    }

    /**
     * Reload.
     */
    @Override
    public void reload() {
        // Only the selected tab is refreshed: a table is refilled from the database and a display
        // re-renders its object; any other component, or no tab at all, is left alone.
        Component c = tabbedPane.getSelectedComponent();

        if (c instanceof IntegratedTable) {
            IntegratedTable t = (IntegratedTable) c;

            t.refill();
        } else if (c instanceof HTMLDisplay) {
            HTMLDisplay d = (HTMLDisplay) c;

            d.refresh();
        }
    }

    /**
     * On change.
     *
     * Reloads the selected tab and updates the selection.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // Ignored before initialize finishes and after deinitialize starts, so restoring and
        // tearing down tabs does not query the database.
        if (initialized) {
            reload();
            update();
        }
    }

    /**
     * Email module extended tab events.
     *
     * @param  e extended tab event
     *
     * @return always null
     */
    @Override
    public ExtendedTab extendedTabAction(ExtendedTabEvent e) {
        ExtendedTabData data = e.getData();

        // getType is compared through Objects.equals against a boxed byte, so a null type matches
        // neither branch and the event is ignored.
        if (Objects.equals(data.getType(), (byte) 0)) {
            // Type 0 is a default table tab, loaded from the default tab set and opened, or only
            // selected if a tab with its title is already open.
            addTableTab(tabbedPane.loadDefaultTab(data));
        } else if (Objects.equals(data.getType(), (byte) 1) && (data.getValue() instanceof Integer)) {
            Email x = new Email();

            x.setId((Integer) data.getValue());
            Database.getInstance().getEntityHandler().load(x);

            // Loading clears the id when the email no longer exists, and then no display tab is
            // restored for it.
            if (x.getId() != null) {
                addObjectTab(x);
            }
        }

        // Returns null in every case; the tabs are added to the pane by addTableTab and
        // addObjectTab instead.
        return null;
    }

    /**
     * Adds an object tab with an email.
     *
     * @param x source email
     */
    void addObjectTab(Email x) {
        // A null email, for example when open in tab is used with a template or address selected,
        // adds nothing.
        if (x != null) {
            // The title is the email label, a colon and the id, for example the label followed by
            // ': 42' for email 42; it also serves as the key for finding an already open tab.
            String title = bundle.getString("EMAIL_EMAIL") + ": " + x.getId();
            int i = tabbedPane.indexOfTab(title);

            // An email already open in a display tab is only selected, so each email has at most
            // one display tab.
            if (i != -1) {
                tabbedPane.setSelectedIndex(i);
            } else {
                ExtendedTab tab = new ExtendedTab();

                tab.setTitle(title);

                HTMLDisplay display = new HTMLDisplay(new EmailHTMLPage());

                // The display's editor pane gets the same gesture handling as the tables, so
                // double click, Enter and the context popup also work on an open email.
                componentListenerAdaptor.addComponent(display.getEditorPane());

                tab.setIcon(Email.getIcon(22));
                display.setObject(x);
                tab.setPaneComponent(display);
                // Type 1 and the email id let extendedTabAction rebuild this tab when the stored
                // tabs are loaded.
                tab.setData(new ExtendedTabData((byte) 1, x.getId()));
                tabbedPane.addTab(tab);
                tabbedPane.setSelectedComponent(tab.getPaneComponent());
                // Refreshes the toolbar states from the current selection fields.
                updateMenu();
            }
        }
    }

    /**
     * Right button mouse clicked action.
     *
     * @param e mouse event
     */
    @Override
    public void mouseRightClicked(MouseEvent e) {
        // The selected tab component is passed as the source of the records the popup acts on; the
        // popup opens at the click point on the clicked component, with 22 pixel icons.
        Component component = tabbedPane.getSelectedComponent();

        Database.getInstance().getUserEntityHandler().popup((Component) e.getSource(),
                                                            (AutoCloseableIteratorProvider) component, this,
                                                            22, e.getX(),
                                                            e.getY());
    }

    /**
     * Mouse double click action.
     *
     * @param e mouse event
     */
    @Override
    public void mouseDoubleClicked(MouseEvent e) {
        // The double click action comes from a shared setting; edit, open in tab and open in
        // window are handled and any other action does nothing, and the handlers are passed a null
        // event because none of them reads it.
        TableRecordAction a = TableRecordAction.actionByDoubleClick();

        if (a == TableRecordAction.EDIT) {
            editActionPerformed(null);
        } else if (a == TableRecordAction.OPEN_IN_NEW_TAB) {
            openInTabActionPerformed(null);
        } else if (a == TableRecordAction.OPEN_IN_NEW_WINDOW) {
            openInWindowActionPerformed(null);
        }
    }

    /**
     * Enter.
     *
     * @param e key event
     */
    @Override
    public void enterKeyPressed(KeyEvent e) {
        // Same dispatch as a double click, but read from the Enter key setting.
        TableRecordAction a = TableRecordAction.actionByEnter();

        if (a == TableRecordAction.EDIT) {
            editActionPerformed(null);
        } else if (a == TableRecordAction.OPEN_IN_NEW_TAB) {
            openInTabActionPerformed(null);
        } else if (a == TableRecordAction.OPEN_IN_NEW_WINDOW) {
            openInWindowActionPerformed(null);
        }
    }

    /**
     * Delete key pressed.
     *
     * @param e key event
     */
    @Override
    public void deleteKeyPressed(KeyEvent e) {
        // Deletes the selected records as the delete button would, then refreshes the button
        // states.
        deleteActionPerformed(null);
        updateMenu();
    }

    /**
     * Context key pressed.
     *
     * @param e key event
     * @param p key point
     */
    @Override
    public void contextKeyPressed(KeyEvent e, Point p) {
        Component component = tabbedPane.getSelectedComponent();

        // Same popup as a right click, but shown over the selected tab component at the point
        // given with the key event.
        Database.getInstance().getUserEntityHandler().popup(tabbedPane.getSelectedComponent(),
                                                            (AutoCloseableIteratorProvider) component,
                                                            this, 22, p.x, p.y);
    }

    /**
     * Performs and action.
     *
     * @param e action event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Events are told apart by source: the footer, any integrated table, the tabbed pane, and
        // everything else.
        if (e.getSource() == footPanel) {
            if (e.getActionCommand().equals("update")) {
                if (selectedTemplate != null) {
                    // The selection is saved in a local first, because reinitialize runs update,
                    // which clears and re-reads the selection fields; the saved record is then
                    // reselected in the refilled table.
                    EmailTemplate x = selectedTemplate;

                    reinitialize();

                    Component c = tabbedPane.getSelectedComponent();

                    // Reselecting happens only when the selected tab is a table; a display tab is
                    // left as reinitialize refreshed it.
                    if (c instanceof IntegratedTable) {
                        refill(x, true);
                    }
                } else if (selectedEmail != null) {
                    Email x = selectedEmail;

                    reinitialize();

                    Component c = tabbedPane.getSelectedComponent();

                    if (c instanceof IntegratedTable) {
                        refill(x, true);
                    }
                }
            }
        } else if (e.getSource() instanceof IntegratedTable) {
            // A table's refill event re-reads the selection, since refilling can change or remove
            // the selected row.
            if (e.getActionCommand().equals("refill")) {
                update();
            }
        } else if (e.getSource() == tabbedPane) {
            // An event from the tabbed pane opens the tab popup where the last background click
            // happened.
            Point p = tabbedPane.getLastBackgroundClickLocation();
            JPopupMenu popup = new JPopupMenu();

            tabbedPane.addPopupItems(popup, popup);
            popup.show(tabbedPane, p.x, p.y);
        } else {
            // Any other source, such as an embedded button, refreshes the selected tab and the
            // selection.
            reload();
            update();
        }
    }

    /**
     * Select the table that belongs to the object.
     *
     * @param x source database object
     */
    private void selectTable(AbstractDatabaseObject x) {
        // A null object, as from a creation that produced nothing, leaves the tabs unchanged.
        if (x == null) {
            return;
        }

        if (x instanceof Email) {
            // selectTab gets two candidate tabs: the default tab found by data type 0 and the
            // email's type id, and a constant chosen from the type, the drafts tab for a draft and
            // the sent tab for any other type.
            tabbedPane.selectTab(true,
                                 new ExtendedTab[] {
                                     tabbedPane.getDefaultTabs().findTab((byte) 0,
                                                                         ((Email) x).getType().getId()),
                                     ((Email) x).type == EmailType.DRAFT_TYPE ? EmailTabs.DRAFTS_TAB : EmailTabs.SENT_TAB
                                 });
        } else if (x instanceof EmailTemplate) {
            // Templates are looked up with the value 0 alongside the templates tab constant.
            tabbedPane.selectTab(true,
                                 new ExtendedTab[] {
                                     tabbedPane.getDefaultTabs().findTab((byte) 0,
                                                                         0),
                                     EmailTabs.TEMPLATES_TAB
                                 });
        }
    }

    /**
     * Refills the table of the object.
     *
     * @param x      source object
     * @param refill flag to select x
     */
    private void refill(EmailInterface x, boolean refill) {
        // x is used only to reselect its row; what gets refreshed is decided by the selected tab
        // alone.
        Component selected = tabbedPane.getSelectedComponent();

        // A display tab holding a database object is refreshed in place, the tab reloaded and the
        // selection re-read, and the method ends there.
        if (selected instanceof HTMLDisplay) {
            HTMLDisplay d = (HTMLDisplay) selected;

            if (d.getObject() instanceof DatabaseObjectInterface) {
                d.refresh();
                reload();
                update();

                return;
            }
        }

        // A table tab is refilled from the database and, when refill is true and x is given, the
        // row with x's id is selected; for any other tab nothing is refreshed.
        if (selected instanceof IntegratedTable) {
            IntegratedTable t = (IntegratedTable) selected;

            t.refill();

            if (refill && (x != null) && t.selectId(x.getId())) {
                return;
            }
        }
    }

    /**
     * Refills the table of the object.
     *
     * @param x      source object
     * @param refill flag to select x
     */
    private void refill(EmailAddress x, boolean refill) {
        Component selected = tabbedPane.getSelectedComponent();

        // Only acts when an address table is the selected tab: it is refilled and, when refill is
        // true, the row with the address id is reselected.
        if (selected instanceof EmailAddressTable) {
            EmailAddressTable t = (EmailAddressTable) selected;

            t.refill();

            if (refill && (x != null) && t.selectId(x.getId())) {
                return;
            }
        }
    }

    /**
     * Updates the selection when the table selection has settled.
     *
     * @param e
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // List selection events repeat while a selection is being changed; only the final one,
        // with adjusting false, re-reads the selection, so each record is loaded once per change.
        if (!e.getValueIsAdjusting()) {
            update();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        // Every child is created before any is configured, so the configuration below can refer to
        // any of them.
        footPanel = new net.norvoto.ws.module.footer.FooterContainer();
        tabbedPane = new net.norvoto.ws.tab.ExtendedTabbedPane();
        menuPanel = new JPanel();
        toolBar = new JToolBar();
        newTab = new JButton();
        separatorPanel1 = new JPanel();
        separator1 = new JSeparator();
        add = new JButton();
        clone = new JButton();
        edit = new JButton();
        send = new JButton();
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
        verticalSidePane = new net.norvoto.ws.swings.VerticalSidePane();

        // The module uses a border layout: the toolbar row on top and the side pane, holding tabs
        // and footer, in the centre.
        setLayout(new BorderLayout());

        menuPanel.setOpaque(false);
        menuPanel.setLayout(new BorderLayout());

        // The toolbar is fixed in place, transparent and borderless, with rollover buttons.
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setBorderPainted(false);
        toolBar.setOpaque(false);

        // Each toolbar button is a fixed 44 by 44 pixel square with a 32 pixel icon; its mnemonic
        // is parsed from a key stroke entry in the bundle and its tooltip is the label plus the
        // mnemonic hint.
        newTab.setIcon(TangoIcon.get("actions/table", 32));
        // Each key entry must be a string that KeyStroke can parse; for one it cannot,
        // getKeyStroke returns null and this call throws a NullPointerException, so the module
        // cannot be built.
        newTab.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("EMAIL_TABLES_KEY")).getKeyCode());
        newTab.setToolTipText(bundle.getString("EMAIL_TABLES") + " " + MnemonicUtils.getTooltip(newTab));
        newTab.setFocusable(false);
        newTab.setHorizontalTextPosition(SwingConstants.CENTER);
        newTab.setMaximumSize(new Dimension(44, 44));
        newTab.setMinimumSize(new Dimension(44, 44));
        newTab.setPreferredSize(new Dimension(44, 44));
        newTab.setVerticalTextPosition(SwingConstants.BOTTOM);
        // Each button's listener only forwards to its private handler method near the end of the
        // class.
        newTab.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    newTabActionPerformed(evt);
                }
            });

        toolBar.add(newTab);

        newTab.getAccessibleContext().setAccessibleName(bundle.getString("EMAIL_TABLES"));

        // updateSimplicity hides and shows these transparent wrapper panels rather than the
        // separators inside them.
        separatorPanel1.setOpaque(false);

        separator1.setOrientation(SwingConstants.VERTICAL);
        separator1.setMinimumSize(new Dimension(6, 32));
        separator1.setOpaque(true);
        separator1.setPreferredSize(new Dimension(6, 32));
        separatorPanel1.add(separator1);

        toolBar.add(separatorPanel1);

        add.setIcon(TangoIcon.get("actions/list-add", 32));
        add.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("EMAIL_NEW_KEY")).getKeyCode());
        add.setToolTipText(bundle.getString("EMAIL_NEW") + " " + MnemonicUtils.getTooltip(add));
        // The add, clone, edit, send, delete and print buttons get a 4 pixel empty border on each
        // side, which the table, open, copy, settings and full screen buttons do not.
        add.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        add.setFocusable(false);
        add.setHorizontalTextPosition(SwingConstants.RIGHT);
        add.setMaximumSize(new Dimension(44, 44));
        add.setMinimumSize(new Dimension(44, 44));
        add.setPreferredSize(new Dimension(44, 44));
        add.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    addActionPerformed(evt);
                }
            });

        toolBar.add(add);

        add.getAccessibleContext().setAccessibleName(bundle.getString("EMAIL_NEW"));

        clone.setIcon(TangoIcon.get("actions/clone", 32));
        clone.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("EMAIL_CLONE_KEY")).getKeyCode());
        clone.setToolTipText(bundle.getString("EMAIL_CLONE") + " " + MnemonicUtils.getTooltip(clone));
        clone.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        clone.setFocusable(false);
        clone.setHorizontalTextPosition(SwingConstants.CENTER);
        clone.setMaximumSize(new Dimension(44, 44));
        clone.setMinimumSize(new Dimension(44, 44));
        clone.setPreferredSize(new Dimension(44, 44));
        clone.setVerticalTextPosition(SwingConstants.BOTTOM);
        clone.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    cloneActionPerformed(evt);
                }
            });

        toolBar.add(clone);

        clone.getAccessibleContext().setAccessibleName(bundle.getString("EMAIL_CLONE"));

        edit.setIcon(OnebitIcon.get("onebit_20", 32));
        edit.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("EMAIL_EDIT_KEY")).getKeyCode());
        edit.setToolTipText(bundle.getString("EMAIL_EDIT") + " " + MnemonicUtils.getTooltip(edit));
        edit.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        edit.setFocusable(false);
        edit.setHorizontalTextPosition(SwingConstants.RIGHT);
        edit.setMaximumSize(new Dimension(44, 44));
        edit.setMinimumSize(new Dimension(44, 44));
        edit.setPreferredSize(new Dimension(44, 44));
        edit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    editActionPerformed(evt);
                }
            });

        toolBar.add(edit);

        edit.getAccessibleContext().setAccessibleName(bundle.getString("EMAIL_EDIT"));

        send.setIcon(TangoIcon.get("actions/mail-send-receive", 32));
        send.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("EMAIL_SEND_KEY")).getKeyCode());
        send.setToolTipText(bundle.getString("EMAIL_SEND") + " " + MnemonicUtils.getTooltip(send));
        send.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        send.setFocusable(false);
        send.setHorizontalTextPosition(SwingConstants.CENTER);
        send.setMaximumSize(new Dimension(44, 44));
        send.setMinimumSize(new Dimension(44, 44));
        send.setPreferredSize(new Dimension(44, 44));
        send.setVerticalTextPosition(SwingConstants.BOTTOM);
        send.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    sendActionPerformed(evt);
                }
            });

        toolBar.add(send);

        send.getAccessibleContext().setAccessibleName(bundle.getString("EMAIL_SEND"));

        delete.setIcon(TangoIcon.get("actions/edit-delete", 32));
        delete.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("EMAIL_DELETE_KEY")).getKeyCode());
        delete.setToolTipText(bundle.getString("EMAIL_DELETE") + " " + MnemonicUtils.getTooltip(delete));
        delete.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        delete.setFocusable(false);
        delete.setHorizontalTextPosition(SwingConstants.RIGHT);
        delete.setMaximumSize(new Dimension(44, 44));
        delete.setMinimumSize(new Dimension(44, 44));
        delete.setPreferredSize(new Dimension(44, 44));
        delete.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    deleteActionPerformed(evt);
                }
            });

        toolBar.add(delete);

        delete.getAccessibleContext().setAccessibleName(bundle.getString("EMAIL_DELETE"));

        print.setIcon(TangoIcon.get("actions/print", 32));
        print.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("EMAIL_PRINT_KEY")).getKeyCode());
        print.setToolTipText(bundle.getString("EMAIL_PRINT") + " " + MnemonicUtils.getTooltip(print));
        print.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        print.setFocusable(false);
        print.setHorizontalTextPosition(SwingConstants.RIGHT);
        print.setMaximumSize(new Dimension(44, 44));
        print.setMinimumSize(new Dimension(44, 44));
        print.setPreferredSize(new Dimension(44, 44));
        print.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    printActionPerformed(evt);
                }
            });

        toolBar.add(print);

        print.getAccessibleContext().setAccessibleName(bundle.getString("EMAIL_PRINT"));

        separatorPanel2.setOpaque(false);

        separator2.setOrientation(SwingConstants.VERTICAL);
        separator2.setMinimumSize(new Dimension(6, 32));
        separator2.setOpaque(true);
        separator2.setPreferredSize(new Dimension(6, 32));
        separatorPanel2.add(separator2);

        toolBar.add(separatorPanel2);

        openInTab.setIcon(TangoIcon.get("actions/tab-new", 32));
        openInTab.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("EMAIL_OPEN_IN_NEW_TAB_KEY")).getKeyCode());
        openInTab.setToolTipText(bundle.getString("EMAIL_OPEN_IN_NEW_TAB") + " " + MnemonicUtils.getTooltip(openInTab));
        openInTab.setFocusable(false);
        openInTab.setHorizontalTextPosition(SwingConstants.CENTER);
        openInTab.setMaximumSize(new Dimension(44, 44));
        openInTab.setMinimumSize(new Dimension(44, 44));
        openInTab.setPreferredSize(new Dimension(44, 44));
        openInTab.setVerticalTextPosition(SwingConstants.BOTTOM);
        openInTab.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    openInTabActionPerformed(evt);
                }
            });

        toolBar.add(openInTab);

        openInTab.getAccessibleContext().setAccessibleName(bundle.getString("EMAIL_OPEN_IN_NEW_TAB"));

        openInWindow.setIcon(TangoIcon.get("actions/window-new", 32));
        openInWindow.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("EMAIL_OPEN_IN_NEW_WINDOW_KEY")).getKeyCode());
        openInWindow.setToolTipText(bundle.getString("EMAIL_OPEN_IN_NEW_WINDOW") + " " +
                                    MnemonicUtils.getTooltip(openInWindow));
        openInWindow.setFocusable(false);
        openInWindow.setHorizontalTextPosition(SwingConstants.CENTER);
        openInWindow.setMaximumSize(new Dimension(44, 44));
        openInWindow.setMinimumSize(new Dimension(44, 44));
        openInWindow.setPreferredSize(new Dimension(44, 44));
        openInWindow.setVerticalTextPosition(SwingConstants.BOTTOM);
        openInWindow.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    openInWindowActionPerformed(evt);
                }
            });

        toolBar.add(openInWindow);

        openInWindow.getAccessibleContext().setAccessibleName(bundle.getString("EMAIL_OPEN_IN_NEW_WINDOW"));

        separatorPanel3.setOpaque(false);

        separator3.setOrientation(SwingConstants.VERTICAL);
        separator3.setMinimumSize(new Dimension(6, 32));
        separator3.setOpaque(true);
        separator3.setPreferredSize(new Dimension(6, 32));
        separatorPanel3.add(separator3);

        toolBar.add(separatorPanel3);

        copyToClipboard.setIcon(TangoIcon.get("actions/edit-copy", 32));
        copyToClipboard.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("EMAIL_COPY_TO_CLIPBOARD_KEY")).getKeyCode());
        copyToClipboard.setToolTipText(bundle.getString("EMAIL_COPY_TO_CLIPBOARD") + " " +
                                       MnemonicUtils.getTooltip(copyToClipboard));
        copyToClipboard.setFocusable(false);
        copyToClipboard.setHorizontalTextPosition(SwingConstants.CENTER);
        copyToClipboard.setMaximumSize(new Dimension(44, 44));
        copyToClipboard.setMinimumSize(new Dimension(44, 44));
        copyToClipboard.setPreferredSize(new Dimension(44, 44));
        copyToClipboard.setVerticalTextPosition(SwingConstants.BOTTOM);
        copyToClipboard.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    copyToClipboardActionPerformed(evt);
                }
            });

        toolBar.add(copyToClipboard);

        // The accessible name uses the COPY entry, while the tooltip uses EMAIL_COPY_TO_CLIPBOARD.
        copyToClipboard.getAccessibleContext().setAccessibleName(bundle.getString("COPY"));

        // The record toolbar sits on the left of the top row and the settings and full screen
        // toolbar on the right.
        menuPanel.add(toolBar, BorderLayout.WEST);

        toolBar2.setFloatable(false);
        toolBar2.setRollover(true);
        toolBar2.setBorderPainted(false);
        toolBar2.setOpaque(false);

        settings.setIcon(TangoIcon.get("emblems/emblem-system", 32));
        settings.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("EMAIL_SETTINGS_KEY")).getKeyCode());
        settings.setToolTipText(bundle.getString("EMAIL_SETTINGS") + " " + MnemonicUtils.getTooltip(settings));
        settings.setFocusable(false);
        settings.setHorizontalTextPosition(SwingConstants.CENTER);
        settings.setMaximumSize(new Dimension(44, 44));
        settings.setMinimumSize(new Dimension(44, 44));
        settings.setPreferredSize(new Dimension(44, 44));
        settings.setVerticalTextPosition(SwingConstants.BOTTOM);
        settings.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    settingsActionPerformed(evt);
                }
            });

        toolBar2.add(settings);

        settings.getAccessibleContext().setAccessibleName(bundle.getString("EMAIL_SETTINGS"));

        fullScreen.setIcon(TangoIcon.get("actions/view-fullscreen", 32));
        fullScreen.setMnemonic(KeyStroke.getKeyStroke(bundle.getString("EMAIL_FULL_SCREEN_KEY")).getKeyCode());
        fullScreen.setToolTipText(bundle.getString("EMAIL_FULL_SCREEN") + " " + MnemonicUtils.getTooltip(fullScreen));
        fullScreen.setFocusable(false);
        fullScreen.setHorizontalTextPosition(SwingConstants.CENTER);
        fullScreen.setMaximumSize(new Dimension(44, 44));
        fullScreen.setMinimumSize(new Dimension(44, 44));
        fullScreen.setPreferredSize(new Dimension(44, 44));
        fullScreen.setVerticalTextPosition(SwingConstants.BOTTOM);
        fullScreen.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    fullScreenActionPerformed(evt);
                }
            });

        toolBar2.add(fullScreen);

        fullScreen.getAccessibleContext().setAccessibleName(bundle.getString("EMAIL_FULL_SCREEN"));

        menuPanel.add(toolBar2, BorderLayout.EAST);

        add(menuPanel, BorderLayout.NORTH);

        add(verticalSidePane, BorderLayout.CENTER);
    }


    private void newTabActionPerformed(ActionEvent evt) {
        // The tab popup opens just below the table button, using the button's location inside the
        // toolbar as the origin.
        Point p = newTab.getLocation();
        JPopupMenu popup = new JPopupMenu();

        tabbedPane.addPopupItems(popup, popup);
        popup.show(toolBar, p.x, p.y + newTab.getHeight());
    }

    private void addActionPerformed(ActionEvent evt) {
        // Offers a popup with two creation items, a new email and a new template, each created
        // through the user entity handler.
        try {
            Border border = BorderFactory.createEmptyBorder(0, 10, 0, 10);
            int iconSize = 22;

            JPopupMenu popup = new JPopupMenu();

            JMenuItem menuItem = new JMenuItem(bundle.getString("EMAIL_NEW_EMAIL"));

            // These two items use fixed E and T mnemonics rather than bundle entries.
            menuItem.setMnemonic(KeyStroke.getKeyStroke("E").getKeyCode());
            menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
            menuItem.setIcon(Email.getSentIcon(iconSize));
            menuItem.setBorder(border);
            menuItem.addActionListener(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    UserEntityReport report = Database.getInstance().getUserEntityHandler().create(Email.class);

                    // Only a performed report is acted on, so a cancelled creation leaves the tabs
                    // as they were.
                    if (report.performed) {
                        // selectTable runs first so that refill then acts on the table that lists
                        // the new record and selects its row.
                        selectTable(report.object);
                        refill((EmailInterface) report.object, true);
                    }
                }
            });
            popup.add(menuItem);

            menuItem = new JMenuItem(bundle.getString("EMAIL_NEW_TEMPLATE"));
            menuItem.setMnemonic(KeyStroke.getKeyStroke("T").getKeyCode());
            menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
            menuItem.setIcon(Email.getTemplateIcon(iconSize));
            menuItem.setBorder(border);
            menuItem.addActionListener(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    UserEntityReport report = Database.getInstance().getUserEntityHandler().create(
                                                      EmailTemplate.class);

                    if (report.performed) {
                        selectTable(report.object);
                        refill((EmailInterface) report.object, true);
                    }
                }
            });
            popup.add(menuItem);
            // The popup opens directly beneath the add button.
            popup.show(add, 0, add.getHeight());
        } catch (Exception e) {
            // Any exception while building or showing the popup is logged and no popup appears.
            Log.error("Create.", e);
        }
    }

    private void editActionPerformed(ActionEvent evt) {
        // Outside embedded mode the selection is re-read first, which closes a display tab whose
        // record no longer exists and refills a table whose selected row was deleted.
        if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
            update();
        }

        // The object to edit comes from the selected tab component itself, not from the selection
        // fields; a performed edit refills the table and reselects the edited record.
        AutoCloseableIteratorProvider<AbstractDatabaseObject> objects = (AutoCloseableIteratorProvider<AbstractDatabaseObject>) tabbedPane.getSelectedComponent();

        UserEntityReport report = Database.getInstance().getUserEntityHandler().edit(
                                          (DatabaseObjectInterface) objects.getSelectedObject());

        if (report.performed) {
            refill((EmailInterface) report.object, true);
        }
    }

    private void removeDeleted() {
        // getComponents returns an array, so removing tabs inside the loop does not disturb it; a
        // display tab is closed when its email has a null id, the marker this class also uses for
        // a record that no longer exists.
        for (Component c : tabbedPane.getComponents()) {
            if ((c instanceof HTMLDisplay) && (((Email) ((HTMLDisplay) c).getObject()).getId() == null)) {
                tabbedPane.remove(c);
            }
        }
    }

    private void deleteActionPerformed(ActionEvent evt) {
        if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
            update();
        }

        // massDelete gets the whole selected component, so the records it works on come from that
        // tab, all selected rows of a table or the email of a display.
        AutoCloseableIteratorProvider<AbstractDatabaseObject> objects = (AutoCloseableIteratorProvider<AbstractDatabaseObject>) tabbedPane.getSelectedComponent();

        UserEntityReport report = Database.getInstance().getUserEntityHandler().massDelete(true, objects);

        // After a delete the tab is refilled, the selection re-read and the display tabs of
        // deleted emails closed, in that order.
        if (report.performed) {
            reload();
            update();
            removeDeleted();
        }
    }

    private void printActionPerformed(ActionEvent evt) {
        if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
            update();
        }

        AutoCloseableIteratorProvider<AbstractDatabaseObject> objects = (AutoCloseableIteratorProvider<AbstractDatabaseObject>) tabbedPane.getSelectedComponent();

        // The print menu is anchored to the print button with 22 pixel icons; its vertical offset
        // is the copy button's height, which matches print's since all toolbar buttons are sized
        // 44 pixels.
        Database.getInstance().getUserEntityHandler().print(print, objects, null, 22, 0, copyToClipboard.getHeight());
    }

    private void openInTabActionPerformed(ActionEvent evt) {
        if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
            update();
        }

        // Only the selected email is opened; with a template or address selected, selectedEmail is
        // null and addObjectTab adds nothing.
        addObjectTab(selectedEmail);
    }

    private void openInWindowActionPerformed(ActionEvent evt) {
        if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
            update();
        }

        // Opens the selected email in its own window through the user entity handler; with no
        // email selected nothing happens.
        if (selectedEmail != null) {
            Database.getInstance().getUserEntityHandler().openInNewWindow(selectedEmail);
        }
    }

    private void copyToClipboardActionPerformed(ActionEvent evt) {
        if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
            update();
        }

        AutoCloseableIteratorProvider<AbstractDatabaseObject> objects = (AutoCloseableIteratorProvider<AbstractDatabaseObject>) tabbedPane.getSelectedComponent();

        // Opens the copy menu below the copy button with 22 pixel icons, for the records the
        // selected tab component provides.
        Database.getInstance().getUserEntityHandler().copy(copyToClipboard, objects, null, 22, 0,
                                                           copyToClipboard.getHeight());
    }

    private void settingsActionPerformed(ActionEvent evt) {
        // The settings dialog opens only if the authorization handler grants the email
        // modify-settings privilege; otherwise nothing happens here.
        if (Database.getInstance().getAuthorizationHandler().authorizeChangeSettings().authorize(
                    EmailPrivilege.MODIFY_SETTINGS).isAuthorized()) {
            EmailSettings.showSettingsDialog();
        }
    }

    private void fullScreenActionPerformed(ActionEvent evt) {
        // The icon is chosen for the state being entered: view-smallscreen when going full screen,
        // so the button then offers the way back, and view-fullscreen when leaving it.
        boolean targetFullScreen = !MainWindow.getInstance().isFullScreen();

        fullScreen.setIcon(targetFullScreen
                           ? TangoIcon.get("actions/view-smallscreen", 32)
                           : TangoIcon.get("actions/view-fullscreen", 32));
        MainWindow.getInstance().setFullScreen(targetFullScreen);
    }

    private void cloneActionPerformed(ActionEvent evt) {
        if (Database.getInstance().getMode() != DatabaseMode.EMBEDDED_MODE) {
            update();
        }

        // The clone is made from the selected tab's selected object; a performed clone refills the
        // table with the copy selected.
        AutoCloseableIteratorProvider<AbstractDatabaseObject> objects = (AutoCloseableIteratorProvider<AbstractDatabaseObject>) tabbedPane.getSelectedComponent();

        UserEntityReport report = Database.getInstance().getUserEntityHandler().clone(
                                          (DatabaseObjectInterface) objects.getSelectedObject());

        if (report.performed) {
            refill((EmailInterface) report.object, true);
        }
    }

    private void sendActionPerformed(ActionEvent evt) {
        // A template is sent by copying it into a new email and passing the template as well; the
        // reload and update afterwards refresh the tab and selection.
        if (selectedTemplate != null) {
            Email email = new Email();
            email.set(selectedTemplate);
            EmailLogic.send(email, selectedTemplate);
            reload();
            update();
        }

        // Runs after the template branch, but update there re-reads the same template tab, which
        // leaves selectedEmail null, so at most one send happens; a selected email is sent as it
        // is, with no template.
        if (selectedEmail != null) {
            EmailLogic.send(selectedEmail, null);
            reload();
            update();
        }
    }
}
