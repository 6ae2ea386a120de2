/*
 * Footer tab showing the HTML datasheet of a single record. setObjects picks and keeps the first
 * selected object of exactly objectClass that has an id. fillTab hands that kept object to the
 * display, and showTab asks for the tab only when such an object exists. initialize clears the
 * display.
 */
package net.norvoto.ws.module.footer;

import java.awt.BorderLayout;
import java.util.Collection;

import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.print.HTMLDisplay;
import net.norvoto.ws.print.HTMLPage;
import net.norvoto.ws.system.Initializer;

/**
 * Footer tab with the HTML datasheet of the first stored record of one class among the selected
 * objects.
 */
public abstract class DatasheetFooterTab extends AbstractFooterTab implements Initializer {

    private final HTMLDisplay display;
    /**
     * Compared with == on getClass, so instances of subclasses never match.
     */
    private final Class<? extends DatabaseObjectInterface> objectClass;
    private DatabaseObjectInterface object;

    /**
     * @param objectClass the exact class of the records shown
     */
    protected DatasheetFooterTab(HTMLPage<?> page, Class<? extends DatabaseObjectInterface> objectClass) {
        this.display = new HTMLDisplay(page);
        this.objectClass = objectClass;
        setLayout(new BorderLayout());
        add(display, BorderLayout.CENTER);
    }

    @Override
    public void initialize() {
        display.setObject(null);
    }

    @Override
    public void deinitialize() {
    }

    private DatabaseObjectInterface find(Collection<Object> objects) {
        for (Object o : objects) {
            // Nulls and objects without an id are skipped.
            if (o != null && o.getClass() == objectClass && ((DatabaseObjectInterface) o).getId() != null) {
                return (DatabaseObjectInterface) o;
            }
        }
        return null;
    }

    @Override
    public void setObjects(Collection<Object> objects, Collection<Integer> indices) {
        // May be null when no object qualifies.
        object = find(objects);
    }

    @Override
    public void fillTab(Collection<Object> objects, Collection<Integer> indices) {
        // Ignores its arguments and shows the object kept by the last setObjects, so setObjects
        // must run first, as FooterContainer does.
        display.setObject(object);
    }

    @Override
    public boolean showTab(Collection<Object> objects, Collection<Integer> indices) {
        // Searches afresh instead of reading the field, so the answer depends only on the objects
        // passed in.
        return find(objects) != null;
    }

    @Override
    public Class getObjectClass() {
        return objectClass;
    }
}
