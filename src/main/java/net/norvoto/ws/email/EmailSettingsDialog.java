/*
 * A Swing settings panel that edits the e-mail module's SMTP server and address settings, backed
 * by one EmailSettings instance. initialize loads the stored values into the widgets, action
 * checks the address fields when OK is pressed, and deinitialize copies every widget value back
 * and stores it. The SMTP server combo lists the entries from EmailServices. The authentication
 * checkbox enables or clears the name and password fields. Leaving the name field fills an empty
 * sender or reply-to field with the name.
 */
package net.norvoto.ws.email;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.norvoto.ws.combo.SuperCombo;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Initializer;

public class EmailSettingsDialog extends DialogPanel implements Initializer, FocusListener {

    /**
     * Shared by every instance; all visible labels and validation messages are looked up here by
     * key.
     */
    private final static ResourceBundle bundle = EmailBundle.getResource();

    private final EmailServices services = new EmailServices();
    /**
     * The single settings object this panel edits: filled by load in initialize, written back and
     * stored in deinitialize, and also asked for the default port.
     */
    private final EmailSettings settings = new EmailSettings();

    private JCheckBox authentication;
    private JCheckBox autoSetBlindAddress;
    private JCheckBox autoStoreAddresses;
    private JTextArea blocked;
    private JLabel blockedLabel;
    private JButton defaultPort;
    private JTextField from;
    private JLabel fromLabel;
    private SuperCombo host;
    private JLabel hostLabel;
    private JLabel message;
    private JTextField name;
    private JLabel nameLabel;
    private JPasswordField password;
    private JLabel passwordLabel;
    private JSpinner port;
    private JLabel portLabel;
    private JTextField replyTo;
    private JLabel replyToLabel;
    private JScrollPane scroll;
    private JCheckBox ssl;
    private JCheckBox startTLS;
    private JLabel title;
    private JLabel title1;

    /**
     * initComponents must run first, because the host combo and name field used below are created
     * there.
     */
    public EmailSettingsDialog() {

        initComponents();

        final DefaultComboBoxModel model = new DefaultComboBoxModel(services.getSmtpAddresses());
        // Clears the selection so no server is preselected before initialize picks the stored
        // host.
        model.setSelectedItem(null);
        host.setModel(model);

        // Only the name field is registered, so focusLost below fires just when the name field
        // loses focus.
        name.addFocusListener(this);
    }

    /**
     * Returns true to let the dialog close and false to keep it open. Cancel always passes. On OK,
     * the checks run in order and stop at the first failure, which shows its message in red and,
     * for the first three, moves focus to the failing field.
     */
    public boolean action(boolean okPressed) {

        // Clears any earlier error so a message is shown only for the current attempt.
        message.setText("");

        if (okPressed) {
            // Reply-to and blocked fields are checked with the same call and flag, so every
            // address field follows the same syntax rule.
            if (! Email.validateAddresses(from.getText(), true)) {
                message.setText(bundle.getString("EMAIL_INVALID_SENDER_ADDRESS"));
                from.requestFocusInWindow();
                return false;
            }

            if (! Email.validateAddresses(replyTo.getText(), true)) {
                message.setText(bundle.getString("EMAIL_INVALID_REPLY_ADDRESS"));
                replyTo.requestFocusInWindow();
                return false;
            }

            if (! Email.validateAddresses(blocked.getText(), true)) {
                message.setText(bundle.getString("EMAIL_INVALID_DISABLED_ADDRESS"));
                blocked.requestFocusInWindow();
                return false;
            }

            // Validation alone accepts a list, so the sender field is split again here: text that
            // yields two addresses is rejected, while a single address or an empty field passes.
            List<String> addresses = Email.splitAddresses(from.getText());
            if (addresses.size() > 1) {
                message.setText(bundle.getString("EMAIL_ONE_ADDRESS_FOR_SENDER_CAN_BE_SET"));
                // Unlike the checks above, focus is not moved here, so the caret stays wherever it
                // was.
                return false;
            }
        }
        
        return true;
    }

    public String getTitle() {
        return bundle.getString("EMAIL_MODULE_SETTINGS");
    }

    public Icon getLogo() {
        return Email.getIcon(32);
    }

    /**
     * Copies every stored value into its widget. The call at the end then applies the
     * authentication checkbox state to the name and password fields.
     */
    public void initialize() {

        settings.load();

        host.setSelectedItem(settings.getHost());
        name.setText(settings.getName());
        from.setText(settings.getFrom());
        replyTo.setText(settings.getReplyTo());
        port.setValue(settings.getPort());
        startTLS.setSelected(settings.isStartTLSEnabled());
        ssl.setSelected(settings.isSSL());
        authentication.setSelected(settings.isAuthenticationEnabled());
        // Builds the password text from the stored value; deinitialize writes it back with
        // String.getBytes, so both directions use the platform default charset.
        password.setText(new String(settings.getPassword()));
        blocked.setText(settings.getBlocked());
        autoSetBlindAddress.setSelected(settings.isBlindAddressAutoSet());
        autoStoreAddresses.setSelected(settings.isAutoStoreAddresses());

        // Passing null is fine because the handler ignores its event. Ordering matters: when
        // authentication is stored as off, the name and password just loaded are cleared again, so
        // the next deinitialize stores them as empty.
        authenticationActionPerformed(null);
    }

    /**
     * The reverse of initialize: every widget is read back unconditionally and then stored once,
     * so it relies on initialize having filled the widgets first. Otherwise widget defaults are
     * written.
     */
    public void deinitialize() {

        settings.setStartTLSEnabled(startTLS.isSelected());
        settings.setSSL(ssl.isSelected());
        // Reads the combo's edited value rather than a list selection, so a server typed by hand
        // is saved as well.
        settings.setHost(host.getEditedValue());
        // The spinner holds a Number; intValue takes its integer part.
        settings.setPort(((Number)port.getValue()).intValue());
        settings.setAuthenticationEnabled(authentication.isSelected());
        settings.setName(name.getText());
        // Converts the password chars to a String and then to bytes in the default charset.
        settings.setPassword(new String(password.getPassword()).getBytes());
        settings.setFrom(from.getText());
        settings.setReplyTo(replyTo.getText());
        settings.setBlocked(blocked.getText());
        settings.setBlindAddressAutoSet(autoSetBlindAddress.isSelected());
        settings.setAutoStoreAddresses(autoStoreAddresses.isSelected());

        settings.store();
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    /**
     * Fires when the name field loses focus. Each of the sender and reply-to fields is filled only
     * when blank after trimming. Example: with name "x" and sender "  ", leaving the name field
     * sets the sender to "x" and keeps a non-blank reply-to unchanged.
     */
    @Override
    public void focusLost(FocusEvent e) {
        if (from.getText().trim().isEmpty()) from.setText(name.getText());
        if (replyTo.getText().trim().isEmpty()) replyTo.setText(name.getText());
    }

    /**
     * Builds a grid layout where column 0 holds right-aligned labels and columns 1 and 2 hold the
     * inputs. The rows from top to bottom are: title, server, port, TLS, SSL, authentication,
     * name, password, second title, sender, reply-to, blocked list, two option checkboxes and the
     * message row.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        port = new JSpinner();
        password = new JPasswordField();
        name = new JTextField();
        passwordLabel = new JLabel();
        nameLabel = new JLabel();
        portLabel = new JLabel();
        hostLabel = new JLabel();
        title = new JLabel();
        defaultPort = new JButton();
        authentication = new JCheckBox();
        title1 = new JLabel();
        replyTo = new JTextField();
        replyToLabel = new JLabel();
        blockedLabel = new JLabel();
        startTLS = new JCheckBox();
        fromLabel = new JLabel();
        from = new JTextField();
        message = new JLabel();
        autoSetBlindAddress = new JCheckBox();
        ssl = new JCheckBox();
        autoStoreAddresses = new JCheckBox();
        host = new SuperCombo();
        scroll = new JScrollPane();
        blocked = new JTextArea();

        // The minimum height is larger than the preferred height, so the layout never gets the 480
        // pixels it prefers and uses at least 500.
        setMinimumSize(new Dimension(800, 500));
        setPreferredSize(new Dimension(800, 480));
        setLayout(new GridBagLayout());

        port.setMinimumSize(new Dimension(80, 28));
        port.setPreferredSize(new Dimension(80, 28));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 2, 5);
        add(port, gridBagConstraints);

        password.setMinimumSize(new Dimension(300, 30));
        password.setPreferredSize(new Dimension(300, 30));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // Every weightx in this layout is 0.5, so spare width is split evenly between the columns
        // that carry weight.
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 7, 10);
        add(password, gridBagConstraints);

        name.setMinimumSize(new Dimension(300, 30));
        name.setPreferredSize(new Dimension(300, 30));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 2, 10);
        add(name, gridBagConstraints);

        passwordLabel.setText(bundle.getString("EMAIL_PASSWORD") + ":");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 0, 7, 5);
        add(passwordLabel, gridBagConstraints);

        nameLabel.setText(bundle.getString("EMAIL_ADDRESS") + ":");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 0, 2, 5);
        add(nameLabel, gridBagConstraints);

        portLabel.setText(bundle.getString("EMAIL_PORT") + ":");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 0, 2, 5);
        add(portLabel, gridBagConstraints);

        hostLabel.setText(bundle.getString("EMAIL_SMTP_SERVER") + ":");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 0, 2, 5);
        add(hostLabel, gridBagConstraints);

        // The title font is derived from the current font at 4 points larger, keeping the
        // look-and-feel face and style.
        title.setFont(title.getFont().deriveFont(title.getFont().getSize() + 4f));
        title.setText(bundle.getString("EMAIL_SERVER_SETTINGS_TITLE"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 7, 0);
        add(title, gridBagConstraints);

        defaultPort.setText(bundle.getString("EMAIL_DEFAULT"));
        // The anonymous listeners only forward to the private handlers further down.
        defaultPort.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                defaultPortActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 2, 10);
        add(defaultPort, gridBagConstraints);

        authentication.setText(bundle.getString("EMAIL_AUTHENTICATION"));
        authentication.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                authenticationActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        add(authentication, gridBagConstraints);

        title1.setFont(title1.getFont().deriveFont(title1.getFont().getSize() + 4f));
        title1.setText(bundle.getString("EMAIL_ADDRESSES_SETTINGS_TITLE"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 7, 0);
        add(title1, gridBagConstraints);

        // The tiny 12-pixel width is only a floor; fill HORIZONTAL with weightx stretches the
        // field across both input columns.
        replyTo.setMinimumSize(new Dimension(12, 30));
        replyTo.setPreferredSize(new Dimension(12, 30));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 2, 10);
        add(replyTo, gridBagConstraints);

        replyToLabel.setText(bundle.getString("EMAIL_REPLY_ADDRESSES") + ":");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 0, 2, 5);
        add(replyToLabel, gridBagConstraints);

        blockedLabel.setText(bundle.getString("EMAIL_DISABLED_ADDRESSES") + ":");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        // Anchored to the top so the label lines up with the first line of the multi-row blocked
        // area instead of its middle.
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints.insets = new Insets(0, 0, 2, 5);
        add(blockedLabel, gridBagConstraints);

        // The TLS and SSL labels are fixed text, not bundle lookups, so they do not change with
        // locale.
        startTLS.setText("TLS");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        add(startTLS, gridBagConstraints);

        fromLabel.setText(bundle.getString("EMAIL_SENDER") + ":");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 0, 2, 5);
        add(fromLabel, gridBagConstraints);

        from.setMinimumSize(new Dimension(12, 30));
        from.setPreferredSize(new Dimension(12, 30));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 2, 10);
        add(from, gridBagConstraints);

        // Style 1 is Font.BOLD. The message row and the blocked-address scroll pane both have
        // weighty 0.5, so they share the extra vertical space.
        message.setFont(new Font("DejaVu Sans", 1, 13));
        message.setForeground(Color.red);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 15;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        add(message, gridBagConstraints);

        autoSetBlindAddress.setText(bundle.getString("EMAIL_BLIND_COPY_BY_MULTIPLE_ADDRESSES"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 2, 10);
        add(autoSetBlindAddress, gridBagConstraints);

        ssl.setText("SSL");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        add(ssl, gridBagConstraints);

        autoStoreAddresses.setText(bundle.getString("EMAIL_AUTO_STORE_ADDRESSES"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 7, 10);
        add(autoStoreAddresses, gridBagConstraints);

        // Editable, so a server not in the suggested list can be typed. The model set here is
        // replaced in the constructor.
        host.setEditable(true);
        host.setSelectedItem(null);
        host.setMinimumSize(new Dimension(400, 27));
        host.setPreferredSize(new Dimension(400, 27));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 2, 10);
        add(host, gridBagConstraints);

        // 20 columns by 5 rows sets only the preferred size inside the scroll pane; fill BOTH lets
        // the pane grow beyond it.
        blocked.setColumns(20);
        blocked.setRows(5);
        scroll.setViewportView(blocked);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 2, 10);
        add(scroll, gridBagConstraints);
    }

    /**
     * Uses the SSL checkbox as it is now, not the stored setting. Toggling SSL afterwards does not
     * update the port until the button is pressed again.
     */
    private void defaultPortActionPerformed(ActionEvent evt) {
        port.setValue(settings.getDefaultPort(ssl.isSelected()));
    }

    /**
     * Called by the checkbox listener and, with a null event, by initialize. The event is never
     * read.
     */
    private void authenticationActionPerformed(ActionEvent evt) {

        final boolean enabled = authentication.isSelected();

        nameLabel.setEnabled(enabled);
        name.setEnabled(enabled);
        passwordLabel.setEnabled(enabled);
        password.setEnabled(enabled);

        // Disabling also clears both fields, so turning authentication off and confirming discards
        // the stored name and password. Turning it back on does not restore them.
        if (!enabled) {
            name.setText("");
            password.setText("");
        }
    }
}
