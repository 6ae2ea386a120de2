/*
 * Limits a file chooser to folders and to files ending in ".key" in any letter case. Folders are
 * kept so the user can still navigate. The description shows the localized type name followed by
 * the pattern.
 */
package net.norvoto.ws.configuration;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import net.norvoto.ws.WsBundle;

/**
 * Shows directories and activation key files (*.key) in a file chooser.
 */
public class ActivationKeyFileFilter extends FileFilter {

    public static final String EXTENSION = "key";

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith("." + EXTENSION);
    }

    @Override
    public String getDescription() {
        return WsBundle.getString("ACTIVATION_KEY_FILE") + " (*." + EXTENSION + ")";
    }
}
