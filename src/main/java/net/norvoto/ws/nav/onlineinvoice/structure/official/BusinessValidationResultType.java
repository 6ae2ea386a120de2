/*
 * One business validation entry. The required result code is what OnlineInvoiceUtils uses to pick
 * messages of one severity. The error code and message are optional, and a null one reaches the
 * extracted arrays as a null entry.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BusinessValidationResultType", propOrder = {
    "validationResultCode",
    "validationErrorCode",
    "message"
})
public class BusinessValidationResultType {

    @XmlElement(required = true)
    protected BusinessResultCodeType validationResultCode;
    protected String validationErrorCode;
    protected String message;

    public BusinessResultCodeType getValidationResultCode() {
        return validationResultCode;
    }

    public String getValidationErrorCode() {
        return validationErrorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

}
