/*
 * Extends the inherited response fields with a single chain digest result, bound by field. It
 * lists its root subclass so that subclass joins any context built from it.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryInvoiceChainDigestResponseType", propOrder = {
    "invoiceChainDigestResult"
})
@XmlSeeAlso({
    QueryInvoiceChainDigestResponse.class
})
public class QueryInvoiceChainDigestResponseType
    extends BasicOnlineInvoiceResponseType
{

    // Marked required in the mapping, yet the setter accepts null, and a null result is omitted
    // when marshalling.
    @XmlElement(required = true)
    protected InvoiceChainDigestResultType invoiceChainDigestResult;

    public InvoiceChainDigestResultType getInvoiceChainDigestResult() {
        return invoiceChainDigestResult;
    }

    public void setInvoiceChainDigestResult(InvoiceChainDigestResultType value) {
        this.invoiceChainDigestResult = value;
    }

}
