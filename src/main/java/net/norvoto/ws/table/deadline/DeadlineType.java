package net.norvoto.ws.table.deadline;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * A record type with deadlines: its table and the date fields holding them.
 */
public class DeadlineType {

    /**
     * Reads the deadlines of a type in its own way instead of by a query of the date field.
     */
    @FunctionalInterface
    public interface ObjectLoader {

        void addAllForType(List<DeadlineObject> objects, DeadlineType type, DeadlineField field, Long start, Long end, int count);
    }

    /**
     * Name of the list of the records, such as "Invoices".
     */
    public String name;
    /**
     * Name of one record, such as "Invoice".
     */
    public String objectName;
    public Icon icon;
    /**
     * Database table of the records; it has a CUSTOMER_ID column.
     */
    public String table;
    public Class objectClass;
    public List<DeadlineField> fields = new ArrayList<>();
    public ObjectLoader objectLoader;
}
