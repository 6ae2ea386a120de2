package net.norvoto.ws.type;

import java.awt.Color;

/**
 * A fixed kind of record, stored by its id and shown with its name and color.
 */
public class ColoredType {

    public final Integer id;
    public final String name;
    private final Color color;

    public ColoredType(int id, String name, Color color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public String toString() {
        return name;
    }
}
