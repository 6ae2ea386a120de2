/*
 * Address wrapper in the base namespace holding a simple or a detailed form, written in that
 * order. The setters only store a reference and never clear the other form, so choosing one is up
 * to the caller.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Exactly one of the two address forms is set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddressType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/base", propOrder = {
    "simpleAddress",
    "detailedAddress"
})
public class AddressType {

    protected SimpleAddressType simpleAddress;
    protected DetailedAddressType detailedAddress;

    public void setSimpleAddress(SimpleAddressType value) {
        this.simpleAddress = value;
    }

    public void setDetailedAddress(DetailedAddressType value) {
        this.detailedAddress = value;
    }

}
