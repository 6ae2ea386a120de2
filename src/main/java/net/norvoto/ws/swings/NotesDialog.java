/*
 * Dialog panel that stacks a description label above a notes editor and returns the editor's text
 * through getText. Its initialize and deinitialize only forward to the editor.
 */
package net.norvoto.ws.swings;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;

import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Initializer;

/**
 * Dialog panel for writing a message: a description above a notes editor.
 */
public class NotesDialog extends DialogPanel implements Initializer {

    private final JLabel description = new JLabel();
    /**
     * No key is set on this editor, so its initialize and deinitialize skip the saved line wrap
     * choice and only reach its extra button.
     */
    private final NotesEditor editor = new NotesEditor();

    public NotesDialog() {
        setLayout(new BorderLayout(0, 10));
        setPreferredSize(new Dimension(600, 400));
        add(description, BorderLayout.NORTH);
        add(editor, BorderLayout.CENTER);
    }

    public void setDescription(String text) {
        description.setText(text);
    }

    public String getText() {
        return editor.getText();
    }

    @Override
    public void initialize() {
        editor.initialize();
    }

    @Override
    public void deinitialize() {
        editor.deinitialize();
    }
}
