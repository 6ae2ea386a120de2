/*
 * Holds a line's VAT amount in the invoice currency and in HUF, both marked required; callers
 * supply both values, as nothing here computes one from the other.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LineVatDataType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "lineVatAmount",
    "lineVatAmountHUF"
})
public class LineVatDataType {

    @XmlElement(required = true)
    protected BigDecimal lineVatAmount;
    @XmlElement(required = true)
    protected BigDecimal lineVatAmountHUF;

    public void setLineVatAmount(BigDecimal value) {
        this.lineVatAmount = value;
    }

    public void setLineVatAmountHUF(BigDecimal value) {
        this.lineVatAmountHUF = value;
    }

}
