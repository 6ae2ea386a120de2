/*
 * Adds one invoice data result to the inherited response fields, bound by field.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryInvoiceDataResponseType", propOrder = {
    "invoiceDataResult"
})
@XmlSeeAlso({
    QueryInvoiceDataResponse.class
})
public class QueryInvoiceDataResponseType
    extends BasicOnlineInvoiceResponseType
{

    // Not marked required, so a response may arrive without this element, and the getter then
    // returns null. Callers must check for null before use.
    protected InvoiceDataResultType invoiceDataResult;

    public InvoiceDataResultType getInvoiceDataResult() {
        return invoiceDataResult;
    }

    public void setInvoiceDataResult(InvoiceDataResultType value) {
        this.invoiceDataResult = value;
    }

}
