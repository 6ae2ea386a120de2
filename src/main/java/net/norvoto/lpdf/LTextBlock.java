package net.norvoto.lpdf;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.util.Arrays;
import java.util.List;

/**
 * Wrapped text that may run over more pages: at a page break it is split between lines.
 */
public class LTextBlock extends LText {

    public LTextBlock(String string, Font font, int direction) {
        super(string, font, direction);
    }

    public LTextBlock(String string, Font font, int direction, LSizing sizing) {
        super(string, font, direction, sizing);
    }

    @Override
    public List<LInterface> split(Graphics2D g, int width, int height) {
        Insets i = getInsets();
        List<String> lines = getLines(g, width - i.left - i.right);
        int n = (height - i.top - i.bottom) / g.getFontMetrics(font).getHeight();
        if (n < 1 || n >= lines.size()) {
            return null;
        }
        return Arrays.asList(part(lines.subList(0, n)), part(lines.subList(n, lines.size())));
    }

    /**
     * A text block of the given lines, looking like this one.
     */
    private LTextBlock part(List<String> lines) {
        LTextBlock b = new LTextBlock(String.join("\n", lines), font, direction);
        copyLook(b);
        return b;
    }
}
