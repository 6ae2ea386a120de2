/*
 * Table filter whose choices are the online invoice states.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

import java.util.ArrayList;
import java.util.List;

import net.norvoto.ws.table.filter.IconTypeTableFilter;
import net.norvoto.ws.type.IconType;

/**
 * Filters tables by online invoice state.
 */
public class InvoiceStateTableFilter extends IconTypeTableFilter {

    private static final long serialVersionUID = 2158093274102386117L;

    public InvoiceStateTableFilter() {
        // Copies the states into a list typed as IconType, the element type setTypes receives
        // here.
        List<IconType> list = new ArrayList<IconType>();
        list.addAll(OnlineInvoiceState.LIST);
        setTypes(list);
    }
}
