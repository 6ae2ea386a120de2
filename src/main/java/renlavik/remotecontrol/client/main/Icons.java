/*
 * Static cache of locale-aware images that Tools.findLocaleImage resolves, keyed by name,
 * extension and optional size, so each icon is usually looked up only once.
 */
package renlavik.remotecontrol.client.main;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import net.norvoto.commons.Tools;

public class Icons {

    /* Belső tárolóhelyek. */
    private final static Map<String, ImageIcon> ICONS = new HashMap<>();

    /**
     * Statikus class ezért, a konstruktor nem kell.
     */
    private Icons() {
    }

    /**
     * Az adott ikont adja vissza.
     */
    public static ImageIcon get(String name, String extension) {
        String key = name + extension;
        ImageIcon image = ICONS.get(key);
        if (image != null) {
            return image;
        }
        // A null result is stored too, but the null check above treats it as a miss, so a missing
        // image is looked up again on every call.
        image = Tools.findLocaleImage(Icons.class, "", name, extension);
        ICONS.put(key, image);
        return image;
    }

    /**
     * Az adott ikont adja vissza.
     */
    public static ImageIcon get(String name, String extension, int size) {
        String key = name + extension + size;
        ImageIcon image = ICONS.get(key);
        if (image != null) {
            return image;
        }
        // For "icon", "png", 32 the cache key is "iconpng32" and the image looked up is
        // "icon-32x32" with extension "png".
        image = Tools.findLocaleImage(Icons.class, "", name + "-" + size + "x" + size, extension);
        ICONS.put(key, image);
        return image;
    }

}
