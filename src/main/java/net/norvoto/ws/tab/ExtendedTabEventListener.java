package net.norvoto.ws.tab;

/**
 * Opens the tabs an {@link ExtendedTabbedPane} asks for.
 */
public interface ExtendedTabEventListener {

    /**
     * Opens the tab of the event's data.
     *
     * @return a tab the pane should add, or null if the listener added it itself
     */
    ExtendedTab extendedTabAction(ExtendedTabEvent e);
}
