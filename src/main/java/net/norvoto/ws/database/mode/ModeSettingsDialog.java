/*
 * Builds one radio button for each mode in DatabaseMode.MODES that the database manager supports,
 * and preselects the manager's current mode. The buttons share a ButtonGroup, so at most one is
 * selected at a time. setMode and getMode translate between modes and buttons through the shared
 * map, and each falls back to embedded mode. store writes the id of the selected mode to the
 * settings.
 */
package net.norvoto.ws.database.mode;

import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JRadioButton;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Settings;

/**
 * Choice of the database mode among the modes the database manager supports.
 */
public class ModeSettingsDialog extends DialogPanel {

    /**
     * Kept in the order of DatabaseMode.MODES and filled only with supported modes, so getMode can
     * never return an unsupported mode except through its embedded fallback.
     */
    private final Map<DatabaseMode, JRadioButton> buttons = new LinkedHashMap<>();

    public ModeSettingsDialog() {
        setLayout(new GridLayout(0, 1, 5, 5));
        ButtonGroup group = new ButtonGroup();
        for (DatabaseMode mode : DatabaseMode.MODES) {
            if (Database.getInstance().getSupportedModes().contains(mode)) {
                JRadioButton b = new JRadioButton(mode.getName(), mode.getIcon(22));
                group.add(b);
                add(b);
                buttons.put(mode, b);
            }
        }
        setMode(Database.getInstance().getMode());
    }

    @Override
    public String getTitle() {
        return DatabaseBundle.getString("DB_MODE_SETTINGS");
    }

    @Override
    public Icon getLogo() {
        return DatabaseMode.SERVER_MODE.getIcon(48);
    }

    public void setMode(DatabaseMode mode) {
        JRadioButton b = buttons.get(mode);
        // A mode without a button, such as INVALID_MODE or an unsupported mode, selects the
        // embedded button instead.
        if (b == null) {
            b = buttons.get(DatabaseMode.EMBEDDED_MODE);
        }
        b.setSelected(true);
    }

    public DatabaseMode getMode() {
        for (Map.Entry<DatabaseMode, JRadioButton> e : buttons.entrySet()) {
            if (e.getValue().isSelected()) {
                return e.getKey();
            }
        }
        // Reached only when no button is selected, for example when the list of supported modes is
        // empty.
        return DatabaseMode.EMBEDDED_MODE;
    }

    /**
     * Stores the chosen mode for the next start.
     */
    public void store() {
        Settings.getInstance().set("database.mode", getMode().getId());
    }
}
