package net.norvoto.ws.file;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.norvoto.ws.WsBundle;

/**
 * File chooser that asks before an existing file is overwritten in a save dialog.
 */
public class JFileChooserWithOverwriteApprove extends JFileChooser {

    @Override
    public void approveSelection() {
        if (getDialogType() == SAVE_DIALOG && getSelectedFile() != null && getSelectedFile().exists()
                && JOptionPane.showConfirmDialog(this, WsBundle.getString("FILE_OVERWRITE_QUESTION"), getDialogTitle(),
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        super.approveSelection();
    }
}
