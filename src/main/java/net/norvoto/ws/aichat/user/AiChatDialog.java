/*
 * Dialog panel that wraps an AiChatPanel with buttons acting on the messages selected in it. A
 * caller can set a target editor, which reveals Insert and Replace when the editor is editable and
 * each button is still enabled, and can send a first question through sendQuestion. Copy, Save,
 * Insert and Replace first check that at least one message is selected and then use the selected
 * messages as one string. Copy, Insert and Replace then close the host dialog as accepted, Cancel
 * closes it as not accepted, and Save leaves it open.
 */
package net.norvoto.ws.aichat.user;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import net.norvoto.commons.file.FileUtils;
import net.norvoto.ws.aichat.AiChatBundle;
import net.norvoto.ws.aichat.structure.Message;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.file.JFileChooserWithOverwriteApprove;
import net.norvoto.ws.general.ClipboardTools;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

public class AiChatDialog extends DialogPanel {
    /**
     * Localized labels and messages shared by all instances.
     */
    private static final ResourceBundle bundle = AiChatBundle.getResource();

    /**
     * Editor written by Insert and Replace; while it is null, both do nothing.
     */
    private JTextComponent editor;

    /**
     * Both flags are read only in setEditor, so set them before that call to keep a button hidden.
     */
    private boolean insertEnabled = true;
    private boolean replaceEnabled = true;

    public AiChatDialog() {
        initComponents();

        chat.setAutoSelectLast(true);
        // Insert and Replace stay hidden until setEditor gets an editable editor.
        insert.setVisible(false);
        replace.setVisible(false);
    }

    public String getTitle() {
        return AiChatBundle.getString("ASSISTANT");
    }

    public Icon getLogo() {
        return IconUtils.getRobotIcon(32);
    }

    /**
     * A non-editable editor or a cleared flag leaves its button hidden; passing null never hides a
     * button that is already shown.
     */
    public void setEditor(JTextComponent editor) {
        this.editor = editor;

        if (editor != null) {
            if (insertEnabled && editor.isEditable()) {
                insert.setVisible(true);
            }
            if (replaceEnabled && editor.isEditable()) {
                replace.setVisible(true);
            }
        }
    }

    public void sendQuestion(Message m) {
        chat.sendQuestion(m);
    }

    public void setInsertEnabled(boolean insertEnabled) {
        this.insertEnabled = insertEnabled;
    }

    public void setReplaceEnabled(boolean replaceEnabled) {
        this.replaceEnabled = replaceEnabled;
    }

    @Override
    public boolean requestFocusInWindow() {
        // Passes focus on to the chat panel.
        return chat.requestFocusInWindow();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        chat = new AiChatPanel();
        buttons = new JPanel();
        insert = new JButton();
        replace = new JButton();
        copy = new JButton();
        save = new JButton();
        cancel = new JButton();

        setMinimumSize(new Dimension(600, 400));
        setPreferredSize(new Dimension(900, 600));
        setLayout(new BorderLayout());
        add(chat, BorderLayout.CENTER);

        buttons.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

        insert.setIcon(TangoIcon.get("actions/list-add", 22));
        insert.setText(bundle.getString("INSERT"));
        insert.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                insertActionPerformed(evt);
            }
        });
        buttons.add(insert);

        replace.setIcon(TangoIcon.get("actions/view-refresh", 22));
        replace.setText(bundle.getString("REPLACE"));
        replace.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                replaceActionPerformed(evt);
            }
        });
        buttons.add(replace);

        copy.setIcon(TangoIcon.get("actions/edit-copy", 22));
        copy.setText(bundle.getString("COPY"));
        copy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                copyActionPerformed(evt);
            }
        });
        buttons.add(copy);

        save.setIcon(TangoIcon.get("devices/media-floppy", 22));
        save.setText(bundle.getString("SAVE"));
        save.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveActionPerformed(evt);
            }
        });
        buttons.add(save);

        cancel.setIcon(OnebitIcon.get("onebit_33", 22));
        cancel.setText(bundle.getString("CANCEL"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelActionPerformed(evt);
            }
        });
        buttons.add(cancel);

        add(buttons, BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    private void saveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveActionPerformed
        // Save needs at least one selected message; otherwise the user is told and nothing is
        // written.
        if (chat.getSelectedMessageCount() == 0) {
            Io.showInfoMessage(bundle.getString("SAVE"), bundle.getString("NO_MESSAGE_SELECTED"));

            return;
        }

        FileOutputStream fileOutStream = null;

        try {
            JFileChooser fc = new JFileChooserWithOverwriteApprove();
            fc.setPreferredSize(new Dimension(640, 480));
            fc.setApproveButtonText(bundle.getString("SAVE"));
            fc.setApproveButtonToolTipText(bundle.getString("SAVE"));
            fc.setDialogTitle(bundle.getString("SAVE"));

            // The chooser starts in the working directory and suggests a name from
            // FileUtils.nextFileName built with the MESSAGES label and a txt extension.
            final String dir = new File(".").getPath();

            fc.setCurrentDirectory(new File(dir));
            fc.setSelectedFile(new File(FileUtils.nextFileName(dir, bundle.getString("MESSAGES"), "txt")));

            if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }

            // Asks once more for an existing file; declining leaves that file untouched.
            if (fc.getSelectedFile().exists()) {
                if (!Io.showQuestionDialog(bundle.getString("TEXTBOX_SAVE_TEXT"), bundle.getString("TEXTBOX_SAVE_TEXT_QUESTION"))) {
                    return;
                }
            }

            fileOutStream = new FileOutputStream(fc.getSelectedFile());

            // Writes UTF-8 text; closing the writer flushes it and closes the stream, and the
            // finally block closes the stream again in case writing failed before that.
            final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fileOutStream, "UTF-8"));

            writer.write(chat.getSelectedMessagesString());
            writer.close();
        } catch (Exception ex) {
            // Errors are only logged; the user sees no message and the dialog stays open.
            Log.error("Save chat text", ex);
        } finally {
            try {
                if (fileOutStream != null) {
                    fileOutStream.close();
                }
            } catch (IOException ex) {
            }
        }
    }//GEN-LAST:event_saveActionPerformed

    private void copyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_copyActionPerformed
        if (chat.getSelectedMessageCount() == 0) {
            Io.showInfoMessage(bundle.getString("COPY"), bundle.getString("NO_MESSAGE_SELECTED"));

            return;
        }

        // Copies the selected messages to the clipboard, then closes the dialog as accepted.
        ClipboardTools.copyText(chat.getSelectedMessagesString());

        dialog.setOkPressed(true);
        dialog.setVisible(false);
    }//GEN-LAST:event_copyActionPerformed

    private void cancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelActionPerformed
        // Closes the dialog without accepting and leaves the editor unchanged.
        dialog.setOkPressed(false);
        dialog.setVisible(false);
    }//GEN-LAST:event_cancelActionPerformed

    private void insertActionPerformed(ActionEvent evt) {//GEN-FIRST:event_insertActionPerformed
        if (editor == null) {
            return;
        }

        if (chat.getSelectedMessageCount() == 0) {
            Io.showInfoMessage(bundle.getString("INSERT"), bundle.getString("NO_MESSAGE_SELECTED"));

            return;
        }

        // TODO: make this available to abstract JTextComponent
        if (editor instanceof JTextArea) {
            ((JTextArea) editor).setText(((JTextArea) editor).getText() + "\n\n" + chat.getSelectedMessagesString());
        }

        // Reached for any editor type, so an editor that is not a JTextArea closes the dialog as
        // accepted with nothing inserted; a JTextArea gets the messages after a blank line.
        dialog.setOkPressed(true);
        dialog.setVisible(false);
    }//GEN-LAST:event_insertActionPerformed

    private void replaceActionPerformed(ActionEvent evt) {//GEN-FIRST:event_replaceActionPerformed
        if (editor == null) {
            return;
        }

        if (chat.getSelectedMessageCount() == 0) {
            Io.showInfoMessage(bundle.getString("REPLACE"), bundle.getString("NO_MESSAGE_SELECTED"));

            return;
        }

        // Replaces the whole editor text and does not look at any selection in it.
        editor.setText(chat.getSelectedMessagesString());

        dialog.setOkPressed(true);
        dialog.setVisible(false);
    }//GEN-LAST:event_replaceActionPerformed



    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel buttons;
    private JButton cancel;
    /**
     * Chat view holding the messages; its selection is what every action button works on.
     */
    private AiChatPanel chat;
    private JButton copy;
    private JButton insert;
    private JButton replace;
    private JButton save;
    // End of variables declaration//GEN-END:variables
}
