/*
 * Configures the inherited attachment structure with the name INVOICE_ATTACHEMENT.
 */
package net.norvoto.ws.invoice;

import net.norvoto.ws.attachement.AttachementDataStructure;

public class InvoiceAttachementDataStructure extends AttachementDataStructure {
    
    public InvoiceAttachementDataStructure() {
        super("INVOICE_ATTACHEMENT");
    }
    
}
