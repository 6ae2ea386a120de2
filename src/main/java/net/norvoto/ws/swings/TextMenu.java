/*
 * Popup menu with optional copy and paste items that adds itself as a mouse listener to the given
 * components. Opening records the clicked text component as the target, which both items then act
 * on.
 */
package net.norvoto.ws.swings;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

import net.norvoto.ws.WsBundle;

/**
 * Popup menu with copy and paste for text components. It attaches itself to the components.
 */
public class TextMenu extends JPopupMenu {

    /**
     * Set only in open, so the items act on the component the menu was last shown for.
     */
    private JTextComponent target;

    public TextMenu(boolean copy, boolean paste, Component[] components) {
        if (copy) {
            JMenuItem item = add(WsBundle.getString("COPY"));
            item.addActionListener(e -> {
                // Without a selection the whole text is copied.
                if (target.getSelectedText() == null) {
                    target.selectAll();
                }
                target.copy();
            });
        }
        if (paste) {
            add(WsBundle.getString("PASTE")).addActionListener(e -> target.paste());
        }
        // Both press and release are checked because the popup trigger comes on press on some
        // platforms and on release on others.
        MouseAdapter opener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                open(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                open(e);
            }
        };
        for (Component c : components) {
            c.addMouseListener(opener);
        }
    }

    private void open(MouseEvent e) {
        // Components in the list that are not text components get the listener but never open the
        // menu.
        if (e.isPopupTrigger() && e.getComponent() instanceof JTextComponent) {
            target = (JTextComponent) e.getComponent();
            show(target, e.getX(), e.getY());
        }
    }
}
