/*
 * Read-only taxpayer data from a reply: the registered name, an optional short name and an
 * optional address list, each exposed through a getter.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TaxpayerDataType", propOrder = {
    "taxpayerName",
    "taxpayerShortName",
    "taxpayerAddressList"
})
public class TaxpayerDataType {

    @XmlElement(required = true)
    protected String taxpayerName;
    protected String taxpayerShortName;
    protected TaxpayerAddressListType taxpayerAddressList;

    public String getTaxpayerName() {
        return taxpayerName;
    }

    public String getTaxpayerShortName() {
        return taxpayerShortName;
    }

    // Null when the reply had no address list. Unlike the list getters, this getter does not
    // create an empty list.
    public TaxpayerAddressListType getTaxpayerAddressList() {
        return taxpayerAddressList;
    }

}
