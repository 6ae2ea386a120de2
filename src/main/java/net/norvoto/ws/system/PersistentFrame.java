package net.norvoto.ws.system;

import javax.swing.JFrame;

/**
 * A main window that reopens where it was closed: start restores the saved bounds and
 * maximized state, stop saves them.
 */
public abstract class PersistentFrame extends JFrame implements MainWindowInterface, StartStop {

    protected boolean fullScreen = false;

    @Override
    public void setFullScreen(boolean enabled) {
        fullScreen = enabled;
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public void start() {
        FrameProperties properties = new FrameProperties();
        properties.load();
        setBounds(properties.getBounds());
        if (properties.isMaximized()) {
            setExtendedState(getExtendedState() | MAXIMIZED_BOTH);
        }
    }

    /**
     * A maximized or full-screen window keeps the bounds saved before, so it opens at its
     * normal size when it is restored. A window that was never shown saves nothing.
     */
    @Override
    public void stop() {
        if (!isVisible()) {
            return;
        }
        FrameProperties properties = new FrameProperties();
        properties.load();
        boolean maximized = (getExtendedState() & MAXIMIZED_BOTH) == MAXIMIZED_BOTH;
        if (!maximized && !fullScreen) {
            properties.setBounds(getBounds());
        }
        if (!fullScreen) {
            properties.setMaximized(maximized);
        }
        properties.store();
    }
}
