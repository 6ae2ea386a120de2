/*
 * Summary of a normal invoice: a list of per-rate subtotals, then the invoice's net and VAT
 * totals, each in the invoice currency and in HUF. Entries are added to the list through its live
 * getter, and the totals are filled through setters.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SummaryNormalType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "summaryByVatRate",
    "invoiceNetAmount",
    "invoiceNetAmountHUF",
    "invoiceVatAmount",
    "invoiceVatAmountHUF"
})
public class SummaryNormalType {

    // A repeated element, with one summaryByVatRate written per entry in list order. An empty list
    // writes none, although the schema marks the element required.
    @XmlElement(required = true)
    protected List<SummaryByVatRateType> summaryByVatRate;
    @XmlElement(required = true)
    protected BigDecimal invoiceNetAmount;
    @XmlElement(required = true)
    protected BigDecimal invoiceNetAmountHUF;
    @XmlElement(required = true)
    protected BigDecimal invoiceVatAmount;
    @XmlElement(required = true)
    protected BigDecimal invoiceVatAmountHUF;

    // Creates the list the first time it is called and returns the live instance, so callers add
    // entries to it directly. No setter exists.
    public List<SummaryByVatRateType> getSummaryByVatRate() {
        if (summaryByVatRate == null) {
            summaryByVatRate = new ArrayList<SummaryByVatRateType>();
        }
        return this.summaryByVatRate;
    }

    public void setInvoiceNetAmount(BigDecimal value) {
        this.invoiceNetAmount = value;
    }

    public void setInvoiceNetAmountHUF(BigDecimal value) {
        this.invoiceNetAmountHUF = value;
    }

    public void setInvoiceVatAmount(BigDecimal value) {
        this.invoiceVatAmount = value;
    }

    public void setInvoiceVatAmountHUF(BigDecimal value) {
        this.invoiceVatAmountHUF = value;
    }

}
