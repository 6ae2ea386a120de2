package net.norvoto.ws.image;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import net.norvoto.commons.file.FileDrop;
import net.norvoto.swings.ActionListenerSet;

/**
 * Icon button which accepts images by drag&amp;drop and click.
 */
@SuppressWarnings("serial")
public class ImageButton extends JButton implements FileDrop.Listener {

    /**
     * Icon image.
     */
    private ImageIcon image;

    /**
     * Image name.
     */
    private String imageName;

    /**
     * Action listener for properties to know when to drop files to image.
     */
    private final ActionListenerSet actionListenerSet = new ActionListenerSet(this);

    /**
     * Dropped files.
     */
    private final List<File> droppedFiles = new ArrayList<>();

    /**
     * Whether the bold, enlarged font has already been applied.
     */
    private boolean fontDerived;

    /**
     * Default constructor.
     */
    public ImageButton() {
        // FileDrop registers this button as both the drop target and the listener, so drops arrive
        // in filesDropped.
        super();

        // initialize drag&drop
        new FileDrop(this, this);
    }

    /**
     * Change the icon of the button.
     *
     * @param image
     *            image to show on the button. Can be null for empty image.
     */
    public void setImage(ImageIcon image) {
        // A null image shows the HTML placeholder label; a non-null image clears the text so that
        // only the icon and the painted size tag show.
        this.image = image;
        if (!fontDerived) {
            setFont(getFont().deriveFont(Font.BOLD, getFont().getSize() + 1));
            fontDerived = true;
        }
        if (image != null) {
            setText("");
        } else {
            setText(buildLabel());
        }
    }

    /**
     * The name paragraph and its spacer paragraph appear only when the name is not blank. The
     * click-or-drag hint always appears.
     */
    private String buildLabel() {
        StringBuilder sb = new StringBuilder();

        sb.append("<html><center>");

        if (imageName != null && !imageName.trim().isEmpty()) {
            sb.append("<p>").append(imageName).append("</p><p>&nbsp;</p>");
        }

        sb.append("<p><b><font color='gray'>").append(ImageBundle.getString("IMAGE_CLICK_OR_DRAG_IMAGE_HERE").toUpperCase()).append("</font></b></p>");
        sb.append("</center></html>");

        return sb.toString();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (image != null) {
            Graphics2D g2d = (Graphics2D) g;

            // image sizes
            String imageLabel = image.getIconWidth() + " x " + image.getIconHeight();
            if (imageName != null) {
                imageLabel = imageName + " (" + imageLabel + ")";
            }

            // paint rectangle
            Font font = new Font("default", Font.BOLD, 14);
            FontMetrics metrics = g2d.getFontMetrics(font);
            Rectangle2D stringBounds = metrics.getStringBounds(imageLabel, g2d);
            int height = (int) stringBounds.getHeight();
            int width = (int) stringBounds.getWidth();

            int x = 4;
            int y = 4;
            // The tag is drawn only if the button is more than 4 px wider and taller than the
            // text. Otherwise the box would spill past the edges.
            if (getWidth() > width + 4 && getHeight() > height + 4) {
                //@formatter:off
                g2d.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON
                );

                Color bgColor = getBackground();
                // Rebuilding the color from red, green and blue drops any alpha, so the tag box is
                // opaque over the icon.
                g2d.setColor(new Color(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue()));
                // The box is 5 px larger than the text bounds. The text is inset 3 px, and y +
                // height is used as the baseline.
                g2d.fillRoundRect(x, y, width + 5, height + 5, 6, 6);
                g2d.setColor(new Color(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue()).darker());
                g2d.drawRoundRect(x, y, width + 5, height + 5, 6, 6);

                g2d.setFont(font);
                g2d.setColor(Color.black);
                g2d.drawString(imageLabel, x + 3, y + height);
                //@formatter:on
            }

        }
    }

    /**
     * Set the image name.
     *
     * @param imageName
     *            the name to set
     */
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @Override
    public void filesDropped(File[] files) {
        // Each drop replaces the previous list. Directories are expanded one level only, and their
        // children are added unfiltered.
        droppedFiles.clear();
        for (File file : files) {
            if (file.isFile()) {
                droppedFiles.add(file);
            } else if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    droppedFiles.addAll(Arrays.asList(children));
                }
            }
        }

        // No event fires when nothing usable was dropped, so listeners always see a non-empty
        // list.
        if (droppedFiles.size() > 0) {
            actionListenerSet.fireActionPerformed("dropped");
        }
    }


    /**
     * Returns files dropped on this image button. Valid after action event &quot;dropped&quot;.
     *
     * @return the droppedFiles list of files dropped or empty list
     */
    public List<File> getDroppedFiles() {
        // This is the live list, which the next drop overwrites. Copy it if it must outlive the
        // event.
        return droppedFiles;
    }

    /**
     * Returns action listener for properties to know when to drop files to image.
     *
     * @return the actionListenerSet the actionListenerSet
     */
    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }
}
