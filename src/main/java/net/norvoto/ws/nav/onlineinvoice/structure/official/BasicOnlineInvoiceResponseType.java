/*
 * Header, result and software blocks of a response, in that order. Callers read the outcome
 * through getResult.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Common part of every response. Header and result belong to the common namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasicOnlineInvoiceResponseType", propOrder = {
    "header",
    "result",
    "software"
})
public class BasicOnlineInvoiceResponseType {

    @XmlElement(required = true, namespace = "http://schemas.nav.gov.hu/NTCA/1.0/common")
    protected BasicHeaderType header;
    @XmlElement(required = true, namespace = "http://schemas.nav.gov.hu/NTCA/1.0/common")
    protected BasicResultType result;
    // Not marked required, so it may be null after a response without it is unmarshalled.
    protected SoftwareType software;

    public void setHeader(BasicHeaderType value) {
        this.header = value;
    }

    public BasicResultType getResult() {
        return result;
    }

    public void setSoftware(SoftwareType value) {
        this.software = value;
    }

}
