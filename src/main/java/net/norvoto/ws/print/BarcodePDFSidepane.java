/*
 * Edits the barcode sheet settings in three controls whose defaults and key suffixes (columns,
 * copies, names) match those BarcodePDFPage reads. initialize copies the stored values into the
 * controls and only then attaches the listeners. Each later change writes all three values back
 * and fires an action with the command "barcodes" to the registered listeners. deinitialize writes
 * them once more.
 */
package net.norvoto.ws.print;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.norvoto.swings.ActionGeneratorInterface;
import net.norvoto.swings.ActionListenerSet;
import net.norvoto.ws.barcode.BarcodeList;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.system.Initializer;

/**
 * Side pane of the barcode printer: columns, copies of each label and whether names are shown.
 * Every change is stored under the key and reported, so the page is laid out again.
 */
public class BarcodePDFSidepane extends JPanel implements Initializer, ActionGeneratorInterface {

    private static final ResourceBundle bundle = PrintBundle.getResource();

    private final String key;
    private final BarcodeList list;
    private final ActionListenerSet actionListenerSet = new ActionListenerSet(this);
    /**
     * Columns range from 1 to 10 and copies from 1 to 100, in steps of 1; built from int
     * arguments, the model holds Integer values, which store casts to.
     */
    private final JSpinner columns = new JSpinner(new SpinnerNumberModel(3, 1, 10, 1));
    private final JSpinner copies = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
    private final JCheckBox names = new JCheckBox(bundle.getString("BARCODE_NAMES"));
    private PDFPagePrinter printer;

    public BarcodePDFSidepane(String key, BarcodeList list) {
        this.key = key;
        this.list = list;
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        add(new JLabel(bundle.getString("BARCODE_COLUMNS") + ":"), c);
        add(columns, c);
        c.gridy = 1;
        add(new JLabel(bundle.getString("BARCODE_COPIES") + ":"), c);
        add(copies, c);
        c.gridy = 2;
        c.gridwidth = 2;
        add(names, c);
        c.gridy = 3;
        c.weighty = 1;
        // This empty label has vertical weight and takes the remaining height, so the rows stay at
        // the top of the pane.
        add(new JLabel(), c);
    }

    /**
     * The printer showing the labels.
     */
    public void setPrinter(PDFPagePrinter printer) {
        this.printer = printer;
    }

    @Override
    public void initialize() {
        columns.setValue(Database.getInstance().getSettings().get(key + ".columns", 3));
        copies.setValue(Database.getInstance().getSettings().get(key + ".copies", 1));
        names.setSelected(Database.getInstance().getSettings().get(key + ".names", true));
        // The listeners are added after setValue, so loading the stored values neither writes them
        // again nor triggers a new layout.
        columns.addChangeListener(e -> changed());
        copies.addChangeListener(e -> changed());
        names.addActionListener(e -> changed());
    }

    @Override
    public void deinitialize() {
        store();
    }

    private void store() {
        // All three values are written even when only one of them changed.
        Database.getInstance().getSettings().set(key + ".columns", (Integer) columns.getValue());
        Database.getInstance().getSettings().set(key + ".copies", (Integer) copies.getValue());
        Database.getInstance().getSettings().set(key + ".names", names.isSelected());
    }

    /**
     * Stores the values and asks the printer to lay out the labels of the list again.
     */
    private void changed() {
        store();
        actionListenerSet.fireActionPerformed("barcodes");
    }

    @Override
    public void addActionListener(ActionListener l) {
        actionListenerSet.addActionListener(l);
    }

    @Override
    public void removeActionListener(ActionListener l) {
        actionListenerSet.removeActionListener(l);
    }
}
