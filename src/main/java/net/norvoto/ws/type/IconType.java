package net.norvoto.ws.type;

import javax.swing.Icon;

/**
 * A fixed kind of record, stored by its id and shown with its name and icon.
 */
public class IconType {

    private final Integer id;
    private final String name;
    private final Icon icon;

    public IconType(Integer id, String name, Icon icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Subclasses give the icon in other sizes; by default it is the icon given at construction.
     */
    public Icon getIcon(int size) {
        return icon;
    }

    @Override
    public String toString() {
        return name;
    }
}
