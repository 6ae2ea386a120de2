/*
 * Root element of the transaction status query. It sends the inherited request fields, then the
 * transaction id and an optional flag, marshalled from the fields in propOrder.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "transactionId",
    "returnOriginalRequest"
})
@XmlRootElement(name = "QueryTransactionStatusRequest")
public class QueryTransactionStatusRequest
    extends BasicOnlineInvoiceRequestType
{

    // required only shapes the schema. Unless a schema is set on the marshaller, a null id is just
    // left out of the XML, so callers must set it.
    @XmlElement(required = true)
    protected String transactionId;
    // A Boolean rather than a boolean, so null omits the element entirely instead of sending
    // false.
    protected Boolean returnOriginalRequest;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String value) {
        this.transactionId = value;
    }

    public void setReturnOriginalRequest(Boolean value) {
        this.returnOriginalRequest = value;
    }

}
