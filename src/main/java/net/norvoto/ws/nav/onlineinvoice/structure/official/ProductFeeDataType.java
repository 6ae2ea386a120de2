/*
 * Holds one product fee entry as a JAXB-bound value object: a code, a quantity with its measuring
 * unit, a rate and an amount, all in the data namespace. Access is by field, so JAXB reads and
 * writes the protected fields directly. The getters and setters play no part in marshalling and do
 * no checking, so a null set here is simply left out when written.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the element order on output, and every name in it must match a field. If a field
 * is renamed without updating this list, JAXB rejects the class when the context is built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductFeeDataType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
	"productFeeCode",
	"productFeeQuantity",
	"productFeeMeasuringUnit",
	"productFeeRate",
	"productFeeAmount"
})
public class ProductFeeDataType {

	@XmlElement(required = true)
	protected ProductCodeType productFeeCode;
	@XmlElement(required = true)
	protected BigDecimal productFeeQuantity;
	@XmlElement(required = true)
	@XmlSchemaType(name = "string")
	protected ProductFeeMeasuringUnitType productFeeMeasuringUnit;
	@XmlElement(required = true)
	protected BigDecimal productFeeRate;
	@XmlElement(required = true)
	protected BigDecimal productFeeAmount;

	public ProductCodeType getProductFeeCode() {
		return productFeeCode;
	}

	public void setProductFeeCode(ProductCodeType value) {
		this.productFeeCode = value;
	}

	public BigDecimal getProductFeeQuantity() {
		return productFeeQuantity;
	}

	public void setProductFeeQuantity(BigDecimal value) {
		this.productFeeQuantity = value;
	}

	public ProductFeeMeasuringUnitType getProductFeeMeasuringUnit() {
		return productFeeMeasuringUnit;
	}

	public void setProductFeeMeasuringUnit(ProductFeeMeasuringUnitType value) {
		this.productFeeMeasuringUnit = value;
	}

	public BigDecimal getProductFeeRate() {
		return productFeeRate;
	}

	public void setProductFeeRate(BigDecimal value) {
		this.productFeeRate = value;
	}

	public BigDecimal getProductFeeAmount() {
		return productFeeAmount;
	}

	public void setProductFeeAmount(BigDecimal value) {
		this.productFeeAmount = value;
	}

}
