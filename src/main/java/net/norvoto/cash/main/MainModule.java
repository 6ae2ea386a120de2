/*
 * Defines the application's own module. Its key comes from the configuration, and its description,
 * toolbar title and tooltip all come from one bundle text. It needs activation but no privilege
 * and is not public. Its icon is the registered Info icon at the requested size.
 */
package net.norvoto.cash.main;

import java.util.ResourceBundle;

import javax.swing.Icon;

import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.module.ModuleAdapter;
import net.norvoto.ws.system.Info;

public class MainModule extends ModuleAdapter {

    public MainModule() {
        ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/cash/Bundle");
        setKey(Configuration.getInstance().getApplicationKey());
        setDescription(bundle.getString("CASH_APPLICATION"));
        setToolbarTitle(bundle.getString("CASH_APPLICATION"));
        setTooltipText(bundle.getString("CASH_APPLICATION"));

        setActivationNeeded(true);
        setPrivilegeNeeded(false);
        setPublic(false);
    }

    public Icon getIcon(int size) {
        return Info.getInstance().getIcon(size);
    }

}
