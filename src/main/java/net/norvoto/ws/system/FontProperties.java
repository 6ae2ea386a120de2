package net.norvoto.ws.system;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The chosen font size, kept in "Font.properties" in the working directory because it is read
 * before the settings are loaded. Size 0 means automatic.
 */
public final class FontProperties {

    private static final String FILE_NAME = "Font.properties";
    private static final String SIZE_KEY = "size";
    /**
     * The size the layouts are designed for.
     */
    private static final int BASE_SIZE = 12;
    private static final List<Integer> FONT_SIZES = Arrays.asList(10, 11, 12, 13, 14, 15, 16, 18, 20);

    private FontProperties() {
    }

    /**
     * @return the stored size, or 0 for automatic
     */
    public static int getSize() {
        Properties p = new Properties();
        File file = new File(FILE_NAME);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
                return Integer.parseInt(p.getProperty(SIZE_KEY, "0").trim());
            } catch (IOException | NumberFormatException e) {
                Log.warning("Load font size.", e);
            }
        }
        return 0;
    }

    static void setSize(int size) {
        Properties p = new Properties();
        p.setProperty(SIZE_KEY, String.valueOf(size));
        try (OutputStream out = new FileOutputStream(FILE_NAME)) {
            p.store(out, "Font size, 0 is automatic");
        } catch (IOException e) {
            Log.error("Store font size.", e);
        }
    }

    public static List<Integer> getFontSizes() {
        return FONT_SIZES;
    }

    /**
     * @return the size in effect: the stored one, or the automatic one when none is stored
     */
    public static int getAbsoluteSize() {
        int size = getSize();
        return size == 0 ? DefaultFontSize.getDefaultFontSize() : size;
    }

    /**
     * @return how many points the size in effect is above the designed size
     */
    public static int getDeltaSize() {
        return getAbsoluteSize() - BASE_SIZE;
    }
}
