package net.norvoto.swings;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * The common mouse and keyboard actions on a list-like component (table, editor pane), as
 * reported by {@link CommonComponentListenerAdaptor}.
 */
public interface CommonComponentListener {

    public void mouseRightClicked(MouseEvent e);

    public void mouseDoubleClicked(MouseEvent e);

    public void enterKeyPressed(KeyEvent e);

    public void deleteKeyPressed(KeyEvent e);

    /**
     * The context menu key (or Shift+F10) was pressed; p is where a popup menu belongs, in the
     * coordinates of the event's component.
     */
    public void contextKeyPressed(KeyEvent e, Point p);
}
