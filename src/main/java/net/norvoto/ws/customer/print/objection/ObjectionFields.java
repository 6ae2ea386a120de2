/*
 * Provides objection fields: setObjects passes in database objects, and getFields builds fields
 * from them.
 */
package net.norvoto.ws.customer.print.objection;

import java.util.Collection;
import java.util.List;

import net.norvoto.ws.database.object.AbstractDatabaseObject;

public interface ObjectionFields {

	void setObjects(final Collection<AbstractDatabaseObject> objects);
	
	List<ObjectionField> getFields();
	
}
