package net.norvoto.ws.swings;

import javax.swing.JTextPane;

/**
 * Read-only multi-line text whose parts can be selected and copied.
 */
public class SelectableTextPane extends JTextPane {

    public SelectableTextPane() {
        setEditable(false);
    }
}
