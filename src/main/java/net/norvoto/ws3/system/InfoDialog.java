/*
 * Builds an about panel on a two-column grid. A bold, enlarged product name with the logo spans
 * both columns at the top, and each later row pairs a localized caption with its value. The row
 * counter is shared by the constructor and addRow, so rows appear in the order they are added. The
 * licence text is derived from the configuration, and the home page value becomes a clickable link
 * that opens the browser.
 */
package net.norvoto.ws3.system;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;

import net.norvoto.commons.Tools;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.InfoInterface;
import net.norvoto.ws3.Ws3Bundle;

/**
 * About dialog: the product, its version and licence state, and the developer's contacts.
 */
public class InfoDialog extends DialogPanel {

    /**
     * Next grid row for addRow; it is raised to 1 after the header, so the labelled rows start
     * below it.
     */
    private int row = 0;

    public InfoDialog() {
        InfoInterface info = Info.getInstance();
        setLayout(new GridBagLayout());

        JLabel name = new JLabel(info.getName(), info.getLogo(), JLabel.LEFT);
        // Keeps the label's font but makes it bold and 6 points larger, so a 12 pt base becomes 18
        // pt.
        name.setFont(name.getFont().deriveFont(Font.BOLD, name.getFont().getSize2D() + 6));
        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(5, 5, 15, 5);
        add(name, c);
        row++;

        addRow("INFO_DESCRIPTION", info.getDescription());
        // Shows the public version, then the internal version in parentheses, written out as plain
        // digits.
        addRow("INFO_VERSION", info.getPublicVersion() + " (" + info.getVersion().toPlainString() + ")");
        addRow("INFO_SERIAL_NUMBER", info.getSerialNumber());
        addRow("INFO_LICENCE", getLicence());
        addRow("INFO_CONTACT_NAME", info.getContactName());
        addRow("INFO_EMAIL", info.getContactEmail());
        addRow("INFO_PHONE", info.getContactPhone());

        // Final so the mouse listener below can capture the address it opens.
        final String homePage = info.getHomePage();
        // The HTML underline makes the value look like a link; addRow returns the value label, so
        // the cursor and listener go on it, not on the caption.
        JLabel link = addRow("INFO_HOME_PAGE", "<html><u>" + homePage + "</u></html>");
        link.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        link.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Tools.openLinkInBrowser(homePage);
            }
        });
    }

    private static String getLicence() {
        Configuration configuration = Configuration.getInstance();
        if (configuration.isApplicationActivated()) {
            int days = configuration.getActiveDaysLeft();
            // A count of Integer.MAX_VALUE gets the bare activated text; any other count is
            // appended, so 30 gives the activated text followed by "(30" and the days-left text.
            return days == Integer.MAX_VALUE ? Ws3Bundle.getString("INFO_ACTIVATED")
                    : Ws3Bundle.getString("INFO_ACTIVATED") + " (" + days + " " + Ws3Bundle.getString("FRAME_HEADER_DAYS_LEFT") + ")";
        }
        // Reached only when the application is not activated; a free configuration gets the
        // free-version text, any other the not-activated text.
        return Ws3Bundle.getString(configuration.isFree() ? "FREE_VERSION" : "NOT_ACTIVATED");
    }

    /**
     * Puts the caption right-aligned in column 0 and the value in column 1 of the current row. The
     * value column has weightx 1, so it takes any extra width.
     */
    private JLabel addRow(String labelKey, String value) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.anchor = GridBagConstraints.FIRST_LINE_END;
        c.insets = new Insets(2, 5, 2, 10);
        add(new JLabel(Ws3Bundle.getString(labelKey) + ":"), c);
        JLabel label = new JLabel(value);
        c = new GridBagConstraints();
        c.gridx = 1;
        // Post-increment: uses the current row, then advances it for the next call.
        c.gridy = row++;
        c.weightx = 1;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.insets = new Insets(2, 0, 2, 5);
        add(label, c);
        return label;
    }

    @Override
    public String getTitle() {
        return Ws3Bundle.getString("INFO_TITLE");
    }

    @Override
    public Icon getLogo() {
        return Info.getInstance().getIcon(48);
    }
}
