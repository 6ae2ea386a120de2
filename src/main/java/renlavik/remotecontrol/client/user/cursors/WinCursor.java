package renlavik.remotecontrol.client.user.cursors;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Mouse cursor shapes of the shared desktop, shown over its image at the viewer.
 */
public class WinCursor {

    private WinCursor() {
    }

    public enum Cursor {
        /**
         * The arrow, its hot spot at the tip.
         */
        NORMAL(0, new Point(0, 0));

        private final int id;
        private final Point point;
        private Image image;

        Cursor(int id, Point point) {
            this.id = id;
            this.point = point;
        }

        /**
         * Wire id of the shape.
         */
        public int getId() {
            return id;
        }

        /**
         * Hot spot of the image.
         */
        public Point getPoint() {
            return point;
        }

        /**
         * A 32x32 picture of the shape, drawn at first use.
         */
        public synchronized Image getImage() {
            if (image == null) {
                BufferedImage arrow = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = arrow.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                int[] xs = {0, 0, 4, 7, 9, 6, 11};
                int[] ys = {0, 16, 12, 19, 18, 11, 11};
                g.setColor(Color.WHITE);
                g.fillPolygon(xs, ys, xs.length);
                g.setColor(Color.BLACK);
                g.drawPolygon(xs, ys, xs.length);
                g.dispose();
                image = arrow;
            }
            return image;
        }

        /**
         * @return the shape of the wire id; the arrow for an unknown id
         */
        public static Cursor forId(byte id) {
            for (Cursor cursor : values()) {
                if (cursor.id == id) {
                    return cursor;
                }
            }
            return NORMAL;
        }
    }
}
