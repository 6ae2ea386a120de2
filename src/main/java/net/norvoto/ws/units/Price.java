package net.norvoto.ws.units;

import java.math.BigDecimal;

/**
 * Net price with its tax rate and discount. The discount is a signed fraction added to one:
 * -0.10 takes 10% off.
 */
public class Price {

    public BigDecimal netPrice;
    public TaxRate taxRate;
    public BigDecimal discountRate;

    /**
     * The net price after the discount, zero when there is no price.
     */
    public BigDecimal getNetPrice() {
        BigDecimal net = netPrice == null ? BigDecimal.ZERO : netPrice;
        return discountRate == null ? net : net.multiply(BigDecimal.ONE.add(discountRate));
    }

    /**
     * Tax on the discounted net price.
     */
    public BigDecimal getTax() {
        return taxRate == null ? BigDecimal.ZERO : taxRate.getTaxValue(getNetPrice());
    }

    public BigDecimal getGrossPrice() {
        return getNetPrice().add(getTax());
    }
}
