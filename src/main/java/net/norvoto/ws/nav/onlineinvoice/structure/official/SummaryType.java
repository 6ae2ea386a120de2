/*
 * Wraps an invoice summary: a normal net and VAT summary and a separate gross data block. Neither
 * is schema-required, and a null one is left out.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SummaryType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "summaryNormal",
    "summaryGrossData"
})
public class SummaryType {

    protected SummaryNormalType summaryNormal;
    protected SummaryGrossDataType summaryGrossData;

    public void setSummaryNormal(SummaryNormalType value) {
        this.summaryNormal = value;
    }

    // Gross totals go here, apart from the net and VAT figures held in summaryNormal.
    public void setSummaryGrossData(SummaryGrossDataType value) {
        this.summaryGrossData = value;
    }

}
