/*
 * Customer identifier block with three alternative fields written in propOrder sequence. The
 * setters never clear the other fields, so a caller choosing one must leave the other two null.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Exactly one of the three identifiers is set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomerVatDataType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "customerTaxNumber",
    "communityVatNumber",
    "thirdStateTaxId"
})
public class CustomerVatDataType {

    protected CustomerTaxNumberType customerTaxNumber;
    protected String communityVatNumber;
    protected String thirdStateTaxId;

    public void setCustomerTaxNumber(CustomerTaxNumberType value) {
        this.customerTaxNumber = value;
    }

    public void setCommunityVatNumber(String value) {
        this.communityVatNumber = value;
    }

    public void setThirdStateTaxId(String value) {
        this.thirdStateTaxId = value;
    }

}
