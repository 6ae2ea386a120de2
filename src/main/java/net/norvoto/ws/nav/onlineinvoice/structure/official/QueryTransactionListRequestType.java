/*
 * JAXB binding of the transaction list query request: the common request fields inherited from
 * BasicOnlineInvoiceRequestType, then a page number.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryTransactionListRequestType", propOrder = {
    "page"
})
@XmlSeeAlso({
    QueryTransactionListRequest.class
})
public class QueryTransactionListRequestType
    extends BasicOnlineInvoiceRequestType
{

    // A primitive int is never null, so this element is always written, as 0 when no page was set.
    protected int page;

    public int getPage() {
        return page;
    }

}
