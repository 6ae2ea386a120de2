/*
 * Keeps the main window's position, size and maximized flag under the frame.* keys of Settings.
 * Call load or setBounds before store, because bounds starts as null. PersistentFrame loads it at
 * start to place the window; at stop it loads again, replaces only the values that apply and
 * stores them back.
 */
package net.norvoto.ws.system;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * The saved bounds and maximized state of the main window, kept in the settings.
 */
public class FrameProperties {

    private static final int DEFAULT_WIDTH = 1024;
    private static final int DEFAULT_HEIGHT = 700;

    private Rectangle bounds;
    private boolean maximized;

    /**
     * Without saved values the window is centred on the screen at its default size.
     */
    public void load() {
        Settings s = Settings.getInstance();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Example: on a 1920 x 1080 screen with nothing saved, the width is 1024 and the height
        // 700, so x is 448 and y is 190. A smaller screen caps the size at the screen's own.
        int width = s.get("frame.width", Math.min(DEFAULT_WIDTH, screen.width));
        int height = s.get("frame.height", Math.min(DEFAULT_HEIGHT, screen.height));
        bounds = new Rectangle(s.get("frame.x", (screen.width - width) / 2), s.get("frame.y", (screen.height - height) / 2), width, height);
        maximized = s.get("frame.maximized", false);
    }

    public void store() {
        Settings s = Settings.getInstance();
        s.set("frame.x", bounds.x);
        s.set("frame.y", bounds.y);
        s.set("frame.width", bounds.width);
        s.set("frame.height", bounds.height);
        s.set("frame.maximized", maximized);
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }

    public boolean isMaximized() {
        return maximized;
    }

    public void setMaximized(boolean maximized) {
        this.maximized = maximized;
    }
}
