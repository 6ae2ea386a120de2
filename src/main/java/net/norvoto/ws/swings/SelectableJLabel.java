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

    /**
     * Like a label, a new text lays out the panel again, so the field takes its width.
     */
    @Override
    public boolean isValidateRoot() {
        return false;
    }

    /**
     * Like a label, the text is not squeezed away when the panel is short of room.
     */
    @Override
    public java.awt.Dimension getMinimumSize() {
        return getPreferredSize();
    }
}
