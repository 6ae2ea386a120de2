package net.norvoto.ws.dialog;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * Content panel of a {@link SuperDialog}. The dialog shows its title and logo above it and asks
 * {@link #action(boolean)} before it closes.
 */
public class DialogPanel extends JPanel {

    /**
     * The dialog showing this panel, set by the SuperDialog that wraps it.
     */
    protected SuperDialog dialog;

    private String title;
    private Icon logo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Icon getLogo() {
        return logo;
    }

    public void setLogo(Icon logo) {
        this.logo = logo;
    }

    /**
     * Called when OK or cancel is pressed. Returning false keeps the dialog open.
     */
    public boolean action(boolean okPressed) {
        return true;
    }
}
