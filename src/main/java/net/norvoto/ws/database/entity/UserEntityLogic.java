/*
 * Base for the per-class logic that UserEntityHandler calls. Subclasses supply the single-object
 * operations and the menu items, while the final methods here fix how a selection is deleted and
 * how the print and copy popups are built. massDelete sends a single object to delete and larger
 * selections to a MassDeleteOperation. popup merges the subclass items with the menus of
 * registered embedded buttons into one JPopupMenu.
 */
package net.norvoto.ws.database.entity;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import net.norvoto.commons.AutoCloseableIterator;
import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.integration.EmbeddedButtonInterface;
import net.norvoto.ws.system.Log;

/**
 * Base class providing the operations available for one particular entity type.
 * Operations are offered to the user in popup menus.
 */
@SuppressWarnings("unused")
public abstract class UserEntityLogic<T extends DatabaseObjectInterface>
{
    // ================================================== Embedded buttons
    //  Buttons whose menus are appended to the popup menu.
    @SuppressWarnings("rawtypes")
    protected final Set<EmbeddedButtonInterface> embeddedButtons = new HashSet<>();

    public abstract UserEntityReport create(Object... params);

    public abstract UserEntityReport clone(T orig, Object... params);

    public abstract UserEntityReport edit(T orig, Object... params);

    public abstract UserEntityReport cancel(T orig, Object... params);

    public abstract boolean print(T orig);

    /**
     * Deletes a single object directly; several objects are deleted in one mass operation.
     */
    public final UserEntityReport massDelete(final boolean ask, AutoCloseableIteratorProvider<T> iterableProvider)
    {
        try
        {
            // Looks at no more than two objects. An empty provider gives an empty report, and
            // exactly one goes to the subclass delete, which runs before the iterator closes
            // because try-with-resources closes after the return value is computed.
            try(AutoCloseableIterator<T> iterator = iterableProvider.iterator(false))
            {
                if(!iterator.hasNext())
                {
                    return new UserEntityReport();
                }

                T object = iterator.next();

                if(!iterator.hasNext())
                {
                    return delete(ask, object);
                }
            }
        }
        catch(Exception e)
        {
            // If the check throws, it is logged and control falls through to the mass path below.
            Log.error("Mass delete operation check.", e);
        }

        // Reached with two or more objects or after a failed check; the report wraps the boolean
        // returned by performMassOperation.
        MassDeleteOperation deleteOperation = new MassDeleteOperation(iterableProvider, ask);

        return new UserEntityReport(deleteOperation.performMassOperation());
    }

    public abstract UserEntityReport delete(final boolean ask, T orig);

    public void popup(Component o, AutoCloseableIteratorProvider<T> objects, ActionListener listener, int iconSize, int x, int y)
    {
        // getPopupItems must return a mutable list, because embedded-button menus are appended to
        // it.
        List<JComponent> menus = getPopupItems(objects, listener, iconSize);

        // Each button is first given the current objects. A HashSet keeps no fixed order among
        // buttons, and a button returning null menus adds nothing.
        for(EmbeddedButtonInterface b : embeddedButtons)
        {
            b.setComponent(objects);

            JMenuItem[] e = b.getMenus(iconSize);

            if(e != null)
            {
                for(JComponent m : b.getMenus(iconSize))
                {
                    menus.add(m);
                }
            }
        }

        showPopup(menus, o, x, y);
    }

    public abstract List<JComponent> getPopupItems(AutoCloseableIteratorProvider<T> objects, ActionListener listener, int iconSize);

    public final void print(Component o, AutoCloseableIteratorProvider<T> objects, ActionListener listener, int iconSize, int x, int y)
    {
        showPopup(getPrintItems(objects, listener, iconSize), o, x, y);
    }

    public abstract List<JComponent> getPrintItems(AutoCloseableIteratorProvider<T> objects, ActionListener listener, int iconSize);

    public final void copy(Component o, AutoCloseableIteratorProvider<T> objects, ActionListener listener, int iconSize, int x, int y)
    {
        showPopup(getCopyItems(objects, listener, iconSize), o, x, y);
    }

    public abstract List<JComponent> getCopyItems(AutoCloseableIteratorProvider<T> objects, ActionListener listener, int iconSize);

    public abstract JComponent getDisplayComponent(T orig);

    // ================================================== Helper methods
    protected final void doAction(ActionListener listener, ActionEvent e)
    {
        // A null listener is ignored, so menu actions can run with no one listening.
        if(listener != null)
            listener.actionPerformed(e);
    }

    protected void showPopup(List<JComponent> menus, Component o, int x, int y)
    {
        // Builds a fresh menu on each call, adds items in list order and shows it at x and y
        // relative to o.
        JPopupMenu p = new JPopupMenu();
        menus.forEach(p::add);
        p.show(o, x, y);
    }

    public void addEmbeddedButton(final EmbeddedButtonInterface b)
    {
        // Set semantics drop a button equal to one already added, so its menus are not shown
        // twice.
        embeddedButtons.add(b);
    }
}
