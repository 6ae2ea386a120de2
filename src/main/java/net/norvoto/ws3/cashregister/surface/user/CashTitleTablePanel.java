/*
 * Builds the table of cash titles. installColumns registers the columns, and queryColumn adds the
 * SQL select expression that each visible column needs. One fillColumn overload turns a result-set
 * row into cell values, and the other reads the same values from a loaded CashTitle. The strings
 * in setFilterOrderField, setQueryFiled and queryColumn and the names read from the ResultSet must
 * agree with each other, so renaming an alias means changing it in every place. setTitleTypeFilter
 * narrows the rows by an extra SQL condition on the title type, and a single static label fills
 * the data type column of every row.
 */
package net.norvoto.ws3.cashregister.surface.user;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import net.norvoto.swings.ComparableLabel;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.user.UserTableCellRenderer;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.table.FormattedComponentCellRenderer;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.filter.NumberTableFilter;
import net.norvoto.ws.table.filter.StringTableFilter;
import net.norvoto.ws.table.filter.TimestampTableFilter;
import net.norvoto.ws.table.filter.UserTableFilter;
import net.norvoto.ws.table.renderer.DecimalTableCellRenderer;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;
import net.norvoto.ws.type.IconTypeTableCellRenderer;
import net.norvoto.ws3.cashregister.CashRegisterBundle;
import net.norvoto.ws3.cashregister.logic.CashTitleLogic;
import net.norvoto.ws3.cashregister.structure.CashTitle;
import net.norvoto.ws3.cashregister.structure.CashTitleType;

/**
 * Tabelle.
 */
public class CashTitleTablePanel extends IntegratedTable<CashTitle> {

    /** Titel. */
    public static final JLabel TYPE_LABEL =
                                          new ComparableLabel(
                                                  CashRegisterBundle
                                                          .getString("CASH_TITLE"),
                                                  CashTitleLogic
                                                          .getIcon(22),
                                                  SwingConstants.LEFT);

    /**
     * Konstruktor.
     */
    public CashTitleTablePanel() {
        super();

        // The object class and table name bind the generic table to CashTitle objects and the
        // CASH_TITLE table; the columns themselves are added separately in installColumns.
        setObjectClass(CashTitle.class);
        setTitle(CashRegisterBundle.getString("CASH_TITLES"));

        setTableName("CASH_TITLE");
    }

    /** Id der Spalte. */
    public enum COLUMNS {
        /**
         * DATA_TYPE has no database field: queryColumn adds nothing for it, and both fillColumn
         * overloads return TYPE_LABEL.
         */
        ID,
        DATA_TYPE,
        DESCRIPTION,
        TITLE_TYPE,
        VALUE,
        SYSTEM_CREATION_TIME,
        SYSTEM_CREATOR
    }

    @Override
    public void installColumns() {
        IntegratedColumn column = new IntegratedColumn();
        column.setDefaultVisibility(true);
        column.setFixed(true);
        column.setIdentifier(COLUMNS.ID);
        column.setTitle(CashRegisterBundle.getString("CASH_ID"));
        column.setCellRenderer(new IntegratedTableCellRenderer(SwingConstants.RIGHT));
        column.setFilterClass(NumberTableFilter.class);
        column.setWeight(-1);
        column.setFixWidth(100);
        // The ID column sets no query field, unlike DESCRIPTION or TITLE_TYPE, and fillColumn
        // reads it by its bare name CASH_TITLE_ID.
        column.setFilterOrderField("T.CASH_TITLE_ID");
        column.setSqlType(Types.INTEGER);
        column.setSearchingEnabled(true);
        addIntegratedColumn(column);

        // Die Datentyp-Spalte entfällt in der Ansicht vom Typ 2
        if (type != 2) {
            // It has no filter, order field or SQL type, because its cell value is the constant
            // TYPE_LABEL rather than data from the row.
            column = new IntegratedColumn();
            column.setDefaultVisibility(false);
            column.setFixed(false);
            column.setIdentifier(COLUMNS.DATA_TYPE);
            column.setTitle(CashRegisterBundle.getString("CASH_DATA_TYPE"));
            column.setCellRenderer(new FormattedComponentCellRenderer());
            column.setFixWidth(120);
            addIntegratedColumn(column);
        }

        column = new IntegratedColumn();
        column.setDefaultVisibility(true);
        column.setFixed(true);
        column.setIdentifier(COLUMNS.DESCRIPTION);
        column.setTitle(CashRegisterBundle.getString("CASH_DESCRIPTION"));
        column.setCellRenderer(new IntegratedTableCellRenderer(SwingConstants.LEFT));
        column.setFilterClass(StringTableFilter.class);
        // The order field uses the table alias T, while the query field is the bare name under
        // which fillColumn reads the value back.
        column.setFilterOrderField("T.DESCRIPTION");
        column.setQueryFiled("DESCRIPTION");
        column.setSqlType(Types.VARCHAR);
        column.setSearchingEnabled(true);
        column.setWeight(15);
        addIntegratedColumn(column);

        column = new IntegratedColumn();
        column.setDefaultVisibility(true);
        column.setFixed(true);
        column.setIdentifier(COLUMNS.TITLE_TYPE);
        column.setTitle(CashRegisterBundle.getString("CASH_OFFERING_LOCATION"));
        column.setCellRenderer(new IconTypeTableCellRenderer());
        // Filtering offers the types listed by CashTitleTypeTableFilter; fillColumn turns the
        // stored integer back into a CashTitleType.
        column.setFilterClass(CashTitleTypeTableFilter.class);
        column.setFilterOrderField("T.TITLE_TYPE");
        column.setQueryFiled("TITLE_TYPE");
        column.setSqlType(Types.INTEGER);
        column.setSearchingEnabled(true);
        column.setWeight(5);
        addIntegratedColumn(column);

        column = new IntegratedColumn();
        column.setDefaultVisibility(true);
        column.setIdentifier(COLUMNS.VALUE);
        column.setTitle(CashRegisterBundle.getString("CASH_VALUE"));
        column.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), SwingConstants.RIGHT));
        // VALUE gets no filter class and is not marked searchable, so it can be sorted by T.VALUE
        // but not filtered; summing is switched off explicitly.
        column.setFilterClass(null);
        column.setFixWidth(120);
        column.setFilterOrderField("T.VALUE");
        column.setSqlType(Types.DECIMAL);
        column.setSumEnabled(false);
        addIntegratedColumn(column);

        column = new IntegratedColumn();
        column.setDefaultVisibility(false);
        column.setIdentifier(COLUMNS.SYSTEM_CREATION_TIME);
        column.setTitle(CashRegisterBundle.getString("CASH_CREATED"));
        column.setCellRenderer(new IntegratedTableCellRenderer(SwingConstants.CENTER));
        column.setFilterClass(TimestampTableFilter.class);
        column.setFilterOrderField("T.SYSTEM_CREATION_TIME");
        // The query field is the alias SYSTEM_CREATION_TIME_RESULT, which must match the AS clause
        // written in queryColumn.
        column.setQueryFiled("SYSTEM_CREATION_TIME_RESULT");
        column.setSqlType(Types.TIMESTAMP);
        column.setSearchingEnabled(true);
        column.setWeight(5);
        addIntegratedColumn(column);

        column = new IntegratedColumn();
        column.setDefaultVisibility(false);
        column.setIdentifier(COLUMNS.SYSTEM_CREATOR);
        column.setTitle(CashRegisterBundle.getString("CASH_CREATOR"));
        column.setCellRenderer(new UserTableCellRenderer(16));
        column.setFilterClass(UserTableFilter.class);
        column.setFilterOrderField("T.SYSTEM_CREATOR");
        column.setQueryFiled("SYSTEM_CREATOR_RESULT");
        // The creator is read back as an Integer user id and resolved to a user through the
        // database's user handler in fillColumn.
        column.setSqlType(Types.SMALLINT);
        column.setWeight(5);
        addIntegratedColumn(column);
    }

    @Override
    protected void queryColumn(TableColumn col,
                               Set<String> connections,
                               Set<String> fields) {

        // Only columns identified by a COLUMNS constant add select expressions; any other
        // identifier, and DATA_TYPE, adds nothing, and the connections set is left untouched.
        if (col.getIdentifier() instanceof COLUMNS) {
            switch ((COLUMNS) col.getIdentifier()) {
                case ID:
                    fields.add("T.CASH_TITLE_ID");
                    break;

                case TITLE_TYPE:
                    fields.add("T.TITLE_TYPE");
                    break;

                case DESCRIPTION:
                    fields.add("T.DESCRIPTION");
                    break;
                case VALUE:
                    fields.add("T.VALUE");
                    break;

                case SYSTEM_CREATION_TIME:
                    // The alias makes the result-set column name match the query field set in
                    // installColumns, so fillColumn reads SYSTEM_CREATION_TIME_RESULT.
                    fields.add("T.SYSTEM_CREATION_TIME AS SYSTEM_CREATION_TIME_RESULT");
                    break;
                case SYSTEM_CREATOR:
                    fields.add("T.SYSTEM_CREATOR AS SYSTEM_CREATOR_RESULT");
                    break;
            }
        }
    }

    @Override
    public Object fillColumn(TableColumn col, ResultSet resultSet) throws SQLException {
        // Maps one result-set row to the value of the given column, reading each value by its
        // label without the alias T, so T.CASH_TITLE_ID comes back as CASH_TITLE_ID; any other
        // identifier yields null.
        if (col.getIdentifier() instanceof COLUMNS) {
            switch ((COLUMNS) col.getIdentifier()) {
                case ID:
                    return resultSet.getInt("CASH_TITLE_ID");

                case TITLE_TYPE:
                    // The stored integer is converted to its CashTitleType through valueOf.
                    return CashTitleType.valueOf(resultSet.getInt("TITLE_TYPE"));

                case DESCRIPTION:
                    return resultSet.getString("DESCRIPTION");

                case VALUE:
                    return resultSet.getBigDecimal("VALUE");

                case SYSTEM_CREATION_TIME:
                    return resultSet.getTimestamp("SYSTEM_CREATION_TIME_RESULT");

                case SYSTEM_CREATOR:
                    // getObject with a cast keeps a SQL null as a null Integer, where getInt would
                    // give zero.
                    return Database.getInstance().getUserHandler()
                                   .getUser((Integer) resultSet.getObject("SYSTEM_CREATOR_RESULT"));

                case DATA_TYPE:
                    return TYPE_LABEL;
            }
        }

        return null;
    }

    @Override
    public Object fillColumn(TableColumn col, CashTitle title) {
        // Gives the cell values for a loaded CashTitle instead of a result-set row, with the same
        // column identifiers and the same TYPE_LABEL for DATA_TYPE; any other identifier also
        // yields null.
        if (col.getIdentifier() instanceof COLUMNS) {
            switch ((COLUMNS) col.getIdentifier()) {
                case ID:
                    return title.getId();

                case TITLE_TYPE:
                    return title.titleType;

                case DESCRIPTION:
                    return title.description;

                case VALUE:
                    return title.value;

                case SYSTEM_CREATION_TIME:
                    return title.getCreationTime();

                case SYSTEM_CREATOR:
                    return title.getCreator();

                case DATA_TYPE:
                    return TYPE_LABEL;
            }
        }

        return null;
    }

    /**
     * The class holds no instance state of its own, so there is nothing to clear.
     */
    @Override
    public void clearTemporaryData() {
    }

    /**
     * Filtert nach der Art des Titels.
     *
     * @param type Art.
     */
    public void setTitleTypeFilter(CashTitleType type) {
        // A null type removes the extra condition, so titles of every type are shown again.
        if (type == null) {
            super.setExtraFilter(null);
        } else {
            // A chosen type also matches titles of type BY_TAKE_IN_AND_OUT; for a type with id 1
            // the condition reads (T.TITLE_TYPE=1 OR T.TITLE_TYPE=x), where x is the id of
            // BY_TAKE_IN_AND_OUT.
            super.setExtraFilter("(T.TITLE_TYPE=" + type.id + " OR T.TITLE_TYPE=" + CashTitleType.BY_TAKE_IN_AND_OUT.id + ")");
        }
    }
}
