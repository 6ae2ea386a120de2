/*
 * Shows number ranges in a filterable, sortable table built on IntegratedTable. installColumns
 * registers columns keyed by COLUMNS constants, each with a title, renderer, filter type and the
 * SQL field used for filtering and ordering. queryColumn adds the select expressions a column
 * needs, and the two fillColumn overloads turn either a result set row or a NumberRange object
 * into that column's cell value. All three switch on the same identifiers, so they must change
 * together: a field aliased in queryColumn is read back under that alias in fillColumn.
 * setCategory limits rows to chosen categories through an extra SQL condition.
 */
package net.norvoto.ws.numberrange.surface.user;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Set;

import javax.swing.table.TableColumn;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.user.UserTableCellRenderer;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.numberrange.NumberRangeBundle;
import net.norvoto.ws.numberrange.logic.NumberRangeLogic;
import net.norvoto.ws.numberrange.structure.NumberRange;
import net.norvoto.ws.numberrange.structure.NumberRangeCategories;
import net.norvoto.ws.numberrange.structure.NumberRangeCategory;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.filter.BooleanTableFilter;
import net.norvoto.ws.table.filter.NumberTableFilter;
import net.norvoto.ws.table.filter.StringTableFilter;
import net.norvoto.ws.table.filter.TimestampTableFilter;
import net.norvoto.ws.table.filter.UserTableFilter;
import net.norvoto.ws.table.renderer.CheckTableCellRenderer;
import net.norvoto.ws.table.renderer.DecimalTableCellRenderer;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;

public class NumberRangeTablePanel extends IntegratedTable<NumberRange> {

    /**
     * Gives the base table the row class, the localized title and the database table it queries.
     */
    public NumberRangeTablePanel() {
        setObjectClass(NumberRange.class);
        setTitle(NumberRangeBundle.getString("NUMBER_RANGES"));
        setTableName(NumberRange.TABLE_NAME);
    }

    /**
     * Calls this() first so the base setup is in place before setCategory installs the category
     * condition; with no arguments the condition is cleared.
     */
    public NumberRangeTablePanel(NumberRangeCategory... categories) {
        this();
        setCategory(categories);
    }

    /**
     * Column identifiers. queryColumn and both fillColumn methods cast each column identifier to
     * this enum, so any column added in installColumns must use one of these constants or the cast
     * fails.
     */
    public enum COLUMNS {

        ID,
        TYPE, // electronic flag
        CATEGORY,
        NAME,
        SAMPLE,
        CLOSED,
        PREFIX,
        DIGITS,
        LATEST,
        SYSTEM_CREATION_TIME,
        SYSTEM_CREATOR,
        SYSTEM_LOCKER,
    }

    public void installColumns() {

        // One IntegratedColumn object is built, configured and registered per column, then the
        // variable is reused for the next. Fixed columns are the always-present core set.
        IntegratedColumn c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setFixed(true);
        c.setIdentifier(COLUMNS.ID);
        c.setTitle(NumberRangeBundle.getString("ID"));
        c.setCellRenderer(new IntegratedTableCellRenderer(4));
        c.setWeight(-1);
        // The filter/order field is qualified with the table alias T, matching the select
        // expressions added in queryColumn.
        c.setFilterOrderField("T.NUMBER_RANGE_ID");
        c.setSqlType(Types.INTEGER);
        c.setSearchingEnabled(true);
        c.setWeight(5);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setFixed(true);
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.CATEGORY);
        c.setTitle(NumberRangeBundle.getString("CATEGORY"));
        c.setCellRenderer(new IntegratedTableCellRenderer());
        c.setFilterClass(StringTableFilter.class);
        c.setFilterOrderField("T.CATEGORY");
        c.setWeight(5);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setFixed(true);
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.TYPE);
        c.setTitle(NumberRangeBundle.getString("TYPE"));
        c.setCellRenderer(new NumberRangeTypeTableCellRenderer());
        c.setFilterClass(BooleanTableFilter.class);
        c.setWeight(5);
        c.setFilterOrderField("T.ELECTRONIC");
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setFixed(true);
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.SAMPLE);
        c.setTitle(NumberRangeBundle.getString("SAMPLE"));
        c.setCellRenderer(new CheckTableCellRenderer());
        c.setFilterClass(BooleanTableFilter.class);
        c.setWeight(5);
        c.setFilterOrderField("T.SAMPLE");
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setFixed(true);
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.CLOSED);
        c.setTitle(NumberRangeBundle.getString("CLOSED"));
        // The closed flag uses a check renderer that carries the number range close icon at 16
        // pixels instead of the default look.
        c.setCellRenderer(new CheckTableCellRenderer(null, NumberRangeLogic.getCloseIcon(16), null));
        c.setFilterClass(BooleanTableFilter.class);
        c.setWeight(5);
        c.setFilterOrderField("T.CLOSED");
        // CLOSED is declared as SMALLINT, while fillColumn reads it with getBoolean, which maps
        // zero to false and non-zero to true.
        c.setSqlType(Types.SMALLINT);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setFixed(true);
        c.setIdentifier(COLUMNS.PREFIX);
        c.setTitle(NumberRangeBundle.getString("PREFIX"));
        c.setCellRenderer(new IntegratedTableCellRenderer(2));
        c.setFilterClass(StringTableFilter.class);
        c.setFilterOrderField("T.PREFIX");
        // setQueryFiled names the result set label for this column, here the plain column name,
        // since PREFIX is selected without an alias.
        c.setQueryFiled("PREFIX");
        c.setSqlType(Types.VARCHAR);
        c.setSearchingEnabled(true);
        c.setWeight(5);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setFixed(true);
        c.setIdentifier(COLUMNS.DIGITS);
        c.setTitle(NumberRangeBundle.getString("DIGIT_COUNT"));
        c.setCellRenderer(new IntegratedTableCellRenderer(4));
        c.setFilterClass(NumberTableFilter.class);
        c.setFilterOrderField("T.DIGITS");
        c.setQueryFiled("DIGITS");
        c.setSqlType(Types.INTEGER);
        c.setWeight(5);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setFixed(true);
        c.setIdentifier(COLUMNS.LATEST);
        c.setTitle(NumberRangeBundle.getString("LAST_NUMBER"));
        c.setCellRenderer(new DecimalTableCellRenderer(Format.getDecimalFormat(), 4));
        c.setFilterClass(NumberTableFilter.class);
        c.setFilterOrderField("T.LATEST");
        c.setQueryFiled("LATEST");
        c.setSqlType(Types.INTEGER);
        c.setWeight(5);
        // Only the last-number column enables a sum, as it is the one numeric column where a total
        // is offered.
        c.setSumEnabled(true);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        // The three audit columns are hidden by default and not fixed, so users can switch them
        // on.
        c.setDefaultVisibility(false);
        c.setIdentifier(COLUMNS.SYSTEM_CREATION_TIME);
        c.setTitle(NumberRangeBundle.getString("CREATED"));
        c.setCellRenderer(new IntegratedTableCellRenderer(
                0));
        c.setFilterClass(TimestampTableFilter.class);
        c.setFilterOrderField("T.SYSTEM_CREATION_TIME");
        // The query label is the _RESULT alias, because queryColumn selects these audit fields
        // with AS and fillColumn reads them by that alias.
        c.setQueryFiled("SYSTEM_CREATION_TIME_RESULT");
        c.setSqlType(Types.TIMESTAMP);
        c.setSearchingEnabled(true);
        c.setWeight(5);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(false);
        c.setIdentifier(COLUMNS.SYSTEM_CREATOR);
        c.setTitle(NumberRangeBundle.getString("CREATOR"));
        c.setCellRenderer(new UserTableCellRenderer(16));
        c.setFilterClass(UserTableFilter.class);
        c.setFilterOrderField("T.SYSTEM_CREATOR");
        c.setQueryFiled("SYSTEM_CREATOR_RESULT");
        c.setSqlType(Types.SMALLINT);
        c.setWeight(5);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(false);
        c.setIdentifier(COLUMNS.SYSTEM_LOCKER);
        c.setTitle(NumberRangeBundle.getString("LOCKER"));
        c.setCellRenderer(new UserTableCellRenderer(16));
        c.setFilterClass(UserTableFilter.class);
        c.setFilterOrderField("T.SYSTEM_LOCKER");
        c.setQueryFiled("SYSTEM_LOCKER_RESULT");
        c.setSqlType(Types.SMALLINT);
        c.setWeight(5);
        addIntegratedColumn(c);
    }

    /**
     * Every column reads from the single aliased table T, so no joins are needed and connections
     * is left untouched. fields is a set, so a field requested twice is only selected once.
     */
    protected void queryColumn(TableColumn col, Set<String> connections, Set<String> fields) {

        switch ((COLUMNS) col.getIdentifier()) {

            case ID:
                fields.add("T.NUMBER_RANGE_ID");
                return;

            case TYPE:
                fields.add("T.ELECTRONIC");
                return;

            case CATEGORY:
                fields.add("T.CATEGORY");
                return;

            case SAMPLE:
                fields.add("T.SAMPLE");
                return;

            case CLOSED:
                fields.add("T.CLOSED");
                return;

            case PREFIX:
                fields.add("T.PREFIX");
                return;

            case DIGITS:
                fields.add("T.DIGITS");
                return;

            case LATEST:
                fields.add("T.LATEST");
                return;

            case SYSTEM_CREATION_TIME:
                // The alias keeps the label distinct from the raw column name and must equal the
                // label read in fillColumn and the query field set in installColumns.
                fields.add("T.SYSTEM_CREATION_TIME AS SYSTEM_CREATION_TIME_RESULT");
                return;

            case SYSTEM_CREATOR:
                fields.add("T.SYSTEM_CREATOR AS SYSTEM_CREATOR_RESULT");
                return;

            case SYSTEM_LOCKER:
                fields.add("T.SYSTEM_LOCKER AS SYSTEM_LOCKER_RESULT");
                return;

        }
    }

    /**
     * Reads by unqualified label, since JDBC labels drop the T prefix. For example, T.PREFIX is
     * read as PREFIX.
     */
    public Object fillColumn(TableColumn col, ResultSet r) throws SQLException {
        switch ((COLUMNS) col.getIdentifier()) {

            case ID:
                return r.getInt("NUMBER_RANGE_ID");

            case TYPE:
                // getBoolean yields false for SQL NULL, so a missing flag shows as unchecked
                // rather than empty.
                return r.getBoolean("ELECTRONIC");

            case CATEGORY:
                // The database holds the category key, which is mapped back to its
                // NumberRangeCategory object for display.
                return NumberRangeCategories.findCategory(r.getString("CATEGORY"));

            case SAMPLE:
                return r.getBoolean("SAMPLE");

            case CLOSED:
                return r.getBoolean("CLOSED");

            case PREFIX:
                // getObject keeps SQL NULL as null, unlike getInt, which would turn a missing
                // value into 0.
                return r.getObject("PREFIX");

            case DIGITS:
                return r.getObject("DIGITS");

            case LATEST:
                return r.getObject("LATEST");

            case SYSTEM_CREATION_TIME:
                return r.getTimestamp("SYSTEM_CREATION_TIME_RESULT");

            case SYSTEM_CREATOR:
                // The stored user id is turned into a user object through the shared user handler.
                // A NULL column gives a null Integer, which is passed on as is.
                return Database.getInstance().getUserHandler().getUser((Integer) r.getObject("SYSTEM_CREATOR_RESULT"));

            case SYSTEM_LOCKER:
                return Database.getInstance().getUserHandler().getUser((Integer) r.getObject("SYSTEM_LOCKER_RESULT"));
        }
        // Reached for identifiers with no case above, such as NAME, which then show an empty cell.
        return null;
    }

    /**
     * Gives the same per-column values from an in-memory NumberRange, so a row built from an
     * object matches one loaded from the result set.
     */
    @Override
    public Object fillColumn(TableColumn col, NumberRange x) {

        switch ((COLUMNS) col.getIdentifier()) {

            case ID:
                return x.getId();

            case TYPE:
                return x.electronic;

            case CATEGORY:
                return x.category;

            case SAMPLE:
                return x.sample;

            case CLOSED:
                return x.closed;

            case PREFIX:
                return x.prefix;

            case DIGITS:
                return x.digits;

            case LATEST:
                return x.latest;

            case SYSTEM_CREATION_TIME:
                return x.getCreationTime();


            case SYSTEM_CREATOR:
                return x.getCreator();

            case SYSTEM_LOCKER:
                return x.getLocker();
        }
        return null;
    }

    /**
     * The panel keeps no cached per-load data, so there is nothing to clear.
     */
    public void clearTemporaryData() {
    }

    /**
     * Builds an OR of equality tests on the category key. For example, two categories with keys A
     * and B give (CATEGORY='A' OR CATEGORY='B'). The outer parentheses keep the OR grouped if the
     * condition is joined with others.
     */
    public void setCategory(NumberRangeCategory... categories) {

        if (categories.length == 0) {
            setExtraFilter(null);
        } else {
            StringBuilder condition = new StringBuilder();

            for (int i = 0; i < categories.length; i++) {
                // The separator goes before every term except the first, so a single category
                // gives (CATEGORY='A') with no stray OR.
                if (i > 0) {
                    condition.append(" OR ");
                }
                condition.append("CATEGORY='").append(categories[i].key).append("'");
            }

            setExtraFilter("(" + condition.toString() + ")");
        }
    }
}
