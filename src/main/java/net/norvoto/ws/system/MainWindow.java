package net.norvoto.ws.system;

/**
 * Holds the main window of the running application.
 */
public final class MainWindow {

    private static MainWindowInterface instance;

    private MainWindow() {
    }

    public static MainWindowInterface getInstance() {
        return instance;
    }

    public static void setInstance(MainWindowInterface window) {
        instance = window;
    }
}
