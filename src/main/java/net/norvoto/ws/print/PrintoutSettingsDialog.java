package net.norvoto.ws.print;

import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.system.Initializer;

/**
 * Settings dialog of a printout. Subclasses load their values in initialize and store them in
 * deinitialize.
 */
public abstract class PrintoutSettingsDialog extends DialogPanel implements Initializer, PrintSettingsInterface {

    /**
     * Shows the dialog; the settings are stored only when it is closed with OK.
     *
     * @return true if the settings were changed
     */
    public boolean showDialog() {
        initialize();
        SuperDialog sd = new SuperDialog(this);
        if (sd.showDialog()) {
            deinitialize();
            return true;
        }
        return false;
    }
}
