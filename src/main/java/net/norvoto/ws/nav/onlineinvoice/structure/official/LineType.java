/*
 * One invoice line: its number, optional modification reference and advance data, description,
 * quantity, unit and price, amounts block and extra data entries, written in propOrder sequence.
 * Only lineNumber is marked required, and any other object field left null is left out. The
 * quantity can be read back, and extra data entries go into the live list from
 * getAdditionalLineData.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LineType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "lineNumber",
    "lineModificationReference",
    "advanceData",
    "lineExpressionIndicator",
    "lineDescription",
    "quantity",
    "unitOfMeasure",
    "unitOfMeasureOwn",
    "unitPrice",
    "lineAmountsNormal",
    "intermediatedService",
    "additionalLineData"
})
public class LineType {

    @XmlElement(required = true)
    protected BigInteger lineNumber;
    protected LineModificationReferenceType lineModificationReference;
    protected AdvanceDataType advanceData;
    // Primitive boolean, so it is always written and is false unless set.
    protected boolean lineExpressionIndicator;
    protected String lineDescription;
    protected BigDecimal quantity;
    // The enum unit and the free-text unit below are separate fields; if both are set, both are
    // written.
    protected UnitOfMeasureType unitOfMeasure;
    protected String unitOfMeasureOwn;
    protected BigDecimal unitPrice;
    protected LineAmountsNormalType lineAmountsNormal;
    // Boxed, so null omits the element while true and false are written.
    protected Boolean intermediatedService;
    protected List<AdditionalDataType> additionalLineData;

    public void setLineNumber(BigInteger value) {
        this.lineNumber = value;
    }

    public void setLineModificationReference(LineModificationReferenceType value) {
        this.lineModificationReference = value;
    }

    public void setAdvanceData(AdvanceDataType value) {
        this.advanceData = value;
    }

    public void setLineExpressionIndicator(boolean value) {
        this.lineExpressionIndicator = value;
    }

    public void setLineDescription(String value) {
        this.lineDescription = value;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal value) {
        this.quantity = value;
    }

    public void setUnitOfMeasure(UnitOfMeasureType value) {
        this.unitOfMeasure = value;
    }

    public void setUnitOfMeasureOwn(String value) {
        this.unitOfMeasureOwn = value;
    }

    public void setUnitPrice(BigDecimal value) {
        this.unitPrice = value;
    }

    public void setLineAmountsNormal(LineAmountsNormalType value) {
        this.lineAmountsNormal = value;
    }

    public void setIntermediatedService(Boolean value) {
        this.intermediatedService = value;
    }

    // Creates the list on first call and returns that same list afterwards; additions stay in this
    // line, and an empty list writes nothing.
    public List<AdditionalDataType> getAdditionalLineData() {
        if (additionalLineData == null) {
            additionalLineData = new ArrayList<AdditionalDataType>();
        }
        return this.additionalLineData;
    }

}
