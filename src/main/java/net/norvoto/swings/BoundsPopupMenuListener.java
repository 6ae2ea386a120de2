package net.norvoto.swings;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Lets the popup of a combo box grow wider than the box, so long items are shown whole, and adds
 * a horizontal scroll bar to it where items are still too wide. Add it with
 * addPopupMenuListener.
 */
public class BoundsPopupMenuListener implements PopupMenuListener {

    private final boolean scrollBarRequired;
    private final boolean popupWider;

    /**
     * @param scrollBarRequired a horizontal scroll bar is shown when items are wider than the popup
     * @param popupWider the popup may be wider than the combo box to fit its widest item
     */
    public BoundsPopupMenuListener(boolean scrollBarRequired, boolean popupWider) {
        this.scrollBarRequired = scrollBarRequired;
        this.popupWider = popupWider;
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        JComboBox<?> combo = (JComboBox<?>) e.getSource();
        Object child = combo.getAccessibleContext().getAccessibleChild(0);
        if (child instanceof BasicComboPopup) {
            // The popup sets its own size after this event, so the change must come after it.
            SwingUtilities.invokeLater(() -> customize(combo, (BasicComboPopup) child));
        }
    }

    private void customize(JComboBox<?> combo, BasicComboPopup popup) {
        JList<?> list = popup.getList();
        JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, list);
        if (scroll == null || !popup.isShowing()) {
            return;
        }
        int width = combo.getWidth();
        if (popupWider) {
            int listWidth = list.getPreferredSize().width + scroll.getInsets().left + scroll.getInsets().right;
            if (combo.getItemCount() > combo.getMaximumRowCount()) {
                listWidth += scroll.getVerticalScrollBar().getPreferredSize().width;
            }
            width = Math.max(width, listWidth);
        }
        Dimension size = scroll.getPreferredSize();
        size.width = width;
        if (scrollBarRequired && list.getPreferredSize().width > width) {
            scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            size.height += scroll.getHorizontalScrollBar().getPreferredSize().height;
        }
        scroll.setPreferredSize(size);
        scroll.setMaximumSize(size);
        popup.pack();
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
    }
}
