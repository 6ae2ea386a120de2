/*
 * Builds a settings page with a check box for notifications and two spinners. initialize() loads
 * the three values from Settings and deinitialize() writes all of them back, so closing the page
 * stores whatever is shown. The maximum count is the value
 * Notification.getMaximumNotificationCount reads, which caps how many notifications StatusBar
 * keeps.
 */
package net.norvoto.ws.status;

import icon.tango.TangoIcon;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.norvoto.ws.WsBundle;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Settings;

/**
 * Settings page of the status bar notifications.
 */
public class StatusSettingsDialog extends DialogPanel implements Initializer {

    private final JCheckBox enabled = new JCheckBox(WsBundle.getString("STATUS_NOTIFICATIONS_ENABLED"));
    private final JSpinner period = new JSpinner(new SpinnerNumberModel(30, 1, 365, 1));
    /**
     * The range is 1 to 500, starting at 50, the same default the count is read with.
     */
    private final JSpinner maximum = new JSpinner(new SpinnerNumberModel(50, 1, 500, 1));

    public StatusSettingsDialog() {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(0, 0, 5, 10);
        c.gridwidth = 2;
        add(enabled, c);
        c.gridwidth = 1;
        // gridx stays relative, so each label and its spinner fill the row from left to right.
        c.gridy = 1;
        add(new JLabel(WsBundle.getString("STATUS_NOTIFICATION_PERIOD")), c);
        add(period, c);
        c.gridy = 2;
        // The last row absorbs the spare height, which keeps the rows at the top of the page.
        c.weighty = 1;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        add(new JLabel(WsBundle.getString("STATUS_MAXIMUM_NOTIFICATION_COUNT")), c);
        add(maximum, c);
    }

    @Override
    public String getTitle() {
        return WsBundle.getString("STATUS_SETTINGS_TITLE");
    }

    @Override
    public Icon getLogo() {
        return TangoIcon.get("status/software-update-urgent", 48);
    }

    @Override
    public void initialize() {
        enabled.setSelected(Settings.getInstance().get("status.notificationsEnabled", false));
        period.setValue(Settings.getInstance().get("status.notificationPeriod", 30));
        maximum.setValue(Notification.getMaximumNotificationCount());
    }

    @Override
    public void deinitialize() {
        Settings.getInstance().set("status.notificationsEnabled", enabled.isSelected());
        // The spinner value is read as a Number and stored as an int.
        Settings.getInstance().set("status.notificationPeriod", ((Number) period.getValue()).intValue());
        Settings.getInstance().set("status.maximumNotificationCount", ((Number) maximum.getValue()).intValue());
    }
}
