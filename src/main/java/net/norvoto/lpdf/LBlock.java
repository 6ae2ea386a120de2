package net.norvoto.lpdf;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.border.Border;

/**
 * Elements one below the other, under optional header elements. Each element gets the block's
 * width unless its sizing says otherwise, and is then placed by its own direction. With automatic
 * page breaks the block may be split between its elements; the headers are repeated on the next
 * page.
 */
public class LBlock extends LAbstract {

    protected final List<LInterface> headers = new ArrayList<>();
    protected final List<LInterface> elements = new ArrayList<>();
    protected Border headerBorder;
    protected Insets bodyMargin = new Insets(0, 0, 0, 0);
    protected boolean autoPageBreak = true;

    public static LBlock newBlock() {
        return new LBlock();
    }

    public LBlock add(LInterface element) {
        elements.add(element);
        return this;
    }

    public LBlock addHeader(LInterface header) {
        headers.add(header);
        return this;
    }

    public LBlock addHeader(int index, LInterface header) {
        headers.add(index, header);
        return this;
    }

    public void removeAll() {
        headers.clear();
        elements.clear();
    }

    /**
     * Border drawn around the headers, for example a line under them.
     */
    public void setHeaderBorder(Border headerBorder) {
        this.headerBorder = headerBorder;
    }

    /**
     * Space around the elements below the headers.
     */
    public void setBodyMargin(Insets bodyMargin) {
        this.bodyMargin = bodyMargin;
    }

    public void setAutoPageBreak(boolean autoPageBreak) {
        this.autoPageBreak = autoPageBreak;
    }

    /**
     * Elements shown as headers, repeated on every page the block spans.
     */
    protected List<LInterface> getHeaderElements() {
        return headers;
    }

    /**
     * Width of an element inside the given width; automatic width fills it.
     */
    protected static int elementWidth(LInterface e, Graphics2D g, int width) {
        int w = e.getLayoutWidth(g, width);
        return w < 0 ? width : Math.min(w, width);
    }

    private static int height(List<LInterface> list, Graphics2D g, int width) {
        int h = 0;
        for (LInterface e : list) {
            h += layoutHeight(e, g, elementWidth(e, g, width), -1);
        }
        return h;
    }

    private Insets headerInsets() {
        return headerBorder == null || getHeaderElements().isEmpty() ? new Insets(0, 0, 0, 0) : headerBorder.getBorderInsets(null);
    }

    /**
     * Height of the headers with their border and of the body margin.
     */
    private int overhead(Graphics2D g, int width) {
        Insets hi = headerInsets();
        return height(getHeaderElements(), g, width - hi.left - hi.right) + hi.top + hi.bottom + bodyMargin.top + bodyMargin.bottom;
    }

    @Override
    protected Dimension getContentSize(Graphics2D g, int width) {
        int w = 0;
        for (LInterface e : elements) {
            w = Math.max(w, elementWidth(e, g, width));
        }
        return new Dimension(Math.min(width, w + bodyMargin.left + bodyMargin.right),
                overhead(g, width) + height(elements, g, width - bodyMargin.left - bodyMargin.right));
    }

    private static int stack(List<LInterface> list, Graphics2D g, int x, int y, int width) {
        for (LInterface e : list) {
            int w = elementWidth(e, g, width);
            int h = layoutHeight(e, g, w, -1);
            e.draw(g, x + alignX(e.getDirection(), width, w), y, w, h);
            y += h;
        }
        return y;
    }

    @Override
    protected void drawContent(Graphics2D g, Rectangle r) {
        int y = r.y;
        if (!getHeaderElements().isEmpty()) {
            Insets hi = headerInsets();
            int h = height(getHeaderElements(), g, r.width - hi.left - hi.right) + hi.top + hi.bottom;
            if (headerBorder != null) {
                headerBorder.paintBorder(null, g, r.x, y, r.width, h);
            }
            stack(getHeaderElements(), g, r.x + hi.left, y + hi.top, r.width - hi.left - hi.right);
            y += h;
        }
        stack(elements, g, r.x + bodyMargin.left, y + bodyMargin.top, r.width - bodyMargin.left - bodyMargin.right);
    }

    /**
     * An empty block that looks like this one and has the same headers, for the parts of a split.
     */
    protected LBlock newPart() {
        LBlock b = new LBlock();
        copyLook(b);
        b.headers.addAll(headers);
        b.headerBorder = headerBorder;
        b.bodyMargin = bodyMargin;
        b.autoPageBreak = autoPageBreak;
        return b;
    }

    /**
     * Splits between elements; an element that does not fit is split itself when it can be.
     */
    @Override
    public List<LInterface> split(Graphics2D g, int width, int height) {
        if (!autoPageBreak) {
            return null;
        }
        Insets i = getInsets();
        int inner = width - i.left - i.right;
        int bodyWidth = inner - bodyMargin.left - bodyMargin.right;
        int free = height - i.top - i.bottom - overhead(g, inner);
        for (int n = 0; n < elements.size(); n++) {
            LInterface e = elements.get(n);
            int w = elementWidth(e, g, bodyWidth);
            int h = layoutHeight(e, g, w, -1);
            if (h > free) {
                List<LInterface> parts = e.split(g, w, free);
                if (parts == null && n == 0) {
                    return null;
                }
                LBlock first = newPart();
                LBlock rest = newPart();
                first.elements.addAll(elements.subList(0, n));
                if (parts == null) {
                    rest.elements.add(e);
                } else {
                    first.elements.add(parts.get(0));
                    rest.elements.add(parts.get(1));
                }
                rest.elements.addAll(elements.subList(n + 1, elements.size()));
                return Arrays.asList(first, rest);
            }
            free -= h;
        }
        return null;
    }
}
