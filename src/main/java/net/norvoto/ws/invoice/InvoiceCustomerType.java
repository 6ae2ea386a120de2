/*
 * Defines the two invoice party kinds: SELLER with code 0 and BUYER with code 1, each with a
 * localized name and a 22-pixel Tango icon. The constructor is private, so the two constants, also
 * listed in TYPES, are the instances this class creates. getIcon fetches the matching icon at any
 * requested size by comparing identity.
 */
package net.norvoto.ws.invoice;

import icon.tango.TangoIcon;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

import net.norvoto.ws.type.IconType;

public class InvoiceCustomerType
    extends IconType
{
    public static final InvoiceCustomerType SELLER = new InvoiceCustomerType(0, InvoiceBundle.getString("INVOICE_SELLER"), TangoIcon.get("actions/go-home", 22));
    public static final InvoiceCustomerType BUYER  = new InvoiceCustomerType(1, InvoiceBundle.getString("INVOICE_BUYER"),  TangoIcon.get("actions/kgpg_photo", 22));
    public static final List<InvoiceCustomerType> TYPES = Arrays.asList(InvoiceCustomerType.SELLER, InvoiceCustomerType.BUYER);
    

    private InvoiceCustomerType(Integer code, String name, Icon icon)
    {
        super(code, name, icon);
    }

    public Icon getIcon(int size)
    {
        if (this == SELLER)
            return TangoIcon.get("actions/go-home", size);
        if (this == BUYER)
            return TangoIcon.get("actions/kgpg_photo", size);
        // Reached only by an instance that is neither constant.
        return null;
    }
        
}
