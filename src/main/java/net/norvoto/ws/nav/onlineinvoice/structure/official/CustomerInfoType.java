/*
 * Customer block in the data namespace. The VAT status is required; VAT data, name and address are
 * optional, and all four are written in the propOrder sequence. Setters store references
 * unchanged.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomerInfoType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "customerVatStatus",
    "customerVatData",
    "customerName",
    "customerAddress"
})
public class CustomerInfoType {

    @XmlElement(required = true)
    protected CustomerVatStatusType customerVatStatus;
    // Optional and may be left null; when present it should carry one of the three identifiers in
    // CustomerVatDataType.
    protected CustomerVatDataType customerVatData;
    protected String customerName;
    // Holds the AddressType wrapper, not a detailed address directly, so callers go through the
    // wrapper to set either form.
    protected AddressType customerAddress;

    public void setCustomerVatStatus(CustomerVatStatusType value) {
        this.customerVatStatus = value;
    }

    public void setCustomerVatData(CustomerVatDataType value) {
        this.customerVatData = value;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String value) {
        this.customerName = value;
    }

    public AddressType getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(AddressType value) {
        this.customerAddress = value;
    }

}
