/*
 * Lets the user pick one backup from a single-selection list. setBackups fills the list model in
 * the given order, getSelectedBackup reads the current choice, and action rejects OK while nothing
 * is selected.
 */
package net.norvoto.ws.database.save;

import icon.onebit.OnebitIcon;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Io;

/**
 * Choice of a backup to restore.
 */
public class BackupRestoreDialog extends DialogPanel {

    /**
     * Each entry is displayed through BackupFile.toString, which gives the time followed by the
     * path.
     */
    private final DefaultListModel<BackupFile> model = new DefaultListModel<>();
    protected final JList<BackupFile> backups = new JList<>(model);
    protected final JLabel label = new JLabel(DatabaseBundle.getString("DB_SELECT_BACKUP") + ":");

    public BackupRestoreDialog() {
        setLayout(new BorderLayout(5, 5));
        backups.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroll = new JScrollPane(backups);
        scroll.setPreferredSize(new Dimension(450, 250));
        add(label, BorderLayout.NORTH);
        add(scroll, BorderLayout.CENTER);
    }

    @Override
    public String getTitle() {
        return DatabaseBundle.getString("DB_RESTORE_BACKUP");
    }

    @Override
    public Icon getLogo() {
        return OnebitIcon.get("onebit_14", 48);
    }

    /**
     * Lists the backups in the given order and selects the first.
     */
    public void setBackups(Collection<BackupFile> list) {
        // Clearing the model first means that a second call replaces the listed backups instead of
        // appending to them.
        model.clear();
        list.forEach(model::addElement);
        if (!model.isEmpty()) {
            // Preselecting the first entry lets OK succeed at once; an empty list leaves nothing
            // selected.
            backups.setSelectedIndex(0);
        }
    }

    public BackupFile getSelectedBackup() {
        return backups.getSelectedValue();
    }

    @Override
    public boolean action(boolean okPressed) {
        // Pressing OK without a selection shows a warning and returns false. Cancelling always
        // returns true, whether or not a backup is selected.
        if (okPressed && getSelectedBackup() == null) {
            Io.showWarningMessage(getTitle(), DatabaseBundle.getString("DB_NO_BACKUP_SELECTED"));
            return false;
        }
        return true;
    }
}
