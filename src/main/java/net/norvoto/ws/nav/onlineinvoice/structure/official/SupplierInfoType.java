/*
 * Identifies an invoice's supplier in the data namespace: tax number, optional community VAT
 * number, name and address, written in that order.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SupplierInfoType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "supplierTaxNumber",
    "communityVatNumber",
    "supplierName",
    "supplierAddress"
})
public class SupplierInfoType {

    // Tax number, name and address are schema-required. Only the community VAT number may stay
    // null, and a null value omits its element.
    @XmlElement(required = true)
    protected TaxNumberType supplierTaxNumber;
    protected String communityVatNumber;
    @XmlElement(required = true)
    protected String supplierName;
    @XmlElement(required = true)
    protected AddressType supplierAddress;

    public void setSupplierTaxNumber(TaxNumberType value) {
        this.supplierTaxNumber = value;
    }

    public void setCommunityVatNumber(String value) {
        this.communityVatNumber = value;
    }

    public void setSupplierName(String value) {
        this.supplierName = value;
    }

    public void setSupplierAddress(AddressType value) {
        this.supplierAddress = value;
    }

}
