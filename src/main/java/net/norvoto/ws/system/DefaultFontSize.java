package net.norvoto.ws.system;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.util.ArrayList;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Applies the chosen font size to the look and feel.
 */
public final class DefaultFontSize {

    private static final int MIN_SIZE = 10;
    private static final int MAX_SIZE = 20;

    private DefaultFontSize() {
    }

    /**
     * The automatic size: 12 points at 96 dpi, scaled with the screen resolution.
     */
    public static int getDefaultFontSize() {
        if (GraphicsEnvironment.isHeadless()) {
            return 12;
        }
        int size = Math.round(12f * Toolkit.getDefaultToolkit().getScreenResolution() / 96f);
        return Math.max(MIN_SIZE, Math.min(MAX_SIZE, size));
    }

    /**
     * Stores the size; 0 means automatic. It takes effect at the next start.
     */
    public static void set(int size) {
        FontProperties.setSize(size);
    }

    /**
     * Resizes every font of the current look and feel to the size in effect.
     */
    public static void override() {
        float size = FontProperties.getAbsoluteSize();
        UIDefaults defaults = UIManager.getLookAndFeelDefaults();
        for (Object key : new ArrayList<>(defaults.keySet())) {
            Object value = defaults.get(key);
            if (value instanceof Font) {
                defaults.put(key, new FontUIResource(((Font) value).deriveFont(size)));
            }
        }
    }
}
