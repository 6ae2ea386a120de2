package net.norvoto.ws.invoice.nav;

import net.norvoto.ws.invoice.nav.onlineinvoice.OnlineInvoiceSettingsDialog;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.module.ModuleAdapter;
import net.norvoto.ws.nav.onlineinvoice.logic.OnlineInvoiceLogic;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.system.SettingsComponent;

/**
 * Hidden module of the tax authority's services. Under the HU locale it adds the online invoice
 * settings (the technical user) to the settings dialog.
 */
public class NavModule extends ModuleAdapter {

    public static final String KEY = "nav";

    public NavModule() {
        setKey(KEY);
        setPublic(false);
        setPrivilegeNeeded(false);
    }

    @Override
    public void doBeforeStart() {
        if (Language.HU.equals(Language.getDefaultLocale())) {
            Settings.getInstance().getSettingsDialog().addModuleSettingsComponent(
                    new SettingsComponent(OnlineInvoiceSettingsDialog.class, "NAV Online Számla", OnlineInvoiceLogic.getIcon(22)));
        }
    }
}
