/*
 * Footer tab that shows the selected invoice's stored PDF in a viewer panel. setObjects keeps the
 * invoice, or null when no invoice with an id is selected. showTab uses that value to decide
 * visibility. fillTab parses the invoice's archive bytes as a PDF and opens them, and it clears
 * the viewer when there is no invoice or the bytes can't be shown. The tab title is fixed.
 */
package net.norvoto.ws.invoice;

import com.sun.pdfview.PDFFile;

import java.awt.BorderLayout;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.Icon;

import net.norvoto.commons.Tools;
import net.norvoto.ws.footer.FooterTabInterface;
import net.norvoto.ws.module.footer.AbstractFooterTab;
import net.norvoto.ws.pdfviewer.PDFViewerPanel;
import net.norvoto.ws.system.Log;

public class InvoicePreviewFootPanel
extends AbstractFooterTab
implements FooterTabInterface {

    private static final ResourceBundle bundle = InvoiceBundle.getResource();
    private Invoice invoice;
    private PDFViewerPanel viewer;

    public InvoicePreviewFootPanel() {
        initComponents();
    }

    private void initComponents() {
        viewer = new PDFViewerPanel();
        setLayout(new BorderLayout());
        add(viewer, BorderLayout.CENTER);
    }

    public void setObjects(Collection<Object> objects, Collection<Integer> indices) {
        setInvoice((Invoice)Tools.filterObject(objects, Invoice.class));
    }

    private void setInvoice(Invoice x) {
        // As in the items tab, an invoice without an id counts as no selection.
        if (x == null || x.getId() == null) {
            invoice = null;
        } else {
            invoice = x;
        }
    }

    public void fillTab(Collection<Object> objects, Collection<Integer> indices) {
        // With no invoice held, the viewer is emptied so a previous PDF does not stay on screen.
        if (invoice == null) {
            clear();
            return;
        }
        // Any failure here is logged, including a null archive, which ByteBuffer.wrap
        // rejects, or bytes that do not parse as PDF. The viewer is then cleared.
        try {
            ByteBuffer buffer = ByteBuffer.wrap(invoice.getArchive());
            PDFFile file = new PDFFile(buffer);
            viewer.openFile(file);
        } catch (Exception e) {
            clear();
            Log.error("Show invoice on foot", e);
        }
    }

    private void clear() {
        // Opening null is how the viewer is emptied.
        viewer.openFile(null);
    }

    public boolean showTab(Collection<Object> o, Collection<Integer> indices) {
        return invoice != null;
    }

    /**
     * The title carries no count, so there is nothing to update.
     */
    public void updateTitle(Collection<Object> objects, Collection<Integer> indices) {
    }

    public String getTabTitle() {
        return bundle.getString("INVOICE_INVOICE");
    }

    public Icon getTabIcon() {
        return Invoice.getIcon(22);
    }

    public Class getObjectClass() {
        return Invoice.class;
    }
}
