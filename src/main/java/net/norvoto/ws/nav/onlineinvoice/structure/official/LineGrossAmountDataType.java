/*
 * Holds a line's gross amount twice, once in the invoice currency and once in HUF, both marked
 * required and written in that order. Nothing here converts between the two, so callers set both
 * values themselves.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LineGrossAmountDataType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "lineGrossAmountNormal",
    "lineGrossAmountNormalHUF"
})
public class LineGrossAmountDataType {

    @XmlElement(required = true)
    protected BigDecimal lineGrossAmountNormal;
    @XmlElement(required = true)
    protected BigDecimal lineGrossAmountNormalHUF;

    public void setLineGrossAmountNormal(BigDecimal value) {
        this.lineGrossAmountNormal = value;
    }

    public void setLineGrossAmountNormalHUF(BigDecimal value) {
        this.lineGrossAmountNormalHUF = value;
    }

}
