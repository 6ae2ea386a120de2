package net.norvoto.ws.system;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Start-up window: the splash picture "splash.&lt;extension&gt;" from the given resource path,
 * with the product name and version in the data window and the icons of the registered modules
 * in the icon window.
 */
public final class SplashFrame {

    private static final int ICON_GAP = 4;

    private static Rectangle dataWindow = new Rectangle(20, 20, 300, 60);
    private static Rectangle iconWindow = new Rectangle(20, 90, 300, 60);
    private static Color textColor = Color.black;
    private static String fileExtension = "png";
    private static String path = "";
    private static final List<Icon> ICONS = new ArrayList<>();
    private static JWindow window;

    private SplashFrame() {
    }

    public static void setDataWindow(Rectangle rectangle) {
        dataWindow = rectangle;
    }

    public static void setIconWindow(Rectangle rectangle) {
        iconWindow = rectangle;
    }

    public static void setTextColor(Color color) {
        textColor = color;
    }

    public static void setFileExtension(String extension) {
        fileExtension = extension;
    }

    /**
     * @param splashPath resource directory of the splash picture, e.g. "/net/norvoto/cash/icons"
     */
    public static void setPath(String splashPath) {
        path = splashPath;
    }

    public static void addIcon(Icon icon) {
        if (icon == null) {
            return;
        }
        synchronized (ICONS) {
            ICONS.add(icon);
        }
        SwingUtilities.invokeLater(() -> {
            if (window != null) {
                window.repaint();
            }
        });
    }

    /**
     * Shows the window; without a splash picture nothing is shown.
     */
    public static void start() {
        URL url = SplashFrame.class.getResource(path + "/splash." + fileExtension);
        if (url == null) {
            Log.warning("Splash picture not found: " + path);
            return;
        }
        final ImageIcon image = new ImageIcon(url);
        SwingUtilities.invokeLater(() -> {
            window = new JWindow();
            JPanel panel = new JPanel() {
                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    paintSplash(g, image);
                }
            };
            panel.setPreferredSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
            window.setContentPane(panel);
            window.pack();
            window.setLocationRelativeTo(null);
            window.setVisible(true);
        });
    }

    /**
     * Closes the window at once when called on the event dispatch thread, otherwise as soon as
     * that thread gets to it.
     */
    public static void stop() {
        Runnable close = () -> {
            if (window != null) {
                window.dispose();
                window = null;
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            close.run();
        } else {
            SwingUtilities.invokeLater(close);
        }
    }

    private static void paintSplash(Graphics g, ImageIcon image) {
        image.paintIcon(null, g, 0, 0);
        g.setColor(textColor);
        Font font = g.getFont();
        g.setFont(font.deriveFont(Font.BOLD, font.getSize2D() + 6));
        int line = g.getFontMetrics().getHeight();
        g.drawString(Info.getInstance().getName(), dataWindow.x, dataWindow.y + line);
        g.setFont(font);
        g.drawString(Info.getInstance().getPublicVersion(), dataWindow.x, dataWindow.y + line + g.getFontMetrics().getHeight());
        int x = iconWindow.x;
        int y = iconWindow.y;
        synchronized (ICONS) {
            for (Icon icon : ICONS) {
                // Icons wrap to a new row at the right edge of the icon window.
                if (x + icon.getIconWidth() > iconWindow.x + iconWindow.width) {
                    x = iconWindow.x;
                    y += icon.getIconHeight() + ICON_GAP;
                }
                if (y + icon.getIconHeight() > iconWindow.y + iconWindow.height) {
                    break;
                }
                icon.paintIcon(null, g, x, y);
                x += icon.getIconWidth() + ICON_GAP;
            }
        }
    }
}
