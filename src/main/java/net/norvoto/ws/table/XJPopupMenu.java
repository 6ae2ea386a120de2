package net.norvoto.ws.table;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JPopupMenu;

/**
 * Popup of filter buttons at least as wide as its column and at most the given height high.
 */
public class XJPopupMenu extends JPopupMenu {

    private final int width;
    private final int maxHeight;

    public XJPopupMenu(int width, int height) {
        this.width = width;
        this.maxHeight = height;
        setLayout(new GridLayout(0, 1));
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        return new Dimension(Math.max(width, d.width), Math.min(maxHeight, d.height));
    }

    public void hidemenu() {
        setVisible(false);
    }
}
