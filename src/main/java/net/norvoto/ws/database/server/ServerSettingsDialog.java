/*
 * Swing panel for editing the server's network port inside a DialogPanel, with the host name shown
 * as a read-only label. The constructor builds the layout, installs a plain integer editor on the
 * port spinner and fills in ServerSettings.DEFAULT_PORT. Callers then push stored values with
 * setSettings and read them back with getSettings, which returns a new ServerSettings carrying
 * only the port. Key releases on the spinner and its text field go to keyReleased, which closes
 * the owning dialog on Escape or Enter. setMessage shows a red notice under the form.
 */
package net.norvoto.ws.database.server;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.norvoto.commons.Tools;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.dialog.DialogPanel;

/**
 * Dialog to edit network settings for server.
 */
public class ServerSettingsDialog extends DialogPanel implements KeyListener {

    /**
     * Used by getTitle; initComponents loads its own local bundle under the same name, which
     * shadows this field there.
     */
    private static final ResourceBundle bundle = DatabaseBundle.getResource();

    private JButton defaultPort;
    private JLabel description;
    private JLabel message;
    private JLabel name;
    private JLabel nameLabel;
    private JSpinner port;
    private JLabel portLabel;
    protected JLabel title;
    
    public ServerSettingsDialog() {
        initComponents();
        
        // The listener goes on the spinner here and, below, on its formatted text field, because
        // while the user is typing the key events reach the text field rather than the spinner.
        port.addKeyListener(this);
        // The "#" pattern drops grouping separators, so 8080 shows as 8080 instead of 8,080; the
        // text field is fetched only after this, once the new editor is in place.
        port.setEditor(new JSpinner.NumberEditor(port, "#"));
        JFormattedTextField ftf = Tools.getTextField(port);
        // Both steps are skipped when no text field is found, leaving only the listener on the
        // spinner itself.
        if(ftf != null) ftf.setHorizontalAlignment(JFormattedTextField.LEFT);
        if(ftf != null) ftf.addKeyListener(this);
        // Replaces the model's initial value of 0 with the default port.
        setDefaultPort();
    }

    private void setDefaultPort() {
        port.setValue(ServerSettings.DEFAULT_PORT);
    }

    public String getTitle() {
        return bundle.getString("DB_SERVER_SETTINGS");
    }

    public Icon getLogo() {
        return Tools.loadIcon(getClass(), "server-64x64.png");
    }

    @Override
    public boolean action(boolean okPressed) {
        return true;
    }

    /**
     * Only the port is taken from s, and s must not be null; the host name label is not touched.
     */
    public void setSettings(ServerSettings s) {
        port.setValue(s.getPort());
    }

    /**
     * A fresh ServerSettings is built instead of editing the one given to setSettings, so every
     * field other than the port keeps whatever its constructor sets; getValue returns Object,
     * hence the cast to Number before intValue.
     */
    public ServerSettings getSettings() {
        ServerSettings s = new ServerSettings();
        s.setPort(((Number)port.getValue()).intValue());
        return s;
    }

    @Override
    public void keyTyped(KeyEvent e) {}

    @Override
    public void keyPressed(KeyEvent e) {}

    /**
     * Escape closes as cancelled whatever the source. Enter confirms only when the event comes
     * from the spinner or its text field and action accepts it.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        // In the first-start wizard the panel has no dialog of its own.
        if(dialog == null) return;
        if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dialog.setOkPressed(false);
            dialog.setVisible(false);
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER
                && (e.getSource() == port || e.getSource() == Tools.getTextField(port))) {
            if(action(true)) {
                dialog.setOkPressed(true);
                dialog.setVisible(false);
            }
        }
    }

    /**
     * Set message label text.
     * @param msg
     */
    public void setMessage(String msg) {
        // An empty string clears the line; the label's fixed height keeps the layout from shifting
        // either way.
        message.setText(msg);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Rows from top: title (0), host name (1), port label, spinner and Default button (2),
        // notice (3), message (4); the message row has weighty 0.5, so it takes up spare vertical
        // height.
        title = new JLabel();
        portLabel = new JLabel();
        message = new JLabel();
        defaultPort = new JButton();
        port = new JSpinner();
        description = new JLabel();
        nameLabel = new JLabel();
        name = new JLabel();

        // Minimum and preferred size are both fixed at 600x280.
        setMinimumSize(new Dimension(600, 280));
        setPreferredSize(new Dimension(600, 280));
        // Both listeners hand focus to the port editor: focusGained when focus lands on the panel
        // itself, componentShown when the panel becomes visible.
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                formComponentShown(evt);
            }
        });
        setLayout(new GridBagLayout());

        // Font style 0 is Font.PLAIN; the 1 used further down is Font.BOLD.
        title.setFont(new Font("DejaVu Sans", 0, 16)); // NOI18N
        ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws/database/Bundle"); // NOI18N
        title.setText(bundle.getString("DB_SERVER_SETTINGS")); // NOI18N
        // Zero preferred width plus horizontal fill lets the title stretch across all four columns
        // without forcing the panel wider, while its height stays 32.
        title.setMaximumSize(new Dimension(10000, 32));
        title.setMinimumSize(new Dimension(0, 32));
        title.setPreferredSize(new Dimension(0, 32));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        add(title, gridBagConstraints);

        portLabel.setText(bundle.getString("DB_PORT")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 10, 5);
        add(portLabel, gridBagConstraints);

        message.setFont(new Font("DejaVu Sans", 1, 13)); // NOI18N
        message.setForeground(Color.red);
        // As with the title, the 27-pixel height is held whether or not any message text is shown.
        message.setMaximumSize(new Dimension(10000, 27));
        message.setMinimumSize(new Dimension(0, 27));
        message.setPreferredSize(new Dimension(0, 27));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        add(message, gridBagConstraints);

        defaultPort.setText(bundle.getString("DB_DEFAULT")); // NOI18N
        // The Default button resets the spinner through setDefaultPort.
        defaultPort.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                defaultPortActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        add(defaultPort, gridBagConstraints);

        // Initial value 0, range 0 to 65535, step 1; the constructor replaces the 0 with the
        // default port right after this.
        port.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
        port.setMinimumSize(new Dimension(80, 28));
        port.setPreferredSize(new Dimension(80, 28));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 10, 5);
        add(port, gridBagConstraints);

        description.setFont(new Font("DejaVu Sans", 1, 13)); // NOI18N
        description.setForeground(Color.gray);
        description.setText(bundle.getString("DB_SERVER_SETTINGS_NOTICE")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(description, gridBagConstraints);

        nameLabel.setText(bundle.getString("SERVER_NAME") + ":"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(nameLabel, gridBagConstraints);

        name.setFont(new Font("DejaVu Sans", 1, 13)); // NOI18N
        // The host name is read once at construction and never refreshed; it is for display only
        // and is not part of ServerSettings.
        name.setText(Tools.getHostName());
        name.setToolTipText("");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(name, gridBagConstraints);
    }//GEN-END:initComponents

    private void defaultPortActionPerformed(ActionEvent evt) {//GEN-FIRST:event_defaultPortActionPerformed
        setDefaultPort();
    }//GEN-LAST:event_defaultPortActionPerformed

    private void formFocusGained(FocusEvent evt) {//GEN-FIRST:event_formFocusGained
        // Focus goes to the spinner's editor rather than the spinner, so typing reaches the number
        // field at once.
        port.getEditor().requestFocusInWindow();
    }//GEN-LAST:event_formFocusGained

    private void formComponentShown(ComponentEvent evt) {//GEN-FIRST:event_formComponentShown
        port.getEditor().requestFocusInWindow();
    }//GEN-LAST:event_formComponentShown
}
