/*
 * Lays out three labels in a BorderLayout with gaps of 20 horizontally and 10 vertically, inside a
 * 20-pixel empty border. The icon goes on the left, the bold title on top, and the features in the
 * center. Each setter simply passes its value to one label.
 */
package net.norvoto.ws.advertisment;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Presents a module that is not in use: its icon, its name and what it offers.
 */
public class InactiveModulePanel extends JPanel {

    private final JLabel icon = new JLabel();
    private final JLabel title = new JLabel();
    private final JLabel features = new JLabel();

    public InactiveModulePanel() {
        setLayout(new BorderLayout(20, 10));
        setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        // Top alignment keeps the icon at the top edge when the center text is taller than the
        // icon.
        icon.setVerticalAlignment(SwingConstants.TOP);
        // The title font is bold and six points larger; for example, a 12-point font becomes 18.
        title.setFont(title.getFont().deriveFont(Font.BOLD, title.getFont().getSize2D() + 6));
        features.setVerticalAlignment(SwingConstants.TOP);
        add(icon, BorderLayout.WEST);
        add(title, BorderLayout.NORTH);
        add(features, BorderLayout.CENTER);
    }

    public void setIcon(Icon icon) {
        this.icon.setIcon(icon);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * @param features the offer, plain text or HTML
     */
    public void setFeatures(String features) {
        // A JLabel renders text that starts with "<html>" as HTML.
        this.features.setText(features);
    }
}
