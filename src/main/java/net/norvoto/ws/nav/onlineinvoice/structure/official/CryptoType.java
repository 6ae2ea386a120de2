/*
 * Text element carrying an attribute.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Text content with the name of the hash algorithm in the cryptoType attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CryptoType", namespace = "http://schemas.nav.gov.hu/NTCA/1.0/common", propOrder = {
    "value"
})
public class CryptoType {

    // XmlValue makes this the element's text content rather than a child element, so the type has
    // no other element content.
    @XmlValue
    protected String value;
    // Required attribute, written as cryptoType on the same element as the value.
    @XmlAttribute(name = "cryptoType", required = true)
    protected String cryptoType;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCryptoType(String value) {
        this.cryptoType = value;
    }

}
