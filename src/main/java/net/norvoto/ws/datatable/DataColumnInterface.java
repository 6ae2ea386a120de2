/*
 * Declares get and set pairs for a column's identity, table, storage names, type, display flags,
 * validation limits, defaults and one current value. An implementer must support every pair.
 */
package net.norvoto.ws.datatable;

/**
 * Accessor pairs of a data column definition and its current value. DataColumn.set copies every
 * property through this contract, so editors implementing it can fill a column.
 */
public interface DataColumnInterface {

    Integer getId();

    void setId(Integer id);

    DataTableSet getTable();

    /**
     * Two setTable overloads take either a table name or a DataTableSet, but getTable always
     * returns the set form.
     */
    void setTable(String table);

    void setTable(DataTableSet table);

    String getColumnName();

    void setColumnName(String name);

    String[] getTableColumnNames();

    void setTableColumnNames(String[] names);

    DataColumnType getType();

    void setType(DataColumnType type);

    boolean isList();

    void setList(boolean list);

    int getOrder();

    void setOrder(int order);

    boolean isActive();

    void setActive(boolean active);

    boolean isFieldEditable();

    void setFieldEditable(boolean fieldEditable);

    boolean isRequired();

    void setRequired(boolean required);

    boolean isSumEnabled();

    void setSumEnabled(boolean sumEnabled);

    /**
     * Default, minimum and maximum are plain Objects so that one contract serves every
     * DataColumnType. Their runtime class follows the column's type.
     */
    Object getDefaultValue();

    void setDefaultValue(Object defaultValue);

    boolean isDefaultWorkdays();

    void setDefaultWorkdays(boolean defaultWorkdays);

    Object getMinimum();

    void setMinimum(Object minimum);

    Object getMaximum();

    void setMaximum(Object maximum);

    String getUnit();

    void setUnit(String unit);

    String getFormat();

    void setFormat(String format);

    boolean isDefaultDeadline();

    void setDefaultDeadline(boolean deadline);

    boolean isDeadline();

    void setDeadline(boolean deadline);

    /**
     * The current value is kept apart from the definition properties above it.
     */
    Object getValue();

    void setValue(Object value);
}
