/*
 * Binds a simple address in the base namespace: country code, postal code, city and one free-text
 * detail line, written in that fixed order. Setters fill it for outgoing data, and postal code and
 * city can also be read back.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SimpleAddressType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/base", propOrder = {
    "countryCode",
    "postalCode",
    "city",
    "additionalAddressDetail"
})
public class SimpleAddressType {

    // All four elements are schema-required, but a field left null is just omitted on marshal. All
    // four setters must be called before the address is sent.
    @XmlElement(required = true)
    protected String countryCode;
    @XmlElement(required = true)
    protected String postalCode;
    @XmlElement(required = true)
    protected String city;
    @XmlElement(required = true)
    protected String additionalAddressDetail;

    public void setCountryCode(String value) {
        this.countryCode = value;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String value) {
        this.postalCode = value;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String value) {
        this.city = value;
    }

    public void setAdditionalAddressDetail(String value) {
        this.additionalAddressDetail = value;
    }

}
