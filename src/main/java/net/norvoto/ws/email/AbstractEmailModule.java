package net.norvoto.ws.email;

import net.norvoto.ws.module.ModulePanelAdapter;

/**
 * Base of the e-mail module panel.
 */
public abstract class AbstractEmailModule extends ModulePanelAdapter {

    /**
     * Refills the table or the e-mail shown in the selected tab.
     */
    public abstract void reload();
}
