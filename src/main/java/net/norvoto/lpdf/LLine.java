package net.norvoto.lpdf;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * Elements side by side. Fixed and percentage widths are taken first (percentages of the width
 * left after the gaps), then content widths, and elements with automatic width share the rest.
 * Unused width is placed by the horizontal alignment: LEFT, CENTER, RIGHT, or 5 to spread it
 * evenly between the elements.
 */
public class LLine extends LAbstract {

    private final List<LInterface> elements = new ArrayList<>();
    private final int gap;
    private int horizontalAlignment = SwingConstants.LEFT;

    public LLine() {
        this(0);
    }

    /**
     * @param gap space between neighbouring elements in points
     */
    public LLine(int gap) {
        this.gap = gap;
    }

    public static LLine newLine() {
        return new LLine();
    }

    public static LLine newLine(int gap) {
        return new LLine(gap);
    }

    public LLine add(LInterface element) {
        elements.add(element);
        return this;
    }

    public void setHorizontalAlignment(int horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    /**
     * Widths of the elements in a line of the given inner width.
     */
    private int[] widths(Graphics2D g, int width) {
        int n = elements.size();
        int[] w = new int[n];
        int free = width - gap * Math.max(0, n - 1);
        int rest = free;
        int autos = 0;
        for (int i = 0; i < n; i++) {
            LSizing s = elements.get(i).getSizing();
            if (s.getWidthType() == LSizing.AUTO) {
                w[i] = elements.get(i).getLayoutWidth(g, free);
                if (w[i] < 0) {
                    autos++;
                    continue;
                }
            } else if (s.getWidthType() != LSizing.CONTENT) {
                w[i] = elements.get(i).getLayoutWidth(g, free);
            } else {
                continue;
            }
            rest -= w[i];
        }
        for (int i = 0; i < n; i++) {
            if (elements.get(i).getSizing().getWidthType() == LSizing.CONTENT) {
                w[i] = elements.get(i).getLayoutWidth(g, Math.max(0, rest));
                rest -= w[i];
            }
        }
        for (int i = 0; i < n; i++) {
            if (w[i] < 0) {
                w[i] = Math.max(0, rest) / autos;
            }
        }
        return w;
    }

    /**
     * Height of the line: that of its highest element; elements taking a percentage of the line
     * count with the height they need.
     */
    private int height(Graphics2D g, int[] w) {
        int h = 0;
        for (int i = 0; i < w.length; i++) {
            h = Math.max(h, LAbstract.layoutHeight(elements.get(i), g, w[i], -1));
        }
        return h;
    }

    @Override
    protected Dimension getContentSize(Graphics2D g, int width) {
        int[] w = widths(g, width);
        int total = gap * Math.max(0, w.length - 1);
        for (int x : w) {
            total += x;
        }
        return new Dimension(Math.min(width, total), height(g, w));
    }

    @Override
    protected void drawContent(Graphics2D g, Rectangle r) {
        int[] w = widths(g, r.width);
        int used = gap * Math.max(0, w.length - 1);
        for (int x : w) {
            used += x;
        }
        int left = Math.max(0, r.width - used);
        int x = r.x;
        int spread = 0;
        if (horizontalAlignment == SwingConstants.CENTER) {
            x += left / 2;
        } else if (horizontalAlignment == SwingConstants.RIGHT) {
            x += left;
        } else if (horizontalAlignment == 5 && w.length > 1) {
            spread = left / (w.length - 1);
        }
        for (int i = 0; i < w.length; i++) {
            LInterface e = elements.get(i);
            int h = Math.min(r.height, LAbstract.layoutHeight(e, g, w[i], r.height));
            e.draw(g, x, r.y + alignY(e.getDirection(), r.height, h), w[i], h);
            x += w[i] + gap + spread;
        }
    }
}
