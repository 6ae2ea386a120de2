/*
 * Dialog panel that shows connected clients, active only in server mode. There, initialize starts
 * the AccessTablePanel's periodic refresh and listens to it, so each refresh event rewrites the
 * connected-client count from the table's row count. In other modes the labels and table are
 * hidden, leaving the background panel whose label says the view is server-only. deinitialize
 * stops the refresh, using the mode saved by initialize so that it only stops what was started.
 */
package net.norvoto.ws.access;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.norvoto.swings.BackgroundLabelledPanel;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Initializer;

public class AccessSettingsDialog extends DialogPanel implements Initializer, ActionListener {

    private DatabaseMode mode;
    private JLabel actualClientNumber;
    private JPanel backgroundPanel;
    private JLabel maxClientNumber;
    private AccessTablePanel table;

    public AccessSettingsDialog() {
        initComponents();
    }

    public String getTitle() {
        return AccessBundle.getString("CONNECTED_CLIENTS");
    }

    public Icon getLogo() {
        return TangoIcon.get("places/network-workgroup", 48);
    }

    public void initialize() {
        mode = Database.getInstance().getMode();
        if (mode == DatabaseMode.SERVER_MODE) {
            table.getActionListenerSet().addActionListener(this);
            table.initialize();

            // The maximum is shown only when ClientAccessHandler reports a value of zero or more.
            updateMaxClientNumber(ClientAccessHandler.getMaxClientNumber());
            // The count label becomes visible with empty text and is filled when the table's first
            // refresh fires its action event, which the zero-delay schedule makes almost
            // immediate.
            actualClientNumber.setVisible(true);
            table.setVisible(true);
        } else {
            maxClientNumber.setVisible(false);
            actualClientNumber.setVisible(false);
            table.setVisible(false);
        }
    }

    public void deinitialize() {
        if (mode == DatabaseMode.SERVER_MODE) {
            table.deinitialize();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Called after each table refresh; the row count equals the number of Access rows loaded
        // by that refresh.
        updateActualClientNumber(table.getConnectionNumber());
    }

    private void updateActualClientNumber(int n) {
        // HTML text lets the number be bold inside a plain label, for example "Connected clients:
        // 3" with the 3 in bold.
        actualClientNumber.setText("<html>" + AccessBundle.getString("CONNECTED_CLIENTS")
                + ": <b>" + n + "</b></html>");
    }

    private void updateMaxClientNumber(int n) {
        // A negative number hides the label: -1 shows nothing, while 10 shows the localized
        // maximum text followed by a bold 10.
        if (n < 0) {
            maxClientNumber.setVisible(false);
        } else {
            maxClientNumber.setVisible(true);
            maxClientNumber.setText("<html>" + AccessBundle.getString("MAX_CLIENT_NUMBER")
                    + ": <b>" + n + "</b></html>");
        }
    }

    private void initComponents() {
        backgroundPanel = new BackgroundLabelledPanel(AccessBundle.getString("ONLY_IN_SERVER_MODE").toUpperCase());
        actualClientNumber = new JLabel();
        maxClientNumber = new JLabel();
        table = new AccessTablePanel();

        setLayout(new BorderLayout());

        backgroundPanel.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        backgroundPanel.add(actualClientNumber, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        backgroundPanel.add(maxClientNumber, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        // The table has the only vertical weight, so it takes all extra height; the equal weightx
        // values of 0.5 let the three components share the width.
        gridBagConstraints.weighty = 0.5;
        backgroundPanel.add(table, gridBagConstraints);

        add(backgroundPanel, BorderLayout.CENTER);
    }
}
