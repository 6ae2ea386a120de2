/*
 * Carries a queried invoice's data bytes, optional audit data and a compression flag; JAXB fills
 * it from a response and callers read the bytes and the audit data.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvoiceDataResultType", propOrder = {
    "invoiceData",
    "auditData",
    "compressedContentIndicator"
})
public class InvoiceDataResultType {

    // A byte[] field is bound as base64Binary, so this holds the decoded bytes.
    @XmlElement(required = true)
    protected byte[] invoiceData;
    protected AuditDataType auditData;
    // No accessor; stays false when the element is absent.
    protected boolean compressedContentIndicator;

    public byte[] getInvoiceData() {
        return invoiceData;
    }

    public void setInvoiceData(byte[] value) {
        this.invoiceData = value;
    }

    public AuditDataType getAuditData() {
        return auditData;
    }

}
