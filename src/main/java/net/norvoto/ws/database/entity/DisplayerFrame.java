/*
 * Opens one component in its own window, scrollable and 800 by 600 pixels, centred on the screen;
 * closing the window disposes only this frame.
 */
package net.norvoto.ws.database.entity;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * Separate window showing the display component of one record.
 */
public class DisplayerFrame extends JFrame {

    public DisplayerFrame(JComponent component, String title, Icon icon) {
        super(title);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Only an ImageIcon carries an Image for the window icon; any other Icon, or null, leaves
        // the default icon.
        if (icon instanceof ImageIcon) {
            setIconImage(((ImageIcon) icon).getImage());
        }
        getContentPane().setLayout(new BorderLayout());
        // With a null component the frame opens empty.
        if (component != null) {
            getContentPane().add(new JScrollPane(component), BorderLayout.CENTER);
        }
        setSize(new Dimension(800, 600));
        // Centring uses the current size, so it comes after setSize; null centres on the screen.
        setLocationRelativeTo(null);
    }
}
