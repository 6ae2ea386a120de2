package net.norvoto.ws.integration;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import net.norvoto.swings.ActionListenerSet;

/**
 * Base of the embedded buttons. A click runs {@link #action}; its success is passed on to the
 * listeners of the button.
 */
public abstract class AbstractEmbeddedButton extends JButton implements EmbeddedButtonInterface {

    private final ActionListenerSet actionListenerSet = new ActionListenerSet(this);
    /**
     * The component set by {@link #setComponent}.
     */
    protected Object component;

    /**
     * @param text name of the button, shown as tool tip
     * @param vertical the text, when shown, goes below the icon
     */
    public AbstractEmbeddedButton(String text, boolean vertical) {
        setToolTipText(text);
        getAccessibleContext().setAccessibleName(text);
        if (vertical) {
            setHorizontalTextPosition(SwingConstants.CENTER);
            setVerticalTextPosition(SwingConstants.BOTTOM);
        }
        addActionListener(e -> action(ev -> actionListenerSet.fireActionPerformed(ev.getActionCommand())));
    }

    /**
     * @param mnemonic key stroke text of the mnemonic, e.g. "P"
     */
    public AbstractEmbeddedButton(String text, String mnemonic, boolean vertical) {
        this(text, vertical);
        setMnemonic(KeyStroke.getKeyStroke(mnemonic).getKeyCode());
    }

    /**
     * Does the work of the button and tells the listener, which may be null, on success.
     */
    public abstract void action(ActionListener listener);

    @Override
    public void setComponent(Object component) {
        this.component = component;
    }

    @Override
    public JMenuItem[] getMenus(int iconSize) {
        return null;
    }

    @Override
    public void refreshVisibility() {
        setVisible(true);
    }

    @Override
    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }
}
