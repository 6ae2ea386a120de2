/*
 * Root ManageInvoiceResponse element that adds a transaction id to the basic response fields; the
 * id is optional, so it may be null after unmarshalling and callers should check it before use.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "transactionId"
})
@XmlRootElement(name = "ManageInvoiceResponse")
public class ManageInvoiceResponse
    extends BasicOnlineInvoiceResponseType
{

    protected String transactionId;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String value) {
        this.transactionId = value;
    }

}
