package net.norvoto.ws.database.structure;

import java.util.ArrayList;

/**
 * Declaration of a database table: its fields in column order, optional extra SQL appended to the
 * CREATE TABLE column list, and a public (localized) name. Subclasses declare the fields in
 * {@link #initialize()}, which runs from the constructor.
 */
public abstract class Table extends ArrayList<Field> {

    private final String name;
    private final String extraFields;
    private final String publicName;
    private final boolean eraseable;

    public Table(String name, String extraFields, String publicName) {
        this(name, extraFields, publicName, true);
    }

    /**
     * @param eraseable false keeps the table when the database content is cleared.
     */
    public Table(String name, String extraFields, String publicName, boolean eraseable) {
        this.name = name;
        this.extraFields = extraFields;
        this.publicName = publicName;
        this.eraseable = eraseable;
        initialize();
    }

    /**
     * Declares the fields with {@link #addField(Field)}.
     */
    public abstract void initialize();

    protected void addField(Field field) {
        add(field);
    }

    public String getName() {
        return name;
    }

    public String getExtraFields() {
        return extraFields;
    }

    public String getPublicName() {
        return publicName;
    }

    public boolean isEraseable() {
        return eraseable;
    }

    public boolean hasField(String fieldName) {
        for (Field f : this) {
            if (f.getName().equals(fieldName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tables are the same when their names are; the field lists are not compared.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Table && name.equals(((Table) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
