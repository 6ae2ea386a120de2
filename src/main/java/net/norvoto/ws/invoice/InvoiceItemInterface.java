/*
 * Read access to the values of one invoice line, with setters only for the description and the
 * discount rate.
 */
package net.norvoto.ws.invoice;

import java.math.BigDecimal;

import net.norvoto.ws.units.TaxRate;

/**
 * Values of an invoice line. Discount rates are negative fractions, so -0.1 is a 10% discount.
 */
public interface InvoiceItemInterface {

    public Integer getInvoiceId();

    public Integer getItemId();

    public Integer getMasterItemId();

    public boolean isDeposit();

    public String getDenomination();

    public String getDescription();

    public void setDescription(String description);

    public InvoiceItemType getType();

    public String getCode();

    public String getItemNumber();

    public String getClassificationNumber();

    public String getFactoryNumber();

    public String getErasingCode();

    public BigDecimal getQuantity();

    public BigDecimal getMaximum();

    public String getUnit();

    public BigDecimal getNetPrice();

    public TaxRate getTaxRate();

    public BigDecimal getDiscountRate();

    public void setDiscountRate(BigDecimal discountRate);

    public BigDecimal getDiscountPercentage();

    public BigDecimal getReducedTax();

    /**
     * AbstractInvoiceLinesEditorDialog.commit adds this across all lines into the invoice tax sum,
     * counting null as zero.
     */
    public BigDecimal getReducedTaxSum();

    public boolean isIntermediated();
}
