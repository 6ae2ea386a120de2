/*
 * Adds the company data page to the system settings. The constructor marks the module as not
 * public and needing no privilege, and doBeforeStart registers CompanySettingsDialog there under
 * its localized title.
 */
package net.norvoto.ws.company;

import java.util.ResourceBundle;

import net.norvoto.ws.module.ModuleAdapter;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.system.SettingsComponent;

/**
 * Hidden module that adds the company data page to the system settings.
 */
public class CompanyModule extends ModuleAdapter {

    public static final String KEY = "company";

    public CompanyModule() {
        setKey(KEY);
        setPublic(false);
        setPrivilegeNeeded(false);
    }

    @Override
    public void doBeforeStart() {
        // The page is passed as a class, not as an instance, together with its title and a
        // 22-pixel icon.
        SettingsComponent c = new SettingsComponent(CompanySettingsDialog.class,
                ResourceBundle.getBundle("net/norvoto/ws/company/Bundle").getString("COMPANY_SETTINGS"), Company.getIcon(22));
        Settings.getInstance().getSettingsDialog().addSystemSettingsComponent(c);
    }
}
