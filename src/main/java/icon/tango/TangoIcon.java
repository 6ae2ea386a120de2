package icon.tango;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * The Tango icon set. Its pictures are not part of the sources, so every name gives a blank
 * (fully transparent) square icon of the asked size that keeps the layout in place.
 */
public class TangoIcon {

    private TangoIcon() {
    }

    /**
     * @param name the icon's name in the set, e.g. "actions/edit-delete"
     * @param size width and height in pixels
     */
    public static ImageIcon get(String name, int size) {
        ImageIcon icon = new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
        icon.setDescription(name);
        return icon;
    }
}
