/*
 * Dialog panel showing read-only text in a scrolling area with a save button in a tool bar. save
 * offers a file named from the default file name and extension set beforehand, adds the extension
 * when the chosen name has no dot, and writes the text as UTF-8, logging and reporting any
 * failure.
 */
package net.norvoto.ws.swings;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.file.JFileChooserWithOverwriteApprove;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

/**
 * Shows a plain text that can be saved to a file.
 */
public class TextBox extends DialogPanel {

    private final JTextArea text = new JTextArea(20, 80);
    private String extension = "txt";
    /**
     * With no default name set, the suggested file name is just a dot and the extension, e.g.
     * ".txt".
     */
    private String defaultFileName = "";

    public TextBox() {
        setLayout(new BorderLayout());
        text.setEditable(false);
        JButton save = new JButton(TangoIcon.get("devices/media-floppy", 22));
        save.setToolTipText(UIManager.getString("FileChooser.saveButtonText"));
        save.addActionListener(e -> save());
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(save);
        add(toolBar, BorderLayout.NORTH);
        add(new JScrollPane(text), BorderLayout.CENTER);
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setDefaultFileName(String defaultFileName) {
        this.defaultFileName = defaultFileName;
    }

    public void setSimpleText(String t) {
        text.setText(t);
        // Putting the caret at 0 keeps the view at the top of the text.
        text.setCaretPosition(0);
    }

    private void save() {
        JFileChooser fc = new JFileChooserWithOverwriteApprove();
        fc.setSelectedFile(new File(defaultFileName + "." + extension));
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            // Only names without any dot get the extension, e.g. "report" becomes "report.txt" but
            // "report.v2" is kept as typed.
            if (!f.getName().contains(".")) {
                f = new File(f.getPath() + "." + extension);
            }
            try {
                Files.write(f.toPath(), text.getText().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                Log.error("Save text.", e);
                Io.showErrorMessage(UIManager.getString("FileChooser.saveButtonText"), e.getMessage());
            }
        }
    }
}
