/*
 * Carries a paged invoice chain query on top of the request fields inherited from
 * BasicOnlineInvoiceRequestType. The page is written before the query.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryInvoiceChainDigestRequestType", propOrder = {
    "page",
    "invoiceChainQuery"
})
@XmlSeeAlso({
    // Naming the root subclass lets a context built from this type also know the root element.
    QueryInvoiceChainDigestRequest.class
})
public class QueryInvoiceChainDigestRequestType
    extends BasicOnlineInvoiceRequestType
{

    // A primitive, so page is always written, as 0 if never set. It reads back as 0 when the
    // element is absent.
    protected int page;
    @XmlElement(required = true)
    protected InvoiceChainQueryType invoiceChainQuery;

    public int getPage() {
        return page;
    }

    public void setPage(int value) {
        this.page = value;
    }

    public InvoiceChainQueryType getInvoiceChainQuery() {
        return invoiceChainQuery;
    }

    public void setInvoiceChainQuery(InvoiceChainQueryType value) {
        this.invoiceChainQuery = value;
    }

}
