package net.norvoto.ws.footer;

import java.util.Collection;

import javax.swing.Icon;

/**
 * Tab of the footer of a module that shows details of the selected records.
 */
public interface FooterTabInterface {

    /**
     * @param objects the selected records
     * @param indices their rows in the table
     */
    void setObjects(Collection<Object> objects, Collection<Integer> indices);

    /**
     * Fills the tab with the records; called when the tab is shown.
     */
    void fillTab(Collection<Object> objects, Collection<Integer> indices);

    /**
     * @return true if the tab has something to show for the records
     */
    boolean showTab(Collection<Object> objects, Collection<Integer> indices);

    void updateTitle(Collection<Object> objects, Collection<Integer> indices);

    String getTabTitle();

    Icon getTabIcon();

    /**
     * @return the class of the records the tab is for
     */
    Class getObjectClass();
}
