/*
 * Loads locale-specific images through Tools.findLocaleImage and keeps them in a static map.
 * Repeated requests for the same name, extension and size return the ImageIcon already found.
 */
package net.norvoto.cash.icons;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import net.norvoto.commons.Tools;

public class Icons {

    private static final Map<String, ImageIcon> ICONS = new HashMap<>();

    private Icons() {

    }

    public static ImageIcon get(String name, String extension) {
        String key = name + extension;
        ImageIcon image = ICONS.get(key);
        if (image != null) {
            return image;
        }
        image = Tools.findLocaleImage(Icons.class, "", name, extension);
        ICONS.put(key, image);
        return image;
    }
    
    public static ImageIcon get(String name, String extension, int size) {
        String key = name + extension + size;
        ImageIcon image = ICONS.get(key);
        if (image != null) {
            return image;
        }
        // Sized variants are stored as separate files named with a suffix: name "icon" with size
        // 32 is looked up as "icon-32x32".
        image = Tools.findLocaleImage(Icons.class, "", name + "-" + size +"x" + size, extension);
        ICONS.put(key, image);
        return image;
    }
    
}
