/*
 * Shows the attachments of one database record, identified by a table name and an object id, in a
 * switchable view. A button column lets the user open, add, save, zip, delete and capture them.
 * Attachments read through the entity handler are merged with "unsaved" ones into `set`, and
 * resetView hands that set to the current view. New files come through the uploader dialog and
 * stay unsaved, with their bytes held in temp files under tempDir, until store or storeAsNew
 * writes them under a given object id. Callers run initialize before use and deinitialize
 * afterwards; views and popups report user actions back through actionPerformed as command
 * strings.
 */
package net.norvoto.ws.attachement;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.media.Buffer;
import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Manager;
import javax.media.Player;
import javax.media.control.FrameGrabbingControl;
import javax.media.format.VideoFormat;
import javax.media.util.BufferToImage;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.norvoto.commons.Tools;
import net.norvoto.commons.file.FileUtils;
import net.norvoto.commons.file.ZipUtils;
import net.norvoto.swings.ActionListenerSet;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.dialog.WorkingDialog;
import net.norvoto.ws.file.JFileChooserWithOverwriteApprove;
import net.norvoto.ws.image.ImageFileView;
import net.norvoto.ws.image.ImageFilter;
import net.norvoto.ws.image.ImagePreview;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.system.TempDir;

@SuppressWarnings("serial")
public class AttachementEditor extends JPanel implements ActionListener, Initializer {

    /**
     * Shared by every instance for tooltips, dialog titles, messages and the default zip name.
     */
    private static final ResourceBundle bundle = AttachementBundle.getResource();

    /**
     * Together with objectId this selects which attachments load, store and the uploader work on;
     * objectId may be null, for example for a record not yet saved.
     */
    private String tableName;
    private Integer objectId;
    /**
     * When true, addFiles passes a null object id to the uploader instead of objectId.
     */
    private boolean addNewFilesWithoutObjectId = false;
    /**
     * The view currently placed in the CENTER of the layout; it stays null until the first
     * resetView, which is why several delegating methods check it.
     */
    private AttachementView view;
    private final AttachementEditorSettings editorSettings;
    /**
     * Attachments being displayed: those read for tableName and objectId plus the unsaved ones.
     * Load paths reassign it rather than edit it, and resetView passes the current reference to
     * the view.
     */
    private TreeSet<Attachement> set = new TreeSet<>();
    /**
     * When non-null, resetView uses this instance regardless of the view kind in editorSettings.
     */
    private AttachementView fixedView;
    /**
     * Listeners registered here receive the "add", "delete" and "select" commands fired by this
     * editor.
     */
    private final ActionListenerSet actionListenerSet;
    private final AttachementFunctionSettings functionSettings = new AttachementFunctionSettings();

    /**
     * Base name that save and saveAll offer for zip files; open copies it into the nested image
     * editor.
     */
    private String zipFileName = bundle.getString("ATTACHEMENT_ZIP_FILE_NAME");
    /**
     * Holds the temp files of unsaved attachments. It is created lazily by initialize or
     * createTempFile and closed and nulled by deinitialize.
     */
    private TempDir tempDir;
    /**
     * Receives copies of non-image attachments that open hands to the desktop application; it is
     * created on first use.
     */
    private TempDir openTempDir;
    /**
     * Attachments not yet stored in the database. Those added through addUnsavedAttachement have
     * content set to null and their bytes in localFile until store or storeAsNew reads them back.
     */
    private final Set<Attachement> unsavedAttachements = new HashSet<>();

    public AttachementEditor() {
        // initComponents runs first because it creates the buttons that initialize and setEnabled
        // later touch.
        initComponents();

        // This panel is passed as the event source, so listeners see the editor rather than an
        // inner view.
        actionListenerSet = new ActionListenerSet(this);
        editorSettings = new AttachementEditorSettings();
    }

    /**
     * Settings are loaded before load(true) because resetView reads the chosen view kind from
     * editorSettings. The closing resize call applies the height-based button visibility without
     * waiting for a real resize event.
     */
    @Override
    public void initialize() {
        if (tempDir == null) {
            tempDir = new TempDir("attachements");
        }

        open.setEnabled(functionSettings.isOpenEnabled());
        settings.setEnabled(functionSettings.isSettingsEnabled());

        editorSettings.load();

        load(true);
        formComponentResized(null);
    }

    /**
     * Closes and forgets the temp dirs; a later initialize, createTempFile or open opens new ones.
     */
    @Override
    public void deinitialize() {
        // Settings are stored before the temp dirs close, so a failing close cannot prevent saving
        // the chosen view.
        editorSettings.store();

        if (openTempDir != null) {
            openTempDir.close();
            openTempDir = null;
        }

        if (tempDir != null) {
            tempDir.close();
            tempDir = null;
        }
    }

    /**
     * Returns the live set rather than a copy; open reads the nested editor's set through this
     * after its dialog closes.
     */
    public Set<Attachement> getUnsavedAttachements() {
        return unsavedAttachements;
    }

    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }

    public void addActionListener(ActionListener listener) {
        actionListenerSet.addActionListener(listener);
    }

    /**
     * Does nothing before the first resetView, while view is still null.
     */
    public void setSelected(Attachement attachement) {
        if (view != null) {
            view.setSelected(attachement);
        }
    }

    public void setKey(String key) {
        editorSettings.setKey(key);
    }

    public void addNewFilesWithoutObjectId(boolean value) {
        addNewFilesWithoutObjectId = value;
    }

    public void setFixedView(AttachementView fixedView) {
        this.fixedView = fixedView;
    }

    /**
     * Adds the given attachments only to the displayed set and redraws. The unsavedAttachements
     * field is left as it is, so store in this editor does not write these attachments.
     */
    public void setUnsavedAttachements(Set<Attachement> unsavedAttachements) {
        this.set.addAll(unsavedAttachements);
        resetView();
    }

    /**
     * Commands arrive from the current view, from the settings popup (the four view kinds) and
     * from the nested viewer; any unknown command is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        switch (e.getActionCommand()) {
            case "open":
                open();
                break;
            case "delete":
                delete();
                break;
            case "check":
                check();
                break;
            case "add":
                add();
                break;
            case "save":
                save();
                break;
            case "saveAll":
                saveAll();
                break;
            case "dropped":
                dropped();
                break;
            case "thumbnailView":
                // Each view command changes only the stored kind; resetView then builds the
                // matching view unless a fixed view is set.
                editorSettings.setView(AttachementEditorSettings.EditorView.THUMBNAIL);
                resetView();
                break;
            case "listView":
                editorSettings.setView(AttachementEditorSettings.EditorView.LIST);
                resetView();
                break;
            case "compactView":
                editorSettings.setView(AttachementEditorSettings.EditorView.COMPACT);
                resetView();
                break;
            case "autoView":
                editorSettings.setView(AttachementEditorSettings.EditorView.AUTO);
                resetView();
                break;
            case "select":
                // Forwarded unchanged so outer listeners can react to a selection made in the
                // view.
                actionListenerSet.fireActionPerformed("select");
                break;
            case "settings":
                AttachementSettingsDialog dialog = new AttachementSettingsDialog();
                // The dialog shows the stored settings and stores them on OK.
                dialog.initialize();
                SuperDialog sd = new SuperDialog(dialog);
                if (sd.showDialog()) {
                    // deinitialize runs only when the dialog ends with OK, so a cancelled dialog
                    // leaves the stored settings untouched.
                    dialog.deinitialize();
                }
                break;
        }
    }

    public void load() {
        load(true);
    }

    /**
     * Replaces the displayed set with a fresh read. With clear set to true the unsaved attachments
     * are discarded. With false they are merged back in, which is how check, delete and capture
     * keep pending files visible after a refresh.
     */
    public void load(boolean clear) {
        set = new AttachementEntityHandler().getSet(tableName, objectId);

        if (clear) {
            unsavedAttachements.clear();
        } else {
            set.addAll(unsavedAttachements);
        }

        resetView();
    }

    /**
     * Copies another record's attachments into this editor as unsaved attachments of tableName.
     * Each one's content is read and set back before its id and connection id are cleared.
     * addUnsavedAttachement then moves the bytes to a temp file. Attachments that were already
     * unsaved are merged in first, so they also pass through the loop.
     */
    public void loadFrom(String otherTableName, Integer id) {
        set = new AttachementEntityHandler().getSet(otherTableName, id);
        set.addAll(unsavedAttachements);

        for (Attachement a : set) {
            a.setContent(a.getContent());
            a.tableName = tableName;
            a.setConnectionId(null);
            a.setId(null);
            addUnsavedAttachement(a);
        }

        resetView();
    }

    /**
     * Each unsaved attachment gets objectId as its connection, has its bytes read back from its
     * temp file, is stored, and loses its localFile. An exception, including the
     * UncheckedIOException from a failed read, ends the loop and is only logged. In that case the
     * unsaved set is not cleared and objectId keeps its old value.
     */
    public void store(Integer objectId) {
        try {
            for (Attachement attachement : unsavedAttachements) {
                attachement.setConnectionId(objectId);
                loadUnsavedAttachementContent(attachement);
                Database.getInstance().getEntityHandler().store(attachement);
                attachement.localFile = null;
            }
            unsavedAttachements.clear();

            // Runs after the unsaved set is emptied. The displayed attachments are now stored
            // under objectId, so the id is taken over without converting them.
            this.objectId = objectId;
        } catch (Exception e) {
            Log.error("Store attachements for " + tableName + ".", e);
        }
    }

    /**
     * First stores a copy of every database attachment of the current objectId under the new id; a
     * null id makes each one a new row. It then writes the unsaved attachments the same way store
     * does and reloads the display from the new id. A failure is logged and leaves the state
     * reached so far.
     */
    public void storeAsNew(Integer objectId) {
        try {
            Set<Attachement> attachements = new AttachementEntityHandler().getSet(tableName, this.objectId);
            for (Attachement a : attachements) {
                a.setContent(a.getContent());
                a.setConnectionId(objectId);
                a.setId(null);
                Database.getInstance().getEntityHandler().store(a);
            }

            for (Attachement attachement : unsavedAttachements) {
                attachement.setConnectionId(objectId);
                loadUnsavedAttachementContent(attachement);
                Database.getInstance().getEntityHandler().store(attachement);
                attachement.localFile = null;
            }

            unsavedAttachements.clear();

            // The copies are now stored under objectId, so the id is taken over without
            // converting them and the display is reloaded from there.
            this.objectId = objectId;
            load(true);
        } catch (Exception e) {
            Log.error("Store attachements for " + tableName + ".", e);
        }
    }

    /**
     * Empties only the display; unsaved attachments are kept and reappear on the next load(false).
     */
    public void clear() {
        if (set != null) {
            set = new TreeSet<>();
        }

        if (view != null) {
            view.setAttachements(null);
        }
    }

    /**
     * Needs the panel to be enabled, the OPEN privilege and the open function setting. It works on
     * the first selected attachment, or on the first shown one when nothing is selected.
     */
    private void open() {
        try {
            if (!isEnabled()) {
                return;
            }

            if (!Database.getInstance().getAuthorizationHandler().authorize(AttachementPrivilege.OPEN_ATTACHEMENT).isAuthorized()) {
                return;
            }

            if (functionSettings.isOpenEnabled()) {
                Set<Attachement> selection = view.getSelectedAttachements();
                if (selection.isEmpty()) {
                    selection = view.getAttachements();
                }

                if (!selection.isEmpty()) {
                    Attachement a = selection.iterator().next();
                    // Images open in a full-size viewer that has its own editor with a fixed
                    // thumbnail view. The nested editor shows the same table, id and unsaved
                    // attachments and starts on the next attachment.
                    if (Tools.getSupportedReadImageFormats().contains(a.getExtension())) {
                        AttachementEditor editor = new AttachementEditor();
                        // Table and id are set before initialize because initialize loads from
                        // them. setObjectId runs while the nested editor's set is still empty, so
                        // nothing is converted to unsaved there.
                        editor.setZipFileName(zipFileName);
                        editor.setTableName(tableName);
                        editor.setObjectId(objectId);
                        editor.setFixedView(new AttachementThumbnailView());
                        editor.initialize();
                        editor.setUnsavedAttachements(unsavedAttachements);
                        editor.selectNext();

                        AttachementImageViewerDialog viewerDialog = new AttachementImageViewerDialog();
                        viewerDialog.addEditor(editor, true);
                        viewerDialog.initialize();
                        viewerDialog.setSelected(a);

                        SuperDialog sd = new SuperDialog(viewerDialog);
                        sd.setFullSize(true);
                        sd.setCancelButtonVisible(false);
                        sd.showDialog();

                        editor.deinitialize();
                        viewerDialog.deinitialize();

                        // After the viewer closes, the display is rebuilt from the database and
                        // this editor's unsaved attachments. The ones the nested editor still
                        // holds as unsaved are then added for display.
                        set = new AttachementEntityHandler().getSet(tableName, objectId);
                        set.addAll(unsavedAttachements);
                        setUnsavedAttachements(editor.getUnsavedAttachements());
                        resetView();
                    } else {
                        // Any other file type is written under openTempDir with the attachment's
                        // toString as its name and given to the desktop's associated application.
                        // If any step throws, for example when no application is registered, the
                        // save dialog is shown instead.
                        try {
                            if (openTempDir == null) {
                                openTempDir = new TempDir("openattachement");
                            }
                            File tempFile = new File(openTempDir.toString() + "/" + a.toString());
                            byte[] bytes = a.getContent();
                            try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                                fos.write(bytes);
                            }
                                
                            Desktop dt = Desktop.getDesktop();
                            dt.open(tempFile);
                        } catch (Exception e) {
                            save();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.error("Open attachement.", e);
        }
    }

    /**
     * Adds files as attachments of the current object unless addNewFilesWithoutObjectId is set.
     */
    public void addFiles(Set<File> files, boolean autoStart) {
        addFiles(files, autoStart, false);
    }
    
    /**
     * With asNew or addNewFilesWithoutObjectId the uploader gets a null id. autoStart begins the
     * upload before the dialog is shown. The uploader's results are read after setVisible returns,
     * then the display is rebuilt and the uploader's unsaved attachments are moved into temp
     * files. The first uploaded attachment is selected and "add" is fired to listeners.
     */
    public void addFiles(Set<File> files, boolean autoStart, boolean asNew) {
        AttachementUploaderDialog uploader = new AttachementUploaderDialog();
        uploader.setTableName(tableName);
        uploader.setObjectId(addNewFilesWithoutObjectId || asNew ? null : objectId);
        uploader.setFiles(files);
        if (autoStart) {
            uploader.start();
        }
        uploader.setVisible(true);

        set = new AttachementEntityHandler().getSet(tableName, objectId);
        set.addAll(unsavedAttachements);

        Set<Attachement> attachements = uploader.getAttachements();

        addUnsavedAttachements(uploader.getUnsavedAttachements());

        resetView();

        // Uses view without a null check, so resetView must already have run, as it does just
        // above.
        if (!attachements.isEmpty()) {
            view.setSelected(attachements.iterator().next());
        }
        actionListenerSet.fireActionPerformed("add");
    }

    /**
     * Runs the temp-file writes and image processing under a working dialog, because each
     * attachment may take a while to convert.
     */
    private void addUnsavedAttachements(Set<Attachement> attachements) {
        WorkingDialog wd = new WorkingDialog(AttachementBundle.getString("ADDING_ATTACHEMENTS") + "...");
        wd.showDialog(() -> {
            for (Attachement attachement : attachements) {
                addUnsavedAttachement(attachement);
            }
        });
    }

    /**
     * Writes the content to a temp file and processes images, then drops content so the bytes are
     * held only on disk. Only after that is the attachment added to both the unsaved and the
     * displayed set. If any step fails, the error is logged and the attachment is added to neither
     * set.
     */
    private void addUnsavedAttachement(Attachement attachement) {
        try {
            attachement.localFile = createTempFile(attachement).toPath();
            Files.write(attachement.localFile, attachement.content);
            
            if (Tools.getSupportedReadImageFormats().contains(attachement.extension)) {
                attachement.processImage();
            }
            
            attachement.content = null;
            unsavedAttachements.add(attachement);
            set.add(attachement);
        } catch (Exception e) {
            Log.error("Save attachement to temp file (" + attachement.fileName + ")", e);
        }
    }

    /**
     * Reverses addUnsavedAttachement before storing. The IOException is logged and rethrown
     * unchecked so that store and storeAsNew abort instead of writing an attachment without
     * content.
     */
    private void loadUnsavedAttachementContent(Attachement attachement) {
        try {
            attachement.content = Files.readAllBytes(attachement.localFile);
        } catch (IOException ex) {
            Log.error("Load attachement from temp file (" + attachement.fileName + ")", ex);
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Maps an attachment to tempDir/fileName.extension, so "scan" with "pdf" becomes
     * ".../scan.pdf". Two attachments with the same name and extension share one file. tempDir is
     * recreated here because deinitialize sets it to null.
     */
    private File createTempFile(Attachement attachement) {
        if (tempDir == null) {
            tempDir = new TempDir("attachements");
        }
        return new File(tempDir.getPath() + "/" + attachement.fileName + "." + attachement.extension);
    }

    private void dropped() {
        // The set returned by the view is cleared after the upload.
        Set<File> files = view.getDroppedFiles();
        addFiles(files, false);
        files.clear();
    }

    /**
     * Grabs one frame from a capture device and stores it directly in the database as a JPEG,
     * without going through the unsaved attachments. It needs the panel enabled and insert
     * authorization.
     */
    private void capturePicture() {
        try {
            if (!isEnabled()) {
                return;
            }

            if (!Database.getInstance().getAuthorizationHandler().authorizeInsertData().isAuthorized()) {
                return;
            }

            // Picks the first device whose name starts with "vfw:". Because cdi is assigned before
            // the test, the last device is used when none matches: for [A, vfw:B, C] it is vfw:B,
            // for [A, C] it is C. An empty list leaves cdi null and shows the "no connection"
            // message.
            Vector devices = CaptureDeviceManager.getDeviceList(null);
            CaptureDeviceInfo cdi = null;
            for (Object device : devices) {
                cdi = (CaptureDeviceInfo) device;
                if (cdi.getName().startsWith("vfw:")) {
                    break;
                }
            }

            if (cdi != null) {
                Player player = Manager.createRealizedPlayer(cdi.getLocator());
                Image img;
                try {
                    player.start();
                    // Waits 2.5 seconds after starting before grabbing a frame.
                    Thread.sleep(2500);

                    FrameGrabbingControl frameGrabber = (FrameGrabbingControl) player.getControl("javax.media.control.FrameGrabbingControl");
                    Buffer buf = frameGrabber.grabFrame();
                    img = new BufferToImage((VideoFormat) buf.getFormat()).createImage(buf);
                } finally {
                    player.stop();
                    player.close();
                }

                Attachement a = new Attachement(tableName);
                a.setFileName("filename");
                a.setExtension("jpg");
                a.setConnectionId(objectId);
                a.setContent(Tools.getImageBytes(img));

                Database.getInstance().getEntityHandler().store(a);

                // Refreshes while keeping unsaved attachments, so the captured image appears next
                // to pending files.
                load(false);
            } else {
                Io.showInfoMessage(bundle.getString("ATTACHEMENT_CAPTURE_TITLE"), bundle.getString("ATTACHEMENT_CAPTURE_NO_CONNECTION"));
            }
        } catch (Exception ex) {
            Io.showErrorMessage(bundle.getString("ATTACHEMENT_CAPTURE_TITLE"), bundle.getString("ATTACHEMENT_CAPTURE_ERROR"));
            Log.error("Capture picture.", ex);
        }
    }

    private void add() {
        if (!isEnabled()) {
            return;
        }

        if (!Database.getInstance().getAuthorizationHandler().authorizeInsertData().authorize(AttachementPrivilege.CREATE_ATTACHEMENT).isAuthorized()) {
            return;
        }

        // Files and directories can both be chosen. A chosen directory adds its direct entries,
        // without descending into them, and the raw TreeSet orders everything by path.
        JFileChooser fc = new JFileChooser();
        fc.setMultiSelectionEnabled(true);
        fc.setPreferredSize(new Dimension(850, 500));
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.addChoosableFileFilter(new ImageFilter());
        fc.setFileView(new ImageFileView());
        fc.setAccessory(new ImagePreview(fc));
        // The chooser starts in the last used folder, falling back to the platform's default
        // directory.
        String dir = Settings.getInstance().get("attachement.lastOpenPath", fc.getFileSystemView().getDefaultDirectory().getPath());
        fc.setCurrentDirectory(new File(dir));
        if (fc.showOpenDialog(SwingUtilities.getWindowAncestor(this)) == JFileChooser.APPROVE_OPTION) {
            File[] files = fc.getSelectedFiles();
            Set list = new TreeSet<>();
            for (File file : files) {
                if (file.isFile()) {
                    list.add(file);
                } else if (file.isDirectory()) {
                    File[] dirFiles = file.listFiles();
                    if (dirFiles != null) {
                        list.addAll(Arrays.asList(dirFiles));
                    }
                }
            }
            addFiles(list, false);
        }
        // The folder is remembered even when the dialog is cancelled.
        Settings.getInstance().set("attachement.lastOpenPath", fc.getCurrentDirectory().getPath());

        resetView();
    }

    /**
     * Needs the SAVE privilege and works on the selection, or on all shown attachments when
     * nothing is selected. One attachment is written directly to the chosen file. Several are
     * written to a temporary directory and zipped into the chosen folder.
     */
    private void save() {
        try {
            if (!Database.getInstance().getAuthorizationHandler().authorize(AttachementPrivilege.SAVE_ATTACHEMENT).isAuthorized()) {
                return;
            }

            Set<Attachement> selection = view.getSelectedAttachements();
            if (selection.isEmpty()) {
                selection = view.getAttachements();
            }

            if (!selection.isEmpty()) {
                Attachement attachement = selection.iterator().next();
                JFileChooser fc = new JFileChooserWithOverwriteApprove();
                fc.setPreferredSize(new Dimension(850, 500));
                fc.setApproveButtonToolTipText(bundle.getString("ATTACHEMENT_SAVE_FILE_TOOLTIP"));
                fc.setDialogTitle(bundle.getString("ATTACHEMENT_SAVE_FILE_TITLE"));
                String dir = Settings.getInstance().get("lastAttachementSavePath", fc.getFileSystemView().getDefaultDirectory().getPath());
                fc.setCurrentDirectory(new File(dir));

                // The suggested name comes from FileUtils.nextFileName, using the attachment's own
                // name for one attachment and zipFileName with "zip" for several.
                if (selection.size() == 1) {
                    fc.setSelectedFile(new File(dir + "/" + FileUtils.nextFileName(dir, attachement.getFileName(), attachement.getExtension())));
                } else {
                    fc.setSelectedFile(new File(dir + "/" + FileUtils.nextFileName(dir, zipFileName, "zip")));
                }

                if (fc.showSaveDialog(SwingUtilities.getWindowAncestor(this)) == JFileChooser.APPROVE_OPTION) {
                    if (selection.size() == 1) {
                        byte[] bytes = attachement.getContent();
                        try (FileOutputStream fos = new FileOutputStream(fc.getSelectedFile())) {
                            fos.write(bytes);
                        }
                    } else {
                        try (TempDir tempDir = new TempDir("saveattachement")) {
                            for (Attachement a : selection) {
                                byte[] bytes = a.getContent();
                                try (FileOutputStream fos = new FileOutputStream(new File(tempDir.toString() + "/" + a.getFileName() + "." + a.getExtension()))) {
                                    fos.write(bytes);
                                }
                            }
                            File directory = fc.getCurrentDirectory();
                            File selectedFile = fc.getSelectedFile();
                            // The zip takes the typed name and keeps a typed extension, adding
                            // "zip" only when none is given: "photos" becomes photos.zip,
                            // "photos.tar" stays photos.tar. Attachments with the same name and
                            // extension land on the same temp file.
                            String name = FileUtils.extractFileNameWithoutExtension(selectedFile.getName());
                            String ext = FileUtils.extractFileExtension(selectedFile.getName());
                            ZipUtils.zipDirectory(tempDir, new File(directory.getPath() + "/" + name + "." + (ext.isEmpty() ? "zip" : ext)));
                        }
                    }
                    // The folder is remembered only after a successful save.
                    Settings.getInstance().set("lastAttachementSavePath", fc.getCurrentDirectory().getPath());
                }
            }
        } catch (Exception ex) {
            Log.error("Save one attachement.", ex);
        }
    }

    /**
     * Writes every shown attachment as fileName.extension into path, creating missing directories
     * first. A null path or a failed mkdirs returns silently; files of the same name are
     * overwritten.
     */
    public void saveToDirectory(String path) {
        try {
            if (path == null) {
                return;
            }
            
            File directory = new File(path);
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    return;
                }
            }
            
            Set<Attachement> attachements = view.getAttachements();
            if (attachements.size() > 0) {
                for (Attachement a : attachements) {
                    byte[] bytes = a.getContent();
                    try (FileOutputStream fos = new FileOutputStream(new File(path + "/" + a.getFileName() + "." + a.getExtension()))) {
                        fos.write(bytes);
                    }
                }
            }
        } catch (HeadlessException | IOException ex) {
            Log.error("Save attachements to directory.", ex);
        }
    }
    
    /**
     * Always zips all shown attachments, ignoring the selection; the archive name follows the same
     * rule as in save. Failures are logged and also reported to the user, unlike in save.
     */
    private void saveAll() {
        try {
            Set<Attachement> attachements = view.getAttachements();
            if (attachements.size() > 0) {
                JFileChooser fc = new JFileChooserWithOverwriteApprove();
                fc.setPreferredSize(new Dimension(850, 500));
                fc.setApproveButtonToolTipText(bundle.getString("ATTACHEMENT_SAVE_ZIP_TOOLTIP"));
                fc.setDialogTitle(bundle.getString("ATTACHEMENT_SAVE_ZIP_TITLE"));
                String dir = Settings.getInstance().get("lastAttachementSavePath", fc.getFileSystemView().getDefaultDirectory().getPath());
                fc.setCurrentDirectory(new File(dir));
                fc.setSelectedFile(new File(dir + "/" + FileUtils.nextFileName(dir, zipFileName, "zip")));
                if (fc.showSaveDialog(SwingUtilities.getWindowAncestor(this)) == JFileChooser.APPROVE_OPTION) {
                    try (TempDir tempDir = new TempDir("saveallattachements")) {
                        for (Attachement a : attachements) {
                            byte[] bytes = a.getContent();
                            try (FileOutputStream fos = new FileOutputStream(new File(tempDir.toString() + "/" + a.getFileName() + "." + a.getExtension()))) {
                                fos.write(bytes);
                            }
                        }
                        File directory = fc.getCurrentDirectory();
                        File selectedFile = fc.getSelectedFile();
                        String name = FileUtils.extractFileNameWithoutExtension(selectedFile.getName());
                        String ext = FileUtils.extractFileExtension(selectedFile.getName());
                        ZipUtils.zipDirectory(tempDir, new File(directory.getPath() + "/" + name + "." + (ext.isEmpty() ? "zip" : ext)));
                        Settings.getInstance().set("lastAttachementSavePath", fc.getCurrentDirectory().getPath());
                    }
                }
            }
        } catch (Exception ex) {
            Log.error("Save all attachements.", ex);
            Io.showErrorMessage(bundle.getString("ATTACHEMENT_SAVE_ZIP_TITLE"), bundle.getString("ATTACHEMENT_SAVE_ZIP_ERROR"));
        }
    }

    private void delete() {
        try {
            if (!isEnabled()) {
                return;
            }

            Set<Attachement> selection = view.getSelectedAttachements();

            // Privilege checks apply only when authentication is enabled. If any selected
            // attachment has a creator other than the current user, the extra DELETE_OTHERS
            // privilege is also required.
            if (DatabaseConfiguration.isAuthenticationEnabled()) {
                if (!Database.getInstance().getAuthorizationHandler().authorizeDeleteData().authorize(AttachementPrivilege.DELETE_ATTACHEMENT).isAuthorized()) {
                    return;
                }

                boolean hasDifferentUser = false;
                for (Attachement a : selection) {
                    if (!Objects.equals(a.creator, Database.getInstance().getUserHandler().getUser())) {
                        hasDifferentUser = true;
                        break;
                    }
                }

                if (hasDifferentUser && !Database.getInstance().getAuthorizationHandler().authorize(AttachementPrivilege.DELETE_OTHERS_ATTACHEMENT).isAuthorized()) {
                    return;
                }
            }

            if (!selection.isEmpty() && Io.showQuestionDialog(bundle.getString("ATTACHEMENT_DELETE_FILES_TITLE"), bundle.getString("ATTACHEMENT_DELETE_FILES_QUESTION"))) {
                // Unsaved attachments are only removed from the pending set; the others are
                // deleted through Attachement.delete.
                for (Attachement a : selection) {
                    if (unsavedAttachements.contains(a)) {
                        unsavedAttachements.remove(a);
                    } else {
                        a.delete();
                    }
                }
                // load(false) rebuilds the display from the database and the remaining unsaved
                // set, so removed unsaved attachments disappear too.
                load(false);
                actionListenerSet.fireActionPerformed("delete");
            }
        } catch (Exception ex) {
            Log.error("Delete one attachement.", ex);
            // Reloads after a failure so the display matches whatever was actually deleted.
            load(false);
        }
    }

    /**
     * A plain refresh that keeps unsaved attachments.
     */
    private void check() {
        load(false);
    }

    /**
     * Picks the view instance, swaps it into the layout only when it changed, and always hands it
     * the current set. A view of the same kind is reused, so its listener registration and
     * selection survive.
     */
    public final void resetView() {
        AttachementView oldViewer = view;

        if (fixedView != null) {
            view = fixedView;
        } else {
            switch (editorSettings.getView()) {
                case THUMBNAIL:
                    if (!(view instanceof AttachementThumbnailView)) {
                        view = new AttachementThumbnailView();
                    }
                    break;
                case LIST:
                    if (!(view instanceof AttachementListView)) {
                        view = new AttachementListView();
                    }
                    break;
                case COMPACT:
                    if (!(view instanceof AttachementCompactView)) {
                        view = new AttachementCompactView();
                    }
                    break;
                case AUTO:
                    // AUTO always builds a new view. An empty set gets the compact view. Otherwise
                    // the share of image attachments decides: with 10 attachments, 3 images gives
                    // 0.3, which is not above 0.3, so the list view is used; 4 images gives 0.4
                    // and the thumbnail view.
                    int pics = 0;
                    for (Attachement a : set) {
                        if (Tools.getSupportedReadImageFormats().contains(a.getExtension())) {
                            pics++;
                        }
                    }

                    if (set.isEmpty()) {
                        view = new AttachementCompactView();
                    } else if (pics / (double) set.size() > 0.3) {
                        view = new AttachementThumbnailView();
                    } else {
                        view = new AttachementListView();
                    }
                    break;
            }
        }

        // Only a new instance gets settings, this editor as listener and the CENTER slot. That way
        // a reused view is not registered twice, and a fixed view goes through this block only on
        // its first use.
        if (oldViewer != view) {
            view.setEnabled(isEnabled());

            BorderLayout layout = (BorderLayout) getLayout();
            Component component = layout.getLayoutComponent(BorderLayout.CENTER);
            if (component != null) {
                remove(component);
            }
            view.setSettings(editorSettings);
            view.setFunctionSettings(functionSettings);
            view.getActionListenerSet().addActionListener(this);
            add((Component) view, BorderLayout.CENTER);
            revalidate();
            repaint();
        }
        view.setAttachements(set);
    }

    public Integer getObjectId() {
        return objectId;
    }

    /**
     * Changing the id to a different value first turns every displayed attachment into an unsaved
     * one for the new id. Setting the same id again does nothing, so it does not duplicate work.
     */
    public void setObjectId(Integer objectId) {
        if (!Objects.equals(objectId, this.objectId)) {
            convertAttachementsToUnsaved(objectId);
        }
        this.objectId = objectId;
    }

    /**
     * Copies each displayed attachment's bytes into a temp file, clears its id and attaches it to
     * newObjectId, so that a later store writes it as a new row. The content stays on the object
     * as well. A failed write is logged and the attachment is still added to the unsaved set. The
     * displayed set is emptied afterwards.
     */
    private void convertAttachementsToUnsaved(Integer newObjectId) {
        for (Attachement attachement : set) {
            byte[] content = attachement.getContent();
            attachement.localFile = createTempFile(attachement).toPath();
            try {
                Files.write(attachement.localFile, content);
            } catch (IOException ex) {
                Log.error("Convert attachement to locale.", ex);
            }
            attachement.id = null;
            attachement.connectionId = newObjectId;
    
            unsavedAttachements.add(attachement);
        }
        set.clear();
    }
    
    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Returns false when no view exists yet; otherwise it returns what the view reports.
     */
    public boolean selectNext() {
        if (view != null) {
            return view.selectNext();
        }
        return false;
    }

    public boolean selectPrevious() {
        if (view != null) {
            return view.selectPrevious();
        }
        return false;
    }

    /**
     * Returns a new empty set when no view exists, so callers never get null.
     */
    public Set<Attachement> getSelectedAttachements() {
        if (view != null) {
            return view.getSelectedAttachements();
        }
        return new HashSet<>();
    }

    public AttachementFunctionSettings getFunctionSettings() {
        return functionSettings;
    }

    /**
     * Save, save-all and settings stay enabled in both states, so attachments can still be
     * exported from a disabled editor. Add, delete, capture and open follow the flag.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        add.setEnabled(enabled);
        delete.setEnabled(enabled);
        capture.setEnabled(enabled);
        save.setEnabled(true);
        saveAll.setEnabled(true);
        open.setEnabled(enabled);
        settings.setEnabled(true);

        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public void setZipFileName(String zipFileName) {
        this.zipFileName = zipFileName;
    }

    /**
     * Counts what the view shows, or 0 before any view exists.
     */
    public int getAttachementCount() {
        if (view != null) {
            return view.getAttachementCount();
        }
        return 0;
    }

    /**
     * Lays out the button column on the EAST side of the panel, with the attachment view later
     * placed in CENTER. Add spans row 0; settings and open share row 1, save and save-all row 2,
     * delete and capture row 3. The filler in row 4 takes all spare height so the buttons stay at
     * the top.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttons = new JPanel();
        open = new JButton();
        add = new JButton();
        save = new JButton();
        saveAll = new JButton();
        delete = new JButton();
        settings = new JButton();
        filler = new JLabel();
        capture = new JButton();

        // Every resize re-runs the height thresholds in updateButtons.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });
        // Focus given to the panel is passed on to the current view.
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new BorderLayout());

        buttons.setPreferredSize(new Dimension(68, 150));
        buttons.setLayout(new GridBagLayout());

        open.setIcon(TangoIcon.get("actions/document-open", 22));
        open.setToolTipText(bundle.getString("ATTACHEMENT_OPEN_TOOLTIP"));
        open.setMaximumSize(new Dimension(32, 32));
        open.setMinimumSize(new Dimension(32, 32));
        open.setPreferredSize(new Dimension(32, 32));
        open.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0.5;
        buttons.add(open, gridBagConstraints);

        add.setIcon(TangoIcon.get("actions/list-add", 32));
        add.setToolTipText(bundle.getString("ATTACHEMENT_ADD_FILE_DIRECTORY_TOOLTIP"));
        add.setMaximumSize(new Dimension(68, 40));
        add.setMinimumSize(new Dimension(68, 40));
        add.setPreferredSize(new Dimension(68, 40));
        add.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttons.add(add, gridBagConstraints);

        save.setIcon(TangoIcon.get("devices/media-floppy", 22));
        save.setToolTipText(bundle.getString("ATTACHEMENT_SAVE_FILE_TOOLTIP"));
        save.setMaximumSize(new Dimension(32, 32));
        save.setMinimumSize(new Dimension(32, 32));
        save.setPreferredSize(new Dimension(32, 32));
        save.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
        gridBagConstraints.weightx = 0.5;
        buttons.add(save, gridBagConstraints);

        saveAll.setIcon(TangoIcon.get("devices/media-floppies", 22));
        saveAll.setToolTipText(bundle.getString("ATTACHEMENT_SAVE_ALL_TOOLTIP"));
        saveAll.setMaximumSize(new Dimension(32, 32));
        saveAll.setMinimumSize(new Dimension(32, 32));
        saveAll.setPreferredSize(new Dimension(32, 32));
        saveAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveAllActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 0.5;
        buttons.add(saveAll, gridBagConstraints);

        delete.setIcon(OnebitIcon.get("onebit_33", 22));
        delete.setToolTipText(bundle.getString("ATTACHEMENT_DELETE_TOOLTIP"));
        delete.setMaximumSize(new Dimension(32, 32));
        delete.setMinimumSize(new Dimension(32, 32));
        delete.setPreferredSize(new Dimension(32, 32));
        delete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
        gridBagConstraints.weightx = 0.5;
        buttons.add(delete, gridBagConstraints);

        settings.setIcon(TangoIcon.get("emblems/emblem-system", 22));
        settings.setToolTipText(bundle.getString("ATTACHEMENT_SETTINGS_TOOLTIP"));
        settings.setMaximumSize(new Dimension(32, 32));
        settings.setMinimumSize(new Dimension(32, 32));
        settings.setPreferredSize(new Dimension(32, 32));
        settings.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                settingsActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0.5;
        buttons.add(settings, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        // Fills both directions with weight in each, so it absorbs the remaining space of the
        // column.
        buttons.add(filler, gridBagConstraints);

        capture.setIcon(TangoIcon.get("devices/camera-photo", 22));
        capture.setToolTipText(bundle.getString("ATTACHEMENT_CAPTURE_TOOLTIP"));
        capture.setMaximumSize(new Dimension(32, 32));
        capture.setMinimumSize(new Dimension(32, 32));
        capture.setPreferredSize(new Dimension(32, 32));
        capture.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                captureActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
        gridBagConstraints.weightx = 0.5;
        buttons.add(capture, gridBagConstraints);

        add(buttons, BorderLayout.EAST);
    }//GEN-END:initComponents

    /**
     * Needs MODIFY_SETTINGS. The settings button opens a popup just below itself instead of the
     * "settings" command's dialog. View commands chosen in the popup come back through
     * actionPerformed.
     */
    @SuppressWarnings("unused")
    private void settingsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_settingsActionPerformed
        if (!Database.getInstance().getAuthorizationHandler().authorize(AttachementPrivilege.MODIFY_SETTINGS).isAuthorized()) {
            return;
        }

        AttachementSettingsPopup popup = new AttachementSettingsPopup(editorSettings);
        popup.getActionListenerSet().addActionListener(this);
        popup.show(settings, 0, settings.getHeight());
    }//GEN-LAST:event_settingsActionPerformed

    @SuppressWarnings("unused")
    private void deleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteActionPerformed
        delete();
    }//GEN-LAST:event_deleteActionPerformed

    @SuppressWarnings("unused")
    private void saveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveActionPerformed
        save();
    }//GEN-LAST:event_saveActionPerformed

    @SuppressWarnings("unused")
    private void saveAllActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveAllActionPerformed
        saveAll();
    }//GEN-LAST:event_saveAllActionPerformed

    @SuppressWarnings("unused")
    private void addActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addActionPerformed
        add();
    }//GEN-LAST:event_addActionPerformed

    @SuppressWarnings("unused")
    private void openActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openActionPerformed
        open();
    }//GEN-LAST:event_openActionPerformed

    /**
     * Shows each control only once the panel is taller than its threshold. At a height of 100 the
     * view, add, and open with settings (if either function is enabled) are visible, while save
     * and save-all (over 104) and delete (over 130) are hidden. Capture is hidden at every height.
     */
    private void updateButtons() {
        int height = getHeight();
        if (view != null) {
            ((Component) view).setVisible(height > 26);
        }
        add.setVisible(height > 52);
        delete.setVisible(height > 130);
        capture.setVisible(false);
        save.setVisible(height > 104);
        saveAll.setVisible(height > 104);
        boolean visible = (functionSettings.isOpenEnabled() || functionSettings.isSettingsEnabled()) && height > 78;
        open.setVisible(visible);
        settings.setVisible(visible);
    }

    /**
     * The event is not used, which is why initialize can pass null.
     */
    @SuppressWarnings("unused")
    private void formComponentResized(java.awt.event.ComponentEvent evt) {
        updateButtons();
    }

    @SuppressWarnings("unused")
    private void formFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_formFocusGained
        // Skipped while view is null, since instanceof is false for null.
        if (view instanceof Component) {
            ((Component) view).requestFocusInWindow();
        }
    }//GEN-LAST:event_formFocusGained

    @SuppressWarnings("unused")
    private void captureActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_captureActionPerformed
        capturePicture();
    }//GEN-LAST:event_captureActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton add;
    /**
     * Holds the button column; its preferred width of 68 matches the add button's width.
     */
    private JPanel buttons;
    private JButton capture;
    private JButton delete;
    /**
     * Empty label whose only role is to take up spare height in the button grid.
     */
    private JLabel filler;
    private JButton open;
    private JButton save;
    private JButton saveAll;
    private JButton settings;
    // End of variables declaration//GEN-END:variables
}
