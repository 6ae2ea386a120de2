/*
 * Table filter offering two SQL conditions on alias T: rows whose DISCOUNT_RATE is zero, and rows
 * with any other rate.
 */
package net.norvoto.ws.invoice;

import net.norvoto.ws.table.filter.ConditionsTableFilter;

public class InvoiceItemDiscountFilter extends ConditionsTableFilter {

	public InvoiceItemDiscountFilter() {
		super("T.DISCOUNT_RATE=0", "T.DISCOUNT_RATE<>0");
	}

	private static final long serialVersionUID = 1438515781423108384L;

}
