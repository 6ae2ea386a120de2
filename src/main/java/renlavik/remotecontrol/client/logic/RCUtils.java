package renlavik.remotecontrol.client.logic;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.net.InetSocketAddress;
import java.security.SecureRandom;

import renlavik.remotecontrol.client.structure.DisplayMode;

/**
 * Access code helpers and the geometry that fits a remote screen into the local view.
 */
public class RCUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    private RCUtils() {
    }

    /**
     * @return a random nine digit access code, e.g. 482913075
     */
    public static String createRandomCode9() {
        return String.valueOf(100000000 + RANDOM.nextInt(900000000));
    }

    /**
     * A code is local when it is not a nine digit server code but an address or a host name of
     * the local network.
     */
    public static boolean isLocalCode(String code) {
        return !code.matches("\\d{9}");
    }

    /**
     * Drops the spaces and dashes of a typed code ("482 913-075" gives "482913075"); an address
     * or a host name is only trimmed.
     */
    public static String cleanCodeString(String text) {
        String code = text.trim();
        String digits = code.replaceAll("[\\s-]", "");
        return digits.matches("\\d+") ? digits : code;
    }

    /**
     * @param address "host:port", e.g. 203.0.113.7:60401
     */
    public static InetSocketAddress toSocketAddress(String address) {
        int colon = address.lastIndexOf(':');
        return new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }

    /**
     * The part of the remote screen shown in the view: the visible part in original size, a
     * middle part of the view's proportions when stretched, the whole screen when shrunk.
     * @param mode display mode
     * @param displaySize size of the remote screen
     * @param frameRect visible rectangle of the view
     * @return rectangle in remote screen pixels, empty while a size is unknown
     */
    public static Rectangle fitVisibleRectangle(DisplayMode mode, Dimension displaySize, Rectangle frameRect) {
        if (displaySize == null || displaySize.width <= 0 || displaySize.height <= 0 || frameRect.width <= 0 || frameRect.height <= 0) {
            return new Rectangle();
        }
        switch (mode) {
            case ORIGINAL: {
                Rectangle visible = frameRect.intersection(new Rectangle(displaySize));
                return visible.isEmpty() ? new Rectangle() : visible;
            }
            case STRETCH: {
                double scale = Math.max((double) frameRect.width / displaySize.width, (double) frameRect.height / displaySize.height);
                int width = Math.min(displaySize.width, (int) Math.round(frameRect.width / scale));
                int height = Math.min(displaySize.height, (int) Math.round(frameRect.height / scale));
                return new Rectangle((displaySize.width - width) / 2, (displaySize.height - height) / 2, width, height);
            }
            default:
                return new Rectangle(displaySize);
        }
    }

    /**
     * Size of the image drawn in the view: the visible part in original size, the whole view when
     * stretched, the screen made smaller to fit the view when shrunk.
     */
    public static Dimension fitFinalSize(DisplayMode mode, Dimension displaySize, Rectangle frameRect) {
        Rectangle source = fitVisibleRectangle(mode, displaySize, frameRect);
        if (source.isEmpty()) {
            return new Dimension(0, 0);
        }
        switch (mode) {
            case ORIGINAL:
                return source.getSize();
            case STRETCH:
                return frameRect.getSize();
            default: {
                double scale = Math.min(1.0, Math.min((double) frameRect.width / displaySize.width, (double) frameRect.height / displaySize.height));
                return new Dimension(Math.max(1, (int) (displaySize.width * scale)), Math.max(1, (int) (displaySize.height * scale)));
            }
        }
    }

    /**
     * View position of a point of the fitted image: the image lies on the visible part in
     * original size and in the middle of the view otherwise.
     */
    public static Point fitPoint(DisplayMode mode, Point point, Dimension displaySize, Rectangle frameRect, Dimension fittedSize) {
        Point origin;
        if (mode == DisplayMode.ORIGINAL) {
            origin = fitVisibleRectangle(mode, displaySize, frameRect).getLocation();
        } else {
            origin = new Point(frameRect.x + (frameRect.width - fittedSize.width) / 2, frameRect.y + (frameRect.height - fittedSize.height) / 2);
        }
        return new Point(origin.x + point.x, origin.y + point.y);
    }

    /**
     * View position of a remote screen point, or null when the point is not shown.
     */
    public static Point fitMousePoint(DisplayMode mode, Point point, Dimension displaySize, Rectangle frameRect, Dimension fittedSize) {
        Rectangle source = fitVisibleRectangle(mode, displaySize, frameRect);
        if (source.isEmpty() || !source.contains(point)) {
            return null;
        }
        Point fitted = new Point((point.x - source.x) * fittedSize.width / source.width, (point.y - source.y) * fittedSize.height / source.height);
        return fitPoint(mode, fitted, displaySize, frameRect, fittedSize);
    }
}
