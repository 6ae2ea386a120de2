/*
 * A module panel holding tabbed tables of certificates, certificate items, titles and reports,
 * with a toolbar above them and a footer side pane that follows the selected row. Selection
 * changes, table actions and footer events all end in update. update hands the selected object to
 * the footer and side pane and enables edit, delete and print according to its type. Create, edit
 * and delete go through the database's user entity handler. The whole module is reinitialized when
 * the handler reports a changed data structure, and the current table is refilled when the action
 * was performed. The initialized flag keeps tab switches from refilling tables before initialize
 * has run or after deinitialize.
 */
package net.norvoto.ws3.cashregister.surface.user;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JToolBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.database.entity.UserEntityReport;
import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.module.ModulePanelAdapter;
import net.norvoto.ws.module.footer.FooterContainer;
import net.norvoto.ws.swings.VerticalSidePane;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Reinitializer;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws3.cashregister.CashRegisterBundle;
import net.norvoto.ws3.cashregister.database.CashRegisterDataStructure;
import net.norvoto.ws3.cashregister.logic.CashCertificateLogic;
import net.norvoto.ws3.cashregister.logic.CashGeneralSettingsLogic;
import net.norvoto.ws3.cashregister.logic.CashReportLogic;
import net.norvoto.ws3.cashregister.logic.CashTitleLogic;
import net.norvoto.ws3.cashregister.structure.CashCertificate;
import net.norvoto.ws3.cashregister.structure.CashCertificateType;
import net.norvoto.ws3.cashregister.structure.CashGeneralSettings;
import net.norvoto.ws3.cashregister.structure.CashRegisterPrivilege;
import net.norvoto.ws3.cashregister.structure.CashReport;
import net.norvoto.ws3.cashregister.structure.CashTitle;

/**
 * Cash register module: tables of the certificates, their items, the titles and the reports,
 * with a toolbar for taking in and paying out cash, closing reports and the module settings.
 */
public class CashRegisterModule extends ModulePanelAdapter implements Reinitializer, ActionListener, ListSelectionListener {

    public static final String KEY = "cashRegister";

    /**
     * This order sets the tab order. create also searches the list for the table whose object
     * class matches, so each class should appear once.
     */
    private final List<IntegratedTable<?>> tables = Arrays.asList(
            new CashCertificateTablePanel(), new CashCertificateItemsTablePanel(), new CashTitleTablePanel(), new CashReportTablePanel());
    private final JTabbedPane tabbedPane = new JTabbedPane();
    private final FooterContainer footPanel = new FooterContainer();
    private final VerticalSidePane verticalSidePane = new VerticalSidePane();
    private final JToolBar toolBar = new JToolBar();
    /**
     * Edit, delete and print are kept as fields because update enables or disables them. The other
     * toolbar buttons are always enabled.
     */
    private final JButton edit = createButton("CASH_EDIT", OnebitIcon.get("onebit_20", 32), e -> editActionPerformed());
    private final JButton delete = createButton("CASH_DELETE", TangoIcon.get("actions/edit-delete", 32), e -> deleteActionPerformed());
    private final JButton print = createButton("CASH_PRINT", TangoIcon.get("actions/document-print", 32), e -> printActionPerformed());
    private boolean initialized = false;

    public CashRegisterModule() {
        setKey(KEY);
        setToolbarTitle(CashRegisterBundle.getString("CASH_REGISTER"));
        setDescription(CashRegisterBundle.getString("CASH_REGISTER_MODULE"));
        setActivationNeeded(true);

        toolBar.setFloatable(false);
        // Take in and take out both create a CashCertificate and differ only in the type passed to
        // the handler.
        toolBar.add(createButton("CASH_TAKE_IN", CashCertificateType.TAKE_IN.getIcon(32), e -> create(CashCertificate.class, CashCertificateType.TAKE_IN)));
        toolBar.add(createButton("CASH_TAKE_OUT", CashCertificateType.TAKE_OUT.getIcon(32), e -> create(CashCertificate.class, CashCertificateType.TAKE_OUT)));
        toolBar.add(createButton("NEW_REPORT", CashReportLogic.getIcon(32), e -> create(CashReport.class)));
        toolBar.add(createButton("CASH_NEW_TITLE", CashTitleLogic.getIcon(32), e -> create(CashTitle.class)));
        toolBar.addSeparator();
        toolBar.add(edit);
        toolBar.add(delete);
        toolBar.add(print);
        toolBar.addSeparator();
        toolBar.add(createButton("CASH_SETTINGS", TangoIcon.get("categories/preferences-system", 32), e -> settingsActionPerformed()));

        MouseAdapter mouseListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click tries to edit the selected row. editActionPerformed ignores
                // anything that is not a certificate or a title.
                if (e.getClickCount() > 1) {
                    editActionPerformed();
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON3) {
                    getSelectedTable().selectPointedRow(e.getPoint());
                    // The module is given as the popup's listener, so whatever the popup fires
                    // reaches actionPerformed and ends in a refill and an update.
                    Database.getInstance().getUserEntityHandler().popup(e.getComponent(), getSelectedTable(), CashRegisterModule.this, 22, e.getX(), e.getY());
                }
            }
        };
        for (IntegratedTable<?> table : tables) {
            // Each table gets its own key from its class name, for example
            // "cashRegister.CashTitleTablePanel".
            table.setKey(KEY + "." + table.getClass().getSimpleName());
            table.setType(0);
            // The module listens to every table's selection, mouse and action events, so update
            // runs for whichever tab is active.
            table.getTable().getSelectionModel().addListSelectionListener(this);
            table.getTable().addMouseListener(mouseListener);
            table.getActionListenerSet().addActionListener(this);
            tabbedPane.addTab(table.getTitle(), table);
        }
        tabbedPane.addChangeListener(e -> {
            // Switching tabs refills only the newly shown table. The flag skips this while the
            // tables are not initialized.
            if (initialized) {
                getSelectedTable().refill();
                update();
            }
        });

        footPanel.setKey(KEY);
        footPanel.setEmptyMessage(CashRegisterBundle.getString("CASH_NO_SELECTED"));
        footPanel.addFooterComponent(new CashTitleFootPanel(), true);
        footPanel.addFooterComponent(new CashCertificatesFootPanel(), false);
        // The footer's "update" command makes actionPerformed reinitialize the whole module.
        footPanel.getActionListenerSet().addActionListener(this);

        verticalSidePane.setKey(KEY);
        verticalSidePane.setMainComponent(tabbedPane);
        verticalSidePane.setSideComponent(footPanel);

        setLayout(new BorderLayout());
        add(toolBar, BorderLayout.NORTH);
        add(verticalSidePane, BorderLayout.CENTER);
    }

    /**
     * The label is reused as the tooltip. Buttons do not take focus, so clicking them leaves the
     * table selection and keyboard focus where they were, and the text sits under the icon.
     */
    private static JButton createButton(String textKey, Icon icon, ActionListener listener) {
        JButton button = new JButton(CashRegisterBundle.getString(textKey), icon);
        button.setToolTipText(CashRegisterBundle.getString(textKey));
        button.setFocusable(false);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.addActionListener(listener);
        return button;
    }

    @Override
    public Icon getIcon(int size) {
        return CashCertificateLogic.getIcon(size);
    }

    @Override
    public void doBeforeStart() {
        Database.getInstance().registerDataStructure(CashRegisterDataStructure.class);
        // The data structure is always registered, but the module's privileges are added only when
        // authentication is enabled.
        if (DatabaseConfiguration.isAuthenticationEnabled()) {
            for (Privilege p : CashRegisterPrivilege.PRIVILEGES) {
                Database.getInstance().getMultiEngine().addPrivilege(p);
            }
        }
    }

    @Override
    public void initialize() {
        // Parts are initialized before any table is filled. Only the visible table is refilled,
        // and the flag is set last, so the tab listener stays inactive until everything is ready.
        verticalSidePane.initialize();
        footPanel.initialize();
        for (IntegratedTable<?> table : tables) {
            table.initialize();
        }
        getSelectedTable().refill();
        update();
        initialized = true;
    }

    @Override
    public void deinitialize() {
        // The flag is cleared first so tab changes during teardown do not refill tables that are
        // being deinitialized. Teardown runs in the reverse order of initialize.
        initialized = false;
        for (IntegratedTable<?> table : tables) {
            table.deinitialize();
        }
        footPanel.deinitialize();
        verticalSidePane.deinitialize();
    }

    @Override
    public void reinitialize() {
        deinitialize();
        initialize();
    }

    private IntegratedTable<?> getSelectedTable() {
        // The cast holds because every tab added to the pane is one of the tables.
        return (IntegratedTable<?>) tabbedPane.getSelectedComponent();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events during a drag selection are ignored, and update runs once the
        // selection settles.
        if (!e.getValueIsAdjusting()) {
            update();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // There are three cases: a footer "update" rebuilds everything, a table event only
        // refreshes the selection state, and any other source, such as the popup, refills the
        // current table first.
        if (e.getSource() == footPanel && "update".equals(e.getActionCommand())) {
            reinitialize();
        } else if (e.getSource() instanceof IntegratedTable) {
            update();
        } else {
            getSelectedTable().refill();
            update();
        }
    }

    /**
     * Passes the selection to the footer and enables the buttons that apply to it. Items are
     * edited through their certificates, so only printing depends on the item tab.
     */
    private void update() {
        try {
            IntegratedTable<?> table = getSelectedTable();
            Object object = table.getSelectedObject();
            List<Object> objects = new ArrayList<>();
            // With nothing selected, the footer gets an empty list and null indices, and all three
            // buttons become disabled.
            Collection<Integer> indices = null;
            if (object != null) {
                objects.add(object);
                indices = table.getSelectedDbIndices();
            }
            footPanel.setObjects(objects, indices);
            verticalSidePane.setObject(object);
            // Reports can be deleted and printed but not edited. Items match none of these types,
            // so every button is disabled on the item tab.
            boolean editable = object instanceof CashCertificate || object instanceof CashTitle;
            edit.setEnabled(editable);
            delete.setEnabled(editable || object instanceof CashReport);
            print.setEnabled(object instanceof CashCertificate || object instanceof CashReport);
        } catch (Exception e) {
            // Any failure is only logged, and the buttons keep the state they had before.
            Log.error("Update cash register selection.", e);
        }
    }

    /**
     * Creates an object through its user entity handler and shows it in its table.
     */
    private void create(Class<?> c, Object... parameters) {
        try {
            UserEntityReport report = Database.getInstance().getUserEntityHandler().create(c, parameters);
            // The module is reinitialized before the new object is selected, so the refill and
            // selection below act on freshly initialized tables.
            if (report.dataStructureChanged) {
                reinitialize();
            }
            if (report.performed) {
                for (IntegratedTable<?> table : tables) {
                    // The view switches to the tab whose object class matches. For example,
                    // create(CashReport.class) shows the reports tab, refills it and selects the
                    // new report by id.
                    if (table.getObjectClass() == c) {
                        tabbedPane.setSelectedComponent(table);
                        table.refill();
                        if (report.object != null) {
                            table.selectId(((DatabaseObjectInterface) report.object).getId());
                        }
                    }
                }
                update();
            }
        } catch (Exception e) {
            Log.error("Create " + c.getSimpleName() + ".", e);
        }
    }

    private void editActionPerformed() {
        try {
            Object object = getSelectedTable().getSelectedObject();
            if (object instanceof CashCertificate || object instanceof CashTitle) {
                UserEntityReport report = Database.getInstance().getUserEntityHandler().edit((DatabaseObjectInterface) object);
                if (report.dataStructureChanged) {
                    reinitialize();
                }
                if (report.performed) {
                    getSelectedTable().refill();
                    update();
                }
            }
        } catch (Exception e) {
            Log.error("Edit cash register object.", e);
        }
    }

    private void deleteActionPerformed() {
        try {
            // A delete is not followed by a data structure check. A performed delete only refills
            // the current table.
            UserEntityReport report = Database.getInstance().getUserEntityHandler().massDelete(true, getSelectedTable());
            if (report.performed) {
                getSelectedTable().refill();
                update();
            }
        } catch (Exception e) {
            Log.error("Delete cash register object.", e);
        }
    }

    private void printActionPerformed() {
        try {
            Object object = getSelectedTable().getSelectedObject();
            if (object instanceof CashCertificate) {
                CashPrintPdf.printCertificatePdf((CashCertificate) object);
            } else if (object instanceof CashReport) {
                CashPrintPdf.printReportPdf((CashReport) object);
            }
        } catch (Exception e) {
            Log.error("Print cash register object.", e);
        }
    }

    /**
     * The general settings dialog, for users allowed to change the cash register settings.
     */
    private void settingsActionPerformed() {
        try {
            // When the user lacks the settings privilege, the method returns without showing
            // anything.
            if (!Database.getInstance().getAuthorizationHandler().authorizeChangeSettings().authorize(CashRegisterPrivilege.MODIFY_SETTINGS).isAuthorized()) {
                return;
            }
            // Settings are loaded fresh each time the dialog opens and are stored only when the
            // dialog is confirmed.
            CashGeneralSettings settings = CashGeneralSettingsLogic.loadCashGeneralSettings();
            JCheckBox acceptOnlyRounded = new JCheckBox(CashRegisterBundle.getString("CASH_ACCEPT_ONLY_ROUNDED"), settings.acceptOnlyRounded);
            DialogPanel panel = new DialogPanel();
            panel.setTitle(CashRegisterBundle.getString("CASH_SETTINGS"));
            panel.setLogo(TangoIcon.get("categories/preferences-system", 32));
            panel.add(acceptOnlyRounded);
            if (new SuperDialog(panel).showDialog()) {
                settings.acceptOnlyRounded = acceptOnlyRounded.isSelected();
                CashGeneralSettingsLogic.storeCashGeneralSettings(settings);
            }
        } catch (Exception e) {
            Log.error("Cash register settings.", e);
        }
    }
}
