/*
 * Net amount for one VAT rate, in the invoice currency and in HUF. Both are required and written
 * in that order.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VatRateNetDataType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "vatRateNetAmount",
    "vatRateNetAmountHUF"
})
public class VatRateNetDataType {

    // This type fills the required net data block of SummaryByVatRateType. Set both amounts before
    // attaching it there.
    @XmlElement(required = true)
    protected BigDecimal vatRateNetAmount;
    @XmlElement(required = true)
    protected BigDecimal vatRateNetAmountHUF;

    public void setVatRateNetAmount(BigDecimal value) {
        this.vatRateNetAmount = value;
    }

    public void setVatRateNetAmountHUF(BigDecimal value) {
        this.vatRateNetAmountHUF = value;
    }

}
