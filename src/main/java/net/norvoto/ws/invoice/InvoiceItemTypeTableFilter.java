/*
 * Table filter whose choices are the invoice item kinds; the constructor copies the fixed-size
 * TYPES list into a new mutable list before handing it over.
 */
package net.norvoto.ws.invoice;

import java.util.ArrayList;
import java.util.List;

import net.norvoto.ws.table.filter.IconTypeTableFilter;
import net.norvoto.ws.type.IconType;

public class InvoiceItemTypeTableFilter extends IconTypeTableFilter {

    private static final long serialVersionUID = 7995108298275472377L;

    public InvoiceItemTypeTableFilter() {
        List<IconType> list = new ArrayList<IconType>();
        list.addAll(InvoiceItemType.TYPES);
        setTypes(list);
    }
}
