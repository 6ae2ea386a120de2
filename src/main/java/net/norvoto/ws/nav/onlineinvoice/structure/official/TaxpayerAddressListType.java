/*
 * Holds the taxpayer address items of a reply, one list entry per repeated element, in document
 * order.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TaxpayerAddressListType", propOrder = {
    "taxpayerAddressItem"
})
public class TaxpayerAddressListType {

    @XmlElement(required = true)
    protected List<TaxpayerAddressItemType> taxpayerAddressItem;

    // Never returns null. A missing list is replaced by an empty one, which is kept and returned
    // live on later calls.
    public List<TaxpayerAddressItemType> getTaxpayerAddressItem() {
        if (taxpayerAddressItem == null) {
            taxpayerAddressItem = new ArrayList<TaxpayerAddressItemType>();
        }
        return this.taxpayerAddressItem;
    }

}
