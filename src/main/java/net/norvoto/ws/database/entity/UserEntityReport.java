package net.norvoto.ws.database.entity;

import net.norvoto.ws.database.object.AbstractDatabaseObject;

/**
 * Result of a user operation on a record: whether it was carried out, the record it produced or
 * touched, and whether the data structure (e.g. custom columns) changed meanwhile.
 */
public class UserEntityReport {

    public AbstractDatabaseObject object;
    public boolean performed;
    public boolean dataStructureChanged;

    public UserEntityReport() {
        this(null, false, false);
    }

    public UserEntityReport(boolean performed) {
        this(null, performed, false);
    }

    /**
     * The operation was not carried out; the record is returned unchanged.
     */
    public UserEntityReport(AbstractDatabaseObject object) {
        this(object, false, false);
    }

    public UserEntityReport(AbstractDatabaseObject object, boolean performed) {
        this(object, performed, false);
    }

    public UserEntityReport(AbstractDatabaseObject object, boolean performed, boolean dataStructureChanged) {
        this.object = object;
        this.performed = performed;
        this.dataStructureChanged = dataStructureChanged;
    }
}
