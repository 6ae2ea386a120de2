/*
 * Serves both as the editor form and as a live DataColumnInterface whose getters read the widgets,
 * so copying from this dialog takes the values as shown. Values without a widget, such as id,
 * table, order, physical column names and value, are kept in a private DataColumn. setColumn fills
 * the widgets and updateEnabled switches fields on by type. action validates the input before the
 * dialog closes. setNew must be called before initialize, which enables the type box only for a
 * new column.
 */
package net.norvoto.ws.datatable;

import icon.tango.TangoIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.sql.Timestamp;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Initializer;

/**
 * Edits the definition of a data column. DataColumn.set copies the edited values back through
 * DataColumnInterface. The type can be chosen only for a new column, because the physical table
 * columns are created with it. Date defaults, minimums and maximums are entered in days from
 * today and kept as millisecond offsets.
 */
public class DataColumnEditorDialog extends DialogPanel implements DataColumnInterface, Initializer {

    private static final ResourceBundle bundle = DataTableBundle.getResource();
    /**
     * Milliseconds in one day, used to turn day counts into time offsets and back.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Holds the values that have no widget; setColumn copies other columns into it.
     */
    private final DataColumn column = new DataColumn();
    private boolean newColumn;

    private final JTextField name = new JTextField();
    private final JComboBox<DataColumnType> type = new JComboBox<>(DataColumnType.TYPES.toArray(new DataColumnType[0]));
    private final JCheckBox list = new JCheckBox(bundle.getString("DATA_COLUMN_LIST"));
    private final JCheckBox active = new JCheckBox(bundle.getString("DATA_COLUMN_ACTIVE"));
    private final JCheckBox fieldEditable = new JCheckBox(bundle.getString("DATA_COLUMN_EDITABLE"));
    private final JCheckBox required = new JCheckBox(bundle.getString("DATA_COLUMN_REQUIRED"));
    private final JCheckBox sumEnabled = new JCheckBox(bundle.getString("DATA_COLUMN_SUM"));
    private final JTextField defaultValue = new JTextField();
    private final JCheckBox defaultWorkdays = new JCheckBox(bundle.getString("DATA_COLUMN_WORKDAYS"));
    private final JCheckBox defaultDeadline = new JCheckBox(bundle.getString("DATA_COLUMN_DEADLINE"));
    private final JTextField minimum = new JTextField();
    private final JTextField maximum = new JTextField();
    private final JTextField unit = new JTextField();
    private final JTextField format = new JTextField();
    private final JLabel message = new JLabel();

    public DataColumnEditorDialog() {
        setLayout(new GridBagLayout());
        setPreferredSize(new Dimension(460, 440));
        int row = 0;
        FormRows.addRow(this, row++, bundle.getString("DATA_COLUMN_LABEL"), name);
        FormRows.addRow(this, row++, bundle.getString("DATA_COLUMN_TYPE"), type);
        FormRows.addRow(this, row++, bundle.getString("DATA_COLUMN_DEFAULT"), defaultValue);
        FormRows.addRow(this, row++, bundle.getString("DATA_COLUMN_MINIMUM"), minimum);
        FormRows.addRow(this, row++, bundle.getString("DATA_COLUMN_MAXIMUM"), maximum);
        FormRows.addRow(this, row++, bundle.getString("DATA_COLUMN_UNIT"), unit);
        FormRows.addRow(this, row++, bundle.getString("DATA_COLUMN_FORMAT"), format);
        for (JComponent c : new JComponent[]{list, active, fieldEditable, required, sumEnabled, defaultWorkdays, defaultDeadline, message}) {
            FormRows.addRow(this, row++, null, c);
        }
        message.setForeground(Color.red);
        type.addActionListener(e -> updateEnabled());
        // Fills the widgets from an empty column, so the form starts with its defaults and
        // matching enabled states.
        setColumn(column);
    }

    public String getTitle() {
        return bundle.getString("DATA_COLUMN_EDITOR_TITLE");
    }

    public Icon getLogo() {
        return TangoIcon.get("actions/table", 48);
    }

    public void setNew(boolean newColumn) {
        this.newColumn = newColumn;
    }

    /**
     * Shows the values of an existing column.
     */
    public void setColumn(DataColumnInterface c) {
        // Skipped when called with the backing column itself, as the constructor does.
        if (c != column) {
            column.set(c);
        }
        name.setText(c.getColumnName() == null ? "" : c.getColumnName());
        // The type is set before the value fields because toText formats them with the selected
        // type; a null type shows as text.
        type.setSelectedItem(c.getType() == null ? DataColumnType.TEXT_TYPE : c.getType());
        list.setSelected(c.isList());
        active.setSelected(c.isActive());
        fieldEditable.setSelected(c.isFieldEditable());
        required.setSelected(c.isRequired());
        sumEnabled.setSelected(c.isSumEnabled());
        defaultWorkdays.setSelected(c.isDefaultWorkdays());
        defaultDeadline.setSelected(c.isDefaultDeadline());
        defaultValue.setText(toText(c.getDefaultValue()));
        minimum.setText(toText(c.getMinimum()));
        maximum.setText(toText(c.getMaximum()));
        unit.setText(c.getUnit() == null ? "" : c.getUnit());
        format.setText(c.getFormat() == null ? "" : c.getFormat());
        updateEnabled();
    }

    @Override
    public void initialize() {
        // Only a new column may change its type.
        type.setEnabled(newColumn);
        updateEnabled();
    }

    @Override
    public void deinitialize() {
    }

    private void updateEnabled() {
        // The date type enables the workday and deadline flags, and the integer, real and currency
        // types enable the sum flag; either kind enables minimum and maximum.
        boolean date = getType() == DataColumnType.DATE_TYPE;
        boolean number = getType() == DataColumnType.INTEGER_TYPE || getType() == DataColumnType.REAL_TYPE || getType() == DataColumnType.CURRENCY_TYPE;
        defaultWorkdays.setEnabled(date);
        defaultDeadline.setEnabled(date);
        sumEnabled.setEnabled(number);
        minimum.setEnabled(number || date);
        maximum.setEnabled(number || date);
    }

    private String toText(Object value) {
        if (value instanceof Date) {
            // Integer division drops partial days: 3 days and 5 hours, 277,200,000 ms, shows as
            // "3".
            return String.valueOf(((Date) value).getTime() / DAY);
        }
        return value == null ? "" : getType().stringValue(value);
    }

    private Object fromText(JTextField field) {
        String text = field.getText().trim();
        // Disabled fields give null, so a minimum typed for a number column is dropped once the
        // type is switched to text.
        if (text.isEmpty() || !field.isEnabled()) {
            return null;
        }
        if (getType() == DataColumnType.DATE_TYPE) {
            try {
                // Whole days only, e.g. "7" becomes a timestamp of 604,800,000 ms, and other text
                // gives null; counts beyond about 106 billion days overflow the long
                // multiplication.
                return new Timestamp(Long.parseLong(text) * DAY);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // action treats a null result here as text that does not parse for the type.
        return getType().autoConvertValue(text);
    }

    /**
     * OK needs a name, and every filled value field must parse for the chosen type.
     */
    public boolean action(boolean okPressed) {
        message.setText("");
        if (!okPressed) {
            // Cancel always closes; the error message is cleared first in both cases.
            return true;
        }
        if (name.getText().trim().isEmpty()) {
            message.setText(bundle.getString("DATA_COLUMN_NO_NAME"));
            name.requestFocusInWindow();
            return false;
        }
        for (JTextField f : new JTextField[]{defaultValue, minimum, maximum}) {
            // Empty and disabled fields are skipped; only filled, enabled fields must convert.
            if (f.isEnabled() && !f.getText().trim().isEmpty() && fromText(f) == null) {
                message.setText(bundle.getString("DATA_COLUMN_WRONG_VALUE"));
                f.requestFocusInWindow();
                return false;
            }
        }
        return true;
    }

    @Override
    public Integer getId() {
        return column.getId();
    }

    @Override
    public void setId(Integer id) {
        column.setId(id);
    }

    @Override
    public DataTableSet getTable() {
        return column.getTable();
    }

    @Override
    public void setTable(String table) {
        column.setTable(table);
    }

    @Override
    public void setTable(DataTableSet table) {
        column.setTable(table);
    }

    @Override
    public String getColumnName() {
        // Trimmed, so a name of only spaces counts as empty in action.
        return name.getText().trim();
    }

    @Override
    public void setColumnName(String n) {
        name.setText(n == null ? "" : n);
    }

    @Override
    public String[] getTableColumnNames() {
        return column.getTableColumnNames();
    }

    @Override
    public void setTableColumnNames(String[] names) {
        column.setTableColumnNames(names);
    }

    @Override
    public DataColumnType getType() {
        return (DataColumnType) type.getSelectedItem();
    }

    @Override
    public void setType(DataColumnType t) {
        type.setSelectedItem(t);
    }

    @Override
    public boolean isList() {
        return list.isSelected();
    }

    @Override
    public void setList(boolean b) {
        list.setSelected(b);
    }

    @Override
    public int getOrder() {
        return column.getOrder();
    }

    @Override
    public void setOrder(int order) {
        column.setOrder(order);
    }

    @Override
    public boolean isActive() {
        return active.isSelected();
    }

    @Override
    public void setActive(boolean b) {
        active.setSelected(b);
    }

    @Override
    public boolean isFieldEditable() {
        return fieldEditable.isSelected();
    }

    @Override
    public void setFieldEditable(boolean b) {
        fieldEditable.setSelected(b);
    }

    @Override
    public boolean isRequired() {
        return required.isSelected();
    }

    @Override
    public void setRequired(boolean b) {
        required.setSelected(b);
    }

    @Override
    public boolean isSumEnabled() {
        // False while the checkbox is disabled, so a flag ticked under another type is not
        // reported.
        return sumEnabled.isEnabled() && sumEnabled.isSelected();
    }

    @Override
    public void setSumEnabled(boolean b) {
        sumEnabled.setSelected(b);
    }

    @Override
    public Object getDefaultValue() {
        return fromText(defaultValue);
    }

    @Override
    public void setDefaultValue(Object value) {
        defaultValue.setText(toText(value));
    }

    @Override
    public boolean isDefaultWorkdays() {
        // As with the sum flag, a tick counts only while the type is a date.
        return defaultWorkdays.isEnabled() && defaultWorkdays.isSelected();
    }

    @Override
    public void setDefaultWorkdays(boolean b) {
        defaultWorkdays.setSelected(b);
    }

    @Override
    public Object getMinimum() {
        return fromText(minimum);
    }

    @Override
    public void setMinimum(Object m) {
        minimum.setText(toText(m));
    }

    @Override
    public Object getMaximum() {
        return fromText(maximum);
    }

    @Override
    public void setMaximum(Object m) {
        maximum.setText(toText(m));
    }

    @Override
    public String getUnit() {
        // Blank text gives null rather than an empty string.
        return unit.getText().trim().isEmpty() ? null : unit.getText().trim();
    }

    @Override
    public void setUnit(String u) {
        unit.setText(u == null ? "" : u);
    }

    @Override
    public String getFormat() {
        return format.getText().trim().isEmpty() ? null : format.getText().trim();
    }

    @Override
    public void setFormat(String f) {
        format.setText(f == null ? "" : f);
    }

    @Override
    public boolean isDefaultDeadline() {
        return defaultDeadline.isEnabled() && defaultDeadline.isSelected();
    }

    @Override
    public void setDefaultDeadline(boolean b) {
        defaultDeadline.setSelected(b);
    }

    /**
     * A column follows its default deadline flag until a record changes it.
     */
    @Override
    public boolean isDeadline() {
        // Same value as isDefaultDeadline, so it is false while the type is not a date.
        return isDefaultDeadline();
    }

    @Override
    public void setDeadline(boolean b) {
        setDefaultDeadline(b);
    }

    /**
     * A new column starts with its default value.
     */
    @Override
    public Object getValue() {
        // Reads the default field, so it is null when that field is empty, disabled or not
        // parsable.
        return getDefaultValue();
    }

    @Override
    public void setValue(Object value) {
        // Kept in the backing column, since no widget shows it.
        column.setValue(value);
    }
}
