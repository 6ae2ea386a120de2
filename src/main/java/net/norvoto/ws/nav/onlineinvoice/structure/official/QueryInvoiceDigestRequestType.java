/*
 * Request type for a digest query that adds a page number and a direction to the basic request
 * fields. @XmlSeeAlso makes JAXB load QueryInvoiceDigestRequest along with this type, and since
 * the page is a primitive with no setter here, an unset page is written as 0.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryInvoiceDigestRequestType", propOrder = {
    "page",
    "invoiceDirection"
})
@XmlSeeAlso({
    QueryInvoiceDigestRequest.class
})
public class QueryInvoiceDigestRequestType
    extends BasicOnlineInvoiceRequestType
{

    protected int page;
    @XmlElement(required = true)
    protected InvoiceDirectionType invoiceDirection;

    public int getPage() {
        return page;
    }

    public void setInvoiceDirection(InvoiceDirectionType value) {
        this.invoiceDirection = value;
    }

}
