package net.norvoto.ws.nav.onlineinvoice.structure;

import net.norvoto.ws.nav.onlineinvoice.structure.official.AdditionalDataType;

/**
 * Additional invoice data carrying the invoice's own unique id, so a sent invoice can be told
 * apart from another one with the same number.
 */
public class InvoiceUniqueId extends AdditionalDataType {

    public InvoiceUniqueId(String uniqueId) {
        setDataName("A00001_UID");
        setDataDescription("Egyedi azonosító");
        setDataValue(uniqueId);
    }
}
