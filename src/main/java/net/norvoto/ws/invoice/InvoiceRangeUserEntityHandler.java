/*
 * Handles user actions on invoice ranges: creating one through an editor dialog, deleting one with
 * or without confirmation, and building the popup and clipboard menu items for the selected range.
 * Creation and deletion return a UserEntityReport. The menu actions call back into the database's
 * user entity handler and pass the event on to the caller's listener only when the report says
 * something was performed or the data structure changed. forcedDelete removes a range and all data
 * reached through its invoices with a fixed sequence of SQL statements, and delete decides when it
 * may be reached. Cloning, editing, cancelling, printing and the display component return empty
 * reports, false or null.
 */
package net.norvoto.ws.invoice;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.commons.MnemonicUtils;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.UserEntityLogic;
import net.norvoto.ws.database.entity.UserEntityReport;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.general.ClipboardTools;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

public class InvoiceRangeUserEntityHandler extends UserEntityLogic<InvoiceRange> {

    /**
     * Opens the editor dialog and stores a new range if the dialog is confirmed. A failed insert
     * authorization, the activation limit or any exception yields an empty report; a cancelled
     * dialog still returns a report, built with a null range.
     */
    public UserEntityReport create(Object... parameters) {
        try {
            if (!Database.getInstance().getAuthorizationHandler().authorizeInsertData().isAuthorized()) {
                return new UserEntityReport();
            }

            // The limit counts every INVOICE_RANGE row with no filter. With 10 rows creation is
            // still allowed; with 11 or more it is refused unless the application is activated.
            boolean applicationActive = Configuration.getInstance().isApplicationActivated();

            // ha a program nincsen aktiválva és több mint 10 számlatömb van,
            // nem lehet újat létrehozni
            if (!applicationActive
                    && (Database.getInstance().getRecordCount("INVOICE_RANGE", null) > 10)
                    && !applicationActive) {
                Io.showInfoMessage(InvoiceBundle.getString("INVOICE_CREATE_NEW_INVOICE_RANGE"),
                        InvoiceBundle.getString("INVOICE_ACTIVATE_SW_TO_CREATE_NEW_INVOICE_RANGE"));
                return new UserEntityReport();
            }

            InvoiceRangeEditorDialog d = new InvoiceRangeEditorDialog();
            SuperDialog sd = new SuperDialog(d);
            sd.setTitle(InvoiceBundle.getString("INVOICE_CREATE_NEW_INVOICE_RANGE"));
            InvoiceRange x = null;
            if (sd.showDialog()) {
                x = new InvoiceRange();
                // The range takes its values from the dialog and is stored only after the user
                // confirmed, so a cancel leaves the database untouched.
                x.set(d);
                Database.getInstance().getEntityHandler().store(x);
            }
            return new UserEntityReport(x, true);
        } catch (Exception e) {
            Log.error("Create invoice range.", e);
        }
        return new UserEntityReport();
    }

    @Override
    public UserEntityReport clone(InvoiceRange o, Object... parameters) {
        return new UserEntityReport();
    }

    @Override
    public UserEntityReport edit(InvoiceRange o, Object... parameters) {
        return new UserEntityReport();
    }

    @Override
    public UserEntityReport cancel(InvoiceRange driver, Object... parameters) {
        return new UserEntityReport();
    }

    /**
     * With ask false the range goes straight to forcedDelete with no checks. With ask true, a
     * non-sample range that has invoices is refused at once; otherwise, after confirmation, the
     * range is reloaded and deleted only if its used count is then zero.
     */
    @Override
    public UserEntityReport delete(boolean ask, InvoiceRange range) {

        // A range with no id has either never been stored or was already deleted by forcedDelete,
        // which clears the id.
        if (range == null || range.id == null) {
            return new UserEntityReport();
        }

        if (!ask) {
            return forcedDelete(range);
        }

        // Sample ranges skip this first check, but the check after reloading still applies. A
        // sample range with used 3 passes here, is confirmed and reloaded, and is then refused
        // with the not-empty warning if used is still 3.
        if (!range.sample && range.used > 0) {
            Io.showInfoMessage(InvoiceBundle.getString("INVOICE_DELETE_INVOICE_RANGE"),
                    InvoiceBundle.getString("INVOICE_ONLY_SAMPLE_OR_EMPTY_RANGE_CAN_BE_DELETED"));
            return new UserEntityReport();
        }

        if (Io.showQuestionDialog(InvoiceBundle.getString("INVOICE_DELETE_INVOICE_RANGE"),
                InvoiceBundle.getString("INVOICE_RANGE_DELETE_QUESTION"))) {
            try {
                // Reloading picks up invoices issued since the range was shown, so the count
                // tested next is the stored one rather than the displayed one.
                Database.getInstance().getEntityHandler().load(range);
                if (range.used == 0) {
                    return forcedDelete(range);
                } else {
                    Io.showWarningMessage(InvoiceBundle.getString("INVOICE_DELETE_INVOICE_RANGE"),
                            InvoiceBundle.getString("INVOICE_RANGE_NOT_EMPTY_FOR_DELETE"));
                    return new UserEntityReport();
                }
            } catch (Exception e) {
                Log.error("Delete object.", e);
            }
        }
        return new UserEntityReport();
    }

    @Override
    public boolean print(InvoiceRange o) {
        return false;
    }

    @Override
    public JComponent getDisplayComponent(InvoiceRange  o) {
        return null;
    }

    /**
     * Törlés megerősítés nélkül.
     * @param range A törlendő számlatömb.
     */
    public UserEntityReport forcedDelete(InvoiceRange range) {
        // Runs the deletes in this order: the range row, then invoice items, invoice blocks,
        // seller and buyer customer properties, seller and buyer customers, and the invoices last.
        // Every statement after the first finds its rows through a subquery on INVOICE by
        // RANGE_ID, so INVOICE must be deleted last or those subqueries would select nothing.
        try {
            Database.getInstance().getQueryExecutor().executeUpdate(
                    "DELETE FROM INVOICE_RANGE WHERE INVOICE_RANGE_ID = " + range.id);

            Database.getInstance().getQueryExecutor().executeUpdate(
                    "DELETE FROM INVOICE_ITEM WHERE INVOICE_ID IN " +
                        "(SELECT INVOICE_ID FROM INVOICE WHERE RANGE_ID = " + range.id + ")");

            Database.getInstance().getQueryExecutor().executeUpdate(
                    "DELETE FROM INVOICE_BLOCK WHERE INVOICE_ID IN " +
                        "(SELECT INVOICE_ID FROM INVOICE WHERE RANGE_ID = " + range.id + ")");

            // Customer properties are deleted before the customers they belong to, and both are
            // selected through the same seller and buyer ids.
            Database.getInstance().getQueryExecutor().executeUpdate(
                    "DELETE FROM INVOICE_CUSTOMER_PROPERTY WHERE INVOICE_CUSTOMER_ID IN " +
                        "(SELECT SELLER_ID FROM INVOICE WHERE RANGE_ID = " + range.id + ")");

            Database.getInstance().getQueryExecutor().executeUpdate(
                    "DELETE FROM INVOICE_CUSTOMER_PROPERTY WHERE INVOICE_CUSTOMER_ID IN " +
                        "(SELECT BUYER_ID FROM INVOICE WHERE RANGE_ID = " + range.id + ")");

            Database.getInstance().getQueryExecutor().executeUpdate(
                    "DELETE FROM INVOICE_CUSTOMER WHERE INVOICE_CUSTOMER_ID IN " +
                        "(SELECT SELLER_ID FROM INVOICE WHERE RANGE_ID = " + range.id + ")");

            Database.getInstance().getQueryExecutor().executeUpdate(
                    "DELETE FROM INVOICE_CUSTOMER WHERE INVOICE_CUSTOMER_ID IN " +
                        "(SELECT BUYER_ID FROM INVOICE WHERE RANGE_ID = " + range.id + ")");

            Database.getInstance().getQueryExecutor().executeUpdate(
                    "DELETE FROM INVOICE WHERE RANGE_ID=" + range.id);

            // Clearing the id marks the object as no longer stored, so a later delete call on it
            // returns an empty report at the null check. If any statement throws, the id is kept
            // and the error is only logged.
            range.id = null;
            return new UserEntityReport(true);
        } catch (Exception e) {
            Log.error("Delete object.", e);
        }
        return new UserEntityReport();
    }

    /**
     * The new range item is always present. The rest depends on the selected object: nothing more
     * when none is selected, a close item while the range is open, a delete item while it has no
     * invoices, and a copy submenu.
     */
    public List<JComponent> getPopupItems(
            AutoCloseableIteratorProvider<InvoiceRange> objects,
            ActionListener listener,
            int iconSize) {

        final ArrayList<JComponent> items = new ArrayList<>();

        JMenuItem menuItem = new JMenuItem(InvoiceBundle.getString("INVOICE_NEW_INVOICE_RANGE"));
        menuItem.setMnemonic(KeyStroke.getKeyStroke("T").getKeyCode());
        menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
        menuItem.setIcon(InvoiceRange.getIcon(iconSize));
        menuItem.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Creation goes through the central user entity handler with the class, not
                // directly to this handler's create method.
                UserEntityReport report = Database.getInstance().getUserEntityHandler().create(InvoiceRange.class);
                if (report.performed || report.dataStructureChanged) { doAction(listener, e); }
            }
        });
        items.add(menuItem);


        final InvoiceRange range = objects.getSelectedObject();
        if (range == null) {
            return items;
        }

        if (!range.isClosed()) {
            menuItem = new JMenuItem(InvoiceBundle.getString("INVOICE_CLOSE_RANGE"));
            menuItem.setMnemonic(KeyStroke.getKeyStroke(InvoiceBundle.getString("INVOICE_CLOSE_RANGE_KEY")).getKeyCode());
            menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
            menuItem.setIcon(TangoIcon.get("apps/gpg", iconSize));
            menuItem.addActionListener(new AbstractAction() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Closing produces no report, so the listener is notified every time close
                    // returns.
                    range.close();
                    doAction(listener, e);
                }
            });
            items.add(menuItem);
        }

        // The delete item appears only when the selected range has no invoices, yet its action
        // passes the whole provider to massDelete with ask set to true.
        if (range.getUsed() == 0) {
            menuItem = new JMenuItem(InvoiceBundle.getString("INVOICE_DELETE_INVOICE_RANGE"));
            menuItem.setMnemonic(KeyStroke.getKeyStroke("A").getKeyCode());
            menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
            menuItem.setIcon(OnebitIcon.get("onebit_33", iconSize));
            menuItem.addActionListener(new AbstractAction() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    UserEntityReport report = Database.getInstance().getUserEntityHandler().massDelete(true, objects);
                    if (report.performed || report.dataStructureChanged) { doAction(listener, e); }
                }
            });
            items.add(menuItem);
        }

        JMenu subMenu = new JMenu(InvoiceBundle.getString("INVOICE_COPY_TO_CLIPBOARD"));
        subMenu.setToolTipText(MnemonicUtils.getTooltip(subMenu));
        subMenu.setIcon(TangoIcon.get("actions/edit-copy", iconSize));

        // The submenu is filled from getCopyItems. Because the selection was checked above,
        // getCopyItems returns its single copy item here.
        getCopyItems(objects, listener, iconSize).forEach(subMenu::add);
        items.add(subMenu);

        return items;
    }

    /**
     * No print items are offered for invoice ranges.
     */
    public List<JComponent> getPrintItems(AutoCloseableIteratorProvider<InvoiceRange> objects, ActionListener listener, int iconSize) {
        return new ArrayList<>();
    }


    /**
     * Returns an empty list when nothing is selected, otherwise one item that copies the selected
     * range as text. The range is captured when the menu is built, so the item copies that range
     * even if the selection changes later.
     */
    public List<JComponent> getCopyItems(
            AutoCloseableIteratorProvider<InvoiceRange> objects,
            ActionListener listener,
            int iconSize) {

        final ArrayList<JComponent> items = new ArrayList<>();
        final InvoiceRange range = objects.getSelectedObject();
        if (range == null) {
            return items;
        }

        JMenuItem menuItem = new JMenuItem(InvoiceBundle.getString("INVOICE_COPY_TO_CLIPBOARD"));
        menuItem.setMnemonic(KeyStroke.getKeyStroke("S").getKeyCode());
        menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
        menuItem.setIcon(TangoIcon.get("mimetypes/text-x-generic", iconSize));
        menuItem.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                copyToClipboardAsText(range);
            }
        });
        items.add(menuItem);

        return items;
    }

    /**
     * Builds label and value lines separated by CRLF, puts them on the clipboard and then reports
     * success in the status bar. The heading depends on sample. The id and prefix lines are left
     * out when their values are null, while digits, start and used are always written. For
     * example, a range with id 7, prefix null, digits 4, start 1 and used 0 gives the heading and
     * four lines: id 7, digits 4, start 1 and invoice count 0. On an exception the error is logged
     * and no status message is shown.
     */
    public void copyToClipboardAsText(InvoiceRange range) {
        try {
            StringBuilder b = new StringBuilder();

            if (range.sample) {
                b.append(InvoiceBundle.getString("INVOICE_SAMPLE_INVOICE_RANGE")).append("\r\n");
            } else {
                b.append(InvoiceBundle.getString("INVOICE_INVOICE_RANGE")).append("\r\n");
            }

            if (range.id != null) {
                b.append(InvoiceBundle.getString("INVOICE_ID")).append(": ").append(range.id).append("\r\n");
            }

            if (range.prefix != null) {
                b.append(InvoiceBundle.getString("INVOICE_PREFIX")).append(": ").append(range.prefix).append("\r\n");
            }

            b.append(InvoiceBundle.getString("INVOICE_DIGIT_NUMBER")).append(": ").append(range.digits).append("\r\n");

            b.append(InvoiceBundle.getString("INVOICE_START_VALUE")).append(": ").append(range.start).append("\r\n");

            b.append(InvoiceBundle.getString("INVOICE_INVOICE_COUNT")).append(": ").append(range.used).append("\r\n");
            
            ClipboardTools.copyText(b.toString());
            StatusBar.getInstance().setInfoMessage(InvoiceBundle.getString("INVOICE_RANGE_DATA_COPIED_TO_CLIPBOARD"));

        } catch (Exception e) {
            Log.error("Copy to clipboard as text.", e);
        }
    }
}
