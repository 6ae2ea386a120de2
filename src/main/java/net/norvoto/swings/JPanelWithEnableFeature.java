/*
 * Enabling the panel walks its whole component tree: the override sets the panel itself, then a
 * static recursive walk sets each child and descends into it.
 */
package net.norvoto.swings;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;

/**
 * A panel whose setEnabled enables or disables all components inside it, at any depth.
 */
public class JPanelWithEnableFeature extends JPanel {

    private static final long serialVersionUID = 1L;

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setEnabled(this, enabled);
    }

    private static void setEnabled(Container container, boolean enabled) {
        for (Component c : container.getComponents()) {
            c.setEnabled(enabled);
            // Nested panels of this class are not walked here, because their own override already
            // walked them.
            if (c instanceof Container && !(c instanceof JPanelWithEnableFeature)) {
                setEnabled((Container) c, enabled);
            }
        }
    }
}
