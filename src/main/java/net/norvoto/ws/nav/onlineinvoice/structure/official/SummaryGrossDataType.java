/*
 * The invoice-level gross total, given once in the invoice currency and once in HUF. Both are
 * required and written in that order.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SummaryGrossDataType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "invoiceGrossAmount",
    "invoiceGrossAmountHUF"
})
public class SummaryGrossDataType {

    // A BigDecimal is written as plain decimal text that keeps its scale, so 1270.00 is sent as
    // 1270.00 and not as 1270.
    @XmlElement(required = true)
    protected BigDecimal invoiceGrossAmount;
    @XmlElement(required = true)
    protected BigDecimal invoiceGrossAmountHUF;

    public void setInvoiceGrossAmount(BigDecimal value) {
        this.invoiceGrossAmount = value;
    }

    public void setInvoiceGrossAmountHUF(BigDecimal value) {
        this.invoiceGrossAmountHUF = value;
    }

}
