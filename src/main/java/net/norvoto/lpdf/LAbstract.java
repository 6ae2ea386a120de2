package net.norvoto.lpdf;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * Common part of the layout elements: sizing, direction, margin and border. Subclasses measure
 * and draw only their content; this class adds the margin and the border around it.
 */
public abstract class LAbstract implements LInterface, LDirection {

    protected LSizing sizing = LSizing.AUTO_SIZING;
    protected int direction = CENTER;
    protected Insets margin = new Insets(0, 0, 0, 0);
    protected Border border;

    @Override
    public LInterface setSizing(LSizing sizing) {
        this.sizing = sizing == null ? LSizing.AUTO_SIZING : sizing;
        return this;
    }

    @Override
    public LSizing getSizing() {
        return sizing;
    }

    @Override
    public LInterface setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    @Override
    public int getDirection() {
        return direction;
    }

    @Override
    public LInterface setMargin(Insets margin) {
        this.margin = margin == null ? new Insets(0, 0, 0, 0) : margin;
        return this;
    }

    @Override
    public LInterface setBorder(Border border) {
        this.border = border;
        return this;
    }

    @Override
    public LInterface addBorderOutside(Border border) {
        this.border = this.border == null ? border : new CompoundBorder(border, this.border);
        return this;
    }

    /**
     * Copies sizing, direction, margin and border to another element.
     */
    protected void copyLook(LAbstract target) {
        target.sizing = sizing;
        target.direction = direction;
        target.margin = margin;
        target.border = border;
    }

    /**
     * Space taken by the border and the margin together.
     */
    protected Insets getInsets() {
        Insets b = border == null ? new Insets(0, 0, 0, 0) : border.getBorderInsets(null);
        return new Insets(b.top + margin.top, b.left + margin.left, b.bottom + margin.bottom, b.right + margin.right);
    }

    /**
     * Size of the content alone when it may be at most the given width wide.
     */
    protected abstract Dimension getContentSize(Graphics2D g, int width);

    /**
     * Draws the content into the box left inside the margin.
     */
    protected abstract void drawContent(Graphics2D g, Rectangle r);

    @Override
    public Dimension getPreferredSize(Graphics2D g, int width) {
        Insets i = getInsets();
        Dimension d = getContentSize(g, Math.max(0, width - i.left - i.right));
        return new Dimension(d.width + i.left + i.right, d.height + i.top + i.bottom);
    }

    @Override
    public int getLayoutWidth(Graphics2D g, int available) {
        int natural = sizing.getWidthType() == LSizing.CONTENT ? getPreferredSize(g, available).width : 0;
        return LSizing.resolve(sizing.getWidth(), sizing.getWidthType(), available, natural);
    }

    /**
     * Height of the element at the given width, where available is the height of the container
     * (used by percentages) or -1 when the container has no height yet.
     */
    public int getLayoutHeight(Graphics2D g, int width, int available) {
        if (sizing.getHeightType() == LSizing.POINTS) {
            return sizing.getHeight();
        }
        if (sizing.getHeightType() == LSizing.PERCENT && available >= 0) {
            return available * sizing.getHeight() / 100;
        }
        return getPreferredSize(g, width).height;
    }

    /**
     * Height of any element, see {@link #getLayoutHeight(Graphics2D, int, int)}.
     */
    static int layoutHeight(LInterface e, Graphics2D g, int width, int available) {
        return e instanceof LAbstract ? ((LAbstract) e).getLayoutHeight(g, width, available) : e.getPreferredSize(g, width).height;
    }

    @Override
    public void draw(Graphics2D g, int x, int y, int width, int height) {
        if (border != null) {
            border.paintBorder(null, g, x, y, width, height);
        }
        Insets i = getInsets();
        drawContent(g, new Rectangle(x + i.left, y + i.top, width - i.left - i.right, height - i.top - i.bottom));
    }

    /**
     * Elements cannot be split unless a subclass says otherwise.
     */
    @Override
    public List<LInterface> split(Graphics2D g, int width, int height) {
        return null;
    }

    /**
     * Horizontal offset of a w wide box placed in a space by the direction: west at the start,
     * east at the end, otherwise centred.
     */
    static int alignX(int direction, int space, int w) {
        switch (direction) {
            case WEST:
            case NORTH_WEST:
            case SOUTH_WEST:
                return 0;
            case EAST:
            case NORTH_EAST:
            case SOUTH_EAST:
                return space - w;
            default:
                return (space - w) / 2;
        }
    }

    /**
     * Vertical offset of an h high box placed in a space by the direction: north at the top, south
     * at the bottom, otherwise centred.
     */
    static int alignY(int direction, int space, int h) {
        switch (direction) {
            case NORTH:
            case NORTH_WEST:
            case NORTH_EAST:
                return 0;
            case SOUTH:
            case SOUTH_WEST:
            case SOUTH_EAST:
                return space - h;
            default:
                return (space - h) / 2;
        }
    }

    /**
     * Among the elements of a printout, the following elements start on a new page. It takes no
     * room and draws nothing.
     */
    public static class PageBreak extends LAbstract {

        @Override
        protected Dimension getContentSize(Graphics2D g, int width) {
            return new Dimension(0, 0);
        }

        @Override
        protected void drawContent(Graphics2D g, Rectangle r) {
            // a page break shows nothing
        }
    }
}
