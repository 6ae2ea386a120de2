/*
 * Provides the Swing table that lists email templates on top of IntegratedTable. installColumns
 * registers one column descriptor per field, keyed by the COLUMNS enum. queryColumn adds the SQL
 * select expression each column needs. The two fillColumn overloads turn either a result-set row
 * or a loaded EmailTemplate into the cell value for that column. Query field names set on the
 * columns must match the aliases added in queryColumn and read back in fillColumn, as with
 * SYSTEM_CREATION_TIME_RESULT.
 */
package net.norvoto.ws.email;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import net.norvoto.swings.ComparableLabel;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.user.UserTableCellRenderer;
import net.norvoto.ws.email.template.EmailTemplateObjects;
import net.norvoto.ws.table.FormattedComponentCellRenderer;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.filter.NumberTableFilter;
import net.norvoto.ws.table.filter.StringTableFilter;
import net.norvoto.ws.table.filter.TimestampTableFilter;
import net.norvoto.ws.table.filter.UserTableFilter;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;
import net.norvoto.ws.type.IconTypeTableCellRenderer;

/**
 * All column-specific behaviour is keyed on the COLUMNS enum, so adding a column means touching
 * installColumns, queryColumn and both fillColumn overloads together.
 */
public class EmailTemplateTable extends IntegratedTable<EmailTemplate> {
    /**
     * A single shared label is returned as the DATA_TYPE cell for every row by both fillColumn
     * overloads, so each row shows the same localized text and icon.
     */
    static public final JLabel TYPE_LABEL = new ComparableLabel(EmailBundle.getString("EMAIL_TEMPLATE"), Email.getIcon(22), SwingConstants.LEFT);
    /**
     * Each constant is a column identifier that the switches in queryColumn and fillColumn
     * dispatch on; a constant whose column was not installed is simply never reached.
     */
    static public enum COLUMNS {ID, DATA_TYPE, DATABASE_TABLE, SUBJECT, SENDER, REPLY_TO, SYSTEM_CREATION_TIME, SYSTEM_CREATOR, SYSTEM_LOCKER}

    /**
     * Sets the object class, the localized title and the backing table name; columns are added
     * separately by installColumns.
     */
    public EmailTemplateTable() {
        super();
        setObjectClass(EmailTemplate.class);
        setTitle(EmailBundle.getString("EMAIL_TEMPLATES"));
        setTableName(EmailTemplate.TABLE_NAME);
    }

    /**
     * Creator and locker columns are added only when DatabaseConfiguration reports authentication
     * enabled, and the ID column is skipped for the two table types named below.
     */
    public @SuppressWarnings("unchecked") void installColumns() {
        IntegratedColumn c;

        // the ID column is not shown for table types 2 and 3
        if(type != 2 && type != 3) {
            c = new IntegratedColumn();
            c.setDefaultVisibility(true);
            c.setFixed(true);
            c.setIdentifier(COLUMNS.ID);
            c.setTitle(EmailBundle.getString("EMAIL_ID"));
            c.setCellRenderer(new IntegratedTableCellRenderer(SwingConstants.RIGHT));
            c.setFilterClass(NumberTableFilter.class);
            c.setWeight(-1);
            c.setFixWidth(100);
            // The "T." prefix is the table alias that queryColumn also uses for every selected
            // field.
            c.setFilterOrderField("T.EMAIL_TEMPLATE_ID");
            c.setSqlType(Types.INTEGER);
            c.setSearchingEnabled(true);
            addIntegratedColumn(c);
        }

        // DATA_TYPE has no filter, query field or SQL type, and queryColumn selects nothing for
        // it, because its cell value is always the constant TYPE_LABEL.
        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setFixed(false);
        c.setIdentifier(COLUMNS.DATA_TYPE);
        c.setTitle(EmailBundle.getString("EMAIL_DATA_TYPE"));
        c.setCellRenderer(new FormattedComponentCellRenderer());
        c.setFixWidth(120);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setFixed(false);
        c.setIdentifier(COLUMNS.DATABASE_TABLE);
        c.setTitle(EmailBundle.getString("EMAIL_MODULE"));
        // The raw DATABASE_TABLE string is mapped in fillColumn to a template object through
        // getForCategory, and that object is what this renderer draws.
        c.setCellRenderer(new IconTypeTableCellRenderer());
        c.setFilterOrderField("T.DATABASE_TABLE");
        c.setQueryFiled("DATABASE_TABLE");
        c.setSqlType(Types.VARCHAR);
        c.setWeight(5);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.SUBJECT);
        c.setTitle(EmailBundle.getString("EMAIL_OBJECT"));
        c.setCellRenderer(new IntegratedTableCellRenderer(SwingConstants.LEFT));
        c.setFilterClass(StringTableFilter.class);
        c.setWeight(10);
        c.setFilterOrderField("T.SUBJECT");
        c.setQueryFiled("SUBJECT");
        c.setSqlType(Types.VARCHAR);
        c.setSearchingEnabled(true);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(false);
        c.setIdentifier(COLUMNS.SENDER);
        c.setTitle(EmailBundle.getString("EMAIL_SENDER"));
        c.setCellRenderer(new IntegratedTableCellRenderer(SwingConstants.LEFT));
        c.setWeight(5);
        c.setFilterOrderField("T.SENDER");
        c.setQueryFiled("SENDER");
        c.setSqlType(Types.VARCHAR);
        c.setSearchingEnabled(true);
        addIntegratedColumn(c);

        // Unlike the other searchable columns, REPLY_TO sets a filter field but a null order field
        // instead of calling setFilterOrderField.
        c = new IntegratedColumn();
        c.setDefaultVisibility(false);
        c.setIdentifier(COLUMNS.REPLY_TO);
        c.setTitle(EmailBundle.getString("EMAIL_REPLY_ADDRESS"));
        c.setCellRenderer(new IntegratedTableCellRenderer(SwingConstants.LEFT));
        c.setWeight(5);
        c.setFilterField("T.REPLY_TO");
        c.setOrderField(null);
        c.setQueryFiled("REPLY_TO");
        c.setSqlType(Types.LONGNVARCHAR);
        c.setSearchingEnabled(true);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.SYSTEM_CREATION_TIME);
        c.setTitle(EmailBundle.getString("EMAIL_CREATED"));
        c.setCellRenderer(new IntegratedTableCellRenderer(SwingConstants.CENTER));
        c.setFilterClass(TimestampTableFilter.class);
        c.setFilterOrderField("T.SYSTEM_CREATION_TIME");
        // This name must equal the alias added in queryColumn and the label read by fillColumn;
        // renaming one without the others breaks loading.
        c.setQueryFiled("SYSTEM_CREATION_TIME_RESULT");
        c.setSqlType(Types.TIMESTAMP);
        c.setSearchingEnabled(true);
        c.setWeight(5);
        addIntegratedColumn(c);

        if(DatabaseConfiguration.isAuthenticationEnabled()) {
            c = new IntegratedColumn();
            c.setDefaultVisibility(true);
            c.setIdentifier(COLUMNS.SYSTEM_CREATOR);
            c.setTitle(EmailBundle.getString("EMAIL_CREATOR"));
            c.setCellRenderer(new UserTableCellRenderer(16));
            c.setFilterClass(UserTableFilter.class);
            c.setFilterOrderField("T.SYSTEM_CREATOR");
            c.setQueryFiled("SYSTEM_CREATOR_RESULT");
            // User ids are declared SMALLINT here and are read back with getObject and cast to
            // Integer in fillColumn.
            c.setSqlType(Types.SMALLINT);
            c.setWeight(5);
            addIntegratedColumn(c);

            c = new IntegratedColumn();
            c.setDefaultVisibility(false);
            c.setIdentifier(COLUMNS.SYSTEM_LOCKER);
            c.setTitle(EmailBundle.getString("EMAIL_LOCKER"));
            c.setCellRenderer(new UserTableCellRenderer(16));
            c.setFilterClass(UserTableFilter.class);
            c.setFilterOrderField("T.SYSTEM_LOCKER");
            c.setQueryFiled("SYSTEM_LOCKER_RESULT");
            c.setSqlType(Types.SMALLINT);
            c.setWeight(5);
            addIntegratedColumn(c);
        }
    }

    /**
     * Collect the query fields needed by a column.
     * @param col the column
     * @param connections the set of connections
     * @param fields the set of fields
     */
    protected void queryColumn(TableColumn col, Set<String> connections, Set<String> fields) {
        // Identifiers that are not COLUMNS constants contribute no select expression.
        if(!(col.getIdentifier() instanceof COLUMNS))
            return;

        // Because fields is a set, a column queried twice adds its expression only once; DATA_TYPE
        // has no case and adds nothing.
        switch((COLUMNS)col.getIdentifier()) {
            case ID:
                fields.add("T.EMAIL_TEMPLATE_ID");
                break;
            case DATABASE_TABLE:
                fields.add("T.DATABASE_TABLE");
                break;
            case SUBJECT:
                fields.add("T.SUBJECT");
                break;
            case SENDER:
                fields.add("T.SENDER");
                break;
            case REPLY_TO:
                fields.add("T.REPLY_TO");
                break;
            case SYSTEM_CREATION_TIME:
                // The alias lets fillColumn read the value under the query field name given to
                // this column in installColumns.
                fields.add("T.SYSTEM_CREATION_TIME AS SYSTEM_CREATION_TIME_RESULT");
                break;
            case SYSTEM_CREATOR:
                fields.add("T.SYSTEM_CREATOR AS SYSTEM_CREATOR_RESULT");
                break;
            case SYSTEM_LOCKER:
                fields.add("T.SYSTEM_LOCKER AS SYSTEM_LOCKER_RESULT");
                break;
        }
    }

    /**
     * Load the resultset data.
     * @param col the column
     * @param r the resultset
     * @return the associated object
     * @throws SQLException if reading the resultset fails
     */
    public Object fillColumn(TableColumn col, ResultSet r) throws SQLException {
        // A column whose identifier is not a COLUMNS constant yields a null cell.
        if(!(col.getIdentifier() instanceof COLUMNS))
            return null;

        switch((COLUMNS)col.getIdentifier()) {
            case ID:
                // Under JDBC, getInt returns 0 when the column is SQL NULL.
                return r.getInt("EMAIL_TEMPLATE_ID");
            case DATABASE_TABLE:
                // The module string stored in the row is resolved to its template object by
                // category.
                return EmailTemplateObjects.getTemplateObjects().getForCategory(r.getString("DATABASE_TABLE"));
            case SUBJECT:
                return r.getString("SUBJECT");
            case SENDER:
                return r.getString("SENDER");
            case REPLY_TO:
                return r.getString("REPLY_TO");
            case SYSTEM_CREATION_TIME:
                return r.getTimestamp("SYSTEM_CREATION_TIME_RESULT");
            case SYSTEM_CREATOR:
                // Under JDBC, a SMALLINT read with getObject comes back as an Integer, so the cast
                // holds; a NULL column passes null to getUser.
                return Database.getInstance().getUserHandler().getUser((Integer)r.getObject("SYSTEM_CREATOR_RESULT"));
            case SYSTEM_LOCKER:
                return Database.getInstance().getUserHandler().getUser((Integer)r.getObject("SYSTEM_LOCKER_RESULT"));
            case DATA_TYPE:
                // The row is not read at all for this column.
                return TYPE_LABEL;
        }
        return null;
    }

    /**
     * Load the object's data.
     * @param col the column
     * @param x the associated object
     * @return the object to display
     */
    @Override
    public Object fillColumn(TableColumn col, EmailTemplate x) {
        // Mirrors the result-set overload case for case, so a row built from a loaded
        // EmailTemplate gets the same value types as one built from the query.
        if(!(col.getIdentifier() instanceof COLUMNS))
            return null;

        switch((COLUMNS)col.getIdentifier()) {
            case ID:
                return x.getId();
            case DATABASE_TABLE:
                return x.getObject();
            case SUBJECT:
                return x.getSubject();
            case SENDER:
                // Objects.toString with a null default keeps a missing sender as null rather than
                // the text "null", matching the string-or-null of the result-set path.
                return Objects.toString(x.getSender(), null);
            case REPLY_TO:
                return Objects.toString(x.getReplyTo(), null);
            case SYSTEM_CREATION_TIME:
                return x.getCreationTime();
            case SYSTEM_CREATOR:
                return x.getCreator();
            case SYSTEM_LOCKER:
                return x.getLocker();
            case DATA_TYPE:
                return TYPE_LABEL;
        }
        return null;
    }

    /**
     * There is no per-instance temporary state in this table to release, so the override does
     * nothing.
     */
    @Override
    public void clearTemporaryData() { }
}
