package net.norvoto.ws3.general;

import java.awt.Dimension;

import net.norvoto.ws.dialog.CheckDialog;
import net.norvoto.ws3.Ws3Bundle;

/**
 * A time check dialog.
 */
@SuppressWarnings("serial")
public class TimeCheckDialog extends CheckDialog {

    /**
     * Default constructor.
     */
    public TimeCheckDialog() {
        // Define the panel properties.
        setPreferredSize(new Dimension(420, 170));

        // Define the dialog properties.
        setKey("app.timeCheck");
        // The key matches the setting TimeCheck reads before showing this dialog and resets once
        // clocks agree.
        setTitle(Ws3Bundle.getString("GENERAL_TIMECHECK_TITLE"));
        setText(Ws3Bundle.getString("GENERAL_TIMECHECK"));
    }

}
