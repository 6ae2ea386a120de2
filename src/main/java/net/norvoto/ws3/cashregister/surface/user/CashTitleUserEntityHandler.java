/*
 * Lets a user create, edit and delete cash titles, and builds the context-menu entries for them.
 * Create and edit both show a CashTitleEditorDialog through SuperDialog and copy its type,
 * description and value into a CashTitle. They then save it with CashTitleLogic.store or update,
 * after an authorization check. Delete checks authorization, may ask first, and removes the title
 * under a record lock. The menu actions do not call these methods directly but go through the
 * database's central user entity handler, and only pass the event on to doAction when the returned
 * report shows a change.
 */
package net.norvoto.ws3.cashregister.surface.user;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.commons.MnemonicUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.authorization.RecordLock;
import net.norvoto.ws.database.entity.UserEntityLogic;
import net.norvoto.ws.database.entity.UserEntityReport;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws3.cashregister.CashRegisterBundle;
import net.norvoto.ws3.cashregister.exception.CashException;
import net.norvoto.ws3.cashregister.logic.CashTitleLogic;
import net.norvoto.ws3.cashregister.structure.CashTitle;

/**
 * Create, edit and delete for cash titles. Clone, cancel, print and the display component do
 * nothing.
 */
public class CashTitleUserEntityHandler extends UserEntityLogic<CashTitle> {

    /**
     * Returns a report holding the stored title only when the permission check passes, showDialog
     * returns true and CashTitleLogic.store completes. A denied permission, a false dialog result
     * or any exception all end in an empty report.
     */
    @Override
    public UserEntityReport create(Object... parameters) {
        // Berechtigung prüfen
        if (!Database.getInstance().getAuthorizationHandler().authorizeInsertData().isAuthorized()) {
            // A denied insert permission returns before the dialog is created, so nothing is shown
            // and nothing needs deinitializing.
            return new UserEntityReport();
        }

        CashTitleEditorDialog dialog = new CashTitleEditorDialog();

        try {
            // deinitialize in the finally block runs on every path once the dialog exists, even if
            // initialize throws.
            dialog.initialize();

            SuperDialog superDialog = new SuperDialog(dialog);
            if (superDialog.showDialog()) {
                // The new CashTitle gets only type, description and value from the dialog, and no
                // id is set here.
                CashTitle title = new CashTitle();
                title.titleType = dialog.getTitleType();
                title.description = dialog.getDescription();
                title.value = dialog.getValue();

                CashTitleLogic.store(title);

                return new UserEntityReport(title, true);
            }
        } catch (CashException e) {
            Log.error("Create cash title.", e);
            // A CashException's userDescription is shown as it is, while any other exception gets
            // the generic program error text below.
            Io.showWarningMessage(CashRegisterBundle.getString("CASH_NEW_TITLE"), e.userDescription);
        } catch (Exception e) {
            Log.error("Create cash title.", e);
            Io.showWarningMessage(CashRegisterBundle.getString("CASH_NEW_TITLE"),
                                  CashRegisterBundle.getString("PROGRAM_ERROR_MESSAGE"));
        } finally {
            dialog.deinitialize();
        }

        return new UserEntityReport();
    }

    /**
     * An empty report tells callers that nothing was performed, the same result the failure paths
     * of create and edit return.
     */
    @Override
    public UserEntityReport clone(CashTitle o, Object... parameters) {
        return new UserEntityReport();
    }

    /**
     * Unlike create, edit writes the dialog values straight into the passed title, so the caller's
     * object is already changed before CashTitleLogic.update runs. If update throws, the object
     * keeps the new values while an empty report is returned.
     */
    @Override
    public UserEntityReport edit(CashTitle title, Object... parameters) {
        // Berechtigung prüfen
        if (!Database.getInstance().getAuthorizationHandler().authorizeEditData().isAuthorized()) {
            return new UserEntityReport();
        }

        CashTitleEditorDialog dialog = new CashTitleEditorDialog();

        try {
            dialog.initialize();
            // The dialog is filled from the existing title before it is shown.
            dialog.setTitle(title);
            dialog.setId(title.id);

            SuperDialog superDialog = new SuperDialog(dialog);
            if (superDialog.showDialog()) {
                title.titleType = dialog.getTitleType();
                title.description = dialog.getDescription();
                title.value = dialog.getValue();

                CashTitleLogic.update(title);

                return new UserEntityReport(title, true);
            }
        } catch (CashException e) {
            Log.error("Edit cash title.", e);
            Io.showWarningMessage(CashRegisterBundle.getString("CASH_EDIT_TITLE"), e.userDescription);
        } catch (Exception e) {
            Log.error("Edit cash title.", e);
            Io.showWarningMessage(CashRegisterBundle.getString("CASH_EDIT_TITLE"),
                                  CashRegisterBundle.getString("PROGRAM_ERROR_MESSAGE"));
        } finally {
            dialog.deinitialize();
        }

        return new UserEntityReport();
    }

    @Override
    public UserEntityReport cancel(CashTitle o, Object... parameters) {
        return new UserEntityReport();
    }

    @Override
    public boolean print(CashTitle o) {
        return false;
    }

    /**
     * With ask false the question is skipped and deletion starts at once, and with ask true a
     * negative answer falls through to an empty report. Unlike create and edit, failures here are
     * only logged and no message is shown to the user.
     */
    @Override
    public UserEntityReport delete(boolean ask, CashTitle title) {
        try {
            // Berechtigung prüfen
            if (!Database.getInstance().getAuthorizationHandler().authorizeDeleteData().isAuthorized()) {
                return new UserEntityReport();
            }

            // Sicherheitsabfrage
            if (!ask || Io.showQuestionDialog(CashRegisterBundle.getString("CASH_DELETE_TITLE"),
                                              CashRegisterBundle.getString("CASH_DELETE_TITLE_QUESTION"))) {
                // Datensatz einsperren
                try (RecordLock lock = Database.getInstance().getLockHandler().createLock(title)) {
                    // Datensatz entfernen.
                    CashTitleLogic.delete(title);

                    // Try-with-resources closes the lock after delete, also on this return. An
                    // exception from createLock, delete or closing the lock is caught just below
                    // and logged as a warning.
                    return new UserEntityReport(true);
                } catch (Exception e) {
                    Log.warning("Delete title.", e);
                }
            }
        } catch (Exception e) {
            // Catches exceptions from outside the lock block, such as the permission check or the
            // question dialog, and logs them as errors rather than warnings.
            Log.error("Delete title.", e);
        }

        return new UserEntityReport();
    }

    /**
     * New is always added, while Edit and Delete are added only when a provider is given and it
     * has a selected object, so the list holds one or three items.
     */
    @Override
    public List<JComponent> getPopupItems(final AutoCloseableIteratorProvider<CashTitle> objects, final ActionListener listener,
                                          final int iconSize) {
        ArrayList<JComponent> items = new ArrayList<>();
        JMenuItem menuItem;

        // --- NEU ---
        menuItem = new JMenuItem(CashRegisterBundle.getString("CASH_NEW"));
        menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
        menuItem.setIcon(CashTitleLogic.getIcon(iconSize));
        menuItem.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Goes through the central handler, not this.create. The listener is notified only
                // if something was performed or changed.
                UserEntityReport report = Database.getInstance().getUserEntityHandler().create(CashTitle.class);
                if (report.performed || report.dataStructureChanged) {
                    doAction(listener, e);
                }
            }
        });
        items.add(menuItem);

        // Without a provider only "New" is available.
        if (objects == null) {
            return items;
        }

        // The selected title is captured when the menu is built, so the Edit action later edits
        // this object even if the selection has changed since.
        final CashTitle cashTitle = objects.getSelectedObject();
        if (cashTitle == null) {
            return items;
        }

        // --- Editieren ---
        menuItem = new JMenuItem(CashRegisterBundle.getString("CASH_EDIT"));
        menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
        menuItem.setIcon(OnebitIcon.get("onebit_20", iconSize));
        menuItem.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                UserEntityReport report = Database.getInstance().getUserEntityHandler().edit(cashTitle);
                if (report.performed || report.dataStructureChanged) {
                    doAction(listener, e);
                }
            }
        });
        items.add(menuItem);

        // --- Löschen ---
        menuItem = new JMenuItem(CashRegisterBundle.getString("CASH_DELETE"));
        menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
        menuItem.setIcon(TangoIcon.get("actions/edit-delete", iconSize));
        menuItem.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Delete works on every object from the provider and asks first. Edit uses only
                // the selected title.
                UserEntityReport report = Database.getInstance().getUserEntityHandler().massDelete(true, objects);
                if (report.performed || report.dataStructureChanged) {
                    doAction(listener, e);
                }
            }
        });
        items.add(menuItem);

        return items;
    }

    /**
     * Returns a new empty list on every call, so callers get no print entries for cash titles.
     */
    @Override
    public List<JComponent> getPrintItems(final AutoCloseableIteratorProvider<CashTitle> objects, final ActionListener listener,
                                          final int iconSize) {
        // Keine Druckfunktionen
        List<JComponent> components = new ArrayList<>();

        return components;
    }

    /**
     * Like getPrintItems, returns a new empty list, so no copy entries are offered.
     */
    @Override
    public List<JComponent> getCopyItems(final AutoCloseableIteratorProvider<CashTitle> objects, final ActionListener listener,
                                         final int iconSize) {
        // Keine Kopien
        List<JComponent> components = new ArrayList<>();

        return components;
    }

    /**
     * Returns null, so no display component is provided for a cash title.
     */
    @Override
    public JComponent getDisplayComponent(final CashTitle o) {
        return null;
    }
}
