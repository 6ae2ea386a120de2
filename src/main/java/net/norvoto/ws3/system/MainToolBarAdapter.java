/*
 * Implements MainToolBarInterface with no behaviour. Every action does nothing and getActiveModule
 * returns null; the only state is a popup menu, which is stored and returned unchanged.
 */
package net.norvoto.ws3.system;

import javax.swing.JPopupMenu;

import net.norvoto.ws.system.MainToolBarInterface;
import net.norvoto.ws.system.ModuleInterface;

public class MainToolBarAdapter implements MainToolBarInterface
{
    private JPopupMenu mainPopupMenu;

    public void setOrientation(int orientation)
    {
    }

    public void showModule(ModuleInterface m)
    {
    }

    @Override
    public void showInfo()
    {
    }

    public void update()
    {
    }

    public void reinitializeMainComponent()
    {
    }

    public JPopupMenu getMainPopupMenu()
    {
        return mainPopupMenu;
    }

    public void setMainPopupMenu(JPopupMenu mainPopupMenu)
    {
        this.mainPopupMenu = mainPopupMenu;
    }

    public void setInfoDialogClass(Class c)
    {
    }

    /**
     * Always null, so callers get no active module through this implementation.
     */
    public ModuleInterface getActiveModule()
    {
        return null;
    }

    public void reinstallButtons()
    {
    }
}
