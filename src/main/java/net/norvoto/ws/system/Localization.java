/*
 * Copies the texts of eleven Swing dialog keys from WsBundle into UIManager, using each Swing key
 * as the bundle key too. localize must run before the dialogs it affects are created.
 */
package net.norvoto.ws.system;

import javax.swing.UIManager;

import net.norvoto.ws.WsBundle;

/**
 * Gives the standard Swing dialogs the texts of the application's language.
 */
public final class Localization {

    private static final String[] KEYS = {
        "OptionPane.yesButtonText",
        "OptionPane.noButtonText",
        "OptionPane.okButtonText",
        "OptionPane.cancelButtonText",
        "FileChooser.openButtonText",
        "FileChooser.saveButtonText",
        "FileChooser.cancelButtonText",
        "FileChooser.lookInLabelText",
        "FileChooser.saveInLabelText",
        "FileChooser.fileNameLabelText",
        "FileChooser.filesOfTypeLabelText"
    };

    private Localization() {
    }

    public static void localize() {
        for (String key : KEYS) {
            // UIManager.put writes the developer defaults, which win over the look and feel's own
            // values.
            UIManager.put(key, WsBundle.getString(key));
        }
    }
}
