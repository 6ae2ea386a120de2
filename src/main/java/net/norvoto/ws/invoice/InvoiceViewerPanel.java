package net.norvoto.ws.invoice;

import com.sun.pdfview.PDFFile;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.swing.JButton;

import net.norvoto.ws.email.Email;
import net.norvoto.ws.pdfviewer.PDFViewerPanel;
import net.norvoto.ws.system.Log;

/**
 * A számlák PDF fájljainak megtekintését leíró osztály.
 */
public class InvoiceViewerPanel extends PDFViewerPanel {

    private Invoice invoice;

    /**
     * Létrehozza a panelt, és hozzáad egy gombot a számla e-mailben küldéséhez.
     */
    public InvoiceViewerPanel() {
        JButton emailButton = new JButton(Email.getIcon(22));
        emailButton.setFocusable(false);
        emailButton.setFocusPainted(false);
        // Uses the invoice current at click time, so the button needs setInvoice to have been
        // called first.
        emailButton.addActionListener((e) -> {
            invoice.sendInvoiceInEmail();
        });
        super.addTool(emailButton);
    }

    /**
     * Képes visszaadni az éppen megnyitott számlát.
     *
     * @return éppen megnyitott számlát visszaadó metódus
     */
    public Invoice getInvoice() {
        return invoice;
    }

    /**
     * PDF fájl betöltését végzi el egy megadott számlához.
     *
     * @param invoice a számla amihez tartozó PDF fájl nyílik meg
     */
    public void setInvoice(Invoice invoice) {
        try {
            // Assigned before the PDF is parsed, so getInvoice returns this invoice even when
            // loading fails. Only IOException is caught.
            this.invoice = invoice;
            // The save name is the localized invoice word with the reference number in
            // parentheses.
            setFileNameForSave(InvoiceBundle.getString("INVOICE_INVOICE") + " (" + invoice.getReferenceNumber() + ")");
            ByteBuffer buffer = ByteBuffer.wrap(invoice.getArchive());
            PDFFile file = new PDFFile(buffer);
            openFile(file);
        } catch (IOException ex) {
            Log.error("Load invoice.", ex);
        }
    }
}
