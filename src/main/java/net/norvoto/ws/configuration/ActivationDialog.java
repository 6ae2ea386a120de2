/*
 * Asks for an activation key, either typed or pasted into a text area, or read from a file chosen
 * in a chooser that shows only key files. OK passes the text to Configuration.activate and closes
 * the dialog only if activation succeeds. A rejected key shows its error and leaves the dialog
 * open with the text, so it can be corrected. The folder of the last loaded key file is kept in
 * the settings for the next chooser.
 */
package net.norvoto.ws.configuration;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.norvoto.ws.WsBundle;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;

/**
 * Activation with a key pasted in or loaded from a key file; OK activates.
 */
public class ActivationDialog extends DialogPanel {

    private final JTextArea key = new JTextArea(6, 50);

    public ActivationDialog() {
        setLayout(new BorderLayout(5, 5));
        setPreferredSize(new Dimension(600, 260));
        add(new JLabel(WsBundle.getString("ACTIVATION_GIVE_KEY")), BorderLayout.NORTH);
        key.setLineWrap(true);
        add(new JScrollPane(key), BorderLayout.CENTER);
        JButton load = new JButton(WsBundle.getString("ACTIVATION_LOAD_KEY"), TangoIcon.get("places/folder", 16));
        load.addActionListener(e -> loadKey());
        add(load, BorderLayout.SOUTH);
    }

    private void loadKey() {
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new ActivationKeyFileFilter());
        fc.setFileView(new ActivationKeyFileView());
        // Starts in the remembered folder, or in the system's default folder the first time.
        fc.setCurrentDirectory(new File(Settings.getInstance().get("lastActivationKeyPath", fc.getFileSystemView().getDefaultDirectory().getPath())));
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                // Replaces the area's text with the whole file, decoded as UTF-8 and with
                // surrounding whitespace trimmed.
                key.setText(new String(Files.readAllBytes(fc.getSelectedFile().toPath()), StandardCharsets.UTF_8).trim());
                // The folder is remembered only after a successful read.
                Settings.getInstance().set("lastActivationKeyPath", fc.getCurrentDirectory().getPath());
            } catch (IOException e) {
                Log.error("Read activation key file.", e);
                Io.showErrorMessage(getTitle(), WsBundle.getString("ACTIVATION_READ_ERROR"));
            }
        }
    }

    /**
     * OK closes the dialog only after a successful activation.
     */
    @Override
    public boolean action(boolean okPressed) {
        if (!okPressed) {
            // Cancel closes the dialog without touching the configuration.
            return true;
        }
        try {
            Configuration.getInstance().activate(key.getText());
            Io.showInfoMessage(getTitle(), WsBundle.getString("ACTIVATION_SUCCESS"));
            return true;
        } catch (ActivationException e) {
            Io.showErrorMessage(getTitle(), e.getMessage());
            return false;
        }
    }

    @Override
    public String getTitle() {
        return WsBundle.getString("ACTIVATION_TITLE");
    }

    @Override
    public Icon getLogo() {
        return Info.getInstance().getIcon(48);
    }
}
