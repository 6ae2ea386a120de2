package net.norvoto.ws.image.logo;

import icon.tango.TangoIcon;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Icon;

import net.norvoto.ws.database.file.DatabaseFiles;
import net.norvoto.ws.image.ImageSizing;
import net.norvoto.ws.system.Log;

/**
 * Logo of the company printed in the header or the footer of printouts, stored in the database
 * files with its sizing under the same key.
 */
public class Logo extends BufferedImage {

    public static final String HEADER_KEY = "logo.header";
    public static final String FOOTER_KEY = "logo.footer";

    private final String key;

    private Logo(BufferedImage image, String key) {
        super(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        this.key = key;
        Graphics2D g = createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
    }

    /**
     * The logo stored under the key, or null when there is none or it cannot be read.
     */
    private static Logo load(String key) {
        byte[] bytes = new DatabaseFiles().getFile(key, null);
        if (bytes == null) {
            return null;
        }
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            return image == null ? null : new Logo(image, key);
        } catch (IOException e) {
            Log.error("Read logo " + key + ".", e);
            return null;
        }
    }

    public static Logo getHeaderLogo() {
        return load(HEADER_KEY);
    }

    public static Logo getFooterLogo() {
        return load(FOOTER_KEY);
    }

    /**
     * How large the logo is printed.
     */
    public ImageSizing getSizing() {
        return new ImageSizing(key);
    }

    /**
     * Icon of the logo settings.
     */
    public static Icon getIcon(int size) {
        return TangoIcon.get("mimetypes/image-x-generic", size);
    }
}
