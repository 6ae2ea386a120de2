/*
 * Settings panel that stacks a header and a footer ImageChooser, each bound to the key its logo is
 * stored under, and passes the lifecycle calls on to both choosers.
 */
package net.norvoto.ws.image.logo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.norvoto.ws.image.ImageBundle;
import net.norvoto.ws.image.ImageChooser;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Reinitializer;

/**
 * Settings of the header and the footer logo of printouts.
 */
public class LogoSettingsDialog extends JPanel implements Initializer, Reinitializer {

    private final ImageChooser header = new ImageChooser();
    private final ImageChooser footer = new ImageChooser();

    public LogoSettingsDialog() {
        header.setKey(Logo.HEADER_KEY);
        footer.setKey(Logo.FOOTER_KEY);
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // With gridx fixed and gridy left relative, each added component takes a new row of a
        // single column.
        c.gridx = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.insets = new Insets(5, 5, 5, 5);
        JLabel headerLabel = new JLabel(ImageBundle.getString("LOGO_HEADER"));
        // Headings are 2 points larger than the default label font.
        headerLabel.setFont(headerLabel.getFont().deriveFont(headerLabel.getFont().getSize2D() + 2));
        add(headerLabel, c);
        add(header, c);
        JLabel footerLabel = new JLabel(ImageBundle.getString("LOGO_FOOTER"));
        // Reuses the enlarged header font so both headings match.
        footerLabel.setFont(headerLabel.getFont());
        add(footerLabel, c);
        // Only the footer row takes extra height, which keeps the rows packed at the top.
        c.weighty = 1;
        add(footer, c);
    }

    @Override
    public void initialize() {
        header.initialize();
        footer.initialize();
    }

    @Override
    public void deinitialize() {
        header.deinitialize();
        footer.deinitialize();
    }

    @Override
    public void reinitialize() {
        header.reinitialize();
        footer.reinitialize();
    }
}
