/*
 * Extends the backup chooser with two buttons. Restore extracts the chosen backup's database to
 * the path the engine reports as its name and closes with OK set; create closes with OK cleared. A
 * failed extraction shows an error and leaves the dialog open.
 */
package net.norvoto.ws.database.error;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.save.BackupFile;
import net.norvoto.ws.database.save.BackupFiles;
import net.norvoto.ws.database.save.BackupRestoreDialog;
import net.norvoto.ws.database.save.group.DataFile;
import net.norvoto.ws.database.save.group.DataFileExtractor;
import net.norvoto.ws.system.Io;

/**
 * Shown at start when the database is missing but backups exist: restores the database from the
 * chosen backup, or lets a new database be created.
 */
public class DatabaseRestoreDialog extends BackupRestoreDialog {

    public DatabaseRestoreDialog() {
        label.setText("<html>" + DatabaseBundle.getString("DB_MISSING_RESTORE_QUESTION") + "</html>");
        // descendingSet reverses the order of the set returned by listAll, so its last entry is
        // listed first.
        setBackups(BackupFiles.listAll().descendingSet());
        JButton restore = new JButton(DatabaseBundle.getString("DB_RESTORE_BACKUP"));
        restore.addActionListener(e -> restore());
        JButton create = new JButton(DatabaseBundle.getString("DB_CREATE_NEW_DATABASE"));
        // Closes without OK, which is what tells this choice apart from a successful restore.
        create.addActionListener(e -> close(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(restore);
        buttons.add(create);
        add(buttons, BorderLayout.SOUTH);
    }

    private void restore() {
        // The same check the base dialog applies to OK; when it fails nothing is extracted and the
        // dialog stays open.
        if (!action(true)) {
            return;
        }
        BackupFile backup = getSelectedBackup();
        // The engine's name is used as a file path for the extracted database.
        File target = new File(Database.getInstance().getEngine().getName());
        // Only a successful extraction closes the dialog; otherwise it stays open so another
        // backup can be chosen.
        if (new DataFileExtractor(new DataFile(backup.source)).extractDatabaseTo(target)) {
            close(true);
        } else {
            Io.showErrorMessage(getTitle(), DatabaseBundle.getString("DB_RESTORE_ERROR"));
        }
    }

    private void close(boolean ok) {
        // The OK state is set before hiding, so it is already in place once the dialog is no
        // longer visible.
        dialog.setOkPressed(ok);
        dialog.setVisible(false);
    }
}
