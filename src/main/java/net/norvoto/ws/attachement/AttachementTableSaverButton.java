package net.norvoto.ws.attachement;

import icon.tango.TangoIcon;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;

import net.norvoto.commons.MnemonicUtils;
import net.norvoto.commons.StringUtils;
import net.norvoto.commons.file.FileUtils;
import net.norvoto.commons.file.ZipUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.dialog.WorkingDialog;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.table.TableBundle;
import net.norvoto.ws.table.saver.TableSaverButton;

/**
 * A {@link TableSaverButton} to store {@link Attachement}s 
 * in the file system.
 * 
 */
public class AttachementTableSaverButton extends TableSaverButton {
    
    /**
     * Set by setComponent(); it prefixes the export folder and the per-row folders.
     */
    protected String objectName;
    /**
     * Name of the attachment table; when it is null it is derived on the first save and then kept.
     */
    protected String tableName;
    
    public AttachementTableSaverButton(int iconSize, boolean vertical) {
        super(iconSize, vertical);
    }
    
    public AttachementTableSaverButton(int iconSize, boolean vertical, String tableName) {
        super(iconSize, vertical);
        this.tableName = tableName;
    }
    
    @Override
    public void setComponent(Object component) {
        super.setComponent(component);
        
        try {
            if (table != null) {
                // Needs a no-argument constructor on the table's object class; any failure is
                // logged and objectName keeps its previous value.
                AbstractDatabaseObject obj = (AbstractDatabaseObject)table.getObjectClass().getDeclaredConstructor().newInstance();
                objectName = obj.getObjectName();
            }
        } catch (Exception e) {
            Log.error("Set component.", e);
        }
    }
    
    /**
     * Returns null when no table is set; otherwise it returns a submenu holding the records item
     * and the attachments item.
     */
    public MenuElement getMenu(JPopupMenu popup, int iconSize) {
        JMenu m = null;
        
        if (table != null) {
            m = new JMenu(TableBundle.getString("TABLE_SAVER_SAVE_TO_FILE"));
            m.add(createTableSaverItem(iconSize));
            m.add(createAttachementSaverItem(iconSize));
        }
        return m;
    }
    
    protected void saveAttachements() {
        
        // For example, table "ORDERS" gives "ORDERS_ATTACHEMENT".
        if (tableName == null) {
            tableName = table.getTableName() + "_ATTACHEMENT";
        }        
        
        // With a selection, only the selected rows are exported; without one, the user is offered
        // an export of the whole attachment table.
        if (table.hasSelection()) {

            WorkingDialog wd = new WorkingDialog(AttachementBundle.getString("SAVE_ATTACHEMENTS") + "...");
            wd.setCancelEnabled(true);
            wd.showDialog(() -> {
                // The directory is picked inside the dialog task. Cancellation is checked between
                // rows and never within a row.
                List<Integer> indices = table.getSelectedDbIndices();
                Optional<Path> dir = pickDirectory();
                // An empty result means the chooser was cancelled or failed, and nothing is saved.
                if (!dir.isEmpty()) {
                    for (Integer i : indices)  {
                        if (wd.isCancelled()) {
                            return;
                        }
                        saveAttachements(dir.get(), tableName, i);
                    }
                }
            });
            
        } else {
            
            if (Io.showQuestionDialog(
                    AttachementBundle.getString("SAVE_ATTACHEMENTS"), AttachementBundle.getString("SAVE_ALL_ATTACHEMENTS_QUESTION"))) {
                saveAllAttachements(tableName);
            }
        }
    }
    
    /**
     * Loads every attachment row whose CONNECTION_ID equals index and writes them all into one
     * folder. Exceptions are logged here, so the caller's loop continues with the next row.
     */
    protected void saveAttachements(Path dir, String tableName, int index) {
        try {
            Database.getInstance().queryWithRetry("Load attachement content.", () -> {
                try (Statement st = Database.getInstance().createStatement(); 
                     ResultSet r = st.executeQuery("SELECT * FROM "+tableName+" WHERE CONNECTION_ID="+index)) {
                    Attachement attachement = new Attachement(tableName);
                    // For example, objectName "Order" and index 42 give the folder "Order (42)".
                    Path path = dir.resolve(objectName+" ("+index+")");
                    while (r.next()) {
                        Database.getInstance().getEntityHandler().load(r, attachement);
                        saveAttachement(r, attachement, path);
                    }
                }
                return null;
            });
        } catch (Exception e) {
            Log.error("Save attachements for object.", e);
        }
    }
    
    /**
     * Unlike the selection path, the directory is picked before the dialog opens, so cancelling
     * the chooser shows no dialog.
     */
    protected void saveAllAttachements(String tableName) {
        try {
            
            Optional<Path> dir = pickDirectory();
            if (dir.isEmpty()) {
                return;
            }
            
            WorkingDialog wd = new WorkingDialog(AttachementBundle.getString("SAVE_ATTACHEMENTS") + "...");
            wd.setCancelEnabled(true);
            wd.showDialog(() -> {            
                Database.getInstance().queryWithRetry("Load attachement content.", () -> {
                    try (Statement st = Database.getInstance().createStatement(); 
                            ResultSet r = st.executeQuery("SELECT * FROM "+tableName+" ORDER BY CONNECTION_ID")) {
                        // One Attachement is reused; each load overwrites its fields from the
                        // current row.
                        Attachement attachement = new Attachement(tableName);
                        while (r.next()) {
                            // Checked before each row, so a cancel stops at a row boundary.
                            if (wd.isCancelled()) {
                                return null;
                            }
                            Database.getInstance().getEntityHandler().load(r, attachement);
                            // The folder comes from the connection id read from the row, so rows
                            // with the same id share a folder.
                            Path path = dir.get().resolve(objectName+" ("+attachement.connectionId+")");
                            saveAttachement(r, attachement, path);
                        }
                    }
                    return null;
                });
            });
        } catch (Exception e) {
            Log.error("Save attachements for table.", e);
        }
    }
    
    /**
     * Creates the row folder first. The whole blob is read into a single array, with its length
     * cast to int, and then unzipped.
     */
    private void saveAttachement(ResultSet r, Attachement attachement, Path path) throws Exception {
        Files.createDirectories(path);
        Blob blob = r.getBlob("CONTENT");
        // Blob.getBytes positions are 1-based, so reading starts at 1.
        byte[] bytes = ZipUtils.unzipByteArray(blob.getBytes(1, (int) blob.length()));
        Path base = path.toAbsolutePath().normalize();
        // The extension is appended only when it is non-empty; for example, "report" with "pdf"
        // gives "report.pdf".
        Path file = base.resolve(
                attachement.getFileName()+(StringUtils.isNullOrEmpty(attachement.extension) ? "" : "."+attachement.extension)).normalize();
        // After normalization, the file must lie inside the row folder and must not be the folder
        // itself; a name such as "../x" resolves outside it and is rejected.
        if (!file.startsWith(base) || file.equals(base)) {
            throw new IOException("Attachement file name does not denote a file in " + base + ".");
        }
        // FileOutputStream replaces any existing file with the same name.
        try (FileOutputStream fos = new FileOutputStream(file.toFile())) {
            fos.write(bytes);
        }        
    }
    
    /**
     * Shows a directory-only chooser that starts at the last used path or at the default
     * directory.
     */
    public Optional<Path> pickDirectory() {
        try {
            JFileChooser chooser = new JFileChooser();
            chooser.setPreferredSize(new Dimension(800, 500));
            chooser.setDialogTitle(AttachementBundle.getString("SELECT_TARGET_DIR_FOR_SAVE"));
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setAcceptAllFileFilterUsed(false);

            String dir = Settings.getInstance().get(
                "lastAttachementsSavePath", 
                chooser.getFileSystemView().getDefaultDirectory().getPath());

            chooser.setCurrentDirectory(new File(dir));
            int result = chooser.showOpenDialog(MainWindow.getInstance().getFrame());

            // Remembers the chosen parent folder, not the subfolder created below.
            if (result == JFileChooser.APPROVE_OPTION) {
                
                // store the selected folder as new default
                Settings.getInstance().set(
                    "lastAttachementsSavePath", 
                    chooser.getSelectedFile().toPath().toString());
                
                // The export subfolder is "<objectName> <ATTACHEMENTS text> (<date and time>)",
                // passed through createSafeFileName before it is created.
                String folderName = objectName + " " + AttachementBundle.getString("ATTACHEMENTS") + 
                    " (" + Format.getDateTimeFormat().format(new Date()) + ")";
                Path target = chooser.getSelectedFile().toPath().resolve(FileUtils.createSafeFileName(folderName));
                
                Files.createDirectories(target);
                return Optional.of(target);
            }
        } catch (Exception e) {
            // Any error is logged and treated the same as a cancelled chooser.
            Log.error("Pick attachement save dir.", e);
            return Optional.empty();
        }
        return Optional.empty();
    }

    /**
     * Shows the two-item popup below the button, but only when mass export is authorized;
     * otherwise it does nothing.
     */
    public void action(ActionListener listener) {
        
        if (!Database.getInstance().getAuthorizationHandler().authorizeMassExport().isAuthorized()) {
            return;
        }
        
        JPopupMenu p = new JPopupMenu();
        p.add(createTableSaverItem(22));
        p.add(createAttachementSaverItem(22));
        p.show(this, 0, getHeight());
    }
    
    /**
     * Delegates to the table's own save of its records.
     */
    protected JMenuItem createTableSaverItem(int iconSize) {
        JMenuItem m = new JMenuItem(AttachementBundle.getString("SAVE_RECORDS"));
        m.setMnemonic(KeyStroke.getKeyStroke(AttachementBundle.getString("SAVE_RECORDS_KEY")).getKeyCode());
        m.setToolTipText(MnemonicUtils.getTooltip(m));
        m.setIcon(TangoIcon.get("actions/table", iconSize));
        m.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                table.save();
            }
        });
        return m;
    }
    
    /**
     * Starts the attachment export through saveAttachements().
     */
    private JMenuItem createAttachementSaverItem(int iconSize) {
        JMenuItem m = new JMenuItem(AttachementBundle.getString("SAVE_ATTACHEMENTS"));
        m.setMnemonic(KeyStroke.getKeyStroke(AttachementBundle.getString("SAVE_ATTACHEMENTS_KEY")).getKeyCode());
        m.setToolTipText(MnemonicUtils.getTooltip(m));
        m.setIcon(Attachement.getIcon(iconSize));
        m.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveAttachements();
            }
        });
        return m;
    }

}
