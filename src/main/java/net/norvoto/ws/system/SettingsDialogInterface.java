package net.norvoto.ws.system;

/**
 * The settings dialog that modules add their pages to.
 */
public interface SettingsDialogInterface {

    void addSystemSettingsComponent(SettingsComponent c);

    void addModuleSettingsComponent(SettingsComponent c);

    /**
     * Shows the page of the given settings class.
     */
    void selectComponent(Class c);
}
