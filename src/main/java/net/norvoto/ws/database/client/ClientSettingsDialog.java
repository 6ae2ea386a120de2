/*
 * Form with a host field and a port spinner for the client-mode server address, filled from the
 * stored settings when built. action refuses OK while the host is blank. getSettings builds a new
 * ClientSettings from the fields without storing it, so saving is left to the caller.
 */
package net.norvoto.ws.database.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Io;

/**
 * Address of the database server for client mode.
 */
public class ClientSettingsDialog extends DialogPanel {

    private final JTextField name = new JTextField(20);
    /**
     * Starts at DEFAULT_PORT, steps by 1, and offers 1 to 65535, the valid TCP port numbers other
     * than 0.
     */
    private final JSpinner port = new JSpinner(new SpinnerNumberModel(ClientSettings.DEFAULT_PORT, 1, 65535, 1));

    public ClientSettingsDialog() {
        // The "#" pattern drops grouping separators, so the port reads 1527 rather than 1,527 in
        // locales that group thousands.
        port.setEditor(new JSpinner.NumberEditor(port, "#"));
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);
        c.anchor = GridBagConstraints.WEST;
        add(new JLabel(DatabaseBundle.getString("DB_SERVER_NAME") + ":"), c);
        c.gridx = 1;
        add(name, c);
        c.gridx = 0;
        c.gridy = 1;
        add(new JLabel(DatabaseBundle.getString("DB_PORT") + ":"), c);
        c.gridx = 1;
        add(port, c);
        // Settings are read only here; changes stored later are not shown unless setSettings is
        // called.
        ClientSettings s = new ClientSettings();
        s.load();
        setSettings(s);
    }

    @Override
    public String getTitle() {
        return DatabaseBundle.getString("DB_CLIENT_SETTINGS");
    }

    @Override
    public Icon getLogo() {
        return DatabaseMode.CLIENT_MODE.getIcon(48);
    }

    @Override
    public boolean action(boolean okPressed) {
        // Checked only for OK, so cancelling always succeeds; a host of only spaces counts as
        // blank after trim.
        if (okPressed && name.getText().trim().isEmpty()) {
            Io.showWarningMessage(getTitle(), DatabaseBundle.getString("DB_SERVER_NAME_IS_NOT_SET"));
            return false;
        }
        return true;
    }

    public void setSettings(ClientSettings s) {
        name.setText(s.getName());
        port.setValue(s.getPort());
    }

    public ClientSettings getSettings() {
        ClientSettings s = new ClientSettings();
        // Trimmed the same way the check in action trims it.
        s.setName(name.getText().trim());
        // The spinner's value is a Number, so intValue gives the port as an int.
        s.setPort(((Number) port.getValue()).intValue());
        return s;
    }
}
