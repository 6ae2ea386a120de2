package net.norvoto.lpdf;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Text of one or more lines ("\n" starts a new line). Lines longer than the width are wrapped at
 * spaces, or cut off when the text is chopped.
 */
public class LText extends LAbstract {

    protected String string;
    protected Font font;
    protected boolean chopped = false;

    public LText(String string, Font font, int direction) {
        this.string = string;
        this.font = font;
        this.direction = direction;
    }

    public LText(String string, Font font, int direction, LSizing sizing) {
        this(string, font, direction);
        setSizing(sizing);
    }

    public static LText newText(String string, Font font, int direction, LSizing sizing) {
        return new LText(string, font, direction, sizing);
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public LText setChopped(boolean chopped) {
        this.chopped = chopped;
        return this;
    }

    /**
     * Width of a string in the font, rounded up.
     */
    protected int stringWidth(Graphics2D g, String s) {
        return (int) Math.ceil(font.getStringBounds(s, g.getFontRenderContext()).getWidth());
    }

    /**
     * The lines shown at the given width. For example "a bc d" wrapped at the width of "a bc"
     * gives "a bc" and "d"; chopped it gives "a bc" cut to the width.
     */
    protected List<String> getLines(Graphics2D g, int width) {
        List<String> lines = new ArrayList<>();
        for (String line : String.valueOf(string == null ? "" : string).split("\n", -1)) {
            if (stringWidth(g, line) <= width) {
                lines.add(line);
            } else if (chopped) {
                lines.add(line.substring(0, fit(g, line, width)));
            } else {
                wrap(g, line, width, lines);
            }
        }
        return lines;
    }

    /**
     * Number of leading characters of s that fit in the width, found by halving.
     */
    private int fit(Graphics2D g, String s, int width) {
        int low = 0;
        int high = s.length();
        while (low < high) {
            int mid = (low + high + 1) / 2;
            if (stringWidth(g, s.substring(0, mid)) <= width) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    /**
     * Wraps one line at spaces. A word wider than the width is broken where it must be, keeping at
     * least one character per line.
     */
    private void wrap(Graphics2D g, String line, int width, List<String> lines) {
        String current = "";
        for (String word : line.split(" ")) {
            String candidate = current.isEmpty() ? word : current + " " + word;
            if (stringWidth(g, candidate) <= width) {
                current = candidate;
                continue;
            }
            if (!current.isEmpty()) {
                lines.add(current);
            }
            current = word;
            while (current.length() > 1 && stringWidth(g, current) > width) {
                int n = Math.max(1, fit(g, current, width));
                lines.add(current.substring(0, n));
                current = current.substring(n);
            }
        }
        lines.add(current);
    }

    @Override
    protected Dimension getContentSize(Graphics2D g, int width) {
        List<String> lines = getLines(g, width);
        int w = 0;
        for (String line : lines) {
            w = Math.max(w, stringWidth(g, line));
        }
        return new Dimension(Math.min(w, width), lines.size() * g.getFontMetrics(font).getHeight());
    }

    @Override
    protected void drawContent(Graphics2D g, Rectangle r) {
        List<String> lines = getLines(g, r.width);
        FontMetrics fm = g.getFontMetrics(font);
        Font old = g.getFont();
        g.setFont(font);
        int y = r.y + alignY(direction, r.height, lines.size() * fm.getHeight());
        for (String line : lines) {
            g.drawString(line, r.x + alignX(direction, r.width, stringWidth(g, line)), y + fm.getAscent());
            y += fm.getHeight();
        }
        g.setFont(old);
    }
}
