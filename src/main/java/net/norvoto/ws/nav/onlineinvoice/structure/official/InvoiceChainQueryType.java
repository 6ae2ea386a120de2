/*
 * Builds a query naming one invoice by number and direction, with an optional tax number, written
 * in propOrder order. There are only setters, so callers fill it and JAXB reads the fields
 * directly.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvoiceChainQueryType", propOrder = {
    "invoiceNumber",
    "invoiceDirection",
    "taxNumber"
})
public class InvoiceChainQueryType {

    @XmlElement(required = true)
    protected String invoiceNumber;
    @XmlElement(required = true)
    protected InvoiceDirectionType invoiceDirection;
    // Not marked required; if left null, the element is left out of the XML.
    protected String taxNumber;

    public void setInvoiceNumber(String value) {
        this.invoiceNumber = value;
    }

    public void setInvoiceDirection(InvoiceDirectionType value) {
        this.invoiceDirection = value;
    }

    public void setTaxNumber(String value) {
        this.taxNumber = value;
    }

}
