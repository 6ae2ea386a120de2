/*
 * VAT amount for one VAT rate, in the invoice currency and in HUF. Both are required and written
 * in that order.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VatRateVatDataType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "vatRateVatAmount",
    "vatRateVatAmountHUF"
})
public class VatRateVatDataType {

    // The BigDecimal is sent as plain text with its scale kept, so round it to the intended scale
    // before setting.
    @XmlElement(required = true)
    protected BigDecimal vatRateVatAmount;
    @XmlElement(required = true)
    protected BigDecimal vatRateVatAmountHUF;

    public void setVatRateVatAmount(BigDecimal value) {
        this.vatRateVatAmount = value;
    }

    public void setVatRateVatAmountHUF(BigDecimal value) {
        this.vatRateVatAmountHUF = value;
    }

}
