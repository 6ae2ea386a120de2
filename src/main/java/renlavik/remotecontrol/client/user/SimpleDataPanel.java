/*
 * A panel that lays out three captioned values in a two-column grid, with the code in row 0, the
 * name in row 1 and the address in row 2. Captions come from the module bundle, are two points
 * larger than the default font and are right-aligned in column 0. Values are bold, two points
 * larger and left-aligned in column 1. The setters only replace the text of the value labels, so
 * they can be called at any time after construction.
 */
package renlavik.remotecontrol.client.user;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;

import renlavik.remotecontrol.client.RCModuleBundle;

/**
 * Egyszerű adat megjelenítő panel.
 */
public class SimpleDataPanel extends JPanel {
    /**
     * Provides the three caption texts, each of which gets a colon appended.
     */
    private final ResourceBundle bundle = RCModuleBundle.getResource();	
    private JLabel addressLabel;
    private JLabel codeLabel;
    private JLabel hostAddress;
    private JLabel hostCode;
    private JLabel hostName;
    private JLabel nameLabel;
    
    /**
     * Új példányt hoz létre.
     */
    
    public SimpleDataPanel() {
        initComponents();
    }

    /**
     * Beállítja a kód-adatot.
     * @param code 
     */
    
    public void setHostCode(String code) {
        // Only the label text changes; the layout set up in initComponents stays as it is.
        this.hostCode.setText(code);
    }

    /**
     * Beállítja a név-adatot.
     * @param name 
     */
    
    public void setHostName(String name) {
        this.hostName.setText(name);
    }
    
    /**
     * Beállítja az adress-adatot.
     * @param address 
     */
    
    public void setHostAddress(String address) {
        this.hostAddress.setText(address);
    }
    
    /**
     * Inicailzálja a komponenseket.
     */
    
    private void initComponents() {
        addressLabel = new JLabel();
        codeLabel = new JLabel();
        nameLabel = new JLabel();
        hostAddress = new JLabel();
        hostCode = new JLabel();
        hostName = new JLabel();

        setLayout(new GridBagLayout());

        // Each caption is enlarged by two points, e.g. from 12 to 14.
        addressLabel.setFont(addressLabel.getFont().deriveFont(addressLabel.getFont().getSize() + 2f));
        addressLabel.setText(bundle.getString("REMOTE_HOST_ADRESS")+":");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The row is set by gridy and not by the order of add calls, so the address is shown last
        // even though it is added first.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        // The right inset of 10 separates the captions from the values. The address row has no
        // bottom inset because it is the last row.
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        add(addressLabel, gridBagConstraints);

        codeLabel.setFont(codeLabel.getFont().deriveFont(codeLabel.getFont().getSize() + 2f));
        codeLabel.setText(bundle.getString("REMOTE_HOST_CODE")+":");
        // A new constraints object is used for each component, so settings from the previous
        // component do not carry over.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        // The bottom inset of 10 on rows 0 and 1 puts the vertical gap between rows.
        gridBagConstraints.insets = new Insets(0, 0, 10, 10);
        add(codeLabel, gridBagConstraints);

        nameLabel.setFont(nameLabel.getFont().deriveFont(nameLabel.getFont().getSize() + 2f));
        nameLabel.setText(bundle.getString("REMOTE_HOST_NAME")+":");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 0, 10, 10);
        add(nameLabel, gridBagConstraints);

        // The bold flag is OR-ed into the existing style, so an italic style would be kept. The
        // integer size plus two is used as the new point size.
        hostAddress.setFont(hostAddress.getFont().deriveFont(hostAddress.getFont().getStyle() | Font.BOLD, hostAddress.getFont().getSize() + 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        add(hostAddress, gridBagConstraints);

        hostCode.setFont(hostCode.getFont().deriveFont(hostCode.getFont().getStyle() | Font.BOLD, hostCode.getFont().getSize() + 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // This matches the caption's bottom inset in row 0, so the value stays level with its
        // caption.
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        add(hostCode, gridBagConstraints);

        hostName.setFont(hostName.getFont().deriveFont(hostName.getFont().getStyle() | Font.BOLD, hostName.getFont().getSize() + 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // Likewise for row 1, level with the name caption.
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        add(hostName, gridBagConstraints);
    }
}
