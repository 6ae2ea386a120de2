/*
 * Footer tab that lists the items of the selected invoice in an InvoiceItemTable. setObjects picks
 * the invoice out of the selection and loads its item list straight into the table, without
 * querying the database. showTab shows the tab only while such an invoice is held, and fillTab
 * refreshes the table. updateTitle appends the table's record count to the title, and initialize
 * and deinitialize just pass through to the table.
 */
package net.norvoto.ws.invoice;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import net.norvoto.commons.Tools;
import net.norvoto.ws.footer.FooterTabInterface;
import net.norvoto.ws.module.footer.AbstractFooterTab;
import net.norvoto.ws.system.Initializer;

public class InvoiceItemsFootPanel
extends AbstractFooterTab
implements FooterTabInterface, Initializer {

    private static final ResourceBundle bundle = InvoiceBundle.getResource();
    private Invoice invoice;
    private InvoiceItemTable table;

    public InvoiceItemsFootPanel() {
        initComponents();
        // The constructor configures the table once: a fixed key, the page bar hidden when not
        // needed, no filter bar and no saved sorting.
        table.setKey("invoice.footer.items");
        table.setAutoHidePageBar(true);
        table.getTable().setFilterBarVisible(false);
        table.setStoreObjects(true);
        table.getTable().setSaveSorting(false);
    }

    public void setObjects(Collection<Object> objects, Collection<Integer> indices) {
        setInvoice((Invoice)Tools.filterObject(objects, Invoice.class));
    }

    public void fillTab(Collection<Object> objects, Collection<Integer> indices) {
        table.refill();
    }

    public boolean showTab(Collection<Object> objects, Collection<Integer> indices) {
        return invoice != null;
    }

    public void updateTitle(Collection<Object> objects, Collection<Integer> indices) {
        if (getParent() instanceof JTabbedPane) {
            final JTabbedPane tabbedPane = (JTabbedPane)getParent();
            // The count is read now on the calling thread, and the tab is retitled later on the
            // event thread only if the pane is still showing. With 0 records the plain title is
            // used; with 3 records getTabTitle() + " (3)" is used.
            final int n = table.getRecordCount();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (tabbedPane.isShowing()) {
                        Tools.updateTab(tabbedPane, InvoiceItemsFootPanel.this, n == 0 ? getTabTitle() : getTabTitle() + " (" + n + ")");
                    }
                }
            });
        }
    }

    private void setInvoice(Invoice x) {
        // An invoice without an id counts as no selection: the table is emptied and showTab then
        // returns false.
        if (x == null || x.getId() == null) {
            invoice = null;
            table.clear();
        } else {
            invoice = x;
            table.clear();
            // The rows come from the invoice's own item list, so database sourcing is switched off
            // before they are added; a null item list leaves the table empty.
            table.setDatabaseSource(false);
            if (x.getItems() != null) {
                for (InvoiceItem item : x.getItems()) {
                    table.addObject(item, false);
                }
            }
        }
    }

    public void initialize() {
        table.initialize();
    }

    public void deinitialize() {
        table.deinitialize();
    }

    public Class getObjectClass() {
        return null;
    }

    public String getTabTitle() {
        return bundle.getString("INVOICE_ITEMS");
    }

    public Icon getTabIcon() {
        return TangoIcon.get("actions/packs", 22);
    }

    private void initComponents() {
        table = new InvoiceItemTable();
        setLayout(new BorderLayout());
        add(table, BorderLayout.CENTER);
    }
}
