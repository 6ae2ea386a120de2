/*
 * Settings page for three keys: app.update.auto (silent install), app.update.hour (0–23) and
 * app.update.autoStart. The constructor builds the layout. initialize() copies the stored values
 * into the widgets, with the same defaults UpdaterModule uses (false, 2, true). deinitialize()
 * writes the values back and calls UpdaterModule.update(), so the timer is rescheduled with the
 * new mode or hour.
 */
package net.norvoto.ws3.updater;

import icon.tango.TangoIcon;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Settings;

public class UpdaterSettingsDialog extends DialogPanel implements Initializer {
    
    /**
     * A single shared bundle supplies every label text and the page title.
     */
    private static final ResourceBundle bundle = UpdaterBundle.getResource();
    
    private JCheckBox autoStart;
    private JCheckBox autoUpdate;
    /**
     * Holds the install hour that UpdaterModule compares with Calendar.HOUR_OF_DAY.
     */
    private JSpinner autoUpdateHour;
    private JLabel hourLabel;
    private JLabel label;
    private JLabel message;
    private JLabel title3;
    private JPanel updates;

    /**
     * Creates new form UpdaterSettingsDialog
     */
    public UpdaterSettingsDialog() {
        initComponents();
    }
    
    /**
     * Grid layout: row 0 is the title, row 1 is the update controls panel with the notes label
     * beside it, row 2 is the auto-start checkbox, and row 3 is the message label, which fills the
     * remaining space.
     */
    private void initComponents() {
        label = new JLabel();
        updates = new JPanel();
        autoUpdate = new JCheckBox();
        autoUpdateHour = new JSpinner();
        hourLabel = new JLabel();
        message = new JLabel();
        title3 = new JLabel();
        autoStart = new JCheckBox();

        setLayout(new GridBagLayout());

        // Font style 1 is Font.BOLD; on the title below, 0 is Font.PLAIN.
        label.setFont(new Font("DejaVu Sans", 1, 13));
        label.setForeground(Color.gray);
        label.setText(bundle.getString("UPDATER_INSTALL_UPDATES_SILENTLY_NOTES"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(label, gridBagConstraints);

        // A nested panel keeps the checkbox, spinner and hour label on one line as a single cell
        // of the outer grid.
        updates.setLayout(new GridBagLayout());

        autoUpdate.setText(bundle.getString("UPDATER_INSTALL_UPDATES_SILENTLY")+":");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        updates.add(autoUpdate, gridBagConstraints);

        // The spinner starts at 2 with bounds 0–23 and step 1, matching the default hour and the
        // valid HOUR_OF_DAY range.
        autoUpdateHour.setModel(new SpinnerNumberModel(2, 0, 23, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        updates.add(autoUpdateHour, gridBagConstraints);

        hourLabel.setText(bundle.getString("UPDATER_HOURS"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 0.5;
        updates.add(hourLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 5, 20);
        add(updates, gridBagConstraints);

        message.setFont(new Font("DejaVu Sans", 1, 13));
        message.setForeground(Color.red);
        message.setVerticalAlignment(JLabel.TOP);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.5;
        // The message is the only component with vertical weight, so extra height goes to it and
        // the rows above stay at the top.
        gridBagConstraints.weighty = 0.5;
        add(message, gridBagConstraints);

        title3.setFont(new Font("DejaVu Sans", 0, 16));
        title3.setText(bundle.getString("UPDATER_UPDATES"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        add(title3, gridBagConstraints);

        // This preset is replaced by initialize() with the stored value.
        autoStart.setSelected(true);
        autoStart.setText(bundle.getString("UPDATER_AUTO_START_AFTER_UPDATE"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        add(autoStart, gridBagConstraints);
    }
    
    @Override
    public String getTitle() {
        return bundle.getString("UPDATER_SOFTWARE_UPDATE");
    } // getTitle()
    
    @Override
    public Icon getLogo() {
        return TangoIcon.get("status/software-update-available", 48);
    } // getLogo()
    
    @Override
    public void initialize() {
        // Each default here matches the one UpdaterModule uses for the same key, so an unset key
        // shows the behavior actually in effect.
        autoUpdate.setSelected(Settings.getInstance().get("app.update.auto", false));
        autoUpdateHour.setValue(Settings.getInstance().get("app.update.hour", 2));
        autoStart.setSelected(Settings.getInstance().get("app.update.autoStart", true));
    } // initialize()
    
    @Override
    public void deinitialize() {
        Settings.getInstance().set("app.update.auto", autoUpdate.isSelected());
        // The spinner value is an Object, and casting to Number works whatever numeric type the
        // model returns.
        Settings.getInstance().set("app.update.hour", ((Number)autoUpdateHour.getValue()).intValue());
        Settings.getInstance().set("app.update.autoStart", autoStart.isSelected());
        // Reschedules with the saved values; it does nothing if the module is not started.
        UpdaterModule.update();
    } // deinitialize()

}
