/*
 * Shows cash certificates as a configurable, filterable table, filled either from SQL result rows
 * or from loaded CashCertificate objects. installColumns must run first: it registers the fixed
 * columns, keyed by COLUMNS constants, and one column per active user-defined data column, keyed
 * by its Integer id, and it fills columnMap. queryColumn then adds the select fields and joins
 * that each visible column needs, and fillColumn(ResultSet) reads them back by the same names or
 * aliases. fillColumn(CashCertificate) gives the same values from an in-memory object. A cached
 * report, the lazily fetched structure list and the filter setters are the panel's only state
 * beyond the base class.
 */
package net.norvoto.ws3.cashregister.surface.user;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.table.TableColumn;

import net.norvoto.swings.ComparableLabel;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.structure.DataStructureList;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.database.structure.Table;
import net.norvoto.ws.database.user.UserTableCellRenderer;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.table.FormattedComponentCellRenderer;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.filter.NumberTableFilter;
import net.norvoto.ws.table.filter.StringTableFilter;
import net.norvoto.ws.table.filter.TimestampTableFilter;
import net.norvoto.ws.table.filter.UserTableFilter;
import net.norvoto.ws.table.renderer.DateTableCellRenderer;
import net.norvoto.ws.table.renderer.DecimalTableCellRenderer;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;
import net.norvoto.ws.type.IconTypeTableCellRenderer;
import net.norvoto.ws3.cashregister.CashRegisterBundle;
import net.norvoto.ws3.cashregister.logic.CashCertificateLogic;
import net.norvoto.ws3.cashregister.structure.CashCertificate;
import net.norvoto.ws3.cashregister.structure.CashCertificateState;
import net.norvoto.ws3.cashregister.structure.CashCertificateType;
import net.norvoto.ws3.cashregister.structure.CashReport;
import net.norvoto.ws3.cashregister.surface.integration.CashCertificateIntegration;
import net.norvoto.ws3.cashregister.surface.integration.CashCertificateIntegrationLogic;

public class CashCertificateTablePanel extends IntegratedTable<CashCertificate>{
	
	/**
	 * One shared label instance is returned for every row of the DATA_TYPE column, by both
	 * fillColumn paths, so the column needs no query field.
	 */
	public static final JLabel TYPE_LABEL = new ComparableLabel(
			CashRegisterBundle.getString("CASH_CERTIFICATE"),
			CashCertificateLogic.getIcon(22), 2);


	/**
	 * Binds the panel to CashCertificate objects and to the CASH_CERTIFICATE table name; columns
	 * are added later by installColumns, not here.
	 */
	public CashCertificateTablePanel(){
		setObjectClass(CashCertificate.class);
		setTitle(CashRegisterBundle.getString("CASH_CERTIFICATES"));
		setTableName("CASH_CERTIFICATE");
	}

	/**
	 * Identifiers of the fixed columns; user-defined data columns use their Integer id instead,
	 * which is how queryColumn and both fillColumn methods tell the two kinds apart. Display order
	 * comes from the order of addIntegratedColumn calls, not from this enum.
	 */
	public enum COLUMNS{
		ID, DATA_TYPE, TYPE, DATE, STATE, REFERENCE_NUMBER, REPORT_REFERENCE_NUMBER,
		CUSTOMER, OLD_BALANCE, INCOME , OUTCOME, AMOUNT, NEW_BALANCE, 
		CASHIER, CONNECTED_NAME, CONNECTED_ID, NOTES, SYSTEM_CREATION_TIME, SYSTEM_CREATOR;
	}

	/**
	 * Single reusable report holder for updateReport, so rows that share a report id load it only
	 * once.
	 */
	private final CashReport report = new CashReport();
	/**
	 * Every DataColumn of the CASH_CERTIFICATE data table, active or not, keyed by id; queryColumn
	 * and fillColumn(ResultSet) look up Integer-identified columns here, so it must be filled
	 * before either runs.
	 */
	private final Map<Integer, DataColumn> columnMap = new HashMap<>();
	/**
	 * Fetched lazily by getDataStructureList and reset by clearTemporaryData.
	 */
	private DataStructureList dataStructureList;

	@Override
	public void installColumns() {
		DataTable data = new DataTable("CASH_CERTIFICATE");

		// Clearing first keeps ids from an earlier install out of the map when the column set
		// changes.
		columnMap.clear();
		for(DataColumn c : data.getColumns()) columnMap.put(c.getId(), c);

		IntegratedColumn c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setFixed(true);
		c.setIdentifier(COLUMNS.ID);
		c.setTitle(CashRegisterBundle.getString("CASH_ID"));
		c.setCellRenderer(new IntegratedTableCellRenderer(4));
		c.setFilterClass(NumberTableFilter.class);
		c.setWeight(-1);
		c.setFixWidth(100);
		c.setFilterOrderField("T.CASH_CERTIFICATE_ID");
		c.setSqlType(Types.INTEGER);
		c.setSearchingEnabled(true);
		addIntegratedColumn(c);

		if(type != 2) {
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
		c.setCellRenderer(new IntegratedTableCellRenderer(2));
		c.setFilterClass(StringTableFilter.class);
		c.setFilterOrderField("T.REFERENCE_NUMBER");
		c.setQueryFiled("REFERENCE_NUMBER");
		c.setSqlType(Types.VARCHAR);
		c.setSearchingEnabled(true);
		c.setWeight(15);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.REPORT_REFERENCE_NUMBER);
		c.setTitle(CashRegisterBundle.getString("CASH_REPORT"));
		c.setCellRenderer(new IntegratedTableCellRenderer(2));
		c.setFilterClass(StringTableFilter.class);
		c.setFilterOrderField("R.REFERENCE_NUMBER");
		c.setQueryFiled("REPORT_REFERENCE_NUMBER");
		c.setSqlType(Types.VARCHAR);
		c.setSearchingEnabled(true);
		c.setWeight(15);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.DATE);
		c.setTitle(CashRegisterBundle.getString("CASH_DATE"));
		c.setCellRenderer(new DateTableCellRenderer(Format.getDateFormat(), 0));
		c.setFilterClass(TimestampTableFilter.class);
		c.setFilterOrderField("T.DATE");
		c.setQueryFiled("DATE");
		c.setSqlType(Types.DATE);
		c.setWeight(10);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.TYPE);
		c.setTitle(CashRegisterBundle.getString("CASH_DIRECTION"));
		c.setCellRenderer(new IconTypeTableCellRenderer());
		c.setFilterClass(CashCertificateTypeTableFilter.class);
		c.setFilterOrderField("T.TYPE");
		c.setQueryFiled("TYPE");
		c.setSqlType(Types.SMALLINT);
		c.setWeight(5);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.STATE);
		c.setTitle(CashRegisterBundle.getString("CASH_STATE"));
		c.setCellRenderer(new IconTypeTableCellRenderer());
		c.setFilterClass(CashStatTableFilter.class);
		c.setFilterOrderField("T.STATE");
		c.setQueryFiled("STATE");
		c.setSqlType(Types.SMALLINT);
		c.setSearchingEnabled(false);
		c.setWeight(5);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.CUSTOMER);
		c.setTitle(CashRegisterBundle.getString("CASH_CUSTOMER"));
		c.setCellRenderer(new IntegratedTableCellRenderer(2));
		c.setFilterClass(StringTableFilter.class);
		c.setFilterOrderField("T.CUSTOMER_NAME");
		c.setQueryFiled("CUSTOMER_NAME");
		c.setSqlType(Types.VARCHAR);
		c.setSearchingEnabled(true);
		c.setWeight(15);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.OLD_BALANCE);
		c.setTitle(CashRegisterBundle.getString("CASH_OLD_BALANCE"));
		c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), 4));
		// Shares the BALANCE query field with NEW_BALANCE; the old value is derived in fillColumn
		// as BALANCE minus AMOUNT.
		c.setFilterOrderField("T.BALANCE");
		c.setQueryFiled("BALANCE");
		c.setSqlType(Types.DECIMAL);
		c.setSearchingEnabled(true);
		c.setWeight(5);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.INCOME);
		c.setTitle(CashRegisterBundle.getString("INCOME"));
		c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), 4));
		// Sorting and filtering use the same expression as the select: an amount of 40 gives
		// income 40, an amount of -25 gives income 0.
		c.setFilterOrderField("(CASE WHEN AMOUNT>0 THEN AMOUNT ELSE 0 END)");
		c.setQueryFiled("INCOME");
		c.setSqlType(Types.DECIMAL);
		c.setSearchingEnabled(true);
		c.setSumEnabled(true);
		c.setWeight(5);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.OUTCOME);
		c.setTitle(CashRegisterBundle.getString("OUTCOME"));
		c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), 4));
		// Negated so outcome is positive: an amount of -25 gives outcome 25, an amount of 40 gives
		// outcome 0.
		c.setFilterOrderField("(CASE WHEN AMOUNT<0 THEN -AMOUNT ELSE 0 END)");
		c.setQueryFiled("OUTCOME");
		c.setSqlType(Types.DECIMAL);
		c.setSearchingEnabled(true);
		c.setSumEnabled(true);
		c.setWeight(5);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(false);
		c.setIdentifier(COLUMNS.AMOUNT);
		c.setTitle(CashRegisterBundle.getString("CASH_AMOUNT"));
		c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), 4));
		c.setFilterOrderField("T.AMOUNT");
		c.setQueryFiled("AMOUNT");
		c.setSqlType(Types.DECIMAL);
		c.setSearchingEnabled(true);
		c.setSumEnabled(true);
		c.setWeight(5);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.NEW_BALANCE);
		c.setTitle(CashRegisterBundle.getString("CASH_NEW_BALANCE"));
		c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), 4));
		c.setFilterOrderField("T.BALANCE");
		c.setQueryFiled("BALANCE");
		c.setSqlType(Types.DECIMAL);
		c.setSearchingEnabled(true);
		c.setWeight(5);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.CASHIER);
		c.setTitle(CashRegisterBundle.getString("CASHIER"));
		c.setCellRenderer(new UserTableCellRenderer(16));
		c.setFilterClass(StringTableFilter.class);
		c.setFilterOrderField("T.CASHIER_NAME");
		c.setQueryFiled("CASHIER_NAME");
		c.setSqlType(Types.SMALLINT);
		c.setWeight(5);
		addIntegratedColumn(c);

		// user-defined data columns; only the first three are visible by default
		List<DataColumn> columns = data.getColumns();
		// Counts only active columns, so inactive ones do not use up a visible slot.
		int i = 0;
		for(DataColumn column : columns) {
			if(column.isActive()) {
				c = new IntegratedColumn();
				// With active columns A, B, C and D in that order, A, B and C start visible and D
				// starts hidden.
				c.setDefaultVisibility(i++ < 3);
				c.setIdentifier(column.getId());
				c.setTitle(column.getColumnName());
				c.setCellRenderer(column.getRenderer());
				c.setFilterClass(column.getType().getFilterClass());
				// The T. prefix matches the alias of the certificate table used by the other fixed
				// columns.
				c.setFilterOrderField("T." + column.getMainColumnName());
				c.setQueryFiled(column.getMainColumnName());
				c.setSumEnabled(column.isSumEnabled());
				c.setSqlType(column.getType().getSqlType());
				c.setSearchingEnabled(column.isSearchingEnabled());
				c.setWeight(1);
				addIntegratedColumn(c);
			}
		}

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.CONNECTED_NAME);
		c.setTitle(CashRegisterBundle.getString("CONNECTED_NAME"));
		c.setCellRenderer(new IntegratedTableCellRenderer(2));
		c.setFilterClass(StringTableFilter.class);
		c.setFilterOrderField("T.CONNECTION_KEY");
		c.setQueryFiled("CONNECTION_KEY");
		c.setSqlType(Types.VARCHAR);
		c.setSearchingEnabled(true);
		c.setWeight(15);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.CONNECTED_ID);
		c.setTitle(CashRegisterBundle.getString("CONNECTED_ID"));
		c.setCellRenderer(new IntegratedTableCellRenderer(2));
		c.setFilterOrderField("T.CONNECTION_ID");
		c.setQueryFiled("CONNECTION_ID");
		c.setSqlType(Types.DECIMAL);
		c.setSearchingEnabled(true);
		c.setWeight(5);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(false);
		c.setIdentifier(COLUMNS.NOTES);
		c.setTitle(CashRegisterBundle.getString("CASH_NOTES"));
		c.setCellRenderer(new IntegratedTableCellRenderer(2));
		c.setFilterOrderField("T.NOTES");
		c.setQueryFiled("NOTES");
		c.setSqlType(Types.VARCHAR);
		c.setSearchingEnabled(true);
		c.setWeight(15);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(false);
		c.setIdentifier(COLUMNS.SYSTEM_CREATION_TIME);
		c.setTitle(CashRegisterBundle.getString("CASH_CREATED"));
		c.setCellRenderer(new IntegratedTableCellRenderer(0));
		c.setFilterClass(TimestampTableFilter.class);
		c.setFilterOrderField("T.SYSTEM_CREATION_TIME");
		c.setQueryFiled("SYSTEM_CREATION_TIME_RESULT");
		c.setSqlType(Types.TIMESTAMP);
		c.setSearchingEnabled(true);
		c.setWeight(5);
		addIntegratedColumn(c);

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

	@Override
	protected void queryColumn(TableColumn col,
			Set<String> connections, Set<String> fields) {

		// Each case adds the columns, aliases or joins that fillColumn(ResultSet) reads back for
		// that column; both are sets, so columns asking for the same field, such as OLD_BALANCE
		// and AMOUNT, add it once.
		if(col.getIdentifier() instanceof COLUMNS) switch((COLUMNS)col.getIdentifier()) {
		case ID:
			fields.add("T.CASH_CERTIFICATE_ID");
			break;
		case TYPE:
			fields.add("T.TYPE");
			break;
		case STATE:
			fields.add("T.STATE");
			break;
		case REFERENCE_NUMBER:
			fields.add("T.REFERENCE_NUMBER");
			break;
		case REPORT_REFERENCE_NUMBER:
			// An outer join keeps certificates with no report in the result; their report
			// reference number comes back as null.
			connections.add("LEFT OUTER JOIN CASH_REPORT AS R ON T.REPORT_ID" +
					" = R.CASH_REPORT_ID");
			fields.add("R.REFERENCE_NUMBER AS REPORT_REFERENCE_NUMBER");
			break;
		case DATE:
			fields.add("T.DATE");
			break;
		case CUSTOMER:
			fields.add("T.CUSTOMER_NAME");
			break;
		case OLD_BALANCE:
			// Both values are needed because fillColumn computes the old balance from them.
			fields.add("T.BALANCE");
			fields.add("T.AMOUNT");
			break;
		case INCOME:
			// INCOME has no break, so selecting it also adds the OUTCOME expression and T.AMOUNT;
			// OUTCOME likewise falls through to AMOUNT.
			fields.add("(CASE WHEN AMOUNT>0 THEN "
					+ "AMOUNT ELSE 0 END) AS INCOME");
		case OUTCOME:
			fields.add("(CASE WHEN AMOUNT<0 THEN "
					+ "-AMOUNT ELSE 0 END) AS OUTCOME");
		case AMOUNT:
			fields.add("T.AMOUNT");
			break;
		case NEW_BALANCE:
			fields.add("T.BALANCE");
			break;
		case CASHIER:
			fields.add("T.CASHIER_NAME");
			break;
		case CONNECTED_NAME:
			fields.add("T.CONNECTION_KEY");
			break;
		case CONNECTED_ID:
			fields.add("T.CONNECTION_ID");
			break;
		case NOTES:
			fields.add("T.NOTES");
			break;
		case SYSTEM_CREATION_TIME:
			// The alias is what fillColumn(ResultSet) and the column's query field read.
			fields.add("T.SYSTEM_CREATION_TIME AS SYSTEM_CREATION_TIME_RESULT");
			break;
		case SYSTEM_CREATOR:
			fields.add("T.SYSTEM_CREATOR AS SYSTEM_CREATOR_RESULT");
			break;
		}

		else if(col.getIdentifier() instanceof Integer) {
			// A user-defined column can span several table columns, and each is selected with the
			// T. prefix.
			for(String columnName : columnMap.get((Integer) col.getIdentifier()).getTableColumnNames()){
				fields.add("T." + columnName);
			}
		}
	}

	@Override
	public Object fillColumn(TableColumn col, ResultSet r)
			throws SQLException {

		// Reads the names and aliases that queryColumn selected, so a renamed field must change in
		// both methods and in the column's query field.
		if(col.getIdentifier() instanceof COLUMNS) switch((COLUMNS)col.getIdentifier()) {
		case ID:
			return r.getInt("CASH_CERTIFICATE_ID");
		case TYPE:
			return CashCertificateType.valueOf(r.getInt("TYPE"));
		case STATE:
			return CashCertificateState.valueOf(r.getShort("STATE"));
		case REFERENCE_NUMBER:
			return r.getString("REFERENCE_NUMBER");
		case REPORT_REFERENCE_NUMBER:
			return r.getString("REPORT_REFERENCE_NUMBER");
		case DATE:
			return r.getDate("DATE");
		case CUSTOMER:
			return r.getString("CUSTOMER_NAME");
		// The stored balance is the balance after the certificate, so the balance before it is
		// balance minus amount: balance 150 and amount 50 give 100, balance 150 and amount -30
		// give 180.
		case OLD_BALANCE: {
			BigDecimal balance = r.getBigDecimal("BALANCE");
			BigDecimal amount = r.getBigDecimal("AMOUNT");
			return balance.subtract(amount);
		}
		case OUTCOME:
			return r.getBigDecimal("OUTCOME");
		case INCOME:
			return r.getBigDecimal("INCOME");
		case AMOUNT:
			return r.getBigDecimal("AMOUNT");
		case NEW_BALANCE:
			return r.getBigDecimal("BALANCE");
		case CASHIER:
			return r.getString("CASHIER_NAME");
		case CONNECTED_NAME: {
			// The connection key is resolved to a table in the structure list, and its public name
			// is shown; an unknown key shows null.
			Table table = getDataStructureList().findTableForName(r.getString("CONNECTION_KEY"));
			return table == null ? null : table.getPublicName();
		}
		case CONNECTED_ID:
			return r.getObject("CONNECTION_ID");
		case NOTES:
			return r.getString("NOTES");
		case SYSTEM_CREATION_TIME:
			return r.getTimestamp("SYSTEM_CREATION_TIME_RESULT");
		case SYSTEM_CREATOR:
			return Database.getInstance().getUserHandler().getUser(
					(Integer)r.getObject("SYSTEM_CREATOR_RESULT"));
		case DATA_TYPE:
			return TYPE_LABEL;
		}

		else if(col.getIdentifier() instanceof Integer) {
			// The DataColumn for that id turns its own selected fields back into one value.
			return columnMap.get((Integer) col.getIdentifier()).loadValueFromResults(r);
		}

		return null;
	}
	
	@Override
	public Object fillColumn(TableColumn col, CashCertificate x) {

		// Gives the same values as the ResultSet path, but from a loaded object, so income,
		// outcome and old balance come from the object's methods instead of SQL expressions.
		if(col.getIdentifier() instanceof COLUMNS) switch((COLUMNS)col.getIdentifier()) {
		case ID:
			return x.getId();
		case TYPE:
			return x.type;
		case STATE:
			return x.state;
		case REFERENCE_NUMBER:
			return x.referenceNumber;
		case REPORT_REFERENCE_NUMBER:
			// Loads the report only when its id differs from the one last loaded; a null id is
			// checked here because the cached report keeps the last loaded fields.
			updateReport(x.reportId);
			return x.reportId == null ? null : report.referenceNumber;
		case DATE:
			return x.date;
		case CUSTOMER:
			return x.customerName;
		case OLD_BALANCE:
			return x.getOldBalance();
		case INCOME:
			return x.getIncome();
		case OUTCOME:
			return x.getOutcome();
		case AMOUNT:
			return x.amount;
		case NEW_BALANCE:
			return x.balance;
		case CASHIER:
			return x.cashierName;
		case CONNECTED_NAME: {
			// The connection name here comes from the certificate integration registered for the
			// connection key, not from the data structure list used by the ResultSet path.
			if(x.connection == null) return null;
			CashCertificateIntegration integration = 
					CashCertificateIntegrationLogic.getIntegration(x.connection.getKey());

			return integration == null ? null : integration.objectName;
		}
		case CONNECTED_ID:
			return x.connection == null ? null : x.connection.getId();
		case NOTES:
			return x.notes;
		case SYSTEM_CREATION_TIME:
			return x.getCreationTime();
		case SYSTEM_CREATOR:
			return x.getCreator();
		case DATA_TYPE:
			return TYPE_LABEL;
		}

		else if(col.getIdentifier() instanceof Integer) {
			// Scans the object's own data columns for a matching id and returns null when the
			// object has no data or no such column.
			DataTable data = x.data;
			if(data != null) {
				for(DataColumn c : data.getColumns()) if(col.getIdentifier().equals(c.getId())) {
					return c.getValue();
				}
			}
		}

		return null;
	}

	/**
	 * Fetched from the database engine on first use and reused until clearTemporaryData resets it.
	 */
	public DataStructureList getDataStructureList() {
		if(dataStructureList == null) dataStructureList = Database.getInstance().getEngine().getDataStructures();
		return dataStructureList;
	}

	// reloads the cached report only when a different report is requested
	private void updateReport(Integer id) {
		// Objects.equals handles null ids, so switching from a report to no report still records
		// the change, but nothing is loaded when the new id is null.
		if(!Objects.equals(report.id, id)) {
			report.id = id;
			if(id != null) Database.getInstance().getEntityHandler().load(report);
		}
	}

	/**
	 * Each setter hands one condition to setFilter, so a report, customer or connection filter is
	 * not combined with the others here; a null argument passes null to setFilter.
	 */
	public void setReportFilter(Integer reportId) {
		if(reportId == null) {
			super.setFilter(null);
			return;
		}
		// Builds a condition on the certificate alias, for example T.REPORT_ID=12 for report 12.
		super.setFilter("T.REPORT_ID=" + reportId);
	}

	public void setCustomerFilter(Integer customerId) {
		if(customerId == null) {
			super.setFilter(null);
			return;
		}
		super.setFilter("T.CUSTOMER_ID=" + customerId);
	}

	public void setRecordConnectionFilter(RecordConnection connection) {
		if(connection == null) {
			super.setFilter(null);
			return;
		}
		// The connection supplies its own SQL condition.
		super.setFilter(connection.getCondition());
	}

	@Override
	public void clearTemporaryData() {
		// Dropping the cached list makes the next getDataStructureList call fetch it again.
		dataStructureList = null;
	}

}
