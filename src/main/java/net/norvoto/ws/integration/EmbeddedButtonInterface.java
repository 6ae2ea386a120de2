package net.norvoto.ws.integration;

import javax.swing.JMenuItem;

import net.norvoto.swings.ActionListenerSet;

/**
 * Button one module puts into the tool bar and popup menu of another, for example an invoice
 * button in the customer module.
 */
public interface EmbeddedButtonInterface {

    /**
     * @param component the component whose objects the button works on, e.g. the selected table
     */
    void setComponent(Object component);

    /**
     * @return the popup menu items of the button, or null
     */
    JMenuItem[] getMenus(int iconSize);

    /**
     * Shows or hides the button by the state of the module it comes from.
     */
    void refreshVisibility();

    /**
     * @return the listeners told after the button did its work
     */
    ActionListenerSet getActionListenerSet();
}
