/*
 * Routes each entity operation to a UserEntityLogic chosen by the runtime class of the object, or
 * of the first object a provider yields. Any exception becomes a log entry plus an empty report,
 * false or null, so callers never see it thrown. findHandler builds the logic from the class's
 * UserEntity annotation on first use and keeps it per class, so later calls for that class share
 * one instance. Calls that take a provider read its first object only to pick the handler, then
 * pass the whole provider on.
 */
package net.norvoto.ws.database.entity;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;

import net.norvoto.commons.AutoCloseableIterator;
import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.ws.database.DatabaseUtils;
import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.system.Log;

/**
 * Delegates each operation to the handler logic of the entity's class,
 * resolved from its UserEntity annotation.
 */
@SuppressWarnings({"unused", "UnusedReturnValue"})
public class UserEntityHandler<T extends DatabaseObjectInterface>
{
    // Keyed by runtime class; only successful creations are stored, so a class whose handler
    // cannot be built is retried on every call.
    private final Map<Class, UserEntityLogic> handlers = new ConcurrentHashMap<>();

    public UserEntityReport create(AutoCloseableIteratorProvider<T> objects, Object... params)
    {
        // Picks the handler from the provider's object class rather than from its first object, as
        // the other provider-based methods do.
        return create(objects.getObjectClass(), params);
    }

    public UserEntityReport create(Class c, Object... params)
    {
        try
        {
            // When no handler can be built, findHandler returns null and this call throws a
            // NullPointerException; the catch below logs it and returns an empty report.
            return findHandler(c).create(params);
        }
        catch(Exception e)
        {
            Log.error("Create user entity.", e);

            return new UserEntityReport();
        }
    }

    public UserEntityReport clone(T orig, Object... params)
    {
        try
        {
            return findHandler(orig.getClass()).clone(orig, params);
        }
        catch(Exception e)
        {
            Log.error("Clone user entity.", e);

            return new UserEntityReport();
        }
    }

    public UserEntityReport edit(T orig, Object... params)
    {
        try
        {
            return findHandler(orig.getClass()).edit(orig, params);
        }
        catch(Exception e)
        {
            Log.error("Edit user entity.", e);

            return new UserEntityReport();
        }
    }

    public UserEntityReport cancel(T orig, Object... params)
    {
        try
        {
            return findHandler(orig.getClass()).cancel(orig, params);
        }
        catch(Exception e)
        {
            Log.error("Cancel user entity.", e);

            return new UserEntityReport();
        }
    }

    public boolean print(T orig)
    {
        try
        {
            return findHandler(orig.getClass()).print(orig);
        }
        catch(Exception e)
        {
            Log.error("Print user entity.", e);

            return false;
        }
    }

    public UserEntityReport massDelete(final boolean ask, AutoCloseableIteratorProvider<T> iterableProvider)
    {
        try
        {
            T object;

            // Reads just the first object to learn its class and closes the iterator before
            // delegating. An empty provider yields an empty report, and with mixed classes the
            // first object's handler receives the whole provider.
            try(AutoCloseableIterator<T> iterator = iterableProvider.iterator(true))
            {
                if(!iterator.hasNext())
                {
                    return new UserEntityReport();
                }

                object = iterator.next();
            }

            return findHandler(object.getClass()).massDelete(ask, iterableProvider);
        }
        catch(Exception e)
        {
            Log.error("Delete user entity.", e);

            return new UserEntityReport();
        }
    }

    public UserEntityReport delete(final boolean ask, T orig)
    {
        try
        {
            return findHandler(orig.getClass()).delete(ask, orig);
        }
        catch(Exception e)
        {
            Log.error("Delete user entity.", e);

            return new UserEntityReport();
        }
    }

    public void popup(Component o, AutoCloseableIteratorProvider<T> objects, ActionListener l, int iconSize, int x, int y)
    {
        try
        {
            // The first object picks the handler; when none comes back, no popup is shown.
            Object object = DatabaseUtils.getFirstObject(objects, true);

            if(object != null)
            {
                findHandler(object.getClass()).popup(o, objects, l, iconSize, x, y);
            }
        }
        catch(Exception e)
        {
            Log.error("Popup user entity.", e);
        }
    }

    public void print(Component o, AutoCloseableIteratorProvider<T> objects, ActionListener l, int iconSize, int x, int y)
    {
        try
        {
            Object object = DatabaseUtils.getFirstObject(objects, true);

            if(object != null)
            {
                findHandler(object.getClass()).print(o, objects, l, iconSize, x, y);
            }
        }
        catch(Exception e)
        {
            Log.error("Print user entity.", e);
        }
    }

    @SuppressWarnings("unused")
    public void copy(Component o, AutoCloseableIteratorProvider<T> objects, ActionListener l, int iconSize, int x, int y)
    {
        try
        {
            Object object = DatabaseUtils.getFirstObject(objects, true);

            if(object != null)
            {
                findHandler(object.getClass()).copy(o, objects, l, iconSize, x, y);
            }
        }
        catch(Exception e)
        {
            Log.error("Copy user entity.", e);
        }
    }

    public void openInNewWindow(T object)
    {
        // Null objects and objects without an id open no window.
        if(object == null || object.getId() == null)
        {
            return;
        }

        // The title joins name and id: an object named X with id 42 gives "X: 42"; the icon is
        // requested at size 22.
        DisplayerFrame displayFrame = new DisplayerFrame(display(object), object.getObjectName() + ": " + object.getId(), object.getObjectIcon(22));
        displayFrame.setVisible(true);
    }

    // ================================================== Helper methods
    public JComponent display(T object)
    {
        try
        {
            // Returns null when the lookup or the handler's display component throws.
            return findHandler(object.getClass()).getDisplayComponent(object);
        }
        catch(Exception e)
        {
            Log.error("Display user entity.", e);

            return null;
        }
    }

    // ================================================== Get methods
    public UserEntityLogic findHandler(Class c)
    {
        // The lock makes check-then-create atomic, so two threads asking for the same new class
        // get one shared instance, not two.
        synchronized(this)
        {
            UserEntityLogic handler = handlers.get(c);

            if(handler == null)
            {
                handler = getHandler(c);

                if(handler != null)
                {
                    handlers.put(c, handler);
                }
            }

            return handler;
        }
    }

    private UserEntityLogic getHandler(Class c)
    {
        try
        {
            // A class without the annotation leaves annotation null and makes the next line throw.
            // That case, and any failure of newInstance (which needs an accessible no-argument
            // constructor), is logged and gives null.
            UserEntity annotation = (UserEntity)c.getAnnotation(UserEntity.class);

            return (UserEntityLogic)annotation.handler().newInstance();
        }
        catch(Exception ex)
        {
            Log.error("Initialize user entity handler for entity: " + c.getSimpleName(), ex);

            return null;
        }
    }
}
