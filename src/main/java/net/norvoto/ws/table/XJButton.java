package net.norvoto.ws.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Flat left aligned button used as an entry of a filter menu; it is highlighted under the mouse
 * like a menu item. Its action command is its text.
 */
public class XJButton extends JButton {

    public XJButton(String text) {
        super(text);
        setHorizontalAlignment(SwingConstants.LEFT);
        setContentAreaFilled(false);
        setOpaque(true);
        setFocusable(false);
        setBackground(UIManager.getColor("MenuItem.background"));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                setBackground(UIManager.getColor("MenuItem.selectionBackground"));
                setForeground(UIManager.getColor("MenuItem.selectionForeground"));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setBackground(UIManager.getColor("MenuItem.background"));
                setForeground(UIManager.getColor("MenuItem.foreground"));
            }
        });
    }
}
