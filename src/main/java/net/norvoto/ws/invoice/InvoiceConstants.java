package net.norvoto.ws.invoice;

import java.math.BigDecimal;

/**
 * Constant values for invoicing.
 */
public class InvoiceConstants {

    /**
     * Maximum value of the monthly cash flow.
     */
    public static final BigDecimal MONTHLY_CASH_LIMIT = new BigDecimal(1500000);

    /**
     * Only static constants, so no instances are created.
     */
    private InvoiceConstants(){}
}
