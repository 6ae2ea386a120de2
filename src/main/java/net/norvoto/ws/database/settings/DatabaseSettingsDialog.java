/*
 * Builds a settings page of stacked rows: the current database mode, the server address, the
 * client's target and the security save, each with a change button, then the rebuild and free
 * query buttons. Each change handler opens its own dialog, stores the result in the settings and
 * calls update, which refreshes every row from the stored values. Mode, server and client changes
 * set the changed flag. action, also called from deinitialize, then offers to restart a running
 * database and clears the flag. initialize refreshes the rows and can open the server dialog at
 * once.
 */
package net.norvoto.ws.database.settings;

import icon.onebit.OnebitIcon;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.client.ClientSettings;
import net.norvoto.ws.database.client.ClientSettingsDialog;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.database.mode.ModeSettingsDialog;
import net.norvoto.ws.database.save.SecuritySaveSettings;
import net.norvoto.ws.database.save.SecuritySaveSettingsDialog;
import net.norvoto.ws.database.save.SecuritySaveSettingsDisplay;
import net.norvoto.ws.database.server.ServerSettings;
import net.norvoto.ws.database.server.ServerSettingsDialog;
import net.norvoto.ws.database.server.ServerSettingsDisplay;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Settings;

/**
 * Database settings page: the mode, the server or client address and the security save, each
 * with a button to change it, and the database tools. A changed connection setting restarts the
 * running database when the dialog is confirmed or the page is left.
 */
public class DatabaseSettingsDialog extends DialogPanel implements Initializer {

    private final JLabel mode = new JLabel();
    private final JLabel client = new JLabel();
    private final JLabel message = new JLabel();
    private final ServerSettingsDisplay server = new ServerSettingsDisplay();
    private final SecuritySaveSettingsDisplay securitySave = new SecuritySaveSettingsDisplay();
    /**
     * True by default, so confirming after a connection change offers a restart unless a caller
     * turns it off.
     */
    private boolean restartByChange = true;
    /**
     * Set only by mode, server and client changes; a security save change never leads to the
     * restart question.
     */
    private boolean changed = false;
    private boolean autoShowServerSettings = false;
    private String serverMessage;
    /**
     * Next free grid row; addRow takes and increments it, so rows appear in the order the
     * constructor adds them.
     */
    private int row = 0;

    public DatabaseSettingsDialog() {
        setLayout(new GridBagLayout());
        message.setForeground(Color.RED);
        // Red message row at the top, with no change button.
        addRow(message, null);
        addRow(mode, e -> changeMode());
        addRow(server, e -> changeServerSettings());
        addRow(client, e -> changeClientSettings());
        addRow(securitySave, e -> changeSecuritySave());
        JButton rebuild = new JButton(DatabaseBundle.getString("DB_REBUILD_DB"));
        rebuild.addActionListener(e -> Database.getInstance().rebuild());
        addRow(rebuild, null);
        JButton query = new JButton(DatabaseBundle.getString("DB_FREE_QUERY"));
        query.addActionListener(e -> Database.getInstance().getQueryExecutor().query());
        addRow(query, null);
    }

    /**
     * Adds a row with a change button when the listener is given.
     */
    private void addRow(JComponent component, ActionListener change) {
        GridBagConstraints c = new GridBagConstraints();
        // Each row takes the next grid line: the component fills column 0 and stretches, and its
        // button sits in column 1 at its natural size.
        c.gridy = row++;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.insets = new Insets(5, 5, 5, 5);
        add(component, c);
        if (change != null) {
            JButton b = new JButton(DatabaseBundle.getString("DB_CHANGE"));
            b.addActionListener(change);
            // A row hidden for the current mode hides its button too.
            component.addComponentListener(new java.awt.event.ComponentAdapter() {
                @Override
                public void componentHidden(java.awt.event.ComponentEvent e) {
                    b.setVisible(false);
                }

                @Override
                public void componentShown(java.awt.event.ComponentEvent e) {
                    b.setVisible(true);
                }
            });
            c.gridx = 1;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.NORTHEAST;
            add(b, c);
            // Only rows that have a button get the etched border.
            component.setBorder(BorderFactory.createEtchedBorder());
        }
    }

    @Override
    public String getTitle() {
        return DatabaseBundle.getString("DB_SETTINGS");
    }

    @Override
    public Icon getLogo() {
        return OnebitIcon.get("onebit_14", 48);
    }

    @Override
    public void initialize() {
        update();
        if (autoShowServerSettings) {
            // Deferred to the event queue, so the server dialog opens after initialize has
            // returned.
            SwingUtilities.invokeLater(this::changeServerSettings);
        }
    }

    /**
     * Leaving the page (the system settings only deinitialize it) asks the restart question of a
     * changed connection setting as OK does.
     */
    @Override
    public void deinitialize() {
        // Passing true makes leaving the page behave like OK, including the restart question.
        action(true);
    }

    private void update() {
        // The stored mode id is used directly as the index into MODES; a negative id is clamped to
        // 0, e.g. -1 selects the first mode.
        DatabaseMode m = DatabaseMode.MODES.get(Math.max(0, Settings.getInstance().get("database.mode", DatabaseMode.EMBEDDED_MODE.getId())));
        mode.setText(DatabaseBundle.getString("DB_MODE") + ": " + m.getName());
        mode.setIcon(m.getIcon(22));
        ServerSettings s = new ServerSettings();
        s.load();
        server.setSettings(s);
        // The server row shows only in server mode and the client row only in client mode; the
        // embedded mode shows neither.
        server.setVisible(m == DatabaseMode.SERVER_MODE);
        ClientSettings cs = new ClientSettings();
        cs.load();
        client.setText(DatabaseBundle.getString("DB_SERVER_NAME") + ": " + cs.getName() + ":" + cs.getPort());
        client.setVisible(m == DatabaseMode.CLIENT_MODE);
        securitySave.setSettings(new SecuritySaveSettings());
        // Revalidates so the layout closes the gaps of rows that were just hidden, or makes room
        // for rows just shown.
        revalidate();
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    /**
     * Whether confirming the dialog restarts the running database after a connection setting
     * changed.
     */
    public void setRestartByChange(boolean restartByChange) {
        this.restartByChange = restartByChange;
    }

    /**
     * Opens the server settings as soon as the page is initialized, with the message in them.
     */
    public void setAutoShowServerSettings(boolean autoShow, String message) {
        autoShowServerSettings = autoShow;
        serverMessage = message;
    }

    private void changeMode() {
        ModeSettingsDialog d = new ModeSettingsDialog();
        // Preselects the current mode with the same clamp as update.
        d.setMode(DatabaseMode.MODES.get(Math.max(0, Settings.getInstance().get("database.mode", DatabaseMode.EMBEDDED_MODE.getId()))));
        if (new SuperDialog(d).showDialog()) {
            d.store();
            changed = true;
            update();
        }
    }

    private void changeServerSettings() {
        ServerSettingsDialog d = new ServerSettingsDialog();
        // Starts from the settings the server row shows, which update loaded from the stored
        // values.
        d.setSettings(server.getSettings());
        // serverMessage is never cleared, so it appears every time the server dialog opens, not
        // only when it opens automatically.
        if (serverMessage != null) {
            d.setMessage(serverMessage);
        }
        if (new SuperDialog(d).showDialog()) {
            d.getSettings().store();
            changed = true;
            update();
        }
    }

    private void changeClientSettings() {
        ClientSettingsDialog d = new ClientSettingsDialog();
        if (new SuperDialog(d).showDialog()) {
            d.getSettings().store();
            changed = true;
            update();
        }
    }

    private void changeSecuritySave() {
        SecuritySaveSettingsDialog d = new SecuritySaveSettingsDialog();
        d.setSettings(new SecuritySaveSettings());
        if (new SuperDialog(d).showDialog()) {
            d.getSettings().store();
            update();
        }
    }

    @Override
    public boolean action(boolean okPressed) {
        // The restart needs all five conditions: OK pressed, a connection change, restartByChange,
        // a running database and a yes. For example, after only a security save change no question
        // is asked.
        if (okPressed && changed && restartByChange && Database.getInstance().isRunning()
                && Io.showQuestionDialog(getTitle(), DatabaseBundle.getString("DB_RESTART_QUESTION"))) {
            Database.getInstance().restart();
        }
        // Cleared whatever the answer, so declining or cancelling drops the pending change and
        // leaving the page later won't ask again.
        changed = false;
        return true;
    }
}
