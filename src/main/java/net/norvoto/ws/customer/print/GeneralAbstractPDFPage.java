package net.norvoto.ws.customer.print;

import net.norvoto.ws.print.PrintoutSettingsDialog;
import net.norvoto.ws.print.SimpleStyledPdfPage;

/**
 * Base of the printouts of records (certificates, reports, protocols) sharing the title header,
 * the footer and the accentuated style of the key's look settings.
 */
public abstract class GeneralAbstractPDFPage extends SimpleStyledPdfPage {

    public GeneralAbstractPDFPage(String key, Class<? extends PrintoutSettingsDialog> settingsDialogClass, String name) {
        super(key, settingsDialogClass, name);
    }

    /**
     * Reads the accentuated font style again before the first layout, e.g. for texts built in a
     * constructor. Only this class's style handling runs, not a subclass's layout.
     */
    public void resetStyle() {
        super.resetPage(null);
    }
}
