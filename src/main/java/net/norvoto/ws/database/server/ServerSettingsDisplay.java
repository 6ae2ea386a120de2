/*
 * Read-only panel showing the host name, the server port from a ServerSettings and, when the
 * application is activated, how many connections are allowed. setSettings stores the object, or a
 * fresh ServerSettings if null is passed, and refreshes the labels through update. getSettings
 * hands back that same stored object. The allowed-connections figure is read from the global
 * Configuration each time setSettings runs, not from ServerSettings.
 */
package net.norvoto.ws.database.server;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.norvoto.commons.Tools;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.system.Log;

/**
 * Panel to display network settings.
 */
public class ServerSettingsDisplay extends JPanel {

    private static final ResourceBundle bundle = DatabaseBundle.getResource();
    
    /**
     * Null until the first setSettings call; update relies on setSettings having set it.
     */
    private ServerSettings settings;
    private JLabel allowedConnections;
    private JLabel allowedConnectionsLabel;
    private JLabel emptyLabel;
    private JLabel name;
    private JLabel nameLabel;
    private JLabel port;
    private JLabel portLabel;

    /** Creates new panel. */
    public ServerSettingsDisplay() {
        initComponents();
    }
    
    /**
     * Update data display.
     */
    private void update() {
        // Called only from setSettings, after settings is known to be non-null.
        port.setText(String.valueOf(settings.getPort()));
        if(Configuration.getInstance().isApplicationActivated()) {
            // The "users" setting minus one, floored at zero: users=5 shows 4, an absent key
            // (default 1) shows 0, and users=0 gives max(0, -1) = 0.
            allowedConnections.setText(String.valueOf(Math.max(0, Configuration.getInstance().get("users", 1) - 1)));
            setAllowedConnectionsVisible(true);
        } else {
            // The caption and the value are hidden together, so no stray label is left in the row.
            setAllowedConnectionsVisible(false);
        }
    }

    private void setAllowedConnectionsVisible(boolean b) {
        allowedConnectionsLabel.setVisible(b);
        allowedConnections.setVisible(b);
    }

    public void setSettings(ServerSettings s) {
        // A null argument is logged and replaced so that update and later getSettings calls never
        // see null.
        if(s == null) {
            Log.error("Server settings is null.");
            settings = new ServerSettings();
        } else {
            settings = s;
        }
        update();
    }

    public ServerSettings getSettings() {
        // Returns the stored instance itself; changes the caller makes to it are not shown until
        // setSettings runs again.
        return settings;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Row 0 holds the host name and, in columns 2 and 3, the allowed-connections pair; row 1
        // holds the port; row 2 is an empty label whose weighty 0.5 takes the leftover height and
        // keeps the other rows at the top.
        portLabel = new JLabel();
        port = new JLabel();
        emptyLabel = new JLabel();
        nameLabel = new JLabel();
        name = new JLabel();
        allowedConnectionsLabel = new JLabel();
        allowedConnections = new JLabel();

        setLayout(new GridBagLayout());

        // A local bundle shadows the static field for the layout code.
        ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws/database/Bundle"); // NOI18N
        portLabel.setText(bundle.getString("DB_PORT")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(portLabel, gridBagConstraints);

        port.setFont(new Font("DejaVu Sans", 1, 13)); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 20);
        add(port, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 0.5;
        add(emptyLabel, gridBagConstraints);

        nameLabel.setText(bundle.getString("SERVER_NAME") + ":"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(nameLabel, gridBagConstraints);

        name.setFont(new Font("DejaVu Sans", 1, 13)); // NOI18N
        // The host name is read once here; setSettings does not change it.
        name.setText(Tools.getHostName());
        name.setToolTipText("");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 20);
        add(name, gridBagConstraints);

        // Visible with empty text until the first setSettings call decides whether to show it.
        allowedConnectionsLabel.setText(bundle.getString("DB_ALLOWED_CONNECTIONS") + ":"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(allowedConnectionsLabel, gridBagConstraints);

        allowedConnections.setFont(new Font("DejaVu Sans", 1, 13)); // NOI18N
        allowedConnections.setToolTipText("");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 20);
        add(allowedConnections, gridBagConstraints);
    }//GEN-END:initComponents

}
