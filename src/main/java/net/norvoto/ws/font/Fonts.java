package net.norvoto.ws.font;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;

import net.norvoto.ws.system.Log;

/**
 * Registers the fonts shipped in this package, so the surfaces can name "DejaVu Sans" on
 * machines that do not have it installed.
 */
public final class Fonts {

    private static final String[] FONT_FILES = {
        "DejaVuSans.ttf",
        "DejaVuSans-Bold.ttf",
        "DejaVuSans-Oblique.ttf",
        "DejaVuSans-BoldOblique.ttf"
    };

    private Fonts() {
    }

    /**
     * Font files that are not shipped are skipped, so the installed fonts are used.
     */
    public static void register() {
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        for (String file : FONT_FILES) {
            try (InputStream in = Fonts.class.getResourceAsStream(file)) {
                if (in != null) {
                    environment.registerFont(Font.createFont(Font.TRUETYPE_FONT, in));
                }
            } catch (IOException | FontFormatException e) {
                Log.warning("Register font " + file + ".", e);
            }
        }
    }
}
