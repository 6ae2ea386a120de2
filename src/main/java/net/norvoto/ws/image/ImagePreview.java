/*
 * Follows the selected file of a file chooser, loads it as an icon, shrinks it to fit a 150 pixel
 * box and paints it centred.
 */
package net.norvoto.ws.image;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * Small picture of the file selected in a file chooser, shown beside its list.
 */
public class ImagePreview extends JComponent {

    private static final int SIZE = 150;

    private ImageIcon thumbnail;

    public ImagePreview(JFileChooser chooser) {
        setPreferredSize(new Dimension(SIZE + 10, SIZE));
        chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this::fileChanged);
    }

    private void fileChanged(PropertyChangeEvent e) {
        File file = (File) e.getNewValue();
        // Cleared first, so a folder, no selection or an unreadable file leaves the preview empty.
        thumbnail = null;
        if (file != null && file.isFile()) {
            ImageIcon icon = new ImageIcon(file.getPath());
            // An icon width of 0 or less means the file could not be loaded as a picture.
            if (icon.getIconWidth() > 0) {
                // The longer side is scaled to 150 and -1 keeps the aspect ratio, so 600 × 300
                // becomes 150 × 75; smaller pictures keep their size.
                thumbnail = icon.getIconWidth() > SIZE || icon.getIconHeight() > SIZE
                        ? new ImageIcon(icon.getImage().getScaledInstance(icon.getIconWidth() >= icon.getIconHeight() ? SIZE : -1,
                                icon.getIconWidth() >= icon.getIconHeight() ? -1 : SIZE, Image.SCALE_SMOOTH))
                        : icon;
            }
        }
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (thumbnail != null) {
            // At least 5 pixels from the left edge.
            int x = Math.max(5, (getWidth() - thumbnail.getIconWidth()) / 2);
            int y = Math.max(0, (getHeight() - thumbnail.getIconHeight()) / 2);
            thumbnail.paintIcon(this, g, x, y);
        }
    }
}
