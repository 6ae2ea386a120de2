/*
 * Contract for the toolbar returned by MainWindowInterface.getMainToolBar. It shows modules,
 * reports the active one, holds the main popup menu and can rebuild its buttons.
 */
package net.norvoto.ws.system;

import javax.swing.JPopupMenu;

/**
 * The main toolbar that switches between the modules.
 */
public interface MainToolBarInterface {

    void setOrientation(int orientation);

    void showModule(ModuleInterface module);

    void showInfo();

    void update();

    void reinitializeMainComponent();

    JPopupMenu getMainPopupMenu();

    void setMainPopupMenu(JPopupMenu mainPopupMenu);

    void setInfoDialogClass(Class c);

    ModuleInterface getActiveModule();

    void reinstallButtons();
}
