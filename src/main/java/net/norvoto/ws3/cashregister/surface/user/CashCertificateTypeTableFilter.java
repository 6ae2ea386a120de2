/*
 * Offers the cash certificate directions as a table filter. It copies CashCertificateType.TYPES
 * into a new List of IconType, since a list of the subtype cannot be assigned to one, and hands
 * that list to the base filter.
 */
package net.norvoto.ws3.cashregister.surface.user;

import java.util.ArrayList;
import java.util.List;

import net.norvoto.ws.table.filter.IconTypeTableFilter;
import net.norvoto.ws.type.IconType;
import net.norvoto.ws3.cashregister.structure.CashCertificateType;

/**
 * Table filter for the cash certificate directions.
 */
public class CashCertificateTypeTableFilter extends IconTypeTableFilter {

    public CashCertificateTypeTableFilter() {
        List<IconType> list = new ArrayList<>();
        list.addAll(CashCertificateType.TYPES);
        setTypes(list);
    }
}
