package net.norvoto.ws.swings;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * Looks like a label, but its text can be selected and copied.
 */
public class SelectableJLabel extends JTextField {

    public SelectableJLabel() {
        setEditable(false);
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder());
    }
}
