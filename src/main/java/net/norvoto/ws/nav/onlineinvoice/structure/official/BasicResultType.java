/*
 * Outcome of a call: a required function code, plus an error code and a message. XmlSeeAlso adds
 * GeneralExceptionResponse to any JAXB context built from this class.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasicResultType", namespace = "http://schemas.nav.gov.hu/NTCA/1.0/common", propOrder = {
    "funcCode",
    "errorCode",
    "message"
})
@XmlSeeAlso({
    GeneralExceptionResponse.class
})
public class BasicResultType {

    @XmlElement(required = true)
    protected FunctionCodeType funcCode;
    // Both are optional and stay null when the response leaves them out.
    protected String errorCode;
    protected String message;

    public FunctionCodeType getFuncCode() {
        return funcCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

}
