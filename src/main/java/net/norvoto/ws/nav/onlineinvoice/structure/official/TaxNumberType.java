/*
 * Splits a tax number into a taxpayer id, a VAT code and a county code in the base namespace. Only
 * the taxpayer id is required.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TaxNumberType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/base", propOrder = {
    "taxpayerId",
    "vatCode",
    "countyCode"
})
@XmlSeeAlso({
    // Names the subclass so a JAXB context built from this class also knows CustomerTaxNumberType
    // and can marshal it wherever a TaxNumberType is declared.
    CustomerTaxNumberType.class
})
public class TaxNumberType {

    @XmlElement(required = true)
    protected String taxpayerId;
    protected String vatCode;
    protected String countyCode;

    public void setTaxpayerId(String value) {
        this.taxpayerId = value;
    }

    public void setVatCode(String value) {
        this.vatCode = value;
    }

    public void setCountyCode(String value) {
        this.countyCode = value;
    }

}
