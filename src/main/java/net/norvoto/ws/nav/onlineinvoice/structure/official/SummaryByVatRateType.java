/*
 * One VAT rate's subtotal on an invoice, in the data namespace. It holds which rate applies, then
 * the net, VAT and gross amounts for that rate, written in that order.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SummaryByVatRateType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "vatRate",
    "vatRateNetData",
    "vatRateVatData",
    "vatRateGrossData"
})
public class SummaryByVatRateType {

    @XmlElement(required = true)
    protected VatRateType vatRate;
    @XmlElement(required = true)
    protected VatRateNetDataType vatRateNetData;
    @XmlElement(required = true)
    protected VatRateVatDataType vatRateVatData;
    // The only optional block. The rate and the net and VAT data are required and must be set,
    // while a null gross block is simply left out.
    protected VatRateGrossDataType vatRateGrossData;

    public void setVatRate(VatRateType value) {
        this.vatRate = value;
    }

    public void setVatRateNetData(VatRateNetDataType value) {
        this.vatRateNetData = value;
    }

    public void setVatRateVatData(VatRateVatDataType value) {
        this.vatRateVatData = value;
    }

    // Passing null here drops the gross element from this rate's summary.
    public void setVatRateGrossData(VatRateGrossDataType value) {
        this.vatRateGrossData = value;
    }

}
