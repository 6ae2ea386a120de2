/*
 * Shows the product icon as a clickable label that announces main menu requests through its own
 * action listener set, with the command "mainMenu". A mouse press and Ctrl plus the bundle-defined
 * key fire the same event. Entering or leaving the label swaps between the highlighted and the
 * plain 48 px icon. Callers register their handlers through getActionListenerSet().
 */
package net.norvoto.ws3.system;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

import net.norvoto.commons.MnemonicUtils;
import net.norvoto.swings.ActionListenerSet;
import net.norvoto.ws.system.Info;
import net.norvoto.ws3.Ws3Bundle;

/**
 * The product icon that opens the main menu, on a click or with Ctrl plus the main menu key. It
 * brightens while the mouse is over it.
 */
public class MainMenuButton extends JLabel {

    private static final int ICON_SIZE = 48;

    private final ActionListenerSet actionListenerSet = new ActionListenerSet(this);

    public MainMenuButton() {
        setIcon(Info.getInstance().getMainMenuIcon(ICON_SIZE, false));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // The bundle value must be a valid KeyStroke description; otherwise getKeyStroke returns
        // null and getKeyCode throws.
        int key = KeyStroke.getKeyStroke(Ws3Bundle.getString("MAIN_TOOLBAR_MAIN_MENU_KEY")).getKeyCode();
        setToolTipText(Ws3Bundle.getString("MAIN_TOOLBAR_MAIN_MENU") + " " + MnemonicUtils.getTooltip(KeyEvent.CTRL_MASK, key));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                setIcon(Info.getInstance().getMainMenuIcon(ICON_SIZE, true));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setIcon(Info.getInstance().getMainMenuIcon(ICON_SIZE, false));
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Fires on press rather than click, so the menu opens without waiting for the
                // button release.
                actionListenerSet.fireActionPerformed("mainMenu");
            }
        });
        // WHEN_IN_FOCUSED_WINDOW makes the shortcut work anywhere in the window, even when this
        // label has no focus.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key, KeyEvent.CTRL_MASK), "actionMainMenu");
        getActionMap().put("actionMainMenu", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionListenerSet.fireActionPerformed("mainMenu");
            }
        });
    }

    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }
}
