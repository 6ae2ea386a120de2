/*
 * Navigation has two modes: scale 0 means the picture is fitted to the panel, and any other scale
 * is an explicit view with its own origin. Each drag or wheel step first calls fix to turn the
 * fitted view into explicit values for the current panel size, then moves or scales from there.
 * Painting in fitted mode works out the fit anew each time and puts scale back to 0, so a fitted
 * picture follows resizes. The smooth flag is read from the settings on every paint.
 */
package net.norvoto.ws.image;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JPanel;

import net.norvoto.ws.system.Settings;

/**
 * Shows a picture fitted into the panel. The wheel zooms around the pointer, dragging moves the
 * picture and a double click fits it again. Without a picture the message is shown. Whether
 * pictures are drawn smoothly is kept under the key; the right button switches it.
 */
public class EnhancedNavigableImagePanel extends JPanel {

    /**
     * One wheel notch multiplies or divides the scale by this.
     */
    private static final double ZOOM_STEP = 1.2;

    private final String key;
    private Image image;
    private String message = "";
    /**
     * Scale of the picture and the position of its top left corner; scale 0 means fitted.
     */
    private double scale = 0;
    private double originX;
    private double originY;
    /**
     * Pointer position of the last press or drag step; each drag step moves the origin by the
     * distance from it.
     */
    private Point dragStart;

    public EnhancedNavigableImagePanel(String key) {
        this.key = key;
        setBackground(Color.white);
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                dragStart = e.getPoint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (dragStart != null && image != null) {
                    fix();
                    originX += e.getX() - dragStart.x;
                    originY += e.getY() - dragStart.y;
                    dragStart = e.getPoint();
                    repaint();
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON3) {
                    Settings.getInstance().set(key + ".smooth", !isSmooth());
                } else if (e.getClickCount() == 2) {
                    // A double click with any button other than the right one returns to the
                    // fitted view.
                    scale = 0;
                }
                repaint();
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                if (image != null) {
                    fix();
                    double factor = e.getWheelRotation() < 0 ? ZOOM_STEP : 1 / ZOOM_STEP;
                    // Keeps the picture point under the pointer in place: with the pointer at x
                    // 100, originX 40 and factor 1.2, originX becomes 100 - 60 × 1.2 = 28.
                    originX = e.getX() - (e.getX() - originX) * factor;
                    originY = e.getY() - (e.getY() - originY) * factor;
                    scale *= factor;
                    repaint();
                }
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addMouseWheelListener(mouse);
    }

    private boolean isSmooth() {
        return Settings.getInstance().get(key + ".smooth", true);
    }

    /**
     * Shows the picture fitted, or the message when it is null.
     */
    public void setImage(Image image) {
        this.image = image;
        this.scale = 0;
        repaint();
    }

    public void setMessage(String message) {
        this.message = message == null ? "" : message;
        repaint();
    }

    /**
     * Turns the fitted view into an explicit scale and position.
     */
    private void fix() {
        if (scale == 0) {
            // At least 1, so the divisions below never divide by zero while the size is still
            // unknown.
            int w = Math.max(1, image.getWidth(this));
            int h = Math.max(1, image.getHeight(this));
            // The fit never enlarges past scale 1. A 2000 × 1000 picture in a 500 × 400 panel gets
            // min(0.25, 0.4) = 0.25, origin x (500 - 500) / 2 = 0 and y (400 - 250) / 2 = 75.
            scale = Math.min(1.0, Math.min((double) getWidth() / w, (double) getHeight() / h));
            originX = (getWidth() - w * scale) / 2;
            originY = (getHeight() - h * scale) / 2;
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        // A width of 0 or less means the picture size is not known yet, so the message is shown
        // meanwhile.
        if (image == null || image.getWidth(this) <= 0) {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setFont(getFont().deriveFont(Font.BOLD, getFont().getSize2D() + 2));
            g2.setColor(Color.gray);
            FontMetrics fm = g2.getFontMetrics();
            // The text is centred across, and its baseline sits half an ascent below the middle,
            // which centres it roughly in height.
            g2.drawString(message, (getWidth() - fm.stringWidth(message)) / 2, (getHeight() + fm.getAscent()) / 2);
            return;
        }
        double s = scale;
        double x = originX;
        double y = originY;
        if (s == 0) {
            fix();
            s = scale;
            x = originX;
            y = originY;
            // Puts back fitted mode after borrowing the values fix computed.
            scale = 0;
        }
        if (isSmooth()) {
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        }
        g2.drawImage(image, (int) x, (int) y, (int) (image.getWidth(this) * s), (int) (image.getHeight(this) * s), this);
    }
}
