/*
 * One invoice: an optional reference, a required head, optional lines and a required summary,
 * written in that order. Only the head has a getter, so callers reach detail data through
 * getInvoiceHead after building.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvoiceType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "invoiceReference",
    "invoiceHead",
    "invoiceLines",
    "invoiceSummary"
})
public class InvoiceType {

    // Optional; a null reference omits the element.
    protected InvoiceReferenceType invoiceReference;
    @XmlElement(required = true)
    protected InvoiceHeadType invoiceHead;
    // Optional; null lines omit the element, while the summary below is marked required.
    protected LinesType invoiceLines;
    @XmlElement(required = true)
    protected SummaryType invoiceSummary;

    public void setInvoiceReference(InvoiceReferenceType value) {
        this.invoiceReference = value;
    }

    public InvoiceHeadType getInvoiceHead() {
        return invoiceHead;
    }

    public void setInvoiceHead(InvoiceHeadType value) {
        this.invoiceHead = value;
    }

    public void setInvoiceLines(LinesType value) {
        this.invoiceLines = value;
    }

    public void setInvoiceSummary(SummaryType value) {
        this.invoiceSummary = value;
    }

}
