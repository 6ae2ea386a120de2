/*
 * A modal dialog that lists files chosen for attaching, flags those over the configured size
 * limit, and turns the rest into Attachement objects on a background thread. setFiles fills a
 * vertical panel with one cell component per file. The tableName and objectId setters belong
 * before start, because the worker reads both for each attachment. The worker walks the cells in
 * order, updates each cell's state on the event thread, stores the attachment in the database only
 * when objectId is set, collects it in attachements, and then closes the dialog. Cell actions
 * remove files, and the settings button can change the limit and recheck every file.
 */
package net.norvoto.ws.attachement;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.norvoto.commons.Tools;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.Settings;

public class AttachementUploaderDialog extends JDialog implements ActionListener {

    private static final ResourceBundle bundle = AttachementBundle.getResource();

    /**
     * The limit in bytes, read from settings in megabytes. Multiplying by 1024L makes the
     * arithmetic long, so the default 10 becomes 10485760. It is re-read after the settings dialog
     * is confirmed.
     */
    private long maximumSize = Settings.getInstance().get("attachement.maximumFileSize", 10) * 1024L * 1024;

    /**
     * The worker for the attach run. A Thread can be started only once, which is why start()
     * disables the button before starting it.
     */
    private final Thread t;

    private String tableName;
    private Integer objectId;
    /**
     * Holds the results of the run. As a TreeSet, its order and duplicate handling follow
     * Attachement's ordering.
     */
    private Set<Attachement> attachements = new TreeSet<Attachement>();

    private JPanel buttons;
    private JButton cancel;
    private JPanel list;
    private JLabel maximalSize;
    private JScrollPane scrollPane;
    private JButton settings;
    private JButton start;
    private JLabel title;
    private JLabel warning;

    /**
     * Creates new form AttachementUploaderDialog
     */
    public AttachementUploaderDialog() {
        // The owner is the main frame. Modality is narrowed to DOCUMENT_MODAL right after
        // initComponents.
        super(MainWindow.getInstance().getFrame(), true);
        
        initComponents();

        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);

        // Integer division shows whole megabytes, so 10485760 bytes reads as 10 MB.
        maximalSize.setText(AttachementBundle.getString("ATTACHEMENT_MAX_FILE_SIZE")
                    + ": " + (maximumSize/(1024*1024)) + " MB");

        t = new Thread(new Runnable() {
            public void run() {
                // y accumulates the heights of cells already handled, so each cell is scrolled to
                // its top before work on it begins.
                int y = 0;
                for (Component c : list.getComponents()) {
                    try {
                        try {
                            final int scrollY = y;
                            // Swing components are touched only on the event thread. invokeAndWait
                            // blocks the worker until the step is done, and a failure in these UI
                            // calls is ignored so the run goes on.
                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    scrollPane.getVerticalScrollBar().setValue(scrollY);
                                }
                            });
                        } catch (Exception e) {
                        }
                        y += c.getHeight();

                        final FileForAttachListCellComponent component = (FileForAttachListCellComponent) c;
                        File f = component.getFile();
                        // Directories and files larger than the limit are skipped without a state
                        // change, keeping whatever their cell already shows.
                        if (!f.isDirectory() && f.length() <= maximumSize) {
                            try {
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    public void run() {
                                        component.setState(FileForAttachListCellComponent.AttachementFileState.PROGRESS);
                                    }
                                });
                            } catch (Exception e) {
                            }

                            Attachement a = new Attachement(tableName);
                            a.setConnectionId(objectId);
                            a.setFile(f);
                            // Without an objectId the attachment is only kept in memory, and it
                            // shows up later in getUnsavedAttachements.
                            if (objectId != null) {
                                Database.getInstance().getEntityHandler().store(a);
                            }
                            attachements.add(a);

                            try {
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    public void run() {
                                        component.setState(FileForAttachListCellComponent.AttachementFileState.SUCCESS);
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        // An exception for one file is logged and the loop moves on, so that cell
                        // keeps the progress state if the failure came after it was set.
                        Log.error("Attach file.", e);
                    }
                }
                // Closing is queued on the event thread once all cells have been handled.
                SwingUtilities.invokeLater(() -> close());
            }
        });
        // Priority 9, one below the maximum.
        t.setPriority(Thread.MAX_PRIORITY - 1);

        Tools.centerizeOnScreen(this);
    }

    private void setWarningVisible(boolean visible) {
        warning.setVisible(visible);
        settings.setVisible(visible);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Cell components report through this listener, and the cell that fired is removed from
        // the panel.
        for (Component c : list.getComponents()) {
            if (c == e.getSource()) {
                list.remove(c);
            }
        }

        // Removing the last file closes the dialog with nothing attached.
        if (list.getComponentCount() == 0) {
            close();
            return;
        }

        // The panel's children changed, so layout and painting must be redone explicitly.
        list.revalidate();
        list.repaint();

        updateWarningAndSettings();
        updateAttachButton();
    }

    public Set<Attachement> getAttachements() {
        return attachements;
    }

    public Set<Attachement> getUnsavedAttachements() {
        // Collects the attachments whose connectionId is null, which are the ones made while
        // objectId was null and so never stored.
        Set<Attachement> unsaved = new HashSet<Attachement>();
        for (Attachement attachement : attachements) {
            if (attachement.connectionId == null) {
                unsaved.add(attachement);
            }
        }
        return unsaved;
    }

    public void setFiles(Set<File> files) {
        for (File f : files) {
            // Each cell judges its file against the limit current at this moment, and the dialog
            // listens to its actions.
            FileForAttachListCellComponent c = new FileForAttachListCellComponent(f, maximumSize, false);
            c.getActionListenerSet().addActionListener(this);
            list.add(c);
        }
        updateWarningAndSettings();
        updateAttachButton();
    }

    /**
     * Rechecks every cell against the current limit, then refreshes the warning and the start
     * button. Used after the limit changes.
     */
    private void resetFiles() {
        for (Component c : list.getComponents()) {
            FileForAttachListCellComponent component = (FileForAttachListCellComponent) c;
            component.resetFile(maximumSize, false);
        }
        updateWarningAndSettings();
        updateAttachButton();
    }

    private void updateAttachButton() {
        // The start button ends up enabled when at least one cell reports a valid file. It is
        // disabled for an empty list or a list of only invalid files.
        boolean hasValidFile = true;
        for (Component c : list.getComponents()) {
            FileForAttachListCellComponent component = (FileForAttachListCellComponent) c;
            if (component.isFileValid() && component.isFileValid()) {
                hasValidFile = false;
            }
        }
        start.setEnabled(!hasValidFile);
    }

    private void updateWarningAndSettings() {
        // The warning and the settings button are shown together when any cell reports an invalid
        // file, and hidden otherwise.
        setWarningVisible(false);
        for (Component c : list.getComponents()) {
            FileForAttachListCellComponent component = (FileForAttachListCellComponent) c;
            if (!component.isFileValid() && !component.isFileValid()) {
                setWarningVisible(true);
                break;
            }
        }
    }

    public void setObjectId(Integer objectId) {
        this.objectId = objectId;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void start() {
        // Disabled first so a second press cannot start the thread again, which would throw
        // IllegalThreadStateException.
        start.setEnabled(false);
        t.start();
    }

    private void close() {
        // Hides and releases the dialog. A modal setVisible(true) made by the caller returns once
        // the dialog is hidden.
        setVisible(false);
        dispose();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        title = new JLabel();
        warning = new JLabel();
        scrollPane = new JScrollPane();
        list = new JPanel();
        buttons = new JPanel();
        start = new JButton();
        cancel = new JButton();
        maximalSize = new JLabel();
        settings = new JButton();

        // Closing through the window frame disposes the dialog.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("ATTACHEMENT_ATTACH_FILES_TITLE"));
        setIconImage(Attachement.getIcon(32).getImage());
        setMinimumSize(new Dimension(650, 450));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        title.setFont(new Font("DejaVu Sans", 0, 16));
        title.setText(bundle.getString("ATTACHEMENT_ATTACH_FILES_TITLE"));
        // Grid rows are the title first, the file list in row 1, the size limit in row 2, the
        // warning and settings button side by side in row 3, and the button bar in row 4.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(21, 20, 10, 20);
        getContentPane().add(title, gridBagConstraints);

        warning.setForeground(Color.red);
        warning.setText(bundle.getString("ATTACHEMENT_ATTACH_FILES_NOTIFY"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(1, 20, 10, 20);
        getContentPane().add(warning, gridBagConstraints);

        // A tiny preferred size keeps the file panel from driving the dialog size. The weights
        // give the scroll pane the spare space instead.
        scrollPane.setPreferredSize(new Dimension(10, 10));

        list.setBackground(Color.white);
        // Cells stack top to bottom, which the worker relies on when it adds up heights for scroll
        // positions.
        list.setLayout(new BoxLayout(list, BoxLayout.PAGE_AXIS));
        scrollPane.setViewportView(list);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(1, 20, 10, 20);
        getContentPane().add(scrollPane, gridBagConstraints);

        start.setIcon(TangoIcon.get("status/mail-attachment", 22));
        start.setText(bundle.getString("ATTACHEMENT_ATTACH"));
        start.setPreferredSize(new Dimension(120, 40));
        start.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                startActionPerformed(evt);
            }
        });
        buttons.add(start);

        cancel.setIcon(OnebitIcon.get("onebit_33", 22));
        cancel.setText(bundle.getString("ATTACHEMENT_CANCEL"));
        cancel.setPreferredSize(new Dimension(120, 40));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelActionPerformed(evt);
            }
        });
        buttons.add(cancel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(1, 20, 5, 20);
        getContentPane().add(buttons, gridBagConstraints);

        maximalSize.setFont(new Font("DejaVu Sans", 1, 13));
        maximalSize.setForeground(Color.gray);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 20, 5, 20);
        getContentPane().add(maximalSize, gridBagConstraints);

        settings.setIcon(TangoIcon.get("emblems/emblem-system", 22));
        settings.setText(bundle.getString("ATTACHEMENT_SETTINGS"));
        settings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new Insets(0, 0, 10, 20);
        getContentPane().add(settings, gridBagConstraints);

        pack();
    }

    private void startActionPerformed(ActionEvent evt) {
        start();
    }

    private void cancelActionPerformed(ActionEvent evt) {
        close();
    }

    private void formWindowClosing(WindowEvent evt) {}

    private void settingsActionPerformed(ActionEvent evt) {
        // Changing the limit requires permission to change settings. Without it, the press does
        // nothing.
        if (!Database.getInstance().getAuthorizationHandler().authorizeChangeSettings().isAuthorized()) {
            return;
        }

        AttachementSettingsDialog d = new AttachementSettingsDialog();
        d.initialize();
        SuperDialog sd = new SuperDialog(d);

        // Only a confirmed dialog applies changes. The dialog's values are handed back through
        // deinitialize, the settings are stored, the limit is re-read, and every file is
        // rechecked.
        if (sd.showDialog()) {
            d.deinitialize();
            Settings.getInstance().store();

            maximumSize = Settings.getInstance().get("attachement.maximumFileSize", 10) * 1024L * 1024;
            resetFiles();
        }
    }

}
