package net.norvoto.ws.customer.print.objection;

import net.norvoto.ws.database.object.AbstractDatabaseObject;

/**
 * This interface can be used for extending the Objection print values
 */
public interface ObjectionFillerInterface {

	/**
	 * Receives the source objects. ObjectionFiller does not call this itself.
	 */
	void setObjects(final AbstractDatabaseObject... objects);
	
	/**
	 * Called after all built-in filling, so anything set here takes precedence.
	 */
	void fill(Objection o);
	
}
