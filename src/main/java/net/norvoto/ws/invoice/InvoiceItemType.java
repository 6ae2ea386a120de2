/*
 * Defines the two fixed invoice item kinds, product and service, each built from a localized name
 * and a 16-pixel Tango icon. It gathers them in the ordered TYPES list. getIcon rebuilds the
 * matching icon at any requested size.
 */
package net.norvoto.ws.invoice;

import icon.tango.TangoIcon;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.norvoto.ws.type.IconType;

public class InvoiceItemType extends IconType {

    public static final InvoiceItemType PRODUCT_TYPE = new InvoiceItemType(0, InvoiceBundle.getString("INVOICE_PRODUCT"), TangoIcon.get("actions/pack", 16));
    public static final InvoiceItemType SERVICE_TYPE = new InvoiceItemType(1, InvoiceBundle.getString("INVOICE_SERVICE"), TangoIcon.get("categories/preferences-system", 16));
    public static final List<InvoiceItemType> TYPES = Arrays.asList(PRODUCT_TYPE, SERVICE_TYPE);

    private InvoiceItemType(Integer id, String name, Icon icon) {
        super(id, name, icon);
    }

    /**
     * Identity comparison is enough here because the private constructor limits instances to the
     * two constants.
     */
    public ImageIcon getIcon(int size) {
        if (this == PRODUCT_TYPE) {
            return TangoIcon.get("actions/pack", size);
        }
        if (this == SERVICE_TYPE) {
            return TangoIcon.get("categories/preferences-system", size);
        }
        return null;
    }
}
