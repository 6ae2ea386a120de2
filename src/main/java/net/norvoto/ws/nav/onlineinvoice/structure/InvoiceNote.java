package net.norvoto.ws.nav.onlineinvoice.structure;

import net.norvoto.ws.nav.onlineinvoice.structure.official.AdditionalDataType;

/**
 * Additional invoice data carrying one chunk of the invoice notes. The index keeps the chunks'
 * order in their names.
 */
public class InvoiceNote extends AdditionalDataType {

    public InvoiceNote(String note, int index) {
        setDataName("A00002_NOTE_" + index);
        setDataDescription("Megjegyzés");
        setDataValue(note);
    }
}
