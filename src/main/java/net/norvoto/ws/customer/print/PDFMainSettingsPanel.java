package net.norvoto.ws.customer.print;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.general.SimpleSettingsInterface;
import net.norvoto.ws.system.Initializer;

/**
 * Look of a printout: header logo, barcode and record id, bold and italic accents, spacing and
 * borders, footer time and logo. Values are stored as booleans under the setKey prefix, so
 * setKey must run before initialize or deinitialize.
 */
public class PDFMainSettingsPanel extends JPanel implements Initializer {

    private String key;
    private final JPanel panel = new JPanel();
    private final JCheckBox headerLogo = box("PRINTOUT_HEADER_LOGO", ".header.logo", true);
    private final JCheckBox headerBarcode = box("PRINTOUT_HEADER_BARCODE", ".header.barcode", true);
    private final JCheckBox headerId = box("PRINTOUT_HEADER_ID", ".header.id", true);
    private final JCheckBox bold = box("PRINTOUT_LOOK_BOLD", ".look.bold", true);
    private final JCheckBox italic = box("PRINTOUT_LOOK_ITALIC", ".look.italic", true);
    private final JCheckBox space = box("PRINTOUT_APPEARANCE_SPACE", ".appearance.space", false);
    private final JCheckBox border = box("PRINTOUT_APPEARANCE_BORDER", ".appearance.border", false);
    private final JCheckBox footerTime = box("PRINTOUT_FOOTER_TIME", ".footer.time", true);
    private final JCheckBox footerLogo = box("PRINTOUT_FOOTER_LOGO", ".footer.logo", true);

    public PDFMainSettingsPanel() {
        setLayout(new BorderLayout());
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        for (JCheckBox b : boxes()) {
            panel.add(b);
        }
        JScrollPane scroll = new JScrollPane(panel);
        scroll.setBorder(null);
        add(scroll, BorderLayout.CENTER);
    }

    /**
     * The setting suffix and its default travel with the box.
     */
    private static JCheckBox box(String textKey, String suffix, boolean defaultValue) {
        JCheckBox b = new JCheckBox(PrintoutBundle.getString(textKey));
        b.putClientProperty("suffix", suffix);
        b.putClientProperty("default", defaultValue);
        return b;
    }

    private JCheckBox[] boxes() {
        return new JCheckBox[]{headerLogo, headerBarcode, headerId, bold, italic, space, border, footerTime, footerLogo};
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Printouts that never show the record id in the header hide the option.
     */
    public void setHeaderIdOptionVisible(boolean visible) {
        headerId.setVisible(visible);
    }

    @Override
    public void initialize() {
        SimpleSettingsInterface p = Database.getInstance().getSettings();
        for (JCheckBox b : boxes()) {
            b.setSelected(p.get(key + b.getClientProperty("suffix"), (Boolean) b.getClientProperty("default")));
        }
    }

    @Override
    public void deinitialize() {
        SimpleSettingsInterface p = Database.getInstance().getSettings();
        for (JCheckBox b : boxes()) {
            if (b.isVisible()) {
                p.set(key + b.getClientProperty("suffix"), b.isSelected());
            }
        }
    }
}
