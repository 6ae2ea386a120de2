/*
 * One entry of an operation list: its index, the kind of operation and the invoice data bytes,
 * written in that order. Callers pass raw bytes to setInvoiceData, since the base64 step happens
 * during marshalling; bytes encoded beforehand would be encoded a second time.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The invoice data is written as base64 text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvoiceOperationType", propOrder = {
    "index",
    "invoiceOperation",
    "invoiceData"
})
public class InvoiceOperationType {

    // Primitive int; if setIndex is never called, 0 is written.
    protected int index;
    @XmlElement(required = true)
    protected ManageInvoiceOperationType invoiceOperation;
    @XmlElement(required = true)
    protected byte[] invoiceData;

    public int getIndex() {
        return index;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    public ManageInvoiceOperationType getInvoiceOperation() {
        return invoiceOperation;
    }

    public void setInvoiceOperation(ManageInvoiceOperationType value) {
        this.invoiceOperation = value;
    }

    public byte[] getInvoiceData() {
        return invoiceData;
    }

    public void setInvoiceData(byte[] value) {
        this.invoiceData = value;
    }

}
