package net.norvoto.ws.image;

import javax.imageio.ImageIO;

/**
 * File name extensions of the pictures that can be read.
 */
public class ImageExtensions {

    /**
     * Whether pictures with the extension can be read, for example "png" or "JPG".
     */
    public static boolean hasExtension(String extension) {
        if (extension == null) {
            return false;
        }
        for (String suffix : ImageIO.getReaderFileSuffixes()) {
            if (suffix.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    private ImageExtensions() {
    }
}
