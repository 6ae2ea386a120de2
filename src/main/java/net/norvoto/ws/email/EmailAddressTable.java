/*
 * Shows e-mail addresses either as rows read by SQL or as EmailAddress objects held in memory,
 * with the same three columns. installColumns sets up a hidden numeric id column and two text
 * columns for address and name. For a database query, queryColumn adds each shown column's field
 * to the select list, and the ResultSet version of fillColumn reads it back. The object version of
 * fillColumn takes the values straight from the object's fields. The enum names ADDRESS and NAME
 * are used directly as database column names, while ID maps to EMAIL_ADDRESS_ID.
 */
package net.norvoto.ws.email;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Set;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.filter.NumberTableFilter;
import net.norvoto.ws.table.filter.StringTableFilter;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;

/**
 * Table of e-mail addresses: the address book, or addresses held in memory.
 */
public class EmailAddressTable extends IntegratedTable<EmailAddress> {

    /**
     * The names ADDRESS and NAME are put into SQL field names and result reads, so renaming them
     * changes the queries.
     */
    static public enum COLUMNS {ID, ADDRESS, NAME}

    public EmailAddressTable() {
        super();
        setObjectClass(EmailAddress.class);
        setTitle(EmailBundle.getString("EMAIL_ADDRESSES"));
        setTableName(EmailAddress.TABLE_NAME);
    }

    @Override
    public void installColumns() {
        IntegratedColumn c = new IntegratedColumn();
        // The id column is hidden by default but can still be filtered as a number and ordered by
        // its database field.
        c.setDefaultVisibility(false);
        c.setIdentifier(COLUMNS.ID);
        c.setTitle(EmailBundle.getString("EMAIL_ID"));
        c.setCellRenderer(new IntegratedTableCellRenderer(SwingConstants.RIGHT));
        c.setFilterClass(NumberTableFilter.class);
        c.setFixWidth(100);
        c.setFilterOrderField("T.EMAIL_ADDRESS_ID");
        c.setSqlType(Types.INTEGER);
        addIntegratedColumn(c);

        // The address and the name are read and filtered alike, by their column names.
        for (COLUMNS id : new COLUMNS[] {COLUMNS.ADDRESS, COLUMNS.NAME}) {
            c = new IntegratedColumn();
            c.setDefaultVisibility(true);
            // Only the address column is fixed; e.g. ADDRESS gives fixed true, the title key
            // EMAIL_ADDRESS and the filter field "T.ADDRESS".
            c.setFixed(id == COLUMNS.ADDRESS);
            c.setIdentifier(id);
            c.setTitle(EmailBundle.getString(id == COLUMNS.ADDRESS ? "EMAIL_ADDRESS" : "EMAIL_NAME"));
            c.setCellRenderer(new IntegratedTableCellRenderer(SwingConstants.LEFT));
            c.setFilterClass(StringTableFilter.class);
            c.setWeight(10);
            c.setFilterOrderField("T." + id);
            c.setQueryFiled(id.toString());
            c.setSqlType(Types.VARCHAR);
            c.setSearchingEnabled(true);
            addIntegratedColumn(c);
        }
    }

    @Override
    protected void queryColumn(TableColumn col, Set<String> connections, Set<String> fields) {
        // A column whose identifier is not one of COLUMNS adds no field to the query.
        if (col.getIdentifier() instanceof COLUMNS) {
            // NAME adds "T.NAME", and ID adds "T.EMAIL_ADDRESS_ID", matching the filter order
            // fields set in installColumns.
            fields.add(col.getIdentifier() == COLUMNS.ID ? "T.EMAIL_ADDRESS_ID" : "T." + col.getIdentifier());
        }
    }

    @Override
    public Object fillColumn(TableColumn col, ResultSet r) throws SQLException {
        if (col.getIdentifier() instanceof COLUMNS) {
            // The row is read by the bare column name, without the "T." prefix used in the select:
            // ID as an int, the others as strings.
            return col.getIdentifier() == COLUMNS.ID ? r.getInt("EMAIL_ADDRESS_ID") : r.getString(col.getIdentifier().toString());
        }
        return null;
    }

    @Override
    public Object fillColumn(TableColumn col, EmailAddress x) {
        // In-memory objects need no database, so the same columns can show addresses that were
        // never stored.
        if (col.getIdentifier() == COLUMNS.ID) return x.getId();
        if (col.getIdentifier() == COLUMNS.ADDRESS) return x.address;
        if (col.getIdentifier() == COLUMNS.NAME) return x.name;
        return null;
    }

    /**
     * This table holds no temporary data to clear.
     */
    @Override
    public void clearTemporaryData() {
    }
}
