/*
 * Names the VAT treatment of a rate: a percentage, an exemption or out-of-scope reason, domestic
 * reverse charge, margin scheme, or no VAT charge.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Exactly one of the elements is set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VatRateType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "vatPercentage",
    "vatExemption",
    "vatOutOfScope",
    "vatDomesticReverseCharge",
    "marginSchemeIndicator",
    "noVatCharge"
})
public class VatRateType {

    // Every non-null field is marshalled, and no setter clears the others. A caller that changes
    // the treatment must set the earlier field back to null.
    protected BigDecimal vatPercentage;
    protected DetailedReasonType vatExemption;
    protected DetailedReasonType vatOutOfScope;
    protected Boolean vatDomesticReverseCharge;
    protected MarginSchemeType marginSchemeIndicator;
    protected Boolean noVatCharge;

    public void setVatPercentage(BigDecimal value) {
        this.vatPercentage = value;
    }

    public void setVatExemption(DetailedReasonType value) {
        this.vatExemption = value;
    }

    public void setVatOutOfScope(DetailedReasonType value) {
        this.vatOutOfScope = value;
    }

    // Boolean.FALSE is still written as an element. Leave this null when the choice is not taken.
    public void setVatDomesticReverseCharge(Boolean value) {
        this.vatDomesticReverseCharge = value;
    }

    public void setMarginSchemeIndicator(MarginSchemeType value) {
        this.marginSchemeIndicator = value;
    }

    // Same rule as the reverse charge flag: use null, not false, for a choice that is not taken.
    public void setNoVatCharge(Boolean value) {
        this.noVatCharge = value;
    }

}
