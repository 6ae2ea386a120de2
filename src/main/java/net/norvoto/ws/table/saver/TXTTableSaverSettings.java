/*
 * Settings panel of the text saver. It adds separators, page break options, an option to skip
 * empty fields and an encoding choice to the inherited title and check boxes. initialize first
 * lets the superclass load its values and then reads each added value from the database settings
 * under key plus a suffix. deinitialize writes them back in the same way. Only the components
 * added here are passed to listen in the constructor.
 */
package net.norvoto.ws.table.saver;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.nio.charset.Charset;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.general.SimpleSettingsInterface;
import net.norvoto.ws.table.TableBundle;

/**
 * Title, date, header row, sums, separators, line breaks, empty fields and encoding of the text
 * file of a table, kept under "table.saver.txt".
 */
public class TXTTableSaverSettings extends TableSaverSettings {

    private final JTextField fieldSeparator = new JTextField(4);
    private final JTextField recordSeparator = new JTextField(4);
    private final JCheckBox fieldPageBreak = new JCheckBox(TableBundle.getString("TABLE_SAVER_FIELD_PAGE_BREAK"));
    private final JCheckBox recordPageBreak = new JCheckBox(TableBundle.getString("TABLE_SAVER_RECORD_PAGE_BREAK"));
    private final JCheckBox skipEmptyFields = new JCheckBox(TableBundle.getString("TABLE_SAVER_SKIP_EMPTY_FIELDS"));
    private final JComboBox<String> encoding = new JComboBox<>();

    public TXTTableSaverSettings() {
        super("table.saver.txt");
        // The empty first entry stands for no encoding chosen and matches the default read in
        // initialize.
        encoding.addItem("");
        for (String name : Charset.availableCharsets().keySet()) {
            encoding.addItem(name);
        }
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 4, 2, 4);
        c.gridy = 0;
        add(new JLabel(TableBundle.getString("TABLE_SAVER_TITLE") + ":"), c);
        // The title spans the three cells to the right of its label, above the separator fields.
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(title, c);
        c.gridwidth = 1;
        // Without fill, the separator fields keep their four-column width.
        c.fill = GridBagConstraints.NONE;
        c.gridy = 1;
        add(new JLabel(TableBundle.getString("TABLE_SAVER_FIELD_SEPARATOR") + ":"), c);
        add(fieldSeparator, c);
        add(new JLabel(TableBundle.getString("TABLE_SAVER_RECORD_SEPARATOR") + ":"), c);
        add(recordSeparator, c);
        c.gridy = 2;
        add(new JLabel(TableBundle.getString("TABLE_SAVER_ENCODING") + ":"), c);
        add(encoding, c);
        c.gridy = 3;
        add(showTitle, c);
        add(date, c);
        add(headerRow, c);
        add(sum, c);
        c.gridy = 4;
        add(fieldPageBreak, c);
        add(recordPageBreak, c);
        add(skipEmptyFields, c);
        for (Object component : new Object[] { fieldSeparator, recordSeparator, fieldPageBreak, recordPageBreak, skipEmptyFields, encoding }) {
            listen(component);
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        SimpleSettingsInterface s = Database.getInstance().getSettings();
        // Defaults: a comma between fields, nothing between records, a page break after each
        // record, no page break after fields, empty fields kept.
        fieldSeparator.setText(s.get(key + ".fieldSeparator", ","));
        recordSeparator.setText(s.get(key + ".recordSeparator", ""));
        fieldPageBreak.setSelected(s.get(key + ".fieldPageBreak", false));
        recordPageBreak.setSelected(s.get(key + ".recordPageBreak", true));
        skipEmptyFields.setSelected(s.get(key + ".skipEmptyFields", false));
        // A stored name that is not in the list leaves the selection unchanged, because the combo
        // box is not editable.
        encoding.setSelectedItem(s.get(key + ".encoding", ""));
    }

    @Override
    public void deinitialize() {
        super.deinitialize();
        SimpleSettingsInterface s = Database.getInstance().getSettings();
        s.set(key + ".fieldSeparator", fieldSeparator.getText());
        s.set(key + ".recordSeparator", recordSeparator.getText());
        s.set(key + ".fieldPageBreak", fieldPageBreak.isSelected());
        s.set(key + ".recordPageBreak", recordPageBreak.isSelected());
        s.set(key + ".skipEmptyFields", skipEmptyFields.isSelected());
        s.set(key + ".encoding", (String) encoding.getSelectedItem());
    }
}
