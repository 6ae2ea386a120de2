package net.norvoto.ws.invoice;

import icon.tango.TangoIcon;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

import net.norvoto.ws.type.IconType;

/**
 * How a block is printed: a framed box, a paragraph of text, or a table of data. The id is the
 * position in TYPES and is stored in INVOICE_BLOCK.TYPE.
 */
public class InvoiceBlockType extends IconType {

    public static final InvoiceBlockType BOX = new InvoiceBlockType(0, InvoiceBundle.getString("INVOICE_BLOCK_BOX"), TangoIcon.get("actions/format-text-bold", 16));
    public static final InvoiceBlockType PARAGRAPH = new InvoiceBlockType(1, InvoiceBundle.getString("INVOICE_BLOCK_PARAGRAPH"), TangoIcon.get("mimetypes/text-x-generic", 16));
    public static final InvoiceBlockType TABLE = new InvoiceBlockType(2, InvoiceBundle.getString("INVOICE_BLOCK_TABLE"), TangoIcon.get("actions/table", 16));
    public static final List<InvoiceBlockType> TYPES = Arrays.asList(BOX, PARAGRAPH, TABLE);

    private InvoiceBlockType(Integer id, String name, Icon icon) {
        super(id, name, icon);
    }
}
