/*
 * Adds an invoice number query to the inherited request fields. Both the data request and the
 * check request roots extend this type, so a change here alters both messages.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryInvoiceDataRequestType", propOrder = {
    "invoiceNumberQuery"
})
@XmlSeeAlso({
    // Naming both roots lets JAXB resolve either one when only this type is registered in the
    // context.
    QueryInvoiceCheckRequest.class,
    QueryInvoiceDataRequest.class
})
public class QueryInvoiceDataRequestType
    extends BasicOnlineInvoiceRequestType
{

    @XmlElement(required = true)
    protected InvoiceNumberQueryType invoiceNumberQuery;

    public InvoiceNumberQueryType getInvoiceNumberQuery() {
        return invoiceNumberQuery;
    }

    public void setInvoiceNumberQuery(InvoiceNumberQueryType value) {
        this.invoiceNumberQuery = value;
    }

}
