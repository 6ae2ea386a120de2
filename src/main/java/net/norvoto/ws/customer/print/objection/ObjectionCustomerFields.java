/*
 * Supplies objection fields from the CUSTOMER data table, one field per column. The customer comes
 * from the constructor or is picked out of a collection of database objects. Each getFields call
 * builds a new table and new fields.
 */
package net.norvoto.ws.customer.print.objection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.datatable.DataTable;

public class ObjectionCustomerFields implements ObjectionFields {
	
	private Customer customer;
	
	public ObjectionCustomerFields(Customer customer) {
		this.customer = customer;
	}
	
	public ObjectionCustomerFields() {
		customer = null;
	}
	
	@Override
	public void setObjects(final Collection<AbstractDatabaseObject> objects) {
		// The first Customer in iteration order wins. If none is present, the previously set
		// customer is kept.
		for (AbstractDatabaseObject object : objects) {
			if (object instanceof Customer) {
				customer = (Customer) object;
				return;
			}
		}
	}
	
	@Override
	public List<ObjectionField> getFields() {
		List<ObjectionField> fields = new ArrayList<>();
		
		DataTable table = new DataTable("CUSTOMER");
		// With no customer, or one whose id is null, no record is loaded, but a field is still
		// built for every column.
		if ((customer != null) && (customer.id != null)) {
			table.setRecordId(customer.id);
			table.load();
		}
		
		for (DataColumn column : table.getColumns()) {
			fields.add(new ObjectionCustomerField(column));
		}
		
		return fields;
	}
	
}
