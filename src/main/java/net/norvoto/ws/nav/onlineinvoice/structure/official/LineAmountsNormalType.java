/*
 * Amounts of one invoice line: the net amount and VAT rate, both marked required, then optional
 * VAT and gross amount blocks. Each amount block holds a value in the invoice currency and a HUF
 * value, and optional blocks left null are left out of the XML.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LineAmountsNormalType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "lineNetAmountData",
    "lineVatRate",
    "lineVatData",
    "lineGrossAmountData"
})
public class LineAmountsNormalType {

    @XmlElement(required = true)
    protected LineNetAmountDataType lineNetAmountData;
    @XmlElement(required = true)
    protected VatRateType lineVatRate;
    // Optional, unlike the net amount; null omits it.
    protected LineVatDataType lineVatData;
    protected LineGrossAmountDataType lineGrossAmountData;

    public void setLineNetAmountData(LineNetAmountDataType value) {
        this.lineNetAmountData = value;
    }

    public void setLineVatRate(VatRateType value) {
        this.lineVatRate = value;
    }

    public void setLineVatData(LineVatDataType value) {
        this.lineVatData = value;
    }

    public void setLineGrossAmountData(LineGrossAmountDataType value) {
        this.lineGrossAmountData = value;
    }

}
