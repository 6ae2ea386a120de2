package net.norvoto.swings;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A panel that paints a color gradient as its background while it is not opaque (it starts so);
 * made opaque it paints its plain background color instead. Unless set, color 1 is the
 * background made brighter and color 2 the background.
 */
public class GradientPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final int direction;
    private final Point point1;
    private final Point point2;
    private Color color1;
    private Color color2;
    private boolean cyclic;

    /**
     * The gradient runs across the whole panel toward the given side (SwingConstants TOP, LEFT,
     * BOTTOM or RIGHT), where color 2 is reached.
     */
    public GradientPanel(int direction) {
        this(direction, null, null);
    }

    /**
     * The gradient runs from color 1 at point 1 to color 2 at point 2, in panel coordinates.
     */
    public GradientPanel(Point point1, Point point2) {
        this(SwingConstants.CENTER, point1, point2);
    }

    private GradientPanel(int direction, Point point1, Point point2) {
        this.direction = direction;
        this.point1 = point1;
        this.point2 = point2;
        setOpaque(false);
    }

    public Color getColor1() {
        return color1 != null ? color1 : getBackground().brighter();
    }

    public void setColor1(Color color1) {
        this.color1 = color1;
        repaint();
    }

    public void setColor2(Color color2) {
        this.color2 = color2;
        repaint();
    }

    /**
     * Whether the gradient repeats beyond the two points instead of keeping the end colors.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (isOpaque()) {
            return;
        }
        Point p1 = point1;
        Point p2 = point2;
        if (p1 == null) {
            int w = getWidth();
            int h = getHeight();
            switch (direction) {
                case SwingConstants.TOP:
                    p1 = new Point(0, h);
                    p2 = new Point(0, 0);
                    break;
                case SwingConstants.LEFT:
                    p1 = new Point(w, 0);
                    p2 = new Point(0, 0);
                    break;
                case SwingConstants.RIGHT:
                    p1 = new Point(0, 0);
                    p2 = new Point(w, 0);
                    break;
                default:
                    p1 = new Point(0, 0);
                    p2 = new Point(0, h);
                    break;
            }
        }
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setPaint(new GradientPaint(p1, getColor1(), p2, color2 != null ? color2 : getBackground(), cyclic));
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
    }
}
