package renlavik.remotecontrol.client.user;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import net.norvoto.commons.Tools;

public class Logo {

    private static final Map<String, ImageIcon> ICONS = new HashMap<String, ImageIcon>();

    private Logo() {
    }

    public static ImageIcon get(String name, String extension) {
        String key = name + extension;
        ImageIcon image = ICONS.get(key);
        if(image != null) {
            return image;
        }

        image = Tools.findLocaleImage(Logo.class, "", name, extension);

        ICONS.put(key, image);
        return image;
    }

    /**
     * @param name    - the file name without dimension or file format info
     * @param extension the file format (e.g. <code>png</code>)
     * @param dimension - the width and height appended to the name as <code>-NxN</code>
     */
    public static ImageIcon get(String name, String extension, int dimension) {
        String key = name + extension + dimension;
        ImageIcon image = ICONS.get(key);
        if(image != null) {
            return image;
        }

        image = Tools.findLocaleImage(Logo.class, "", name + "-" + dimension + "x" + dimension, extension);

        ICONS.put(key, image);
        return image;
    }
}
