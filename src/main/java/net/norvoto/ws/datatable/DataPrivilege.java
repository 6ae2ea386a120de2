/*
 * Holds one user's four rights on a column, together with the DataColumn that
 * DataPrivilegeEntityHandler fills from the same joined row. clear resets the id, the user and all
 * rights.
 */
package net.norvoto.ws.datatable;

import javax.swing.Icon;

import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;

/**
 * A user's rights on one data column, a DATA_PRIVILEGE row read together with its DATA_COLUMN
 * row.
 */
@Entity(tableName = DataPrivilege.TABLE_NAME, handler = DataPrivilegeEntityHandler.class)
public class DataPrivilege extends AbstractDatabaseObject<DataPrivilege> {

    public static final String TABLE_NAME = "DATA_PRIVILEGE";

    public Integer userId;
    public DataColumn dataColumn;
    public boolean visible;
    public boolean editable;
    public boolean mandatory;
    public boolean email;
    /**
     * This field is final, so clear does not reset it.
     */
    private final String publicTableName;

    /**
     * @param publicTableName name of the column's table shown to the user; empty to show the key
     */
    public DataPrivilege(String publicTableName) {
        super(TABLE_NAME);
        this.publicTableName = publicTableName;
    }

    public String getPublicTableName() {
        // If the name is null or empty and the column has a table, the table key is shown instead.
        // Otherwise the given name is returned, even if it is empty.
        if ((publicTableName == null || publicTableName.isEmpty()) && dataColumn != null && dataColumn.getTable() != null) {
            return dataColumn.getTable().key;
        }
        return publicTableName;
    }

    public DataColumn getDataColumn() {
        return dataColumn;
    }

    public boolean isColumnVisible() {
        return visible;
    }

    public boolean isColumnEditable() {
        return editable;
    }

    public boolean isColumnMandatory() {
        return mandatory;
    }

    public boolean isEmail() {
        return email;
    }

    @Override
    public void clear() {
        super.clear();
        // The id is reset here in addition to whatever super.clear resets.
        id = null;
        userId = null;
        dataColumn = null;
        visible = false;
        editable = false;
        mandatory = false;
        email = false;
    }

    public String getObjectName() {
        return DataTableBundle.getString("DATA_PRIVILEGE_TITLE");
    }

    /**
     * No icon is provided, whatever the size.
     */
    public Icon getObjectIcon(int size) {
        return null;
    }
}
