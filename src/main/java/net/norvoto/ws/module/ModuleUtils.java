package net.norvoto.ws.module;

import net.norvoto.ws.system.FontProperties;

/**
 * Sizes of the module buttons of the main toolbar; they grow with the font size.
 */
public final class ModuleUtils {

    /**
     * The font size changes only with a restart, so it is read once.
     */
    private static final int DELTA = FontProperties.getDeltaSize();
    private static final int BUTTON_WIDTH = 96 + 6 * DELTA;
    private static final int BUTTON_HEIGHT = 64 + 2 * DELTA;

    private ModuleUtils() {
    }

    public static int getToolbarButtonWidth() {
        return BUTTON_WIDTH;
    }

    public static int getToolbarButtonHeight() {
        return BUTTON_HEIGHT;
    }
}
