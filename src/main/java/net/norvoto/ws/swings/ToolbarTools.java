package net.norvoto.ws.swings;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Helpers for module tool bars.
 */
public final class ToolbarTools {

    private ToolbarTools() {
    }

    /**
     * In verbose mode each button shows its accessible name under its icon, otherwise only the
     * icon.
     */
    public static void setToolbarVerbose(JToolBar toolBar, boolean verbose) {
        for (Component c : toolBar.getComponents()) {
            if (c instanceof AbstractButton && ((AbstractButton) c).getIcon() != null) {
                AbstractButton b = (AbstractButton) c;
                b.setText(verbose ? b.getAccessibleContext().getAccessibleName() : null);
                b.setHorizontalTextPosition(SwingConstants.CENTER);
                b.setVerticalTextPosition(SwingConstants.BOTTOM);
            }
        }
    }
}
