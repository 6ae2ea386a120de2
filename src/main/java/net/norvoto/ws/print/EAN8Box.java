package net.norvoto.ws.print;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import net.norvoto.lpdf.LBox;

/**
 * EAN-8 barcode with its digits under the bars. The 67 modules are: start guard, four digits in
 * the left code set, centre guard, four digits in the right code set, end guard.
 */
class EAN8Box extends LBox {

    private static final String[] LEFT = { "0001101", "0011001", "0010011", "0111101", "0100011",
        "0110001", "0101111", "0111011", "0110111", "0001011" };

    private final String code;
    private final Font font;

    EAN8Box(String code, Font font) {
        this.code = code;
        this.font = font;
    }

    /**
     * The modules of the code, '1' for a bar; for example the digit 0 on the left is 0001101 and
     * on the right 1110010.
     */
    private String modules() {
        StringBuilder b = new StringBuilder("101");
        for (int i = 0; i < 8; i++) {
            String l = LEFT[code.charAt(i) - '0'];
            b.append(i < 4 ? l : l.replace('0', '2').replace('1', '0').replace('2', '1'));
            if (i == 3) {
                b.append("01010");
            }
        }
        return b.append("101").toString();
    }

    @Override
    protected Dimension getContentSize(Graphics2D g, int width) {
        return new Dimension(Math.min(width, 67 * 2), 40 + g.getFontMetrics(font).getHeight());
    }

    @Override
    protected void drawContent(Graphics2D g, Rectangle r) {
        if (code == null || !code.matches("\\d{8}")) {
            return;
        }
        FontMetrics fm = g.getFontMetrics(font);
        int barHeight = r.height - fm.getHeight();
        double module = r.width / 67.0;
        String modules = modules();
        for (int i = 0; i < modules.length(); i++) {
            if (modules.charAt(i) == '1') {
                g.fill(new java.awt.geom.Rectangle2D.Double(r.x + i * module, r.y, module, barHeight));
            }
        }
        Font old = g.getFont();
        g.setFont(font);
        g.drawString(code, r.x + (r.width - fm.stringWidth(code)) / 2, r.y + barHeight + fm.getAscent());
        g.setFont(old);
    }
}
