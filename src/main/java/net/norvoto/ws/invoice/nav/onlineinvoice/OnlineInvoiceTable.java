/*
 * Lists invoices in an IntegratedTable with columns for id, type, reference number, dates,
 * customer, rounded gross sum and the NAV state, time and error/warning text. installColumns
 * registers each column's renderer, filter class and the SQL expression used to filter and order
 * it. queryColumn then adds the SELECT fields and joins a shown column needs, and the ResultSet
 * overload of fillColumn reads those same names back, so all three must agree on aliases. The
 * Invoice overload builds the same cells from a loaded Invoice, fetching the customer through one
 * reused InvoiceCustomer that fillTable resets before each fill. For incoming invoices the
 * customer is the seller and the gross sum is negated, both in SQL and in Java.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Objects;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import net.norvoto.commons.StringUtils;
import net.norvoto.swings.ComparableLabel;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.structure.DataStructureList;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.database.user.UserTableCellRenderer;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.invoice.InvoiceBundle;
import net.norvoto.ws.invoice.InvoiceCustomer;
import net.norvoto.ws.invoice.InvoiceCustomerType;
import net.norvoto.ws.invoice.InvoiceType;
import net.norvoto.ws.invoice.InvoiceTypeTableFilter;
import net.norvoto.ws.table.FormattedComponentCellRenderer;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.filter.StringTableFilter;
import net.norvoto.ws.table.filter.TimestampTableFilter;
import net.norvoto.ws.table.filter.UserTableFilter;
import net.norvoto.ws.table.renderer.DateTableCellRenderer;
import net.norvoto.ws.table.renderer.DecimalTableCellRenderer;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;
import net.norvoto.ws.type.ColoredTypeTableCellRenderer;
import net.norvoto.ws.type.IconTypeTableCellRenderer;

public class OnlineInvoiceTable extends IntegratedTable<Invoice> {

	/**
	 * One shared label instance is returned as the DATA_TYPE cell of every row by both fillColumn
	 * overloads.
	 */
	public static final JLabel TYPE_LABEL = new ComparableLabel(InvoiceBundle.getString("INVOICE_INVOICE"), Invoice.getIcon(22), JLabel.LEFT); //$NON-NLS-1$

	/**
	 * Concatenated into the SQL CASE expressions and compared in both fillColumn overloads to pick
	 * the seller as customer and to flip the sign of the gross sum.
	 */
	private static final int INCOMMING_TYPE = InvoiceType.INCOMMING_INVOICE.getId();

	// embedded values
	private final InvoiceCustomer ic = new InvoiceCustomer(InvoiceCustomerType.BUYER);
	/**
	 * Fetched lazily by getDataStructureList and dropped in deinitialize, so a later call fetches
	 * it again.
	 */
	private DataStructureList dataStructureList;
	private Integer typeId;
	/**
	 * Handed to the CHECK_TIMESTAMP renderer when the columns are installed, so assigning a new
	 * object to this field afterwards would not reach that renderer.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm"); //$NON-NLS-1$

	/**
	 * The constructor of the class.
	 */
	public OnlineInvoiceTable() {
		setObjectClass(Invoice.class);
		setTitle(InvoiceBundle.getString("INVOICE_INVOICES")); //$NON-NLS-1$
		setTableName("INVOICE"); //$NON-NLS-1$
	}

	@Override
	public void initialize() {
		super.initialize();
	}

	@Override
	public void deinitialize() {
		super.deinitialize();
		// Clearing the cache makes the next getDataStructureList call ask the database engine
		// again.
		dataStructureList = null;
	}

	public DataStructureList getDataStructureList() {
		if (dataStructureList == null) {
			dataStructureList = Database.getInstance().getEngine().getDataStructures();
		}
		return dataStructureList;
	}

	/**
	 * Used as column identifiers; both fillColumn overloads and queryColumn switch on them, while
	 * Integer identifiers are handled only by the Invoice overload.
	 */
	public enum COLUMNS {
		ID, DATA_TYPE, TYPE, REFERENCE_NUMBER, CREATION_TIME, STATE, CHECK_TIMESTAMP, ERROR, CUSTOMER, ROUNDED_GROSS, SYSTEM_CREATION_TIME, SYSTEM_CREATOR
	}

	/**
	 * Each filterOrderField is an SQL expression over the alias T, and each query field name must
	 * match a name that queryColumn selects, such as CUSTOMER_NAME or SYSTEM_CREATION_TIME_RESULT.
	 */
	public void installColumns() {
		IntegratedColumn c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setFixed(true);
		c.setIdentifier(COLUMNS.ID);
		c.setTitle(InvoiceBundle.getString("INVOICE_ID")); //$NON-NLS-1$
		c.setCellRenderer(new IntegratedTableCellRenderer(SwingConstants.RIGHT));
		// No filter class is given for the id, but it still takes part in searching through its
		// SQL type.
		c.setFilterClass(null);
		c.setFixWidth(100);
		c.setFilterOrderField("T.INVOICE_ID"); //$NON-NLS-1$
		c.setSqlType(Types.INTEGER);
		c.setSearchingEnabled(true);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(false);
		c.setFixed(false);
		c.setIdentifier(COLUMNS.DATA_TYPE);
		c.setTitle(InvoiceBundle.getString("INVOICE_DATA_TYPE")); //$NON-NLS-1$
		c.setCellRenderer(new FormattedComponentCellRenderer());
		c.setFixWidth(120);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setFixed(false);
		c.setIdentifier(COLUMNS.TYPE);
		c.setTitle(InvoiceBundle.getString("INVOICE_TYPE")); //$NON-NLS-1$
		c.setCellRenderer(new ColoredTypeTableCellRenderer());
		c.setFilterClass(InvoiceTypeTableFilter.class);
		c.setFilterOrderField("T.TYPE"); //$NON-NLS-1$
		c.setSqlType(Types.SMALLINT);
		c.setWeight(5);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setFixed(false);
		c.setIdentifier(COLUMNS.REFERENCE_NUMBER);
		c.setTitle(InvoiceBundle.getString("INVOICE_REFERENCE_NUMBER_SHORT")); //$NON-NLS-1$
		c.setCellRenderer(new IntegratedTableCellRenderer(SwingConstants.LEFT));
		c.setFixWidth(180);
		c.setFilterOrderField("T.REFERENCE_NUMBER"); //$NON-NLS-1$
		c.setSqlType(Types.VARCHAR);
		c.setSearchingEnabled(true);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setFixed(false);
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.CREATION_TIME);
		c.setTitle(InvoiceBundle.getString("INVOICE_CREATION_TIME")); //$NON-NLS-1$
		c.setCellRenderer(new IntegratedTableCellRenderer(SwingConstants.CENTER));
		c.setFilterClass(TimestampTableFilter.class);
		c.setFilterOrderField("T.CREATION_TIME"); //$NON-NLS-1$
		c.setQueryFiled("CREATION_TIME"); //$NON-NLS-1$
		c.setSqlType(Types.TIMESTAMP);
		c.setSearchingEnabled(true);
		c.setFixWidth(80);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setFixed(true);
		c.setIdentifier(COLUMNS.STATE);
		c.setTitle(InvoiceBundle.getString("ONLINE")); //$NON-NLS-1$
		c.setCellRenderer(new IconTypeTableCellRenderer());
		c.setFilterClass(InvoiceStateTableFilter.class);
		c.setFilterOrderField("T.NAV_STATE"); //$NON-NLS-1$
		c.setSqlType(Types.SMALLINT);
		c.setWeight(5);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setFixed(false);
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.CHECK_TIMESTAMP);
		c.setTitle(InvoiceBundle.getString("TIME")); //$NON-NLS-1$
		c.setCellRenderer(new DateTableCellRenderer(format));
		c.setFilterClass(TimestampTableFilter.class);
		c.setFilterOrderField("T.NAV_TIME"); //$NON-NLS-1$
		c.setQueryFiled("NAV_TIME"); //$NON-NLS-1$
		c.setSqlType(Types.TIMESTAMP);
		c.setSearchingEnabled(true);
		c.setFixWidth(80);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setFixed(false);
		c.setIdentifier(COLUMNS.ERROR);
		c.setTitle("Hiba / figyelmeztetés"); //$NON-NLS-1$
		c.setCellRenderer(new IntegratedTableCellRenderer(SwingConstants.LEFT));
		c.setWeight(10);
		c.setFilterOrderField("T.NAV_ERRORS"); //$NON-NLS-1$
		c.setSqlType(Types.VARCHAR);
		c.setSearchingEnabled(true);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setFixed(false);
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.CUSTOMER);
		c.setTitle(InvoiceBundle.getString("INVOICE_CUSTOMER")); //$NON-NLS-1$
		c.setCellRenderer(new IntegratedTableCellRenderer(SwingConstants.LEFT));
		c.setFilterClass(StringTableFilter.class);
		// Repeats the CASE from queryColumn without its alias so that filtering and ordering act
		// on the computed name: a row whose T.TYPE equals the incoming type uses
		// INVOICE_SELLER.NAME, any other row uses INVOICE_BUYER.NAME.
		String customerStatement = "CASE WHEN T.TYPE=" + INCOMMING_TYPE + " THEN INVOICE_SELLER.NAME " + "ELSE INVOICE_BUYER.NAME END"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		c.setFilterOrderField(customerStatement);
		c.setQueryFiled("CUSTOMER_NAME"); //$NON-NLS-1$
		c.setSqlType(Types.VARCHAR);
		c.setSearchingEnabled(true);
		c.setWeight(10);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setFixed(false);
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.ROUNDED_GROSS);
		c.setTitle(InvoiceBundle.getString("INVOICE_ROUNDED_GROSS_SUM_SHORT")); //$NON-NLS-1$
		c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat()));
		c.setWeight(3);
		// Orders and filters by the signed amount, so an incoming invoice of 1000 is placed as
		// -1000, matching the value fillColumn shows.
		String roundedGrossSumStatement = "CASE WHEN T.TYPE=" + INCOMMING_TYPE + " THEN -T.ROUNDED_GROSS_SUM " + "ELSE T.ROUNDED_GROSS_SUM END"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		c.setFilterOrderField(roundedGrossSumStatement);
		c.setSqlType(Types.DECIMAL);
		c.setSumEnabled(true);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(false);
		c.setIdentifier(COLUMNS.SYSTEM_CREATION_TIME);
		c.setTitle(InvoiceBundle.getString("INVOICE_CREATED")); //$NON-NLS-1$
		c.setCellRenderer(new IntegratedTableCellRenderer(SwingConstants.CENTER));
		c.setFilterClass(TimestampTableFilter.class);
		c.setFilterOrderField("T.SYSTEM_CREATION_TIME"); //$NON-NLS-1$
		c.setQueryFiled("SYSTEM_CREATION_TIME_RESULT"); //$NON-NLS-1$
		c.setSqlType(Types.TIMESTAMP);
		c.setSearchingEnabled(true);
		c.setWeight(5);
		addIntegratedColumn(c);

		// The creator column is only installed when authentication is enabled, and fillColumn
		// checks the same setting again before resolving the user.
		if (DatabaseConfiguration.isAuthenticationEnabled()) {
			c = new IntegratedColumn();
			c.setDefaultVisibility(false);
			c.setIdentifier(COLUMNS.SYSTEM_CREATOR);
			c.setTitle(InvoiceBundle.getString("INVOICE_CREATOR")); //$NON-NLS-1$
			c.setCellRenderer(new UserTableCellRenderer(16));
			c.setFilterClass(UserTableFilter.class);
			c.setFilterOrderField("T.SYSTEM_CREATOR"); //$NON-NLS-1$
			c.setQueryFiled("SYSTEM_CREATOR_RESULT"); //$NON-NLS-1$
			c.setSqlType(Types.SMALLINT);
			c.setWeight(5);
			addIntegratedColumn(c);
		}
	}

	/**
	 * Fields and joins go into sets, so a field requested by several columns is selected once.
	 * Only the ID case selects T.TYPE, which the TYPE and ROUNDED_GROSS cells also read back from
	 * the result set.
	 */
	protected void queryColumn(TableColumn col, Set<String> connections, Set<String> fields) {
		if (col.getIdentifier() instanceof COLUMNS) {
			switch ((COLUMNS) col.getIdentifier()) {
				case ID: {
					fields.add("T.INVOICE_ID"); //$NON-NLS-1$
					fields.add("T.TYPE"); //$NON-NLS-1$
					break;
				}
				case STATE: {
					// Selected unqualified as NAV_STATE, unlike the T.-prefixed fields of the
					// other cases.
					fields.add("NAV_STATE"); //$NON-NLS-1$
					break;
				}
				case REFERENCE_NUMBER: {
					fields.add("T.REFERENCE_NUMBER"); //$NON-NLS-1$
					break;
				}
				case CUSTOMER: {
					// Outer joins keep invoices that have no buyer or seller row; the CASE
					// expression then yields a null name for them.
					connections.add("LEFT OUTER JOIN INVOICE_CUSTOMER AS INVOICE_BUYER ON INVOICE_BUYER.INVOICE_CUSTOMER_ID = T.BUYER_ID"); //$NON-NLS-1$
					connections.add("LEFT OUTER JOIN INVOICE_CUSTOMER AS INVOICE_SELLER ON INVOICE_SELLER.INVOICE_CUSTOMER_ID = T.SELLER_ID"); //$NON-NLS-1$
					fields.add("CASE WHEN T.TYPE=" + INCOMMING_TYPE + " THEN INVOICE_SELLER.NAME " + "ELSE INVOICE_BUYER.NAME END AS CUSTOMER_NAME"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					break;
				}
				case CREATION_TIME: {
					fields.add("T.CREATION_TIME"); //$NON-NLS-1$
					break;
				}
				case CHECK_TIMESTAMP: {
					fields.add("T.NAV_TIME"); //$NON-NLS-1$
					break;
				}
				case ERROR: {
					fields.add("T.NAV_ERRORS"); //$NON-NLS-1$
					fields.add("T.NAV_WARNINGS"); //$NON-NLS-1$
					break;
				}
				case ROUNDED_GROSS: {
					fields.add("T.ROUNDED_GROSS_SUM"); //$NON-NLS-1$
					break;
				}
				case SYSTEM_CREATION_TIME: {
					// The alias is the name fillColumn and the column's query field use, so
					// renaming it means changing all three places.
					fields.add("T.SYSTEM_CREATION_TIME AS SYSTEM_CREATION_TIME_RESULT"); //$NON-NLS-1$
					break;
				}
				case SYSTEM_CREATOR: {
					fields.add("T.SYSTEM_CREATOR AS SYSTEM_CREATOR_RESULT"); //$NON-NLS-1$
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Reads each cell by column name from the current row; unknown identifiers, and SYSTEM_CREATOR
	 * when authentication is off (its break falls through), give null.
	 */
	public Object fillColumn(TableColumn col, ResultSet r) throws SQLException {
		if (col.getIdentifier() instanceof COLUMNS) {
			switch ((COLUMNS) col.getIdentifier()) {
				case ID: {
					Integer id = r.getInt("INVOICE_ID"); //$NON-NLS-1$
					// getObject keeps a SQL NULL type as null instead of turning it into 0 as
					// getInt would.
					Integer typeId = (Integer) r.getObject("TYPE"); //$NON-NLS-1$
					if (!Objects.equals(InvoiceType.CANCELLATION.getId(), typeId) && !Objects.equals(InvoiceType.CANCELLED_NORMAL.getId(), typeId) && Objects.equals(InvoiceType.CANCELLED_CORRECTION.getId(), typeId)) {
						// TODO valukat kell keresni
					}
					return id;
				}
				case STATE: {
					// getInt returns 0 for a SQL NULL, so such a row is mapped from state value 0.
					return OnlineInvoiceState.valueOf(r.getInt("NAV_STATE")); //$NON-NLS-1$
				}
				case REFERENCE_NUMBER: {
					return r.getString("REFERENCE_NUMBER"); //$NON-NLS-1$
				}
				case CUSTOMER: {
					return r.getString("CUSTOMER_NAME"); //$NON-NLS-1$
				}
				case CREATION_TIME: {
					return r.getTimestamp("CREATION_TIME"); //$NON-NLS-1$
				}
				case CHECK_TIMESTAMP: {
					return r.getTimestamp("NAV_TIME"); //$NON-NLS-1$
				}
				case ERROR: {
					// Errors and warnings are joined into one text, errors first. A null split
					// result becomes an empty array so the copies below work; for example two
					// errors and one warning give an array of length 3 with the warning copied to
					// index 2.
					String[] errors = StringUtils.split(r.getString("NAV_ERRORS"), ";"); //$NON-NLS-1$ //$NON-NLS-2$
					String[] warnings = StringUtils.split(r.getString("NAV_WARNINGS"), ";"); //$NON-NLS-1$ //$NON-NLS-2$
					if (errors == null) {
						errors = new String[0];
					}
					if (warnings == null) {
						warnings = new String[0];
					}
					String[] all = new String[errors.length + warnings.length];
					System.arraycopy(errors, 0, all, 0, errors.length);
					System.arraycopy(warnings, 0, all, errors.length, warnings.length);
					return StringUtils.concat(" ", all); //$NON-NLS-1$
				}
				case ROUNDED_GROSS: {
					// A NULL sum returns null before the type is read.
					BigDecimal sum = r.getBigDecimal("ROUNDED_GROSS_SUM"); //$NON-NLS-1$
					if (sum == null) {
						return null;
					}
					Integer typeId = (Integer) r.getObject("TYPE"); //$NON-NLS-1$
					// Incoming invoices show the negated sum, matching the SQL CASE used for
					// ordering.
					return typeId == INCOMMING_TYPE ? sum.negate() : sum;
				}
				case SYSTEM_CREATION_TIME: {
					return r.getTimestamp("SYSTEM_CREATION_TIME_RESULT"); //$NON-NLS-1$
				}
				case SYSTEM_CREATOR: {
					if (DatabaseConfiguration.isAuthenticationEnabled()) {
						// The stored creator id is passed to the user handler as read, including
						// null.
						return Database.getInstance().getUserHandler().getUser((Integer) r.getObject("SYSTEM_CREATOR_RESULT")); //$NON-NLS-1$
					}
					break;
				}
				case DATA_TYPE: {
					return TYPE_LABEL;
				}
				case TYPE: {
					// Maps the stored type id back to its InvoiceType.
					return InvoiceType.valueOf((Integer) r.getObject("TYPE")); //$NON-NLS-1$
				}
				default:
					break;
			}
		}
		return null;
	}

	@Override
	public Object fillColumn(TableColumn col, Invoice x) {
		if (col.getIdentifier() instanceof COLUMNS) {
			switch ((COLUMNS) col.getIdentifier()) {
				case ID: {
					if (!InvoiceType.CANCELLATION.equals(x.getType()) && InvoiceType.CANCELLED_NORMAL.equals(x.getType())) {
						// TODO valukat kell keresni
					}
					return x.getId();
				}
				case STATE: {
					return x.onlineInvoice.state;
				}
				case REFERENCE_NUMBER: {
					return x.getReferenceNumber();
				}
				case CUSTOMER: {
					if (InvoiceType.INCOMMING_INVOICE.equals(x.getType())) {
						// The customer is loaded only when the wanted id differs from the last one
						// held in ic, so rows with buyers 5, 5, 7 cause two loads instead of
						// three.
						if (!Objects.equals(ic.getId(), x.getSellerId())) {
							ic.setId(x.getSellerId());
							Database.getInstance().getEntityHandler().load(ic);
						}
					} else {
						if (!Objects.equals(ic.getId(), x.getBuyerId())) {
							ic.setId(x.getBuyerId());
							Database.getInstance().getEntityHandler().load(ic);
						}
					}
					// A null customer id yields a null name whatever the entity handler left in
					// ic.
					return ic.getId() == null ? null : ic.getName();
				}
				case CREATION_TIME: {
					return x.getInvoiceDate();
				}
				case CHECK_TIMESTAMP: {
					return x.onlineInvoice.registration;
				}
				case ERROR: {
					return x.onlineInvoice.errorMessages; // TODO criticals
				}
				case ROUNDED_GROSS: {
					return InvoiceType.INCOMMING_INVOICE.equals(x.getType()) ? x.getRoundedGrossSum().negate() : x.getRoundedGrossSum();
				}
				case SYSTEM_CREATION_TIME: {
					return x.getInvoiceDate();
				}
				case SYSTEM_CREATOR: {
					return x.getCreator();
				}
				case DATA_TYPE: {
					return TYPE_LABEL;
				}
				case TYPE: {
					return x.getType();
				}
				default:
					break;
			}
		} else if (col.getIdentifier() instanceof Integer) {
			DataTable data = x.getData();
			if (data != null) {
				for (DataColumn c : data.getColumns()) {
					if (col.getIdentifier().equals(c.getId())) {
						return c.getValue();
					}
				}
			}
		}
		return null;
	}

	public void setRangeFilter(Integer i) {
		if (i != null) {
			// A null range leaves the current filter as it is, whereas setConnectionFilter clears
			// it on null.
			setFilter("RANGE_ID=" + i); //$NON-NLS-1$
		}
	}

	public void setConnectionFilter(RecordConnection c) {
		if (c != null) {
			// The filter is replaced by the connection's condition through the superclass.
			super.setFilter(c.getCondition());
		} else {
			super.setFilter(null);
		}
	}

	@Override
	public void fillTable(int startIndex, int recordCount, boolean storeSelection, boolean action, boolean selectionChange) {
		// Forgetting the last customer id forces the first CUSTOMER cell of this fill to load from
		// the database rather than reuse a name from an earlier fill.
		ic.setId(null);
		super.fillTable(startIndex, recordCount, storeSelection, action, selectionChange);
	}

	/**
	 * Clears record specific values.
	 */
	public void clearTemporaryData() {
		// Resets the per-record type id held by the table.
		typeId = null;
	}

}
