/*
 * A dialog panel that shows an HTMLDisplay as a print preview, with a right-aligned footer of
 * buttons: print sends the display's editor pane to the printer, save writes its document to a
 * file the user picks, and cancel closes. Callers call setCore, and optionally setFileName and
 * addAction, before initialize, because initialize reads the core to build one button per file
 * action. Closing sets the dialog's ok flag: true after a finished print or a file action, false
 * on cancel.
 */
package net.norvoto.ws.print;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.norvoto.commons.ObjectFileActionInterface;
import net.norvoto.commons.file.FileUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.file.JFileChooserWithOverwriteApprove;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;

/**
 * Print preview of an HTML display with print, save and the registered file actions.
 */
public class HTMLPagePrinter extends DialogPanel implements Initializer {

    private static final ResourceBundle bundle = PrintBundle.getResource();

    private final String title;
    private final List<ObjectFileActionInterface> actions = new ArrayList<>();
    /**
     * Cancel is the last component here, and initialize inserts the action buttons in front of it.
     */
    private final JPanel footPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    /**
     * Null until setCore; printing, saving and the file actions all read the page from it.
     */
    private HTMLDisplay core;
    /**
     * Base name for the saved file and the name passed to the file actions; saveAsHTML uses the
     * title when it is null.
     */
    private String fileName;

    public HTMLPagePrinter(String title) {
        this.title = title;
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(900, 700));
        JButton print = new JButton(bundle.getString("PDF_PAGE_PRINTER_PRINT"), TangoIcon.get("actions/print", 22));
        print.addActionListener(e -> print());
        footPanel.add(print);
        JButton save = new JButton(bundle.getString("HTML_PAGE_PRINTER_SAVE"), TangoIcon.get("devices/media-floppy", 22));
        save.addActionListener(e -> saveAsHTML());
        footPanel.add(save);
        JButton cancel = new JButton(bundle.getString("DIALOG_CANCEL"), OnebitIcon.get("onebit_33", 22));
        cancel.addActionListener(e -> close(false));
        footPanel.add(cancel);
        add(footPanel, BorderLayout.SOUTH);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Icon getLogo() {
        return TangoIcon.get("actions/print", 32);
    }

    public void setCore(HTMLDisplay core) {
        this.core = core;
        add(core, BorderLayout.CENTER);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void addAction(ObjectFileActionInterface action) {
        actions.add(action);
    }

    /**
     * Puts a button for each file action before the cancel button.
     */
    @Override
    public void initialize() {
        for (ObjectFileActionInterface action : actions) {
            // The action builds its component for the class of the shown object, or for null when
            // nothing is shown. The listener reads the document only when clicked, so it sends the
            // page as it is at that moment, encoded as UTF-8.
            Component c = action.getComponent(core.getObject() == null ? null : core.getObject().getClass(), e -> {
                action.action(core.getObject(), fileName, "html", core.getDocument().getBytes(StandardCharsets.UTF_8));
                close(true);
            });
            // Inserting at count - 1 puts each button just before cancel, so several actions keep
            // the order in which they were added.
            footPanel.add(c, footPanel.getComponentCount() - 1);
        }
    }

    @Override
    public void deinitialize() {
        // nothing is kept
    }

    /**
     * The dialog is null when the panel is not shown in a dialog; then nothing happens.
     */
    private void close(boolean ok) {
        if (dialog != null) {
            dialog.setOkPressed(ok);
            dialog.setVisible(false);
        }
    }

    private void print() {
        try {
            // The editor pane's print returns false when the user cancels the print dialog, so the
            // preview stays open for another try.
            if (core.getEditorPane().print()) {
                close(true);
            }
        } catch (Exception e) {
            Log.error("Print HTML page.", e);
        }
    }

    /**
     * Saves the page as an HTML file chosen by the user, in the directory used last time.
     */
    public void saveAsHTML() {
        JFileChooser fc = new JFileChooserWithOverwriteApprove();
        fc.setPreferredSize(new Dimension(850, 500));
        fc.setDialogTitle(bundle.getString("HTML_PAGE_PRINTER_SAVE"));
        fc.setFileFilter(new FileNameExtensionFilter("HTML", "html", "htm"));
        // The last folder is read from the database settings, falling back to the file chooser's
        // default directory.
        String dir = Database.getInstance().getSettings().get("html.printer.lastSavePath", fc.getFileSystemView().getDefaultDirectory().getPath());
        fc.setCurrentDirectory(new File(dir));
        fc.setSelectedFile(new File(dir, FileUtils.createSafeFileName(fileName == null ? title : fileName) + ".html"));
        try {
            if (fc.showSaveDialog(MainWindow.getInstance().getFrame()) == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                // Only names ending in .html or .htm, in any case, are kept. For example,
                // "Report.HTM" stays as it is, "report" becomes "report.html" and "a.txt" becomes
                // "a.txt.html".
                if (!file.getName().toLowerCase().matches(".*\\.html?")) {
                    file = new File(file.getPath() + ".html");
                }
                FileUtils.saveStringToFile(core.getDocument(), file, "UTF-8");
            }
        } catch (Exception e) {
            Log.error("Save HTML page.", e);
        } finally {
            // This runs in finally, so the folder the chooser ended in is stored even when the
            // user cancels or the write fails.
            Database.getInstance().getSettings().set("html.printer.lastSavePath", fc.getCurrentDirectory().getPath());
        }
    }
}
