/*
 * Handles customer records in a Swing desktop client: it creates, clones, edits and deletes them
 * through an editor dialog, and builds the popup menus that offer these actions along with
 * printing, clipboard copying, saving and e-mail. Create, clone and edit check authorization first
 * and open a CustomerEditorDialog inside a SuperDialog. They return a UserEntityReport that tells
 * the caller whether anything was stored and whether the data structure changed. Edit and delete
 * run while holding a record lock that try-with-resources releases. Menu actions capture the
 * customer selected when the menu is built, and most of them then call doAction so the listener
 * can refresh. Editors and printers follow a fixed order: initialize, show or save, then
 * deinitialize.
 */
package net.norvoto.ws.customer;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.commons.MnemonicUtils;
import net.norvoto.ws.attachement.AttachObjectFileAction;
import net.norvoto.ws.attachement.Attachement;
import net.norvoto.ws.barcode.BarcodeList;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.customer.address.Address;
import net.norvoto.ws.customer.address.AddressType;
import net.norvoto.ws.customer.printout.PDFDataProtectionStatement;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.authorization.RecordLock;
import net.norvoto.ws.database.entity.DisplayerFrame;
import net.norvoto.ws.database.entity.UserEntityLogic;
import net.norvoto.ws.database.entity.UserEntityReport;
import net.norvoto.ws.database.error.LockException;
import net.norvoto.ws.database.error.RecordNotFoundException;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.email.Email;
import net.norvoto.ws.email.EmailBundle;
import net.norvoto.ws.email.EmailHTMLAction;
import net.norvoto.ws.email.EmailMenuFactory;
import net.norvoto.ws.email.EmailSendFileAction;
import net.norvoto.ws.general.ClipboardTools;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.module.category.Category;
import net.norvoto.ws.print.BarcodePDFPage;
import net.norvoto.ws.print.BarcodePDFSidepane;
import net.norvoto.ws.print.HTMLDisplay;
import net.norvoto.ws.print.HTMLPagePrinter;
import net.norvoto.ws.print.PDFPagePrinter;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.swings.PriorityMenuList;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

/**
 * Customer user entity handler logic.
 * 
 */
public class CustomerUserEntityHandler extends UserEntityLogic<Customer>
{

    /**
     * Creates a new customer through the editor dialog. An optional Category in the first
     * parameter presets the dialog. Returns an empty report when authorization fails, when the
     * activation limit is hit, or when any exception occurs. Otherwise the report holds the stored
     * customer, a performed flag that is true only when something was stored, and the dialog's
     * data-structure flag.
     */
    public UserEntityReport create(Object... parameters)
    {
        Category category = null;
        // Only a Category in the first slot is used. An empty argument list or any other object
        // leaves category null, so the dialog opens without a preset category.
        if (parameters.length > 0 && parameters[0] instanceof Category)
        {
            category = (Category) parameters[0];
        }

        try
        {
            // The insert authorization and the activation limit are both checked only when
            // authentication is enabled. When it is disabled, neither restriction applies here.
            if (DatabaseConfiguration.isAuthenticationEnabled() == true)
            {
                if (Database.getInstance().getAuthorizationHandler().authorizeInsertData().isAuthorized() == false)
                {
                    return new UserEntityReport();
                }

                // Without activation only a limited number of customers can be added.
                if (Configuration.getInstance().isApplicationActivated() == false && Database.getInstance().getRecordCount("CUSTOMER", null) > 25)
                {
                    // Reached only when the count is above 25. With 25 stored customers a new one
                    // may still be added, making 26; with 26 stored, the user gets this message
                    // and an empty report.
                    Io.showInfoMessage(CustomerBundle.getString("CUSTOMER_ADD"), CustomerBundle.getString("CUSTOMER_ADD_ACTIVATE"));

                    return new UserEntityReport();
                }
            }

            CustomerEditorDialog d = new CustomerEditorDialog();
            // The data statement is enabled for new records here and in clone, but disabled in
            // edit.
            d.setDataStatementEnabled(true);
            d.setCategory(category);
            d.initialize();

            SuperDialog sd = new SuperDialog(d);
            sd.setTitle(CustomerBundle.getString("CUSTOMER_CREATE_CUSTOMER"));

            // c stays null when the user cancels, so the performed flag is false. The
            // data-structure flag is still passed on, so the caller can refresh even after a
            // cancel.
            Customer c = null;
            if (sd.showDialog())
            {
                c = d.store();
            }

            // This runs on both confirm and cancel. If store throws, it is skipped and the catch
            // block returns an empty report.
            d.deinitialize();

            return new UserEntityReport(c, c != null, d.isDataStructureChanged());
        }
        catch (Exception e)
        {
            Log.error("Create customer.", e);
        }

        return new UserEntityReport();
    }

    /**
     * Opens the editor pre-filled from an existing customer so the user can save a copy. It needs
     * a customer with an id, otherwise it returns an empty report. It applies the same insert
     * authorization and activation limit as create.
     */
    @Override
    public UserEntityReport clone(Customer customer, Object... parameters)
    {
        try
        {
            if (customer != null && customer.id != null)
            {
                if (DatabaseConfiguration.isAuthenticationEnabled() == true)
                {
                    if (Database.getInstance().getAuthorizationHandler().authorizeInsertData().isAuthorized() == false)
                    {
                        return new UserEntityReport();
                    }

                    if (Configuration.getInstance().isApplicationActivated() == false && Database.getInstance().getRecordCount("CUSTOMER", null) > 25)
                    {
                        Io.showInfoMessage(CustomerBundle.getString("CUSTOMER_ADD"), CustomerBundle.getString("CUSTOMER_ADD_ACTIVATE"));

                        return new UserEntityReport();
                    }
                }

                CustomerEditorDialog d = new CustomerEditorDialog();
                d.setDataStatementEnabled(true);
                d.initialize();
                // Here setCustomer is called after initialize, as in edit; create sets the
                // category before initialize.
                d.setCustomer(customer);
                // Clearing the id after the fields are loaded keeps the copied data but detaches
                // the dialog from the source record's id.
                d.setId(null);

                SuperDialog sd = new SuperDialog(d);
                sd.setTitle(CustomerBundle.getString("CUSTOMER_CREATE_CUSTOMER"));

                Customer c = null;
                if (sd.showDialog())
                {
                    c = d.store();
                }

                d.deinitialize();

                return new UserEntityReport(c, c != null, d.isDataStructureChanged());
            }
        }
        catch (Exception e)
        {
            Log.error("Create customer.", e);
        }

        return new UserEntityReport();
    }

    /**
     * Edits a stored customer while holding its record lock. Unlike create and clone, edit
     * authorization is checked whether or not authentication is enabled. The report's performed
     * flag is true whenever the dialog was shown, even if the user cancelled.
     */
    @Override
    public UserEntityReport edit(Customer customer, Object... parameters)
    {
        if (customer != null && customer.id != null)
        {
            if (Database.getInstance().getAuthorizationHandler().authorizeEditData().isAuthorized() == false)
            {
                // A refusal returns the unchanged customer through the one-argument report
                // constructor.
                return new UserEntityReport(customer);
            }

            try (RecordLock lock = Database.getInstance().getLockHandler().createLock(customer))
            {
                // Reloads the passed object in place under the lock, so the dialog shows the
                // current stored values and not a stale copy.
                Database.getInstance().getEntityHandler().load(customer);

                CustomerEditorDialog d = new CustomerEditorDialog();
                d.setDataStatementEnabled(false);
                d.initialize();
                d.setCustomer(customer);

                SuperDialog sd = new SuperDialog(d);

                if (sd.showDialog())
                {
                    Customer c = d.store();
                    // Copies the stored result into the caller's object, so any list or view
                    // holding that reference sees the edited values.
                    customer.set(c);
                }

                d.deinitialize();

                return new UserEntityReport(customer, true, d.isDataStructureChanged());
            }
            catch (RecordNotFoundException | LockException e)
            {
                // A missing record or a lock held elsewhere is logged only as a warning. Execution
                // falls through to return the customer unchanged.
                Log.warning("Edit", e);
            }
            catch (Exception e)
            {
                Log.error("Edit", e);
            }

            return new UserEntityReport(customer);

        }

        return new UserEntityReport();
    }

    @Override
    public UserEntityReport cancel(Customer customer, Object... parameters)
    {
        return new UserEntityReport();
    }

    /**
     * Deletes the customer row, then its addresses, then its attachments, all while holding the
     * record lock. Each statement embeds the numeric id directly. A null customer, a customer
     * without an id, or a declined confirmation returns a report with the customer and deletes
     * nothing.
     */
    @Override
    public UserEntityReport delete(boolean ask, Customer customer)
    {
        if (customer != null && customer.id != null)
        {
            if (ask && Io.showQuestionDialog(CustomerBundle.getString("CUSTOMER_DELETE_FINAL"),
                    CustomerBundle.getString("CUSTOMER_DELETE_QUESTION")) == false)
            {
                return new UserEntityReport(customer);
            }

            try (RecordLock lock = Database.getInstance().getLockHandler().createLock(customer))
            {
                Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM CUSTOMER WHERE CUSTOMER_ID = " + customer.id);
                Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM ADDRESS WHERE CUSTOMER_ID = " + customer.id);
                Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM CUSTOMER_ATTACHEMENT WHERE CONNECTION_ID = " + customer.id);

                // Clearing the id marks the in-memory object as deleted. Clone, edit and both copy
                // methods then treat it as not stored and do nothing.
                customer.id = null;
                return new UserEntityReport(true);
            }
            catch (Exception e)
            {
                // Any failure, including failing to get the lock, leaves customer.id set and
                // returns the customer.
                Log.warning("Delete", e);
                return new UserEntityReport(customer);
            }
        }
        else
        {
            return new UserEntityReport(customer);
        }
    }

    /**
     * Always returns false. The print menu items call printHTML, printBarcodes and
     * printDataProtectionStatement instead.
     */
    @Override
    public boolean print(Customer customer)
    {
        return false;
    }

    /**
     * Builds the context menu. The Add item is always present. If objects is null or nothing is
     * selected, that single item is returned. Otherwise the clone, edit, delete, print, open,
     * copy, save and e-mail entries follow, separated as shown.
     */
    public List<JComponent> getPopupItems(AutoCloseableIteratorProvider<Customer> objects, ActionListener listener, int iconSize)
    {
        ArrayList<JComponent> items = new ArrayList<>();

        JMenuItem menuItem = new JMenuItem(CustomerBundle.getString("CUSTOMER_ADD"));
        menuItem.setMnemonic(KeyStroke.getKeyStroke(CustomerBundle.getString("CUSTOMER_ADD_KEY")).getKeyCode());
        menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
        menuItem.setIcon(Customer.getIcon(iconSize));
        menuItem.addActionListener(new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                UserEntityReport report = Database.getInstance().getUserEntityHandler().create(Customer.class);

                // The listener is notified only if something was stored or the data structure
                // changed. A plain cancel triggers no refresh.
                if (report.performed || report.dataStructureChanged)
                {
                    doAction(listener, e);
                }
            }
        });
        items.add(menuItem);

        if (objects == null)
        {
            return items;
        }

        // Captured once at menu build time. Clone, edit, open and save all act on this object even
        // if the selection changes before the click.
        Customer customer = objects.getSelectedObject();
        if (customer == null)
        {
            return items;
        }

        menuItem = new JMenuItem(CustomerBundle.getString("CUSTOMER_CLONE"));
        menuItem.setMnemonic(KeyStroke.getKeyStroke(CustomerBundle.getString("CUSTOMER_CLONE_KEY")).getKeyCode());
        menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
        menuItem.setIcon(TangoIcon.get("actions/clone", iconSize));
        menuItem.addActionListener(new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                UserEntityReport report = Database.getInstance().getUserEntityHandler().clone(customer);

                if (report.performed || report.dataStructureChanged)
                {
                    doAction(listener, e);
                }
            }
        });
        items.add(menuItem);

        menuItem = new JMenuItem(CustomerBundle.getString("CUSTOMER_EDIT"));
        menuItem.setMnemonic(KeyStroke.getKeyStroke(CustomerBundle.getString("CUSTOMER_EDIT_KEY")).getKeyCode());
        menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
        menuItem.setIcon(OnebitIcon.get("onebit_20", iconSize));
        menuItem.addActionListener(new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                UserEntityReport report = Database.getInstance().getUserEntityHandler().edit(customer);

                if (report.performed || report.dataStructureChanged)
                {
                    doAction(listener, e);
                }
            }
        });
        items.add(menuItem);

        menuItem = new JMenuItem(CustomerBundle.getString("CUSTOMER_DELETE"));
        menuItem.setMnemonic(KeyStroke.getKeyStroke(CustomerBundle.getString("CUSTOMER_DELETE_FINAL_KEY")).getKeyCode());
        menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
        menuItem.setIcon(TangoIcon.get("actions/edit-delete", iconSize));
        menuItem.addActionListener(new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Delete passes the whole provider to massDelete, not just the captured customer.
                UserEntityReport report = Database.getInstance().getUserEntityHandler().massDelete(true, objects);

                if (report.performed || report.dataStructureChanged)
                {
                    doAction(listener, e);
                }
            }
        });
        items.add(menuItem);

        JMenu subMenu = new JMenu(CustomerBundle.getString("CUSTOMER_PRINT"));
        subMenu.setMnemonic(KeyStroke.getKeyStroke(CustomerBundle.getString("CUSTOMER_PRINT_KEY")).getKeyCode());
        subMenu.setToolTipText(MnemonicUtils.getTooltip(subMenu));
        subMenu.setIcon(TangoIcon.get("actions/print", iconSize));
        // Reuses the same provider. getPrintItems repeats the selection check on its own.
        getPrintItems(objects, listener, iconSize).forEach(subMenu::add);
        items.add(subMenu);

        items.add(new JSeparator());

        menuItem = new JMenuItem(CustomerBundle.getString("CUSTOMER_OPEN_IN_NEW_WINDOW"));
        menuItem.setMnemonic(KeyStroke.getKeyStroke(CustomerBundle.getString("CUSTOMER_OPEN_IN_NEW_WINDOW_KEY")).getKeyCode());
        menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
        menuItem.setIcon(TangoIcon.get("actions/window-new", iconSize));
        menuItem.addActionListener(new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The cast below holds because getDisplayComponent in this class returns an
                // HTMLDisplay. An override that returns another component type would make it throw
                // ClassCastException.
                JComponent component = getDisplayComponent(customer);

                DisplayerFrame displayFrame = new DisplayerFrame((HTMLDisplay) component,
                        CustomerBundle.getString("CUSTOMER") + ": " + customer.getId(), Customer.getIcon(22));

                displayFrame.setVisible(true);

                // Open, save and the copy actions call doAction unconditionally. Create, clone,
                // edit and delete call it only on a positive report.
                doAction(listener, e);
            }
        });
        items.add(menuItem);

        items.add(new JSeparator());
        subMenu = new JMenu(CustomerBundle.getString("CUSTOMER_COPY_TO_CLIPBOARD"));
        subMenu.setMnemonic(KeyStroke.getKeyStroke(CustomerBundle.getString("CUSTOMER_COPY_TO_CLIPBOARD_KEY")).getKeyCode());
        subMenu.setToolTipText(MnemonicUtils.getTooltip(subMenu));
        subMenu.setIcon(TangoIcon.get("actions/edit-copy", iconSize));
        getCopyItems(objects, listener, iconSize).forEach(subMenu::add);
        items.add(subMenu);

        menuItem = new JMenuItem(CustomerBundle.getString("CUSTOMER_SAVE_TO_FILE"));
        menuItem.setMnemonic(KeyStroke.getKeyStroke(CustomerBundle.getString("CUSTOMER_SAVE_TO_FILE_KEY")).getKeyCode());
        menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
        menuItem.setIcon(TangoIcon.get("devices/media-floppy", iconSize));
        menuItem.addActionListener(new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                saveAsHTML(customer);
                doAction(listener, e);
            }
        });
        items.add(menuItem);

        // Emails
        EmailMenuFactory factory = new EmailMenuFactory("customer", new CustomerHTMLPage(), objects, false, listener);

        // A JMenu is stored in the JMenuItem variable so the factory can add child items to it.
        // One factory with the false flag serves both e-mail menus; getCopyItems creates its own
        // with true.
        menuItem = new JMenu(EmailBundle.getString("EMAIL_EMAIL"));
        menuItem.setMnemonic(KeyStroke.getKeyStroke(EmailBundle.getString("EMAIL_KEY")).getKeyCode());
        menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
        menuItem.setIcon(Email.getSentIcon(iconSize));
        factory.addEmailPopupMenuItems(menuItem, iconSize);
        items.add(menuItem);

        menuItem = new JMenu(EmailBundle.getString("EMAIL_SEND_VIA_EMAIL"));
        menuItem.setMnemonic(KeyStroke.getKeyStroke(EmailBundle.getString("EMAIL_SEND_KEY")).getKeyCode());
        menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
        menuItem.setIcon(Attachement.getIcon(iconSize));
        factory.addAttachePopupMenuItems(menuItem, iconSize);
        items.add(menuItem);

        return items;
    }

    /**
     * Writes the datasheet view (mode 2, the same mode the datasheet print item uses) to an HTML
     * file without opening a dialog. For id 42 the file name is the CUSTOMER label followed by "
     * (42)".
     */
    public void saveAsHTML(Customer customer)
    {
        HTMLPagePrinter printer = new HTMLPagePrinter(CustomerBundle.getString("CUSTOMER_PRINT"));
        printer.addAction(new EmailHTMLAction());
        printer.setFileName(CustomerBundle.getString("CUSTOMER") + " (" + customer.id + ")");

        HTMLDisplay display = new HTMLDisplay(new CustomerHTMLPage());
        display.setMode(2);
        display.setObject(customer);

        printer.setCore(display);
        printer.initialize();
        printer.saveAsHTML();
        printer.deinitialize();
    }

    /**
     * Builds the print submenu in a PriorityMenuList keyed "customer.print". Unlike getPopupItems,
     * it needs objects to be non-null. With no selection it returns the empty list and skips
     * updateAppearance.
     */
    public List<JComponent> getPrintItems(AutoCloseableIteratorProvider<Customer> objects, ActionListener listener, int iconSize)
    {
        PriorityMenuList items = new PriorityMenuList("customer.print");

        Customer customer = objects.getSelectedObject();
        if (customer == null)
        {
            return items;
        }

        JMenuItem menuItem = new JMenuItem(CustomerBundle.getString("CUSTOMER_DATASHEET"));
        menuItem.setMnemonic(KeyStroke.getKeyStroke(CustomerBundle.getString("CUSTOMER_DATASHEET_KEY")).getKeyCode());
        menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
        menuItem.setIcon(TangoIcon.get("mimetypes/text-html", iconSize));
        menuItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                printHTML(2, customer);
                doAction(listener, e);
            }
        });
        items.add(menuItem);
        items.add(new JPopupMenu.Separator());

        menuItem = new JMenuItem(CustomerBundle.getString("CUSTOMER_BARCODE"));
        // This mnemonic is the fixed key "V" and is not read from the bundle like the others.
        menuItem.setMnemonic(KeyStroke.getKeyStroke("V").getKeyCode());
        menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
        menuItem.setIcon(TangoIcon.get("mimetypes/pdf", iconSize));
        menuItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Barcodes are produced for everything the provider yields, not only the captured
                // customer.
                printBarcodes(objects);
                doAction(listener, e);
            }
        });
        items.add(menuItem);
        items.add(new JPopupMenu.Separator());

        menuItem = new JMenuItem(CustomerBundle.getString("DATA_PROTECTION_STATEMENT"));
        menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
        menuItem.setIcon(TangoIcon.get("mimetypes/pdf", iconSize));
        Customer c = customer;
        menuItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                printDataProtectionStatement(c);
                doAction(listener, e);
            }
        });
        items.add(menuItem);

        items.updateAppearance();
        return items;
    }

    /**
     * Shows the customer's HTML page in a print dialog. mode selects the HTMLDisplay rendering,
     * and 2 is used for the datasheet. The printer is deinitialized only after showDialog returns.
     */
    public static void printHTML(int mode, Customer customer)
    {
        HTMLPagePrinter printer = new HTMLPagePrinter(CustomerBundle.getString("CUSTOMER_PRINT"));
        printer.addAction(new EmailHTMLAction());
        printer.setFileName(CustomerBundle.getString("CUSTOMER") + " (" + customer.id + ")");

        HTMLDisplay display = new HTMLDisplay(new CustomerHTMLPage());
        display.setMode(mode);
        display.setObject(customer);

        printer.setCore(display);
        printer.initialize();

        SuperDialog sd = new SuperDialog(printer);
        sd.setLogoVisible(false);
        sd.setButtonsVisible(false);
        sd.showDialog();

        printer.deinitialize();
    }

    /**
     * Builds the PDF barcode printer. The page and the side pane share one CustomerBarcodeList and
     * the "customer.printout.barcode" key. The side pane is linked to the printer and added on the
     * west side before initialize. Page setup is hidden.
     */
    private static void printBarcodes(AutoCloseableIteratorProvider<Customer> objects)
    {
        BarcodeList list = new CustomerBarcodeList(objects);
        BarcodePDFPage printable = new BarcodePDFPage("customer.printout.barcode", list);

        PDFPagePrinter pagePrinter = new PDFPagePrinter();
        pagePrinter.getToolBar().setPageSetupVisible(false);
        pagePrinter.setPrinter(printable);

        BarcodePDFSidepane sidePane = new BarcodePDFSidepane("customer.printout.barcode", list);
        sidePane.setPrinter(pagePrinter);

        pagePrinter.addSidePane(sidePane, BorderLayout.WEST);
        pagePrinter.initialize();

        SuperDialog sd = new SuperDialog(pagePrinter);
        sd.setLogoVisible(false);
        sd.setButtonsVisible(false);

        sd.showDialog();

        pagePrinter.deinitialize();
    }

    /**
     * Builds the copy submenu: text, HTML, postal address items, then e-mail copy items from a
     * factory created with the true flag. objects must be non-null. With no selection the list is
     * empty.
     */
    public List<JComponent> getCopyItems(AutoCloseableIteratorProvider<Customer> objects, ActionListener listener, int iconSize)
    {
        ArrayList<JComponent> items = new ArrayList<>();

        Customer customer = objects.getSelectedObject();
        if (customer == null)
        {
            return items;
        }

        // As text.
        JMenuItem menuItem = new JMenuItem(CustomerBundle.getString("CUSTOMER_COPY_AS_TEXT"));
        menuItem.setMnemonic(KeyStroke.getKeyStroke(CustomerBundle.getString("CUSTOMER_COPY_AS_TEXT_KEY")).getKeyCode());
        menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
        menuItem.setIcon(TangoIcon.get("mimetypes/text-x-generic", iconSize));
        menuItem.addActionListener(new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                copyToClipboardAsText(customer);
                doAction(listener, e);
            }
        });
        items.add(menuItem);

        // As HTML.
        menuItem = new JMenuItem(CustomerBundle.getString("CUSTOMER_COPY_AS_HTML"));
        menuItem.setMnemonic(KeyStroke.getKeyStroke(CustomerBundle.getString("CUSTOMER_COPY_AS_HTML_KEY")).getKeyCode());
        menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
        menuItem.setIcon(TangoIcon.get("mimetypes/text-html", iconSize));
        menuItem.addActionListener(new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                copyToClipboardAsHTML(customer);
                doAction(listener, e);
            }
        });
        items.add(menuItem);

        // Postal address
        CustomerUserEntityHandler.getCopyPostalAddressPopupItems(customer, iconSize).forEach(items::add);

        // E-mail.
        items.addAll(new EmailMenuFactory("customer", new CustomerHTMLPage(), objects, true, listener).createCopyPopupMenuItems(iconSize));

        return items;
    }

    /**
     * Copy customer data as text into clipboard.
     * 
     * @param customer
     *            Customer.
     */
    public void copyToClipboardAsText(Customer customer)
    {
        if (customer.id == null)
        {
            return;
        }

        try
        {
            StringBuilder b = new StringBuilder();
            b.append(CustomerBundle.getString("CUSTOMER")).append("\n");

            if (customer.id != null)
            {
                b.append(CustomerBundle.getString("CUSTOMER_ID")).append(": ").append(customer.id).append("\n");
            }

            if (customer.category != null)
            {
                b.append(CustomerBundle.getString("CUSTOMER_CATEGORY")).append(": ").append(customer.category.toString()).append("\n");
            }

            if (customer.addresses != null)
            {
                for (Address a : customer.addresses.getAddresses())
                {
                    // Null entries in the address set are skipped instead of failing on getType.
                    if (a == null)
                    {
                        continue;
                    }

                    b.append(a.getType().toString()).append(": ").append(a.toString()).append("\n");
                }
            }

            // A VAT number that is only whitespace, such as "  ", counts as blank and is left out.
            if (customer.vatNumber != null && customer.vatNumber.trim().isEmpty() == false)
            {
                b.append(CustomerBundle.getString("CUSTOMER_VAT_NUMBER")).append(": ").append(customer.vatNumber).append("\n");
            }

            // The taxpayer status line is added only when the default locale equals Language.HU.
            if (Language.HU.equals(Language.getDefaultLocale()))
            {
                b.append(customer.getDomesticTaxpayerStatus()).append("\n");
            }

            // Loads this record's row of the CUSTOMER data table when the copy is made. Columns
            // without a name or with an empty rendered value are skipped.
            DataTable tableData = new DataTable("CUSTOMER");
            tableData.setRecordId(customer.id);
            tableData.load();

            for (DataColumn c : tableData.getColumns())
            {
                String columnName = c.getColumnName();
                if (columnName == null || columnName.isEmpty())
                {
                    continue;
                }

                String columnValue = c.getRenderedValue();
                if (columnValue == null || columnValue.isEmpty())
                {
                    continue;
                }

                b.append(columnName).append(": ").append(columnValue).append("\n");
            }

            if (customer.notes != null && customer.notes.isEmpty() == false)
            {
                b.append(CustomerBundle.getString("CUSTOMER_NOTES")).append(": ").append(customer.notes).append("\n");
            }

            ClipboardTools.copyText(b.toString());
            StatusBar.getInstance().setInfoMessage(CustomerBundle.getString("CUSTOMER_DATA_COPIED_TO_CLIPBOARD"));
        }
        catch (Exception e)
        {
            Log.error("Copy to clipboard as text.", e);
        }
    }

    /**
     * Copy customer data as HTML into clipboard.
     * 
     * @param customer
     *            Customer.
     */
    public void copyToClipboardAsHTML(Customer customer)
    {
        if (customer == null || customer.id == null)
        {
            return;
        }

        ClipboardTools.copyHtml("<HTML>" + new CustomerHTMLPage().getSource(customer) + "</HTML>");
        StatusBar.getInstance().setInfoMessage(CustomerBundle.getString("CUSTOMER_DATA_COPIED_TO_CLIPBOARD"));
    }

    /**
     * Get postal address copy popup menu items.
     * 
     * @param customer
     *            Customer.
     * @param iconSize
     *            Preferred icon size.
     * @return List of popup items.
     */
    public static List<JComponent> getCopyPostalAddressPopupItems(Customer customer, int iconSize)
    {
        List<JComponent> items = new ArrayList<>();
        if (customer.addresses != null)
        {
            Set<Address> set = customer.addresses.getAddresses();
            if (set.size() == 1)
            {
                Address a = set.iterator().next();

                JMenuItem menuItem = new JMenuItem(CustomerBundle.getString("CUSTOMER_POSTAL_ADDRESS"));
                menuItem.setIcon(TangoIcon.get("apps/internet-mail", iconSize));
                menuItem.addActionListener(new AbstractAction()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // Only the type is captured. The address is looked up again when the item
                        // is clicked, so later edits to the address are reflected.
                        copyToClipboardAsMailAddress(customer, a.getType());
                    }
                });
                items.add(menuItem);
            }
            else
            {
                JMenu subMenu = new JMenu(CustomerBundle.getString("CUSTOMER_POSTAL_ADDRESS"));
                subMenu.setIcon(TangoIcon.get("apps/internet-mail", iconSize));
                for (Address a : customer.addresses.getAddresses())
                {
                    JMenuItem menuItem = new JMenuItem(a.getType().getName());
                    menuItem.addActionListener(new AbstractAction()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            copyToClipboardAsMailAddress(customer, a.getType());
                        }
                    });
                    subMenu.add(menuItem);
                }

                if (subMenu.getItemCount() > 0)
                {
                    items.add(subMenu);
                }
            }
        }

        return items;
    }

    /**
     * Copy postal address to clipboard.
     * 
     * @param customer
     *            Customer.
     * @param addressType
     *            Address type.
     */
    public static void copyToClipboardAsMailAddress(Customer customer, AddressType addressType)
    {
        if (customer == null || customer.id == null)
        {
            return;
        }

        Address a = customer.addresses.getAddress(addressType);
        if (a != null)
        {
            ClipboardTools.copyText(a.toAddressString());
            StatusBar.getInstance().setInfoMessage(CustomerBundle.getString("CUSTOMER_POSTAL_ADDRESS_COPIED_TO_CLIPBOARD"));
        }
    }

    /**
     * Leaves the HTMLDisplay in its default mode. saveAsHTML and the datasheet print set mode 2
     * instead.
     */
    @Override
    public JComponent getDisplayComponent(Customer customer)
    {
        HTMLDisplay display = new HTMLDisplay(new CustomerHTMLPage());
        display.setObject(customer);
        return display;
    }

    /**
     * Print customer data protection page.
     * 
     * @param c
     *            Customer.
     */
    public static void printDataProtectionStatement(Customer c)
    {
        generalPDFPrint(c, new PDFDataProtectionStatement());
    }

    /**
     * A null customer is allowed; the page is then printed without setCustomer being called. The
     * printer offers sending the file by e-mail and attaching it to CUSTOMER_ATTACHEMENT, the same
     * table that delete clears for the customer.
     */
    public static void generalPDFPrint(Customer worksheet, PDFDataProtectionStatement pdfPage)
    {
        if (worksheet != null)
        {
            pdfPage.setCustomer(worksheet);
        }

        PDFPagePrinter pagePrinter = new PDFPagePrinter();
        pagePrinter.addAction(new EmailSendFileAction());
        pagePrinter.addAction(new AttachObjectFileAction("CUSTOMER_ATTACHEMENT"));
        pagePrinter.setPrinter(pdfPage);
        pagePrinter.initialize();

        SuperDialog sd = new SuperDialog(pagePrinter);
        sd.setLogoVisible(false);
        sd.setButtonsVisible(false);
        sd.showDialog();

        pagePrinter.deinitialize();
    }

}
