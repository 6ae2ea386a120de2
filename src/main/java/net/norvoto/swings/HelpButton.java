package net.norvoto.swings;

import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.ToolTipManager;

/**
 * A button whose tooltip is the help it gives: pressing it shows the tooltip at once.
 */
public class HelpButton extends JButton {

    private static final long serialVersionUID = 1L;

    public HelpButton() {
        addActionListener(e -> showToolTip());
    }

    /**
     * Shows the tooltip now, below the button's middle, as if the mouse rested there.
     */
    public void showToolTip() {
        ToolTipManager manager = ToolTipManager.sharedInstance();
        int initialDelay = manager.getInitialDelay();
        manager.setInitialDelay(0);
        manager.mouseMoved(new MouseEvent(this, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, getWidth() / 2, getHeight() / 2, 0, false));
        manager.setInitialDelay(initialDelay);
    }
}
