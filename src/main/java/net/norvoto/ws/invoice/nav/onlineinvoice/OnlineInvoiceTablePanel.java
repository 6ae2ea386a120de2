/*
 * Shows a table of invoices with a toolbar of online-invoice actions above it, and shows or hides
 * some of those actions based on the reporting state of the selected invoice. The panel registers
 * itself as a selection listener on the wrapped table. Each settled selection change reloads the
 * selected invoice from the database into selectedInvoice and recomputes which buttons are
 * visible. Toolbar handlers act on that cached invoice through OnlineInvoiceManager and then call
 * update() or manageInvoices on it. Lifecycle, iteration and selection queries are forwarded to
 * the wrapped table. Until initialize() runs, every toolbar button stays visible, because Swing
 * buttons start visible.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.norvoto.commons.AutoCloseableIterator;
import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.commons.Tools;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.invoice.InvoicePrivilege;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.table.IntegratedTable;

public class OnlineInvoiceTablePanel extends JPanel implements Initializer, ListSelectionListener, AutoCloseableIteratorProvider<AbstractDatabaseObject> {

    /**
     * Invoice loaded by update() for the selected row, or null when the table's index lookup gives
     * null. Handlers read it without reloading, so it reflects the database as of the last
     * selection change.
     */
    private Invoice selectedInvoice;
    private final IntegratedTable<AbstractDatabaseObject> table;

    public OnlineInvoiceTablePanel(IntegratedTable table) {
        // initComponents sets the BorderLayout, so it must run before the table is added with the
        // CENTER constraint; the toolbar it creates takes NORTH.
        initComponents();
        this.table = table;
        add(table, BorderLayout.CENTER);
        // Listening on the inner table's selection model keeps selectedInvoice and the button
        // visibility in step with the row the user picks.
        table.getTable().getSelectionModel().addListSelectionListener(this);
    }

    public IntegratedTable getTable() {
        return table;
    }

    @Override
    public void initialize() {
        // The table is initialized first so its selection and index mapping exist before update()
        // reads them.
        table.initialize();
        update();
    }

    @Override
    public void deinitialize() {
        table.deinitialize();
    }

    /**
     * Reloads the selection and applies the visibility rules. For example, a DUPLICATED invoice
     * shows reported, manual and resend; a SERVER_ERROR invoice shows manual and resend; a
     * REPORTED invoice shows none of the three.
     */
    private void update() {
        selectedInvoice = null;
        // The table maps the selected row to a database id. A null id means no invoice is loaded,
        // and every state-dependent button is hidden.
        Integer i = table.getDbIndex(table.getTable().getSelectedRow());
        if (i != null) {
            // A fresh Invoice with only the id set is filled by the entity handler, so each
            // settled selection change costs one database load.
            selectedInvoice = new Invoice();
            selectedInvoice.setId(i);
            Database.getInstance().getEntityHandler().load(selectedInvoice);
        }
        reported.setVisible(selectedInvoice != null && selectedInvoice.onlineInvoice.state == OnlineInvoiceState.DUPLICATED);
        manual.setVisible(selectedInvoice != null && (
            selectedInvoice.onlineInvoice.state == OnlineInvoiceState.CLIENT_ERROR ||
            selectedInvoice.onlineInvoice.state == OnlineInvoiceState.CONNECTION_ERROR ||
            selectedInvoice.onlineInvoice.state == OnlineInvoiceState.SETTINGS_ERROR ||
            selectedInvoice.onlineInvoice.state == OnlineInvoiceState.SERVER_ERROR ||
            selectedInvoice.onlineInvoice.state == OnlineInvoiceState.DUPLICATED));
        resend.setVisible(selectedInvoice != null && selectedInvoice.onlineInvoice.state != OnlineInvoiceState.REPORTED);
        // Both are hidden on every update, and nothing in this class makes them visible again.
        warnings.setVisible(false);
        technical.setVisible(false);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Skipping adjusting events means a drag across rows triggers one reload when the
        // selection settles, not one per row passed.
        if (!e.getValueIsAdjusting()) {
            update();
        }
    }
    
    @Override
    public AutoCloseableIterator<AbstractDatabaseObject> iterator(boolean nonselected) {
        // nonselected is passed through unchanged; this method and the ones below add no filtering
        // of their own to the table's answers.
        return table.iterator(nonselected);
    }
    
    public boolean hasSelection() {
        return table.hasSelection();
    }
    
    @Override
    public AbstractDatabaseObject getSelectedObject() {
        return table.getSelectedObject();
    }
    
    public Class<? extends DatabaseObjectInterface> getObjectClass() {
        return table.getObjectClass();
    }
    
    /**
     * Each button gets a 22-pixel icon, text to the right of the icon, no keyboard focus, and an
     * anonymous listener forwarding to its handler. Buttons are added in declaration order, which
     * becomes their left-to-right order on the toolbar.
     */
    private void initComponents() {

        tools = new JToolBar();
        onlineLabel = new JLabel();
        update = new JButton();
        settings = new JButton();
        reported = new JButton();
        manual = new JButton();
        resend = new JButton();
        warnings = new JButton();
        register = new JButton();
        info = new JButton();
        technical = new JButton();

        setLayout(new BorderLayout());

        // A toolbar that cannot float and has no border stays fixed at the top of the panel.
        tools.setFloatable(false);
        tools.setBorderPainted(false);

        // Bold is OR-ed into the existing style, so an italic default font stays italic.
        onlineLabel.setFont(onlineLabel.getFont().deriveFont(onlineLabel.getFont().getStyle() | Font.BOLD));
        onlineLabel.setForeground(Color.gray);
        onlineLabel.setText(" Online számla ");
        tools.add(onlineLabel);

        update.setIcon(TangoIcon.get("actions/view-refresh", 22));
        update.setText("Frissítés");
        update.setFocusable(false);
        update.setHorizontalTextPosition(AbstractButton.RIGHT);
        update.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                updateActionPerformed(evt);
            }
        });
        tools.add(update);

        settings.setIcon(TangoIcon.get("emblems/emblem-system", 22));
        settings.setText("Beállítások");
        settings.setFocusable(false);
        settings.setHorizontalTextPosition(SwingConstants.RIGHT);
        settings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                settingsActionPerformed(evt);
            }
        });
        tools.add(settings);

        reported.setIcon(OnebitIcon.get("onebit_34", 22));
        reported.setText("Jelentve");
        reported.setFocusable(false);
        reported.setHorizontalTextPosition(AbstractButton.RIGHT);
        reported.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                reportedActionPerformed(evt);
            }
        });
        tools.add(reported);

        manual.setIcon(OnebitIcon.get("onebit_20", 22));
        manual.setText("Kézi beküldés");
        manual.setFocusable(false);
        manual.setHorizontalTextPosition(AbstractButton.RIGHT);
        manual.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                manualActionPerformed(evt);
            }
        });
        tools.add(manual);

        resend.setIcon(TangoIcon.get("actions/out", 22));
        resend.setText("Újraküldés");
        resend.setFocusable(false);
        resend.setHorizontalTextPosition(AbstractButton.RIGHT);
        resend.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                resendActionPerformed(evt);
            }
        });
        tools.add(resend);

        warnings.setIcon(OnebitIcon.get("onebit_36", 22));
        warnings.setText("Figyelmeztetés");
        warnings.setFocusable(false);
        warnings.setHorizontalTextPosition(AbstractButton.RIGHT);
        warnings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                warningsActionPerformed(evt);
            }
        });
        tools.add(warnings);

        register.setIcon(TangoIcon.get("apps/system-users", 22));
        register.setText("Regisztráció");
        register.setFocusable(false);
        register.setHorizontalTextPosition(AbstractButton.RIGHT);
        register.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                registerActionPerformed(evt);
            }
        });
        tools.add(register);

        info.setIcon(OnebitIcon.get("onebit_37", 22));
        info.setText("Információ");
        info.setFocusable(false);
        info.setHorizontalTextPosition(AbstractButton.RIGHT);
        info.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                infoActionPerformed(evt);
            }
        });
        tools.add(info);

        technical.setIcon(TangoIcon.get("apps/utilities-system-monitor", 22));
        technical.setText("Technikai üzenet");
        technical.setFocusable(false);
        technical.setHorizontalTextPosition(AbstractButton.RIGHT);
        technical.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                technicalActionPerformed(evt);
            }
        });
        tools.add(technical);
        add(tools, BorderLayout.NORTH);
    }

    private void settingsActionPerformed(ActionEvent evt) {
        // Both privilege checks are chained; if either fails, the handler returns before any
        // dialog opens.
        if (!Database.getInstance().getAuthorizationHandler().authorize(Privilege.CHANGE_SETTINGS).authorize(InvoicePrivilege.MODIFY_SETTINGS).isAuthorized()) {
            return;
        }
        // Invoices are reprocessed only when the settings dialog was accepted; a cancelled dialog
        // changes nothing here.
        if (OnlineInvoiceUserLogic.changeSettings()) {
            OnlineInvoiceManager.manageInvoices(true, true);
        }
    }

    private void manualActionPerformed(ActionEvent evt) {
        // Reachable only while the button is visible, which update() allows only with a loaded
        // invoice in one of the error states or DUPLICATED.
        OnlineInvoiceManager.setToManual(selectedInvoice);
        OnlineInvoiceManager.update();
    }

    private void warningsActionPerformed(ActionEvent evt) {
        OnlineInvoiceManager.resend(selectedInvoice);
        OnlineInvoiceManager.update();
    }

    private void registerActionPerformed(ActionEvent evt) {
        // Opens the registration page in the system browser; no state of this panel is read or
        // changed.
        Tools.openLinkInBrowser("https://onlineszamla.nav.gov.hu/regisztracio/start");
    }

    private void infoActionPerformed(ActionEvent evt) {
        Tools.openLinkInBrowser("http://info.software-vendor.example");
    }

    private void technicalActionPerformed(ActionEvent evt) {
        // With no selection, null is passed on instead of dereferencing a missing invoice.
        OnlineInvoiceManager.showTechnicalMesages(selectedInvoice==null ? null : selectedInvoice.onlineInvoice);
    }

    private void updateActionPerformed(ActionEvent evt) {
        // This is the same reprocessing call that the settings and resend handlers make after
        // their own step.
        OnlineInvoiceManager.manageInvoices(true, true);
    }

    private void resendActionPerformed(ActionEvent evt) {
        // The button is visible for any state other than REPORTED. After marking the invoice for
        // resending, this handler calls manageInvoices(true, true), unlike the reported and manual
        // handlers, which call update().
        OnlineInvoiceManager.resend(selectedInvoice);
        OnlineInvoiceManager.manageInvoices(true, true);
    }

    private void reportedActionPerformed(ActionEvent evt) {
        // The button is shown only for DUPLICATED invoices, so this marks a duplicate as reported
        // and then calls update().
        OnlineInvoiceManager.setToReported(selectedInvoice);
        OnlineInvoiceManager.update();
    }

    // Variables declaration
    private JButton info;
    private JButton manual;
    private JLabel onlineLabel;
    private JButton register;
    /**
     * Visible only while the selected invoice is DUPLICATED; see update().
     */
    private JButton reported;
    private JButton resend;
    private JButton settings;
    private JButton technical;
    private JToolBar tools;
    private JButton update;
    private JButton warnings;
    // End of variables declaration
}
