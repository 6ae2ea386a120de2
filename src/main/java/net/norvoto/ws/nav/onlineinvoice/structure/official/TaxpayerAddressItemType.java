/*
 * One entry of a taxpayer address list, wrapping a single detailed address read back from a reply.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TaxpayerAddressItemType", propOrder = {
    "taxpayerAddress"
})
public class TaxpayerAddressItemType {

    @XmlElement(required = true)
    protected DetailedAddressType taxpayerAddress;

    // Null if the reply had no taxpayerAddress element.
    public DetailedAddressType getTaxpayerAddress() {
        return taxpayerAddress;
    }

}
