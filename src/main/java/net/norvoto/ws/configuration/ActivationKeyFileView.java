package net.norvoto.ws.configuration;

import icon.tango.TangoIcon;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

import net.norvoto.ws.WsBundle;

/**
 * Gives activation key files their own icon and type name in a file chooser.
 */
public class ActivationKeyFileView extends FileView {

    private boolean isKeyFile(File f) {
        return f.isFile() && f.getName().toLowerCase().endsWith("." + ActivationKeyFileFilter.EXTENSION);
    }

    @Override
    public String getTypeDescription(File f) {
        return isKeyFile(f) ? WsBundle.getString("ACTIVATION_KEY_FILE") : null;
    }

    @Override
    public Icon getIcon(File f) {
        return isKeyFile(f) ? TangoIcon.get("actions/key", 16) : null;
    }
}
