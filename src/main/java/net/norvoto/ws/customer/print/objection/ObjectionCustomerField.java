/*
 * Adapts one customer data-table column into an objection field keyed as "customer.data." plus the
 * column's base name. store() converts the edited value through the column's type and saves it
 * back.
 */
package net.norvoto.ws.customer.print.objection;

import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.datatable.DataColumnEntityHandler;

public class ObjectionCustomerField extends ObjectionField {

	private final DataColumn column;
	
	public ObjectionCustomerField(DataColumn column) {
		super("customer.data." + column.getBaseColumnName(), "Ügyfél / " + column.columnName, column.getValue(), column.getRenderedValue());
		this.column = column;
	}

	@Override
	public void store() {
		if (column != null) {
			column.setValue(column.getType().autoConvertValue(value));
			DataColumnEntityHandler.storeValue(column);
		}
	}

}
