package net.norvoto.swings;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

/**
 * Cleans text pasted into a text field: line breaks and tabs become spaces and the text is
 * trimmed, so e.g. a cell copied from a spreadsheet arrives as one value. The cleaned text still
 * goes through the field's document. Copying and cutting work as before.
 */
public class DocumentClipboardFilter extends TransferHandler {

    private static final long serialVersionUID = 1L;

    private final TransferHandler original;

    public DocumentClipboardFilter(JTextComponent field) {
        original = field.getTransferHandler();
        field.setTransferHandler(this);
    }

    @Override
    public boolean canImport(TransferSupport support) {
        return support.isDataFlavorSupported(DataFlavor.stringFlavor);
    }

    @Override
    public boolean importData(TransferSupport support) {
        JTextComponent field = (JTextComponent) support.getComponent();
        if (!field.isEditable() || !canImport(support)) {
            return false;
        }
        try {
            String text = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
            field.replaceSelection(text.replaceAll("[\\r\\n\\t]+", " ").trim());
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public int getSourceActions(JComponent c) {
        return original.getSourceActions(c);
    }

    @Override
    public void exportToClipboard(JComponent c, Clipboard clipboard, int action) {
        original.exportToClipboard(c, clipboard, action);
    }
}
