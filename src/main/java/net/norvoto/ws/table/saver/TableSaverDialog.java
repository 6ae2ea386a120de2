/*
 * Exports a table through one TableSaver per TableSaverType. The combo box index picks the saver,
 * and typeChanged shows that saver's card and gives it the table, the ticked columns and the
 * selection flag. Column and selection changes reach only the current saver; the other saver
 * catches up when it is chosen. initialize must run before the dialog is used: it initialises the
 * savers, rebuilds the action buttons and calls typeChanged. Saving writes to a file chosen by the
 * user, while a file action gets the bytes of a file written to a temporary directory.
 */
package net.norvoto.ws.table.saver;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.norvoto.commons.ObjectFileActionInterface;
import net.norvoto.commons.file.FileUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.file.JFileChooserWithOverwriteApprove;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.TempDir;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.TableBundle;

/**
 * Saves the rows of a table as PDF or text: the file type, the columns and whether only the
 * selected rows are saved are chosen here, with the settings and the preview of the type.
 * The registered file actions (for example sending by e-mail) get the file made the same way.
 */
public class TableSaverDialog extends DialogPanel implements Initializer {

    /**
     * Shared by all dialogs; an action added later shows up the next time a dialog is initialised.
     */
    private static final List<ObjectFileActionInterface> actions = new ArrayList<>();

    private final IntegratedTable<?> table;
    /**
     * Must stay in the order of TableSaverType.values(), with PDF at 0 and TXT at 1, because
     * getSaver indexes this array by the combo box index.
     */
    private final TableSaver[] savers = { new PDFTableSaver(), new TXTTableSaver() };
    private final JComboBox<TableSaver.TableSaverType> type = new JComboBox<>(TableSaver.TableSaverType.values());
    private final JCheckBox selection = new JCheckBox(TableBundle.getString("TABLE_SAVER_SELECTION_ONLY"));
    private final List<JCheckBox> columnBoxes = new ArrayList<>();
    private final JPanel cards = new JPanel(new CardLayout());
    private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    /**
     * Shown only while the chosen saver implements TableSaverPrinterInterface.
     */
    private final JButton print = new JButton(TableBundle.getString("TABLE_SAVER_PRINT"), TangoIcon.get("actions/print", 22));

    /**
     * Adds an action offered for the saved file in every table saver dialog.
     */
    public static void addAction(ObjectFileActionInterface action) {
        actions.add(action);
    }

    public TableSaverDialog(IntegratedTable<?> table) {
        this.table = table;
        setLayout(new BorderLayout(5, 5));
        setPreferredSize(new Dimension(1100, 750));
        JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
        north.add(type);
        north.add(selection);
        add(north, BorderLayout.NORTH);

        JPanel columnPanel = new JPanel();
        columnPanel.setLayout(new BoxLayout(columnPanel, BoxLayout.Y_AXIS));
        columnPanel.setBorder(BorderFactory.createTitledBorder(TableBundle.getString("TABLE_SAVER_COLUMNS")));
        for (IntegratedColumn c : table.getColumns()) {
            JCheckBox box = new JCheckBox(c.getTitle(), true);
            // The column is kept on its box so that getChosenColumns can map ticked boxes back to
            // columns.
            box.putClientProperty(IntegratedColumn.class, c);
            box.addActionListener(e -> columnsChanged());
            columnBoxes.add(box);
            columnPanel.add(box);
        }
        columnPanel.add(Box.createVerticalGlue());
        add(new JScrollPane(columnPanel), BorderLayout.WEST);

        for (TableSaver saver : savers) {
            JPanel card = new JPanel(new BorderLayout(5, 5));
            card.add(saver.getSettingsComponent(), BorderLayout.NORTH);
            card.add(saver.getViewerComponent(), BorderLayout.CENTER);
            // The card name is the enum name, which typeChanged uses to show it.
            cards.add(card, saver.getType().name());
        }
        add(cards, BorderLayout.CENTER);

        JButton save = new JButton(TableBundle.getString("TABLE_SAVER_SAVE_TO_FILE"), TangoIcon.get("devices/media-floppy", 22));
        save.addActionListener(e -> save());
        buttons.add(save);
        // The cast holds because the button is visible only for printer savers.
        print.addActionListener(e -> ((TableSaverPrinterInterface) getSaver()).print());
        buttons.add(print);
        JButton close = new JButton(TableBundle.getString("TABLE_DIALOG_CLOSE"), OnebitIcon.get("onebit_33", 22));
        close.addActionListener(e -> close(false));
        buttons.add(close);
        add(buttons, BorderLayout.SOUTH);

        type.addActionListener(e -> typeChanged());
        selection.addActionListener(e -> getSaver().setSelectionUsed(selection.isSelected()));
    }

    @Override
    public String getTitle() {
        return TableBundle.getString("TABLE_EXPORT") + ": " + table.getTitle();
    }

    @Override
    public Icon getLogo() {
        return TangoIcon.get("devices/media-floppy", 48);
    }

    private TableSaver getSaver() {
        // Relies on the same order in savers and in the combo box.
        return savers[type.getSelectedIndex()];
    }

    private List<IntegratedColumn> getChosenColumns() {
        List<IntegratedColumn> list = new ArrayList<>();
        for (JCheckBox box : columnBoxes) {
            if (box.isSelected()) {
                list.add((IntegratedColumn) box.getClientProperty(IntegratedColumn.class));
            }
        }
        return list;
    }

    private void columnsChanged() {
        getSaver().setVisibleColumns(getChosenColumns());
    }

    /**
     * Shows the chosen type and brings its saver up to date with the choices.
     */
    private void typeChanged() {
        TableSaver saver = getSaver();
        ((CardLayout) cards.getLayout()).show(cards, saver.getType().name());
        print.setVisible(saver instanceof TableSaverPrinterInterface);
        saver.setTable(table);
        saver.setVisibleColumns(getChosenColumns());
        saver.setSelectionUsed(selection.isSelected());
    }

    @Override
    public void initialize() {
        for (TableSaver saver : savers) {
            ((Initializer) saver).initialize();
        }
        // Saving only the selected rows is offered only when the table has a selection.
        selection.setEnabled(table.hasSelection());
        // The row starts as save, print and close; buttons from an earlier initialize sit between
        // print and close. With two of them, [save, print, a1, a2, close] loses index 2 twice and
        // becomes [save, print, close].
        while (buttons.getComponentCount() > 3) {
            buttons.remove(2);
        }
        for (ObjectFileActionInterface action : actions) {
            // Inserted before the last button, so close stays at the end.
            buttons.add(action.getComponent(null, e -> action(action)), buttons.getComponentCount() - 1);
        }
        // Runs last so that the selected saver gets the table, the columns and the selection flag.
        typeChanged();
    }

    @Override
    public void deinitialize() {
        for (TableSaver saver : savers) {
            ((Initializer) saver).deinitialize();
        }
    }

    private void close(boolean ok) {
        // The inherited dialog may be null when the panel is not shown in one.
        if (dialog != null) {
            dialog.setOkPressed(ok);
            dialog.setVisible(false);
        }
    }

    private String getFileName() {
        // Without a table title, the export word from the bundle names the file.
        return FileUtils.createSafeFileName(table.getTitle() == null ? TableBundle.getString("TABLE_EXPORT") : table.getTitle());
    }

    /**
     * Writes the file to the place chosen by the user, in the directory used last time.
     */
    private void save() {
        TableSaver saver = getSaver();
        String extension = saver.getType().getExtension();
        JFileChooser fc = new JFileChooserWithOverwriteApprove();
        fc.setPreferredSize(new Dimension(850, 500));
        fc.setDialogTitle(TableBundle.getString("TABLE_SAVER_SAVE_TO_FILE"));
        // Starts in the directory saved last time, or in the file system's default directory.
        String dir = Database.getInstance().getSettings().get("table.saver.lastSavePath", fc.getFileSystemView().getDefaultDirectory().getPath());
        fc.setCurrentDirectory(new File(dir));
        fc.setSelectedFile(new File(dir, FileUtils.nextFileName(dir, getFileName(), extension)));
        try {
            if (fc.showSaveDialog(MainWindow.getInstance().getFrame()) == JFileChooser.APPROVE_OPTION) {
                String path = fc.getSelectedFile().getPath();
                // Appends the extension when the chosen name lacks it, ignoring case: "report"
                // becomes "report.pdf", while "Report.PDF" is kept as it is.
                if (!FileUtils.extractFileExtension(fc.getSelectedFile().getName()).equalsIgnoreCase(extension)) {
                    path += "." + extension;
                }
                // The values in the settings panel are the ones meant, committed or not.
                ((TableSaverSettings) saver.getSettingsComponent()).deinitialize();
                saver.write(path);
                close(true);
            }
        } catch (Exception e) {
            // A failure is only logged, and the dialog stays open.
            Log.error("Save table.", e);
        } finally {
            // The directory is stored even when the chooser was cancelled or the write failed.
            Database.getInstance().getSettings().set("table.saver.lastSavePath", fc.getCurrentDirectory().getPath());
        }
    }

    /**
     * Hands the file of the current type to a file action.
     */
    private void action(ObjectFileActionInterface action) {
        String extension = getSaver().getType().getExtension();
        // The temporary directory is closed when the block ends; the action has already received
        // the bytes read from the file by then.
        try (TempDir dir = new TempDir("tablesaver")) {
            File file = new File(dir.getPath(), getFileName() + "." + extension);
            ((TableSaverSettings) getSaver().getSettingsComponent()).deinitialize();
            getSaver().write(file.getPath());
            // The table is the parent: an action refuses a file without one (e.g. e-mail sending).
            action.action(table, getFileName(), extension, Files.readAllBytes(file.toPath()));
            // The dialog closes only after the action returns without an exception.
            close(true);
        } catch (Exception ex) {
            Log.error("Table saver action.", ex);
        }
    }
}
