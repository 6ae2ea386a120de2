package net.norvoto.ws.database.user;

/**
 * User settings page of the settings dialog and the main menu: the full user management panel.
 */
public class UserSettingsDialog extends UserSettingsDialogFull {
}
