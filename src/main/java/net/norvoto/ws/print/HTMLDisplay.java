package net.norvoto.ws.print;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.norvoto.commons.AutoCloseableIterator;
import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.commons.AutoCloseableIteratorProviderWrapper;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.object.AbstractDatabaseObject;

/**
 * Shows an object through its HTML page; as a provider it yields that object, so the menus of a
 * module act on the object of a datasheet tab as on the selected row of a table.
 */
public class HTMLDisplay extends JPanel implements AutoCloseableIteratorProvider<Object> {

    private final JEditorPane editorPane = new JEditorPane();
    private final JScrollPane scrollPane = new JScrollPane(editorPane);
    @SuppressWarnings("rawtypes")
    private HTMLPage page;
    private Object object;

    public HTMLDisplay() {
        setLayout(new BorderLayout());
        editorPane.setContentType("text/html");
        editorPane.setEditable(false);
        add(scrollPane, BorderLayout.CENTER);
    }

    @SuppressWarnings("rawtypes")
    public HTMLDisplay(HTMLPage page) {
        this();
        this.page = page;
    }

    @SuppressWarnings("rawtypes")
    public void setHtmlPage(HTMLPage page) {
        this.page = page;
        show(object);
    }

    /**
     * Sets the display mode of the page, see {@link HTMLPage#setMode(int)}.
     */
    public void setMode(int mode) {
        page.setMode(mode);
        show(object);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        show(object);
    }

    /**
     * Loads a stored object again from the database and shows it.
     */
    public void refresh() {
        if (object instanceof AbstractDatabaseObject && ((AbstractDatabaseObject) object).getId() != null) {
            Database.getInstance().getEntityHandler().load((AbstractDatabaseObject) object);
        }
        show(object);
    }

    /**
     * Puts an empty border of the given width around the page instead of the frame of the view.
     */
    public void setBorder(int width) {
        scrollPane.setBorder(BorderFactory.createEmptyBorder(width, width, width, width));
    }

    public JEditorPane getEditorPane() {
        return editorPane;
    }

    /**
     * The HTML document shown.
     */
    @SuppressWarnings("unchecked")
    public String getDocument() {
        return page == null ? "" : page.getDocument(object);
    }

    @Override
    public AutoCloseableIterator<Object> iterator(boolean unselected) {
        return new AutoCloseableIteratorProviderWrapper<>(object).iterator(unselected);
    }

    @Override
    public Object getSelectedObject() {
        return object;
    }

    @Override
    public boolean hasSelection() {
        return object != null;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Class getObjectClass() {
        return object == null ? null : object.getClass();
    }

    private void show(Object object) {
        this.object = object;
        editorPane.setText(getDocument());
        editorPane.setCaretPosition(0);
    }
}
