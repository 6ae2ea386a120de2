/*
 * Holds a line's net amount in the invoice currency and in HUF, both marked required and written
 * in that order; callers set each value, as nothing here derives one from the other.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LineNetAmountDataType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "lineNetAmount",
    "lineNetAmountHUF"
})
public class LineNetAmountDataType {

    @XmlElement(required = true)
    protected BigDecimal lineNetAmount;
    @XmlElement(required = true)
    protected BigDecimal lineNetAmountHUF;

    public void setLineNetAmount(BigDecimal value) {
        this.lineNetAmount = value;
    }

    public void setLineNetAmountHUF(BigDecimal value) {
        this.lineNetAmountHUF = value;
    }

}
