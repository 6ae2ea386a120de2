/*
 * Builds the cash report table on top of IntegratedTable. installColumns registers one descriptor
 * per COLUMNS constant, queryColumn adds the SQL fields each column needs, and the two fillColumn
 * overloads turn a query row or a CashReport object into cell values. For every column except
 * DATA_TYPE, three names must agree: the query field set in installColumns, the expression
 * selected in queryColumn and the label read in fillColumn. For example, SYSTEM_CREATOR is
 * selected as "T.SYSTEM_CREATOR AS SYSTEM_CREATOR_RESULT", registered with that alias and read
 * back by it. DATA_TYPE needs no SQL at all and always yields TYPE_LABEL.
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
import net.norvoto.ws.table.filter.StringTableFilter;
import net.norvoto.ws.table.filter.TimestampTableFilter;
import net.norvoto.ws.table.filter.UserTableFilter;
import net.norvoto.ws.table.renderer.DateTableCellRenderer;
import net.norvoto.ws.table.renderer.DecimalTableCellRenderer;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;
import net.norvoto.ws3.cashregister.CashRegisterBundle;
import net.norvoto.ws3.cashregister.logic.CashReportLogic;
import net.norvoto.ws3.cashregister.structure.CashReport;

/**
 * Table of cash reports. Columns are identified by COLUMNS, and each one is filled either from a
 * query result or from a CashReport object.
 */
public class CashReportTablePanel extends IntegratedTable<CashReport> {

  /**
   * One shared label instance is returned as the DATA_TYPE value for every row.
   */
  public static final JLabel TYPE_LABEL = new ComparableLabel(CashRegisterBundle.getString("CASH_REPORT"), CashReportLogic.getIcon(22), JLabel.LEFT);

  /**
   * The constants are the column identifiers. queryColumn and both fillColumn overloads switch on
   * them, so a new constant needs a case in each of the three to select and show anything.
   */
  public static enum COLUMNS {

    ID, DATA_TYPE, REFERENCE_NUMBER, STARTING_DATE, CLOSING_DATE, STARTING_VALUE, INCOME, OUTCOME, CLOSING_VALUE, DIFFERENCE, SYSTEM_CREATION_TIME, SYSTEM_CREATOR
  }

  /**
   * The table name set here belongs to the same table that the "T." fields in installColumns and
   * queryColumn refer to.
   */
  public CashReportTablePanel() {
    setObjectClass(CashReport.class);
    setTitle(CashRegisterBundle.getString("CASH_REPORTS"));
    setTableName("CASH_REPORT");
  }

  /**
   * Columns are registered in a fixed sequence. Each query field set here must be a column label
   * that queryColumn selects and fillColumn reads.
   */
  @Override
  public void installColumns() {
    // The one variable c is reused. Each block creates a new IntegratedColumn and hands it to
    // addIntegratedColumn, and the order of these calls is the order in which the columns are
    // registered.
    IntegratedColumn c;

    // ID sets no query field, unlike the data columns. fillColumn reads the label CASH_REPORT_ID,
    // which is the label that queryColumn's "T.CASH_REPORT_ID" produces.
    c = new IntegratedColumn();
    c.setDefaultVisibility(true);
    c.setFixed(true);
    c.setIdentifier(COLUMNS.ID);
    c.setTitle(CashRegisterBundle.getString("CASH_ID"));
    c.setCellRenderer(new IntegratedTableCellRenderer(SwingConstants.RIGHT));
    c.setWeight(-1);
    c.setFixWidth(100);
    c.setFilterOrderField("T.CASH_REPORT_ID");
    c.setSqlType(Types.INTEGER);
    c.setSearchingEnabled(true);
    addIntegratedColumn(c);

    // the data type column is only offered outside the type-2 table mode
    if (type != 2) {
      // It sets no filter, order field, query field or SQL type. This matches queryColumn, which
      // selects nothing for DATA_TYPE, so there is nothing in SQL to filter or sort on.
      c = new IntegratedColumn();
      c.setDefaultVisibility(false);
      c.setFixed(false);
      c.setIdentifier(COLUMNS.DATA_TYPE);
      c.setTitle(CashRegisterBundle.getString("CASH_DATA_TYPE"));
      c.setCellRenderer(new FormattedComponentCellRenderer());
      c.setFixWidth(120);
      addIntegratedColumn(c);
    }

    c = new IntegratedColumn();
    c.setDefaultVisibility(true);
    c.setFixed(true);
    c.setIdentifier(COLUMNS.REFERENCE_NUMBER);
    c.setTitle(CashRegisterBundle.getString("CASH_REFERENCE_NUMBER"));
    c.setCellRenderer(new IntegratedTableCellRenderer(SwingConstants.LEFT));
    c.setFilterClass(StringTableFilter.class);
    c.setFilterOrderField("T.REFERENCE_NUMBER");
    // Query field names carry no "T." prefix. They are the result column labels, while the filter
    // and order fields refer to the table alias.
    c.setQueryFiled("REFERENCE_NUMBER");
    c.setSqlType(Types.VARCHAR);
    c.setSearchingEnabled(true);
    c.setWeight(15);
    addIntegratedColumn(c);

    // The column is typed DATE although its field is STARTING_TIME. fillColumn reads it with
    // getDate, so the cell holds a java.sql.Date that the date-format renderer shows, while
    // filtering goes through TimestampTableFilter.
    c = new IntegratedColumn();
    c.setDefaultVisibility(true);
    c.setFixed(false);
    c.setIdentifier(COLUMNS.STARTING_DATE);
    c.setTitle(CashRegisterBundle.getString("STARTING_DATE"));
    c.setCellRenderer(new DateTableCellRenderer(Format.getDateFormat(), SwingConstants.CENTER));
    c.setFilterClass(TimestampTableFilter.class);
    c.setFilterOrderField("T.STARTING_TIME");
    c.setQueryFiled("STARTING_TIME");
    c.setSqlType(Types.DATE);
    c.setWeight(10);
    addIntegratedColumn(c);

    c = new IntegratedColumn();
    c.setDefaultVisibility(true);
    c.setFixed(false);
    c.setIdentifier(COLUMNS.CLOSING_DATE);
    c.setTitle(CashRegisterBundle.getString("CLOSING_DATE"));
    c.setCellRenderer(new DateTableCellRenderer(Format.getDateFormat(), SwingConstants.CENTER));
    c.setFilterClass(TimestampTableFilter.class);
    c.setFilterOrderField("T.CLOSING_TIME");
    c.setQueryFiled("CLOSING_TIME");
    c.setSqlType(Types.DATE);
    c.setWeight(10);
    addIntegratedColumn(c);

    // The five money columns from here on follow one pattern: DECIMAL type, currency renderer, and
    // a getBigDecimal read in fillColumn, which gives null for SQL NULL.
    c = new IntegratedColumn();
    c.setDefaultVisibility(true);
    c.setFixed(true);
    c.setIdentifier(COLUMNS.STARTING_VALUE);
    c.setTitle(CashRegisterBundle.getString("STARTING_VALUE"));
    c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), SwingConstants.RIGHT));
    c.setFilterOrderField("T.STARTING_VALUE");
    c.setQueryFiled("STARTING_VALUE");
    c.setSqlType(Types.DECIMAL);
    c.setSearchingEnabled(true);
    c.setWeight(5);
    addIntegratedColumn(c);

    c = new IntegratedColumn();
    c.setDefaultVisibility(true);
    c.setFixed(false);
    c.setIdentifier(COLUMNS.INCOME);
    c.setTitle(CashRegisterBundle.getString("INCOME"));
    c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), SwingConstants.RIGHT));
    c.setFilterOrderField("T.INCOME");
    c.setQueryFiled("INCOME");
    c.setSqlType(Types.DECIMAL);
    c.setSearchingEnabled(true);
    c.setWeight(5);
    addIntegratedColumn(c);

    c = new IntegratedColumn();
    c.setDefaultVisibility(true);
    c.setFixed(false);
    c.setIdentifier(COLUMNS.OUTCOME);
    c.setTitle(CashRegisterBundle.getString("OUTCOME"));
    c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), SwingConstants.RIGHT));
    c.setFilterOrderField("T.OUTCOME");
    c.setQueryFiled("OUTCOME");
    c.setSqlType(Types.DECIMAL);
    c.setSearchingEnabled(true);
    c.setWeight(5);
    addIntegratedColumn(c);

    c = new IntegratedColumn();
    c.setDefaultVisibility(true);
    c.setFixed(true);
    c.setIdentifier(COLUMNS.CLOSING_VALUE);
    c.setTitle(CashRegisterBundle.getString("CLOSING_VALUE"));
    c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), SwingConstants.RIGHT));
    c.setFilterOrderField("T.CLOSING_VALUE");
    c.setQueryFiled("CLOSING_VALUE");
    c.setSqlType(Types.DECIMAL);
    c.setSearchingEnabled(true);
    c.setWeight(5);
    addIntegratedColumn(c);

    // The difference is read from the stored DIFFERENCE column. Nothing in this class computes it
    // from the other values.
    c = new IntegratedColumn();
    c.setDefaultVisibility(true);
    c.setFixed(true);
    c.setIdentifier(COLUMNS.DIFFERENCE);
    c.setTitle(CashRegisterBundle.getString("DIFFERENCE"));
    c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), SwingConstants.RIGHT));
    c.setFilterOrderField("T.DIFFERENCE");
    c.setQueryFiled("DIFFERENCE");
    c.setSqlType(Types.DECIMAL);
    c.setSearchingEnabled(true);
    c.setWeight(5);
    addIntegratedColumn(c);

    // Filter and order use the real column T.SYSTEM_CREATION_TIME, while the query field uses the
    // result alias. The column is hidden until the user turns it on.
    c = new IntegratedColumn();
    c.setDefaultVisibility(false);
    c.setIdentifier(COLUMNS.SYSTEM_CREATION_TIME);
    c.setTitle(CashRegisterBundle.getString("CASH_CREATED"));
    c.setCellRenderer(new IntegratedTableCellRenderer(SwingConstants.CENTER));
    c.setFilterClass(TimestampTableFilter.class);
    c.setFilterOrderField("T.SYSTEM_CREATION_TIME");
    // This is the alias produced in queryColumn, not the table column name.
    c.setQueryFiled("SYSTEM_CREATION_TIME_RESULT");
    c.setSqlType(Types.TIMESTAMP);
    c.setSearchingEnabled(true);
    c.setWeight(5);
    addIntegratedColumn(c);

    // The SQL type is SMALLINT, yet the cell value is the user object that fillColumn looks up,
    // which is why the renderer is UserTableCellRenderer instead of a number renderer.
    c = new IntegratedColumn();
    c.setDefaultVisibility(false);
    c.setIdentifier(COLUMNS.SYSTEM_CREATOR);
    c.setTitle(CashRegisterBundle.getString("CASH_CREATOR"));
    c.setCellRenderer(new UserTableCellRenderer(16));
    c.setFilterClass(UserTableFilter.class);
    c.setFilterOrderField("T.SYSTEM_CREATOR");
    c.setQueryFiled("SYSTEM_CREATOR_RESULT");
    c.setSqlType(Types.SMALLINT);
    c.setWeight(5);
    addIntegratedColumn(c);
  }

  /**
   * Adds to the SELECT list only what the given column needs. DATA_TYPE selects nothing, because
   * its value is the constant TYPE_LABEL. Identifiers that are not COLUMNS add nothing.
   */
  @Override
  protected void queryColumn(TableColumn col, Set<String> connections, Set<String> fields) {
    // connections is left untouched, so no column here asks for another table to be joined. fields
    // is a Set, so a field that is added twice is kept only once.
    if (col.getIdentifier() instanceof COLUMNS) {
      switch ((COLUMNS) col.getIdentifier()) {
        case ID:
          fields.add("T.CASH_REPORT_ID");
          break;
        case REFERENCE_NUMBER:
          fields.add("T.REFERENCE_NUMBER");
          break;
        case STARTING_DATE:
          fields.add("T.STARTING_TIME");
          break;
        case CLOSING_DATE:
          fields.add("T.CLOSING_TIME");
          break;
        case STARTING_VALUE:
          fields.add("T.STARTING_VALUE");
          break;
        case INCOME:
          fields.add("T.INCOME");
          break;
        case OUTCOME:
          fields.add("T.OUTCOME");
          break;
        case CLOSING_VALUE:
          fields.add("T.CLOSING_VALUE");
          break;
        case DIFFERENCE:
          fields.add("T.DIFFERENCE");
          break;
        case SYSTEM_CREATION_TIME:
          // The alias must match the name read back in fillColumn and given to setQueryFiled.
          fields.add("T.SYSTEM_CREATION_TIME AS SYSTEM_CREATION_TIME_RESULT");
          break;
        case SYSTEM_CREATOR:
          fields.add("T.SYSTEM_CREATOR AS SYSTEM_CREATOR_RESULT");
          break;
      }
    }
  }

  /**
   * Reads one cell from the current row. The names must match what queryColumn selected.
   * Identifiers that are not COLUMNS yield null.
   */
  @Override
  public Object fillColumn(TableColumn col, ResultSet resultSet) throws SQLException {
    // The labels read here carry no "T." prefix, because a result set exposes a selected "T.X"
    // under the label X.
    if (col.getIdentifier() instanceof COLUMNS) {
      switch ((COLUMNS) col.getIdentifier()) {
        case ID:
          // getInt returns 0 for SQL NULL.
          return resultSet.getInt("CASH_REPORT_ID");
        case REFERENCE_NUMBER:
          return resultSet.getString("REFERENCE_NUMBER");
        case STARTING_DATE:
          return resultSet.getDate("STARTING_TIME");
        case CLOSING_DATE:
          return resultSet.getDate("CLOSING_TIME");
        case STARTING_VALUE:
          return resultSet.getBigDecimal("STARTING_VALUE");
        case INCOME:
          return resultSet.getBigDecimal("INCOME");
        case OUTCOME:
          return resultSet.getBigDecimal("OUTCOME");
        case CLOSING_VALUE:
          return resultSet.getBigDecimal("CLOSING_VALUE");
        case DIFFERENCE:
          return resultSet.getBigDecimal("DIFFERENCE");
        case SYSTEM_CREATION_TIME:
          return resultSet.getTimestamp("SYSTEM_CREATION_TIME_RESULT");
        case SYSTEM_CREATOR:
          // The creator id is looked up as a user object, so the cell shows the user rather than
          // the raw number.
          return Database.getInstance().getUserHandler().getUser((Integer) resultSet.getObject("SYSTEM_CREATOR_RESULT"));
        case DATA_TYPE:
          // Nothing is read from the result set for this column.
          return TYPE_LABEL;
      }
    }
    return null;
  }

  /**
   * This overload reads the CashReport's fields and getters directly instead of a query row. No
   * database lookup happens, so SYSTEM_CREATOR comes straight from getCreator and ID comes from
   * getId rather than from getInt.
   */
  @Override
  public Object fillColumn(TableColumn col, CashReport x) {
    if (col.getIdentifier() instanceof COLUMNS) {
      switch ((COLUMNS) col.getIdentifier()) {
        case ID:
          return x.getId();
        case REFERENCE_NUMBER:
          return x.referenceNumber;
        case STARTING_DATE:
          return x.startingDate;
        case CLOSING_DATE:
          return x.closingDate;
        case STARTING_VALUE:
          return x.startingValue;
        case INCOME:
          return x.income;
        case OUTCOME:
          return x.outcome;
        case CLOSING_VALUE:
          return x.closingValue;
        case DIFFERENCE:
          return x.difference;
        case SYSTEM_CREATION_TIME:
          return x.getCreationTime();
        case SYSTEM_CREATOR:
          return x.getCreator();
        // The same shared TYPE_LABEL is returned as in the result-set path, so rows from either
        // source show the same label.
        case DATA_TYPE:
          return TYPE_LABEL;
      }
    }
    return null;
  }

  /**
   * Nothing here needs clearing. TYPE_LABEL is static and shared by all rows, so it stays in
   * place.
   */
  @Override
  public void clearTemporaryData() {
  }
}
