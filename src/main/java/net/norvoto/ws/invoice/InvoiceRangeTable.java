/*
 * Defines the columns of the invoice range table and turns each column into a cell value.
 * installColumns registers the columns, and the inherited type value decides whether the ID and
 * DATA_TYPE columns are among them. queryColumn then adds the SQL select expression each column
 * needs, and fillColumn reads that value back, either from a query row or from an InvoiceRange
 * already in memory. The select aliases in queryColumn, the query field names set in
 * installColumns and the labels read in fillColumn must stay identical, because the ResultSet is
 * read by label.
 */
package net.norvoto.ws.invoice;

import icon.tango.TangoIcon;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.table.TableColumn;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.user.UserTableCellRenderer;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.table.FormattedComponentCellRenderer;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.filter.BooleanTableFilter;
import net.norvoto.ws.table.filter.StringTableFilter;
import net.norvoto.ws.table.filter.TimestampTableFilter;
import net.norvoto.ws.table.filter.UserTableFilter;
import net.norvoto.ws.table.renderer.CheckTableCellRenderer;
import net.norvoto.ws.table.renderer.DecimalTableCellRenderer;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;

public class InvoiceRangeTable extends IntegratedTable<InvoiceRange> {

    /**
     * A single label, built when the class loads, is returned as the DATA_TYPE cell of every row
     * by both fillColumn overloads, so every row shows the same text and icon.
     */
    public static JLabel TIPUS_LABEL =
            new JLabel(InvoiceBundle.getString("INVOICE_INVOICE_RANGE"), InvoiceRange.getIcon(22), JLabel.LEFT);

    /**
     * Sets the mapped entity class, the title and the database table name that the inherited table
     * code works with before any column is installed.
     */
    public InvoiceRangeTable() {
        super();
        setObjectClass(InvoiceRange.class);
        setTitle(InvoiceBundle.getString("INVOICE_RANGES"));
        setTableName(InvoiceRange.TABLE_NAME);
    }

    /**
     * These constants are the column identifiers; queryColumn and both fillColumn overloads cast
     * each column identifier back to this enum, so every column added in installColumns must use
     * one of them.
     */
    public static enum COLUMNS {
        ID,
        DATA_TYPE,
        SAMPLE,
        CLOSED,
        PREFIX,
        DIGITS,
        START,
        USED,
        SYSTEM_CREATION_TIME,
        SYSTEM_CREATOR
    }

    /**
     * Registers the columns in display order. For type 2 neither ID nor DATA_TYPE is added, for
     * type 3 only DATA_TYPE is added, and any other value adds both. The last two columns,
     * creation time and creator, are hidden by default.
     */
    public void installColumns() {

        IntegratedColumn c;

        if (type != 2 && type != 3) {
            c = new IntegratedColumn();
            c.setDefaultVisibility(true);
            c.setFixed(true);
            c.setIdentifier(COLUMNS.ID);
            c.setTitle(InvoiceBundle.getString("INVOICE_ID"));
            c.setCellRenderer(new IntegratedTableCellRenderer(4));
            c.setWeight(-1);
            c.setFixWidth(100);
            c.setFilterOrderField("T.INVOICE_RANGE_ID");
            c.setSqlType(java.sql.Types.INTEGER);
            c.setSearchingEnabled(true);
            addIntegratedColumn(c);
        }

        if (type != 2) {
            c = new IntegratedColumn();
            c.setDefaultVisibility(true);
            c.setFixed(false);
            c.setIdentifier(COLUMNS.DATA_TYPE);
            c.setTitle(InvoiceBundle.getString("INVOICE_DATA_TYPE"));
            // DATA_TYPE has no filter, order or query field, because its cell is the static label
            // rather than data from the database.
            c.setCellRenderer(new FormattedComponentCellRenderer());
            c.setFixWidth(120);
            addIntegratedColumn(c);
        }

        c = new IntegratedColumn();
        c.setFixed(false);
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.SAMPLE);
        c.setTitle(InvoiceBundle.getString("INVOICE_SAMPLE"));
        c.setCellRenderer(new CheckTableCellRenderer());
        c.setFilterClass(BooleanTableFilter.class);
        c.setFixWidth(80);
        c.setFilterOrderField("T.SAMPLE");
        addIntegratedColumn(c);


        c = new IntegratedColumn();
        c.setFixed(false);
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.CLOSED);
        c.setTitle(InvoiceBundle.getString("INVOICE_CLOSED"));
        // The check renderer gets the same icon for the closed state that the close action in the
        // range popup menu uses.
        c.setCellRenderer(new CheckTableCellRenderer(null, TangoIcon.get("apps/gpg", 16), null));
        c.setFilterClass(BooleanTableFilter.class);
        c.setFixWidth(80);
        c.setFilterOrderField("T.CLOSED");
        c.setSqlType(java.sql.Types.SMALLINT);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setFixed(false);
        c.setIdentifier(COLUMNS.PREFIX);
        c.setTitle(InvoiceBundle.getString("INVOICE_PREFIX"));
        c.setCellRenderer(new IntegratedTableCellRenderer(2));
        c.setFilterClass(StringTableFilter.class);
        c.setFilterOrderField("T.PREFIX");
        // The query field names set here (PREFIX, DIGITS, START, USED and the two _RESULT aliases)
        // are the same labels fillColumn reads from the ResultSet.
        c.setQueryFiled("PREFIX");
        c.setSqlType(java.sql.Types.VARCHAR);
        c.setSearchingEnabled(true);
        c.setWeight(5);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setFixed(false);
        c.setIdentifier(COLUMNS.DIGITS);
        c.setTitle(InvoiceBundle.getString("INVOICE_DIGITS"));
        c.setCellRenderer(new IntegratedTableCellRenderer(4));
        c.setFilterClass(StringTableFilter.class);
        c.setFilterOrderField("T.DIGITS");
        c.setQueryFiled("DIGITS");
        c.setSqlType(java.sql.Types.INTEGER);
        c.setWeight(5);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setFixed(false);
        c.setIdentifier(COLUMNS.START);
        c.setTitle(InvoiceBundle.getString("INVOICE_START_VALUE"));
        c.setCellRenderer(new IntegratedTableCellRenderer(4));
        c.setFilterClass(StringTableFilter.class);
        c.setFilterOrderField("T.START");
        c.setQueryFiled("START");
        c.setSqlType(java.sql.Types.INTEGER);
        c.setWeight(5);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setFixed(false);
        c.setIdentifier(COLUMNS.USED);
        c.setTitle(InvoiceBundle.getString("INVOICE_INVOICES"));
        // USED is shown with the shared decimal format, right aligned, and it is the only column
        // with summing enabled.
        c.setCellRenderer(new DecimalTableCellRenderer(Format.getDecimalFormat(), JLabel.RIGHT));
        c.setFilterOrderField("T.USED");
        c.setQueryFiled("USED");
        c.setSqlType(java.sql.Types.INTEGER);
        c.setWeight(5);
        c.setSumEnabled(true);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(false);
        c.setIdentifier(COLUMNS.SYSTEM_CREATION_TIME);
        c.setTitle(InvoiceBundle.getString("INVOICE_CREATED"));
        c.setCellRenderer(new IntegratedTableCellRenderer(0));
        c.setFilterClass(TimestampTableFilter.class);
        c.setFilterOrderField("T.SYSTEM_CREATION_TIME");
        // The query field is the alias that queryColumn gives to T.SYSTEM_CREATION_TIME, not the
        // raw column name.
        c.setQueryFiled("SYSTEM_CREATION_TIME_RESULT");
        c.setSqlType(java.sql.Types.TIMESTAMP);
        c.setSearchingEnabled(true);
        c.setWeight(5);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(false);
        c.setIdentifier(COLUMNS.SYSTEM_CREATOR);
        c.setTitle(InvoiceBundle.getString("INVOICE_CREATOR"));
        c.setCellRenderer(new UserTableCellRenderer(16));
        c.setFilterClass(UserTableFilter.class);
        c.setFilterOrderField("T.SYSTEM_CREATOR");
        c.setQueryFiled("SYSTEM_CREATOR_RESULT");
        c.setSqlType(java.sql.Types.SMALLINT);
        c.setWeight(5);
        addIntegratedColumn(c);
    }

    /**
     * Adds the select expression for one column to fields. The tables set is left untouched, so
     * every expression relies on the alias T that the surrounding query must provide. DATA_TYPE
     * has no case and adds nothing.
     */
    protected void queryColumn(TableColumn col, Set<String> tables, Set<String> fields) {
        switch ((COLUMNS) col.getIdentifier()) {
            case ID:
                fields.add("T.INVOICE_RANGE_ID");
                break;
            case SAMPLE:
                fields.add("T.SAMPLE");
                break;
            case CLOSED:
                fields.add("T.CLOSED");
                break;
            case PREFIX:
                fields.add("T.PREFIX");
                break;
            case DIGITS:
                fields.add("T.DIGITS");
                break;
            case START:
                fields.add("T.START");
                break;
            case USED:
                fields.add("T.USED");
                break;
            case SYSTEM_CREATION_TIME:
                // The alias is needed because fillColumn reads SYSTEM_CREATION_TIME_RESULT, not
                // the column name.
                fields.add("T.SYSTEM_CREATION_TIME AS SYSTEM_CREATION_TIME_RESULT");
                break;
            case SYSTEM_CREATOR:
                fields.add("T.SYSTEM_CREATOR AS SYSTEM_CREATOR_RESULT");
                break;
        }
    }

    /**
     * Reads one cell from the current ResultSet row by column label. Under JDBC, getInt and
     * getBoolean return 0 and false for SQL NULL, while the getObject branches pass null through.
     */
    public Object fillColumn(TableColumn col, ResultSet resultSet) throws SQLException {
        switch ((COLUMNS) col.getIdentifier()) {
            case ID:
                // The label is the bare column name because the select expression
                // T.INVOICE_RANGE_ID carries no alias.
                return resultSet.getInt("INVOICE_RANGE_ID");
            case SAMPLE:
                return resultSet.getBoolean("SAMPLE");
            case CLOSED:
                return resultSet.getBoolean("CLOSED");
            case PREFIX:
                return resultSet.getObject("PREFIX");
            case DIGITS:
                return resultSet.getObject("DIGITS");
            case START:
                return resultSet.getObject("START");
            case USED:
                return resultSet.getObject("USED");
            case SYSTEM_CREATION_TIME:
                return resultSet.getTimestamp("SYSTEM_CREATION_TIME_RESULT");
            case SYSTEM_CREATOR:
                // The creator id is turned into a user object only when authentication is enabled;
                // otherwise the cell is null even though the id was selected.
                if (DatabaseConfiguration.isAuthenticationEnabled()) {
                    return Database.getInstance().getUserHandler().getUser((Integer) resultSet.getObject("SYSTEM_CREATOR_RESULT"));
                } else {
                    return null;
                }

            case DATA_TYPE:
                return TIPUS_LABEL;

            default: return null;
        }
    }

    /**
     * Builds the same cells from an InvoiceRange held in memory. Unlike the ResultSet overload,
     * the creator comes straight from the object whatever the authentication setting.
     */
    @Override
    public Object fillColumn(TableColumn col, InvoiceRange x) {
        switch ((COLUMNS) col.getIdentifier()) {
            case ID:
                return x.getId();
            case SAMPLE:
                return x.isSample();
            case CLOSED:
                return x.isClosed();
            case PREFIX:
                return x.getPrefix();
            case DIGITS:
                return x.getDigits();
            case START:
                return x.getStart();
            case USED:
                return x.getUsed();
            case SYSTEM_CREATION_TIME:
                return x.getCreationTime();
            case SYSTEM_CREATOR:
                return x.getCreator();
            case DATA_TYPE:
                return TIPUS_LABEL;
            default:
                return null;
        }
    }

    /**
     * The body is empty; this table keeps no temporary data of its own.
     */
    public void clearTemporaryData() {
    }

}
