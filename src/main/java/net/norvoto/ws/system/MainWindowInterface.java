/*
 * Contract stored in MainWindow. PersistentFrame implements the full-screen pair, and Io uses
 * getFrame as the parent of its dialogs.
 */
package net.norvoto.ws.system;

import javax.swing.JFrame;

/**
 * The main window of the application.
 */
public interface MainWindowInterface {

    void setFullScreen(boolean enabled);

    boolean isFullScreen();

    void showModule(ModuleInterface module);

    void update(boolean reinitializeComponent);

    void setActivatedTitleSuffix(String suffix);

    MainToolBarInterface getMainToolBar();

    JFrame getFrame();
}
