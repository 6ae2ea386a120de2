package net.norvoto.swings;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Watches components for right clicks, double clicks, Enter, Delete and the context menu key and
 * reports them to a {@link CommonComponentListener}. The keys are consumed, so e.g. Enter does
 * not also move the selection of a table.
 */
public class CommonComponentListenerAdaptor {

    private final CommonComponentListener listener;

    private final MouseAdapter mouseAdapter = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            if (SwingUtilities.isRightMouseButton(e)) {
                listener.mouseRightClicked(e);
            } else if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                listener.mouseDoubleClicked(e);
            }
        }
    };

    private final KeyAdapter keyAdapter = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                e.consume();
                listener.enterKeyPressed(e);
            } else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                e.consume();
                listener.deleteKeyPressed(e);
            } else if (e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU || (e.getKeyCode() == KeyEvent.VK_F10 && e.isShiftDown())) {
                e.consume();
                listener.contextKeyPressed(e, popupPoint(e.getComponent()));
            }
        }
    };

    public CommonComponentListenerAdaptor(CommonComponentListener listener) {
        this.listener = listener;
    }

    public void addComponent(Component component) {
        component.addMouseListener(mouseAdapter);
        component.addKeyListener(keyAdapter);
    }

    /**
     * Below the selected row of a table or the caret of a text component; the top left corner
     * otherwise.
     */
    private static Point popupPoint(Component c) {
        Rectangle r = null;
        if (c instanceof JTable && ((JTable) c).getSelectedRow() >= 0) {
            JTable table = (JTable) c;
            r = table.getCellRect(table.getSelectedRow(), 0, true);
        } else if (c instanceof JTextComponent) {
            try {
                r = ((JTextComponent) c).modelToView2D(((JTextComponent) c).getCaretPosition()).getBounds();
            } catch (BadLocationException ex) {
                r = null;
            }
        }
        return r == null ? new Point(0, 0) : new Point(r.x, r.y + r.height);
    }
}
