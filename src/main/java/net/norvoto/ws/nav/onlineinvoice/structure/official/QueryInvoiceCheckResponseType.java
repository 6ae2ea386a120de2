/*
 * Adds a single flag to the inherited response fields, bound by field under the root subclass it
 * names.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryInvoiceCheckResponseType", propOrder = {
    "invoiceCheckResult"
})
@XmlSeeAlso({
    QueryInvoiceCheckResponse.class
})
public class QueryInvoiceCheckResponseType
    extends BasicOnlineInvoiceResponseType
{

    // A primitive, so it defaults to false and is always written. A response lacking the element
    // reads back as false.
    protected boolean invoiceCheckResult;

    public boolean isInvoiceCheckResult() {
        return invoiceCheckResult;
    }

    public void setInvoiceCheckResult(boolean value) {
        this.invoiceCheckResult = value;
    }

}
