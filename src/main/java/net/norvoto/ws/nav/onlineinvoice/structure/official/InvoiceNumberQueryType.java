/*
 * Query naming one invoice by its number and direction, both marked required and written in that
 * order; there are only setters, so callers build it and JAXB reads the fields.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvoiceNumberQueryType", propOrder = {
    "invoiceNumber",
    "invoiceDirection"
})
public class InvoiceNumberQueryType {

    @XmlElement(required = true)
    protected String invoiceNumber;
    @XmlElement(required = true)
    protected InvoiceDirectionType invoiceDirection;

    public void setInvoiceNumber(String value) {
        this.invoiceNumber = value;
    }

    public void setInvoiceDirection(InvoiceDirectionType value) {
        this.invoiceDirection = value;
    }

}
