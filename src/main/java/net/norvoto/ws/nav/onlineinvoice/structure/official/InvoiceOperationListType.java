/*
 * Lists the invoice operations sent in a manage request, preceded by a flag saying whether their
 * content is compressed. Operations are added through the live list returned by
 * getInvoiceOperation.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvoiceOperationListType", propOrder = {
    "compressedContent",
    "invoiceOperation"
})
public class InvoiceOperationListType {

    // Primitive, so it is always written and is false unless setCompressedContent is called.
    protected boolean compressedContent;
    @XmlElement(required = true)
    protected List<InvoiceOperationType> invoiceOperation;

    public void setCompressedContent(boolean value) {
        this.compressedContent = value;
    }

    // Creates the list on first call and returns the same instance afterwards, so additions made
    // through it stay in this object.
    public List<InvoiceOperationType> getInvoiceOperation() {
        if (invoiceOperation == null) {
            invoiceOperation = new ArrayList<InvoiceOperationType>();
        }
        return this.invoiceOperation;
    }

}
