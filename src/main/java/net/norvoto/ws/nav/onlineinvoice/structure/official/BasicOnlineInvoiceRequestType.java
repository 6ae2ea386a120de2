/*
 * Header, user and software blocks, each required, in that fixed order. Every setter just stores a
 * reference. getUser is the only read accessor.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Common part of every request. Header and user belong to the common namespace, the software
 * block to the api namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasicOnlineInvoiceRequestType", propOrder = {
    "header",
    "user",
    "software"
})
public class BasicOnlineInvoiceRequestType {

    // The element-level namespace qualifies the header element itself with the common namespace,
    // separate from the namespace of its type.
    @XmlElement(required = true, namespace = "http://schemas.nav.gov.hu/NTCA/1.0/common")
    protected BasicHeaderType header;
    @XmlElement(required = true, namespace = "http://schemas.nav.gov.hu/NTCA/1.0/common")
    protected UserHeaderType user;
    // No namespace attribute here, unlike header and user.
    @XmlElement(required = true)
    protected SoftwareType software;

    public void setHeader(BasicHeaderType value) {
        this.header = value;
    }

    public UserHeaderType getUser() {
        return user;
    }

    public void setUser(UserHeaderType value) {
        this.user = value;
    }

    public void setSoftware(SoftwareType value) {
        this.software = value;
    }

}
