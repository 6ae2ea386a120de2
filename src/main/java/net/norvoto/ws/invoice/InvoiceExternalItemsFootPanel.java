/*
 * A footer tab listing the items a selected, already stored invoice billed for other records.
 * setObjects picks the invoice, and showTab offers the tab only when one was found. fillTab loads
 * the items into the table, and updateTitle adds their count to the tab title.
 */
package net.norvoto.ws.invoice;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

import net.norvoto.commons.Tools;
import net.norvoto.ws.footer.FooterTabInterface;
import net.norvoto.ws.item.exception.ItemException;
import net.norvoto.ws.item.logic.ItemLogic;
import net.norvoto.ws.item.surface.user.ItemTablePanel;
import net.norvoto.ws.module.footer.AbstractFooterTab;
import net.norvoto.ws.system.Log;

/**
 * Footer tab listing the items the selected invoice billed for other records, e.g. the lines of a
 * work sheet the invoice was made of.
 */
public class InvoiceExternalItemsFootPanel
extends AbstractFooterTab
implements FooterTabInterface {

    private Invoice invoice;
    private final ItemTablePanel table = new ItemTablePanel();

    public InvoiceExternalItemsFootPanel() {
        setLayout(new BorderLayout());
        add(table, BorderLayout.CENTER);
    }

    public void setObjects(Collection<Object> objects, Collection<Integer> indices) {
        Invoice x = (Invoice) Tools.filterObject(objects, Invoice.class);
        // An invoice without an id is not stored yet, so it is treated the same as no invoice.
        invoice = x == null || x.getId() == null ? null : x;
    }

    public void fillTab(Collection<Object> objects, Collection<Integer> indices) {
        try {
            // With no invoice the table is emptied, so rows from an earlier selection do not
            // remain.
            table.setObjects(invoice == null ? Collections.emptyList() : ItemLogic.loadExternalList(invoice.getId()));
        } catch (ItemException e) {
            Log.error("Load external items of invoice.", e);
            // If loading fails, an empty table is shown instead of stale rows.
            table.setObjects(Collections.emptyList());
        }
    }

    public boolean showTab(Collection<Object> objects, Collection<Integer> indices) {
        return invoice != null;
    }

    public void updateTitle(Collection<Object> objects, Collection<Integer> indices) {
        if (getParent() instanceof JTabbedPane) {
            int n = table.getObjects().size();
            // A count of 3 gives the title followed by " (3)". With none, the plain title is
            // shown.
            Tools.updateTab((JTabbedPane) getParent(), this, n == 0 ? getTabTitle() : getTabTitle() + " (" + n + ")");
        }
    }

    public Class getObjectClass() {
        return Invoice.class;
    }

    public String getTabTitle() {
        return InvoiceBundle.getString("INVOICE_EXTERNAL_ITEMS");
    }

    public Icon getTabIcon() {
        return TangoIcon.get("actions/packs", 22);
    }
}
