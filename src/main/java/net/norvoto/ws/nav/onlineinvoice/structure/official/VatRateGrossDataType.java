/*
 * Gross amount for one VAT rate, in the invoice currency and in HUF. Both are required and written
 * in that order.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VatRateGrossDataType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "vatRateGrossAmount",
    "vatRateGrossAmountHUF"
})
public class VatRateGrossDataType {

    // No schema check runs when marshalling by default, so a required amount left null is just
    // missing from the XML.
    @XmlElement(required = true)
    protected BigDecimal vatRateGrossAmount;
    @XmlElement(required = true)
    protected BigDecimal vatRateGrossAmountHUF;

    public void setVatRateGrossAmount(BigDecimal value) {
        this.vatRateGrossAmount = value;
    }

    public void setVatRateGrossAmountHUF(BigDecimal value) {
        this.vatRateGrossAmountHUF = value;
    }

}
