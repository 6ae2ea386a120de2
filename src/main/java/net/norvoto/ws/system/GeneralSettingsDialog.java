/*
 * Settings page with two text fields. initialize fills them from GeneralSettings. deinitialize
 * writes their trimmed text back: the title goes into this machine's Settings and the city into
 * the database's settings.
 */
package net.norvoto.ws.system;

import icon.tango.TangoIcon;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.norvoto.ws.WsBundle;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.dialog.DialogPanel;

/**
 * Settings page of the general settings.
 */
public class GeneralSettingsDialog extends DialogPanel implements Initializer {

    private final JTextField customTitle = new JTextField(30);
    private final JTextField datelineCity = new JTextField(30);

    public GeneralSettingsDialog() {
        setLayout(new GridBagLayout());
        addRow(0, WsBundle.getString("GENERAL_SETTINGS_CUSTOM_TITLE"), customTitle);
        addRow(1, WsBundle.getString("GENERAL_SETTINGS_DATELINE_CITY"), datelineCity);
        // The filler in row 2 takes all extra space, so the two rows keep their natural height at
        // the top.
        GridBagConstraints filler = new GridBagConstraints();
        filler.gridy = 2;
        filler.weightx = 1;
        filler.weighty = 1;
        add(new JLabel(), filler);
    }

    private void addRow(int row, String label, JTextField field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.anchor = GridBagConstraints.LINE_END;
        c.insets = new Insets(5, 5, 5, 5);
        // Labels sit right-aligned in column 0 next to their fields, which sit left-aligned in
        // column 1 with no inset on their left.
        add(new JLabel(label + ":"), c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = row;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(5, 0, 5, 5);
        add(field, c);
    }

    @Override
    public void initialize() {
        customTitle.setText(GeneralSettings.getCustomTitle());
        datelineCity.setText(GeneralSettings.getDatelineCity());
    }

    @Override
    public void deinitialize() {
        // Both values are written on every deinitialize, changed or not. A blank field stores an
        // empty string, the same default the getters return.
        Settings.getInstance().set(GeneralSettings.CUSTOM_TITLE_KEY, customTitle.getText().trim());
        Database.getInstance().getSettings().set(GeneralSettings.DATELINE_CITY_KEY, datelineCity.getText().trim());
    }

    @Override
    public String getTitle() {
        return WsBundle.getString("GENERAL_SETTINGS_TITLE");
    }

    @Override
    public Icon getLogo() {
        return TangoIcon.get("emblems/emblem-system", 48);
    }
}
