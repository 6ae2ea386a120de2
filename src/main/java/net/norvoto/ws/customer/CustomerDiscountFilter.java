package net.norvoto.ws.customer;

import net.norvoto.ws.table.filter.ConditionsTableFilter;

/**
 * Splits customers into those without a discount (none stored or zero) and those with one.
 */
public class CustomerDiscountFilter extends ConditionsTableFilter {

    private static final long serialVersionUID = 1L;

    public CustomerDiscountFilter() {
        super("(C.DISCOUNT_RATE IS NULL OR C.DISCOUNT_RATE=0)", "C.DISCOUNT_RATE<>0");
    }
}
