/*
 * Root ManageInvoiceRequest element that adds an exchange token and the operation list to the
 * fields of BasicOnlineInvoiceRequestType. JAXB writes inherited fields first, then these two
 * fields in propOrder order; the empty type name makes the type anonymous.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "exchangeToken",
    "invoiceOperations"
})
@XmlRootElement(name = "ManageInvoiceRequest")
public class ManageInvoiceRequest
    extends BasicOnlineInvoiceRequestType
{

    @XmlElement(required = true)
    protected String exchangeToken;
    @XmlElement(required = true)
    protected InvoiceOperationListType invoiceOperations;

    public void setExchangeToken(String value) {
        this.exchangeToken = value;
    }

    public void setInvoiceOperations(InvoiceOperationListType value) {
        this.invoiceOperations = value;
    }

}
