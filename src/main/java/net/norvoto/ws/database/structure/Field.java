package net.norvoto.ws.database.structure;

/**
 * One column of a {@link Table}: its name, SQL type and the SQL text following the type
 * (constraints, defaults).
 */
public class Field {

    private final String name;
    private final String type;
    private final String typeExtension;

    public Field(String name, String type) {
        this(name, type, "");
    }

    public Field(String name, String type, String typeExtension) {
        this.name = name;
        this.type = type;
        this.typeExtension = typeExtension == null ? "" : typeExtension;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Never null; empty when the field has no constraint text.
     */
    public String getTypeExtension() {
        return typeExtension;
    }

    /**
     * Column definition as used after ADD COLUMN, e.g. {@code NAME VARCHAR(20) NOT NULL}.
     */
    public String toFullString() {
        return (name + " " + type + " " + typeExtension).trim();
    }

    @Override
    public String toString() {
        return name;
    }
}
