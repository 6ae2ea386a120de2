/*
 * Sets up a table filter offering every invoice type, copied into a ColoredType list because a
 * List of InvoiceType cannot be passed as a List of ColoredType.
 */
package net.norvoto.ws.invoice;

import java.util.ArrayList;
import java.util.List;

import net.norvoto.ws.table.filter.MultipleColoredTypeTableFilter;
import net.norvoto.ws.type.ColoredType;

/**
 * A táblázat számlatípus szerinti szűréséhez szükséges osztály.
 */
public class InvoiceTypeTableFilter extends MultipleColoredTypeTableFilter {

    private static final long serialVersionUID = -4487322765430323654L;

    /**
     * Típus szűrés.
     */
    public InvoiceTypeTableFilter() {
        List<ColoredType> list = new ArrayList<>();
        list.addAll(InvoiceType.TYPES);
        setTypes(list);
    }
}
