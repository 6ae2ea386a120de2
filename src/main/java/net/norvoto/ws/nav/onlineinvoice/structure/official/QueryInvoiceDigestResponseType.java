/*
 * Extends the inherited response fields with a single digest result. The result is bound by field
 * and exposed through a plain getter and setter.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryInvoiceDigestResponseType", propOrder = {
    "invoiceDigestResult"
})
@XmlSeeAlso({
    QueryInvoiceDigestResponse.class
})
public class QueryInvoiceDigestResponseType
    extends BasicOnlineInvoiceResponseType
{

    // Required in the mapping, but nothing here stops it being null. A null result is just omitted
    // on output.
    @XmlElement(required = true)
    protected InvoiceDigestResultType invoiceDigestResult;

    public InvoiceDigestResultType getInvoiceDigestResult() {
        return invoiceDigestResult;
    }

    public void setInvoiceDigestResult(InvoiceDigestResultType value) {
        this.invoiceDigestResult = value;
    }

}
