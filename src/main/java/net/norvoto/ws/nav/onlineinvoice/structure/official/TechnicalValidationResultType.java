/*
 * One technical validation finding in the common namespace: an error code and a message, both
 * optional and null when absent.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TechnicalValidationResultType", namespace = "http://schemas.nav.gov.hu/NTCA/1.0/common", propOrder = {
    "validationErrorCode",
    "message"
})
public class TechnicalValidationResultType {

    protected String validationErrorCode;
    protected String message;

    public String getValidationErrorCode() {
        return validationErrorCode;
    }

    public String getMessage() {
        return message;
    }

    // Only the message has a setter; the error code can be read but not set here.
    public void setMessage(String value) {
        this.message = value;
    }

}
