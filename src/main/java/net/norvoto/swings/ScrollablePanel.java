package net.norvoto.swings;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * A panel for a scroll pane that can follow the width of the viewport, so its content wraps to
 * the visible width and only scrolls vertically.
 */
public class ScrollablePanel extends JPanel implements Scrollable {

    private static final long serialVersionUID = 1L;

    /**
     * How the panel's width relates to the viewport: NONE keeps its preferred width, FIT takes
     * the viewport's width.
     */
    public enum ScrollableSizeHint {
        NONE, FIT
    }

    private ScrollableSizeHint scrollableWidth = ScrollableSizeHint.NONE;

    public void setScrollableWidth(ScrollableSizeHint scrollableWidth) {
        this.scrollableWidth = scrollableWidth;
        revalidate();
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /**
     * A tenth of the visible size.
     */
    @Override
    public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) {
        return Math.max(1, (orientation == SwingConstants.HORIZONTAL ? visible.width : visible.height) / 10);
    }

    /**
     * The whole visible size.
     */
    @Override
    public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) {
        return orientation == SwingConstants.HORIZONTAL ? visible.width : visible.height;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return scrollableWidth == ScrollableSizeHint.FIT;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
