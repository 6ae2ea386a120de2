/*
 * Builds the invoice list table: the columns it offers, the SQL select fields each column needs,
 * and the cell values read back either from a query row or from a loaded Invoice. installColumns
 * registers built-in columns, keyed by COLUMNS constants, and, unless WsConfig.simple is set,
 * user-defined columns from the "INVOICE" DataTable, keyed by Integer id and kept in columnMap.
 * queryColumn adds select fields per column, and fillColumn(ResultSet) reads them back under the
 * same names or aliases, so the two switches must stay in step. Each fill first clears
 * cancelledIds, then the ID cell records cancelled invoices, and prepareComponent tints those
 * rows. Amounts of incoming invoices are negated both in the SQL expressions and in Java, so sums
 * net sales against purchases.
 */
package net.norvoto.ws.invoice;

import icon.tango.TangoIcon;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.norvoto.commons.Tools;
import net.norvoto.swings.ComparableLabel;
import net.norvoto.ws.customer.CustomerModule;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.structure.DataStructureList;
import net.norvoto.ws.database.structure.DatabaseSystemFields;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.database.structure.Table;
import net.norvoto.ws.database.user.UserTableCellRenderer;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.invoice.nav.onlineinvoice.InvoiceStateTableFilter;
import net.norvoto.ws.invoice.nav.onlineinvoice.OnlineInvoiceState;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.system.WsConfig;
import net.norvoto.ws.table.FormattedComponentCellRenderer;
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
import net.norvoto.ws.type.ColoredTypeTableCellRenderer;
import net.norvoto.ws.type.IconTypeTableCellRenderer;

/**
 * Cell values come in two kinds, built-in columns identified by a COLUMNS constant and data-table
 * columns identified by an Integer id, and every per-column method here branches on that
 * identifier type.
 */
public class InvoiceTable extends IntegratedTable<Invoice> {

	/**
	 * Shared label returned as the DATA_TYPE cell value by both fillColumn variants, so every row
	 * shows the same invoice icon and text.
	 */
	public static final JLabel TYPE_LABEL = new ComparableLabel(InvoiceBundle.getString("INVOICE_INVOICE"), Invoice.getIcon(22), JLabel.LEFT);
	
	public static final JLabel INCOMMING_TYPE_LABEL = new ComparableLabel(InvoiceType.INCOMMING_INVOICE.name, TangoIcon.get("actions/incomming-invoice", 22), JLabel.LEFT);
	
	private static final int INCOMMING_TYPE=InvoiceType.INCOMMING_INVOICE.getId();
	
	/**
	 * Ids of rows whose type is CANCELLATION, CANCELLED_NORMAL or CANCELLED_CORRECTION, collected
	 * while the ID cells are filled and read by prepareComponent; fillTable clears it before each
	 * fill so it only holds rows of the current load.
	 */
	private final Set<Integer> cancelledIds=new HashSet<>();
	/**
	 * Colour blended into the background of cancelled rows in prepareComponent.
	 */
	private final Color cancelledColor=Color.gray;
	
	/**
	 * Buyer-side customer helper whose id is reset to null at the start of every fillTable.
	 */
	private final InvoiceCustomer ic = new InvoiceCustomer(InvoiceCustomerType.BUYER);
	
	/**
	 * Half of the configured display precision, set in initialize and passed to
	 * Invoice.getRoundError for the ROUND_ERROR value of a loaded invoice.
	 */
	private BigDecimal precision=BigDecimal.ONE;
	
	/**
	 * Lazily fetched cache of the engine's data structures, used to turn a connection key into a
	 * table's public name; deinitialize drops it so the next lookup fetches it again.
	 */
	private DataStructureList dataStructureList;
	
	/**
	 * Maps a data-table column id to its DataColumn, filled by installColumns; queryColumn and
	 * fillColumn(ResultSet) look up Integer column identifiers here, so installColumns must have
	 * run with WsConfig.simple off before such columns are queried.
	 */
	private final Map<Integer, DataColumn> columnMap=new HashMap<>();
	
	public InvoiceTable() {
		super();
		setObjectClass(Invoice.class);
		setTitle(InvoiceBundle.getString("INVOICE_INVOICES"));
		setTableName(Invoice.TABLE_NAME);
	}
	
	/**
	 * Sets the half-precision and the row restriction each time the table is initialized, after
	 * the base class has done its own setup.
	 */
	@Override
	public void initialize() {
		super.initialize();
		// Example: a precision of 0.01 divided by 2 at scale 4 with HALF_UP gives 0.0050.
		precision=Format.getPrecision().divide(BigDecimal.valueOf(2.0), 4, RoundingMode.HALF_UP);
		// With authentication on and no VIEW_OTHERS_INVOICES privilege, the static filter limits
		// rows to invoices whose system creator is the current user's id, written against the
		// query alias T.
		if(DatabaseConfiguration.isAuthenticationEnabled()&&!Database.getInstance().getUserHandler().getUser().hasPrivilege(InvoicePrivilege.VIEW_OTHERS_INVOICES)) {
			setStaticFilter("T."+DatabaseSystemFields.SYSTEM_CREATOR+"="+Database.getInstance().getUserHandler().getUser().getId());
		} else {
			// Clears any restriction left by an earlier initialize, for example after the user
			// changes.
			setStaticFilter(null);
		}
	}
	
	@Override
	public void deinitialize() {
		super.deinitialize();
		// Nulling the cache makes getDataStructureList fetch fresh structures after the next
		// initialize, instead of resolving connection keys against stale ones.
		dataStructureList=null;
	}
	
	/**
	 * Fetches the structure list from the database engine on first use and reuses it until
	 * deinitialize resets it.
	 */
	public DataStructureList getDataStructureList() {
		if(dataStructureList==null) {
			dataStructureList=Database.getInstance().getEngine().getDataStructures();
		}
		return dataStructureList;
	}
	
	/**
	 * Identifiers of the built-in columns; installColumns adds only some of them, depending on
	 * locale, active modules, authentication and standalone mode.
	 */
	public enum COLUMNS {
		ID,
		DATA_TYPE,
		TYPE,
		STATE,
		REFERENCE_NUMBER,
		CUSTOMER_NAME,
		CUSTOMER_ADDRESS,
		CUSTOMER_VAT_NUMBER,
		CREATION_TIME,
		DELIVERY_TIME,
		DEADLINE,
		PAYED,
		PAYMENT_TIME,
		PAYMENT_TYPE,
		CANCELLATION_TIME,
		CANCELLER,
		NET_SUM,
		TAX_SUM,
		GROSS_SUM,
		ROUND_ERROR,
		PAYED_SUM,
		PAYABLE,
		CONNECTED_RECORD,
		CONNECTED_RECORD_ID,
		NOTES,
		SYSTEM_CREATION_TIME,
		SYSTEM_CREATOR,
	}
	
	/**
	 * Columns are added in a fixed order: ID first, then type and customer data, dates, any active
	 * data-table columns, payment, cancellation, amounts, connection and system fields.
	 * prepareComponent reads model column 0 as the invoice id, so ID must stay first.
	 */
	public void installColumns() {
		DataTable tableData = null;
		// The DataTable is only built when not in simple mode, and columnMap is rebuilt from
		// scratch so ids from an earlier install do not linger.
		if(!WsConfig.simple) {
			tableData=new DataTable("INVOICE");
			columnMap.clear();
			for(DataColumn c: tableData.getColumns()) {
				columnMap.put(c.getId(), c);
			}
		}
		IntegratedColumn c;
		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setFixed(true);
		c.setIdentifier(COLUMNS.ID);
		c.setTitle(InvoiceBundle.getString("INVOICE_ID"));
		c.setCellRenderer(new IntegratedTableCellRenderer(4));
		c.setFilterClass(NumberTableFilter.class);
		c.setFixWidth(100);
		c.setFilterOrderField("T.INVOICE_ID");
		c.setSqlType(Types.INTEGER);
		c.setSearchingEnabled(true);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(false);
		c.setFixed(false);
		c.setIdentifier(COLUMNS.DATA_TYPE);
		c.setTitle(InvoiceBundle.getString("INVOICE_DATA_TYPE"));
		c.setCellRenderer(new FormattedComponentCellRenderer());
		c.setFixWidth(120);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setFixed(false);
		c.setIdentifier(COLUMNS.TYPE);
		c.setTitle(InvoiceBundle.getString("INVOICE_TYPE"));
		c.setCellRenderer(new ColoredTypeTableCellRenderer());
		c.setFilterClass(InvoiceTypeTableFilter.class);
		c.setFilterOrderField("T.TYPE");
		c.setSqlType(Types.SMALLINT);
		c.setWeight(5);
		addIntegratedColumn(c);
		
		// The online state column, read from NAV_STATE, is offered only when the default locale is
		// Hungarian.
		if(Language.getDefaultLocale().equals(Language.HU)) {
			c = new IntegratedColumn();
			c.setDefaultVisibility(true);
			c.setFixed(true);
			c.setIdentifier(COLUMNS.STATE);
			c.setTitle(InvoiceBundle.getString("ONLINE"));
			c.setCellRenderer(new IconTypeTableCellRenderer());
			c.setFilterClass(InvoiceStateTableFilter.class);
			c.setFilterOrderField("T.NAV_STATE");
			c.setSqlType(Types.SMALLINT);
			c.setWeight(5);
			addIntegratedColumn(c);
		}
		
		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setFixed(false);
		c.setIdentifier(COLUMNS.REFERENCE_NUMBER);
		c.setTitle(InvoiceBundle.getString("INVOICE_REFERENCE_NUMBER_SHORT"));
		c.setCellRenderer(new IntegratedTableCellRenderer(2));
		c.setFixWidth(180);
		c.setFilterOrderField("T.REFERENCE_NUMBER");
		c.setSqlType(Types.VARCHAR);
		c.setSearchingEnabled(true);
		addIntegratedColumn(c);

		// Customer name, address and VAT number columns exist only while the customer module is
		// active.
		if(Modules.getInstance().isModuleActive(CustomerModule.class)) {
			c = new IntegratedColumn();
			c.setFixed(false);
			c.setDefaultVisibility(true);
			c.setIdentifier(COLUMNS.CUSTOMER_NAME);
			c.setTitle(InvoiceBundle.getString("INVOICE_CUSTOMER"));
			c.setCellRenderer(new IntegratedTableCellRenderer(2));
			c.setFilterClass(StringTableFilter.class);
			c.setFilterOrderField("T.CUSTOMER_NAME");
			// The query field names the result-set column that fillColumn(ResultSet) reads back,
			// which is the same name queryColumn selects.
			c.setQueryFiled("CUSTOMER_NAME");
			c.setSqlType(Types.VARCHAR);
			c.setSearchingEnabled(true);
			c.setWeight(10);
			addIntegratedColumn(c);
			c = new IntegratedColumn();
			c.setFixed(false);
			c.setDefaultVisibility(false);
			c.setIdentifier(COLUMNS.CUSTOMER_ADDRESS);
			c.setTitle(InvoiceBundle.getString("INVOICE_ADDRESS"));
			c.setCellRenderer(new IntegratedTableCellRenderer(2));
			c.setFilterClass(StringTableFilter.class);
			c.setFilterOrderField("T.CUSTOMER_ADDRESS");
			c.setQueryFiled("CUSTOMER_ADDRESS");
			c.setSqlType(Types.VARCHAR);
			c.setSearchingEnabled(true);
			c.setWeight(10);
			addIntegratedColumn(c);
			c = new IntegratedColumn();
			c.setFixed(false);
			c.setDefaultVisibility(true);
			c.setIdentifier(COLUMNS.CUSTOMER_VAT_NUMBER);
			c.setTitle(InvoiceBundle.getString("INVOICE_VAT_NUMBER"));
			c.setCellRenderer(new IntegratedTableCellRenderer(2));
			c.setFilterClass(StringTableFilter.class);
			c.setFilterOrderField("T.CUSTOMER_VAT_NUMBER");
			c.setQueryFiled("CUSTOMER_VAT_NUMBER");
			c.setSqlType(Types.VARCHAR);
			c.setSearchingEnabled(true);
			c.setWeight(10);
			addIntegratedColumn(c);
		}

		c = new IntegratedColumn();
		c.setFixed(false);
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.CREATION_TIME);
		c.setTitle(InvoiceBundle.getString("INVOICE_CREATION_TIME"));
		c.setCellRenderer(new IntegratedTableCellRenderer(0));
		c.setFilterClass(TimestampTableFilter.class);
		c.setFilterOrderField("T.CREATION_TIME");
		c.setQueryFiled("CREATION_TIME");
		c.setSqlType(Types.TIMESTAMP);
		c.setSearchingEnabled(true);
		c.setFixWidth(80);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setFixed(false);
		c.setDefaultVisibility(false);
		c.setIdentifier(COLUMNS.DELIVERY_TIME);
		c.setTitle(InvoiceBundle.getString("INVOICE_FULFILL_TIME_SHORT"));
		c.setCellRenderer(new IntegratedTableCellRenderer(0));
		c.setFilterClass(TimestampTableFilter.class);
		c.setFilterOrderField("T.DELIVERY_TIME");
		c.setQueryFiled("DELIVERY_TIME");
		c.setSqlType(Types.TIMESTAMP);
		c.setSearchingEnabled(true);
		c.setFixWidth(80);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setFixed(false);
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.DEADLINE);
		c.setTitle(InvoiceBundle.getString("INVOICE_DEADLINE"));
		c.setCellRenderer(new IntegratedTableCellRenderer(0));
		c.setFilterClass(TimestampTableFilter.class);
		c.setFilterOrderField("T.DEADLINE");
		c.setQueryFiled("DEADLINE");
		c.setSqlType(Types.TIMESTAMP);
		c.setSearchingEnabled(true);
		c.setFixWidth(80);
		addIntegratedColumn(c);
		
		// Active data-table columns are placed between the deadline and payment columns; tableData
		// is non-null here because this branch has the same condition as the one that built it.
		if(!WsConfig.simple) {
			List<DataColumn> columns = tableData.getColumns();
			
			int i=0;
			for (DataColumn column: columns) {
				if(column.isActive()) {
					c = new IntegratedColumn();
					// The counter only advances for active columns, so exactly the first three
					// active data-table columns are visible by default; for example, with columns
					// A (inactive), B, C, D, E, the columns B, C and D are shown.
					c.setDefaultVisibility(i++<3);
					c.setIdentifier(column.getId());
					c.setTitle(column.getColumnName());
					c.setCellRenderer(column.getRenderer());
					c.setFilterClass(column.getType().getFilterClass());
					// Filtering and ordering use the column's main database column through the T
					// alias, while queryColumn may select several physical columns for it.
					c.setFilterOrderField("T."+column.getMainColumnName());
					c.setQueryFiled(column.getMainColumnName());
					c.setSumEnabled(column.isSumEnabled());
					c.setSqlType(column.getType().getSqlType());
					c.setSearchingEnabled(column.isSearchingEnabled());
					c.setWeight(1);
					addIntegratedColumn(c);
				}
			}
		}
		
		c = new IntegratedColumn();
		c.setFixed(false);
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.PAYED);
		c.setTitle(InvoiceBundle.getString("INVOICE_PAYED"));
		c.setCellRenderer(new CheckTableCellRenderer());
		c.setFilterClass(BooleanTableFilter.class);
		c.setFixWidth(80);
		c.setFilterOrderField("T.PAYED");
		c.setQueryFiled("PAYED");
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setFixed(false);
		c.setDefaultVisibility(false);
		c.setIdentifier(COLUMNS.PAYMENT_TIME);
		c.setTitle(InvoiceBundle.getString("INVOICE_PAYMENT_TIME"));
		c.setCellRenderer(new IntegratedTableCellRenderer(0));
		c.setFilterClass(TimestampTableFilter.class);
		c.setFilterOrderField("T.PAYMENT_TIME");
		c.setQueryFiled("PAYMENT_TIME");
		c.setSqlType(Types.TIMESTAMP);
		c.setSearchingEnabled(true);
		c.setFixWidth(80);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setFixed(false);
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.PAYMENT_TYPE);
		c.setTitle(InvoiceBundle.getString("INVOICE_PAYMENT_METHOD_SHORT"));
		c.setCellRenderer(new IntegratedTableCellRenderer(2));
		c.setFilterClass(StringTableFilter.class);
		c.setFilterOrderField("T.PAYMENT_TYPE");
		c.setQueryFiled("PAYMENT_TYPE");
		c.setSqlType(Types.VARCHAR);
		c.setSearchingEnabled(true);
		c.setWeight(5);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(false);
		c.setIdentifier(COLUMNS.CANCELLATION_TIME);
		c.setTitle(InvoiceBundle.getString("INVOICE_CANCELLED"));
		c.setCellRenderer(new IntegratedTableCellRenderer(0));
		c.setFilterClass(TimestampTableFilter.class);
		c.setFilterOrderField("T.CANCELLATION_TIME");
		c.setQueryFiled("CANCELLATION_TIME_RESULT");
		c.setSqlType(Types.TIMESTAMP);
		c.setSearchingEnabled(true);
		c.setWeight(5);
		addIntegratedColumn(c);

		if(DatabaseConfiguration.isAuthenticationEnabled()) {
			c = new IntegratedColumn();
			c.setDefaultVisibility(false);
			c.setIdentifier(COLUMNS.CANCELLER);
			c.setTitle(InvoiceBundle.getString("INVOICE_CANCELLER"));
			c.setCellRenderer(new UserTableCellRenderer(16));
			c.setFilterClass(UserTableFilter.class);
			c.setFilterOrderField("T.CANCELLER");
			c.setQueryFiled("CANCELLER_RESULT");
			c.setSqlType(Types.INTEGER);
			c.setWeight(5);
			addIntegratedColumn(c);
		}

		c = new IntegratedColumn();
		c.setFixed(false);
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.NET_SUM);
		c.setTitle(InvoiceBundle.getString("INVOICE_NET_SUM_SHORT"));
		c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat()));
		c.setFilterClass(NumberTableFilter.class);
		c.setWeight(3);
		// The expression negates incoming invoices just as fillColumn does, so the SQL side works
		// on the same signed value that is displayed; for example, a sale of 800 and an incoming
		// invoice of 500 give 800 and -500, summing to 300.
		String netSumStatement="CASE WHEN T.TYPE="+INCOMMING_TYPE+" THEN -T.NET_SUM ELSE T.NET_SUM END";
		c.setFilterOrderField(netSumStatement);
		c.setSqlType(Types.DECIMAL);
		c.setSumEnabled(true);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setFixed(false);
		c.setDefaultVisibility(false);
		c.setIdentifier(COLUMNS.TAX_SUM);
		c.setTitle(InvoiceBundle.getString("INVOICE_TAX_SUM_SHORT"));
		c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat()));
		c.setFilterClass(NumberTableFilter.class);
		c.setWeight(3);
		String taxSumStatement="CASE WHEN T.TYPE="+INCOMMING_TYPE+" THEN -T.TAX_SUM ELSE T.TAX_SUM END";
		c.setFilterOrderField(taxSumStatement);
		c.setSqlType(Types.DECIMAL);
		c.setSumEnabled(true);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setFixed(false);
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.GROSS_SUM);
		c.setTitle(InvoiceBundle.getString("INVOICE_GROSS_SUM_SHORT"));
		c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat()));
		c.setFilterClass(NumberTableFilter.class);
		c.setWeight(3);
		// The gross column works on the rounded gross sum, not an unrounded total, matching the
		// ROUNDED_GROSS_SUM field that queryColumn selects.
		String roundedGrossSumStatement = "CASE WHEN T.TYPE="+INCOMMING_TYPE+" THEN -T.ROUNDED_GROSS_SUM ELSE T.ROUNDED_GROSS_SUM END";
		c.setFilterOrderField(roundedGrossSumStatement);
		c.setSqlType(Types.DECIMAL);
		c.setSumEnabled(true);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(false);
		c.setIdentifier(COLUMNS.PAYED_SUM);
		c.setTitle(InvoiceBundle.getString("INVOICE_PAYED_SUM_SHORT"));
		c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), SwingConstants.RIGHT));
		c.setFilterClass(NumberTableFilter.class);
		c.setFixWidth(100);
		// Paid sums follow the same sign rule as the other amounts, so a paid incoming invoice
		// shows a negative paid value.
		String paidSumStatement="CASE WHEN T.TYPE="+INCOMMING_TYPE+" THEN -T.PAYED_SUM ELSE T.PAYED_SUM END";
		c.setFilterOrderField(paidSumStatement);
		c.setSqlType(Types.DECIMAL);
		c.setSumEnabled(true);
		addIntegratedColumn(c);

		c = new IntegratedColumn();
		c.setDefaultVisibility(true);
		c.setIdentifier(COLUMNS.PAYABLE);
		c.setTitle(InvoiceBundle.getString("INVOICE_PAYABLE"));
		c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), SwingConstants.RIGHT));
		c.setFilterClass(NumberTableFilter.class);
		c.setFixWidth(100);
		// Payable is zero once PAYED is 1, and otherwise the rounded gross minus the paid sum,
		// with a missing paid sum counted as 0; for example, gross 100 with paid sum NULL gives
		// 100, and gross 100 with paid 40 gives 60.
		String payableStatement="(CASE WHEN T.PAYED=1 THEN 0 ELSE T.ROUNDED_GROSS_SUM-(CASE WHEN T.PAYED_SUM IS NULL THEN 0 ELSE T.PAYED_SUM END) END)";
		// The payable is negated for incoming invoices, so the unpaid incoming invoice of 100
		// becomes -100; queryColumn builds the same text for the DERIVED_PAYABLE alias, so both
		// copies must be changed together.
		String signedPayableStatement="CASE WHEN T.TYPE="+INCOMMING_TYPE+" THEN -"+payableStatement+" ELSE "+payableStatement+" END";
		c.setFilterOrderField(signedPayableStatement);
		c.setQueryFiled("DERIVED_PAYABLE");
		c.setSqlType(Types.DECIMAL);
		c.setSumEnabled(true);
		addIntegratedColumn(c);

		// Columns for the connected record are offered only when the invoice module does not run
		// standalone.
		if(!InvoiceConfig.standalone) {
			c = new IntegratedColumn();
			c.setDefaultVisibility(true);
			c.setFixed(false);
			c.setIdentifier(COLUMNS.CONNECTED_RECORD);
			c.setTitle(InvoiceBundle.getString("INVOICE_CONNECTED_RECORD_SHORT"));
			// This column has no filter/order field and searching is off, because its value, a
			// table's public name, is derived in Java from CONNECTION_KEY.
			c.setCellRenderer(new IntegratedTableCellRenderer(2));
			c.setFixWidth(100);
			c.setSqlType(Types.VARCHAR);
			c.setSearchingEnabled(false);
			addIntegratedColumn(c);

			c = new IntegratedColumn();
			c.setDefaultVisibility(true);
			c.setIdentifier(COLUMNS.CONNECTED_RECORD_ID);
			c.setTitle(InvoiceBundle.getString("INVOICE_CONNECTED_RECORD_ID"));
			c.setCellRenderer(new IntegratedTableCellRenderer(4));
			c.setFilterClass(null);
			c.setFixWidth(100);
			c.setFilterOrderField("T.CONNECTION_ID");
			c.setSqlType(Types.INTEGER);
			c.setSearchingEnabled(true);
			addIntegratedColumn(c);
		}

		c = new IntegratedColumn();
		c.setDefaultVisibility(false);
		c.setIdentifier(COLUMNS.NOTES);
		c.setTitle(InvoiceBundle.getString("INVOICE_NOTE"));
		c.setCellRenderer(new IntegratedTableCellRenderer(2));
		c.setWeight(5);
		c.setFilterOrderField("T.NOTES");
		c.setSqlType(Types.VARCHAR);
		c.setSearchingEnabled(true);
		addIntegratedColumn(c);
		
		c = new IntegratedColumn();
		c.setDefaultVisibility(false);
		c.setIdentifier(COLUMNS.SYSTEM_CREATION_TIME);
		c.setTitle(InvoiceBundle.getString("INVOICE_CREATED"));
		c.setCellRenderer(new IntegratedTableCellRenderer(0));
		c.setFilterClass(TimestampTableFilter.class);
		c.setFilterOrderField("T.SYSTEM_CREATION_TIME");
		c.setQueryFiled("SYSTEM_CREATION_TIME_RESULT");
		c.setSqlType(Types.TIMESTAMP);
		c.setSearchingEnabled(true);
		c.setWeight(5);
		addIntegratedColumn(c);

		// Creator and canceller columns appear only with authentication on, since their values are
		// resolved to users through the user handler.
		if(DatabaseConfiguration.isAuthenticationEnabled()) {
			c = new IntegratedColumn();
			c.setDefaultVisibility(false);
			c.setIdentifier(COLUMNS.SYSTEM_CREATOR);
			c.setTitle(InvoiceBundle.getString("INVOICE_CREATOR"));
			c.setCellRenderer(new UserTableCellRenderer(16));
			c.setFilterClass(UserTableFilter.class);
			c.setFilterOrderField("T.SYSTEM_CREATOR");
			c.setQueryFiled("SYSTEM_CREATOR_RESULT");
			c.setSqlType(Types.SMALLINT);
			c.setWeight(5);
			addIntegratedColumn(c);
		}
	}
	
	/**
	 * Adds to the shared fields set the select expressions one visible column needs; connections
	 * is not touched here. Several cases use an alias ending in _RESULT, which is the name
	 * fillColumn(ResultSet) reads back.
	 */
	protected void queryColumn(final TableColumn col, final Set<String> connections, final Set<String> fields) {
		if(col.getIdentifier() instanceof COLUMNS) {
			switch((COLUMNS) col.getIdentifier()) {
				// TYPE is selected together with the id because fillColumn(ResultSet) reads it for
				// the ID cell and for the sign of the amount columns, which themselves select only
				// their amount.
				case ID:
					fields.add("T.INVOICE_ID");
					fields.add("T.TYPE");
					break;
				case STATE:
					fields.add("NAV_STATE");
					break;
				case REFERENCE_NUMBER:
					fields.add("T.REFERENCE_NUMBER");
					break;
				case CUSTOMER_NAME:
					fields.add("T.CUSTOMER_NAME");
					break;
				case CUSTOMER_ADDRESS:
					fields.add("T.CUSTOMER_ADDRESS");
					break;
				case CUSTOMER_VAT_NUMBER:
					fields.add("T.CUSTOMER_VAT_NUMBER");
					break;
				case CREATION_TIME:
					fields.add("T.CREATION_TIME");
					break;
				case DELIVERY_TIME:
					fields.add("T.DELIVERY_TIME");
					break;
				case DEADLINE:
					fields.add("T.DEADLINE");
					break;
				case PAYED:
					fields.add("T.PAYED");
					break;
				case PAYMENT_TIME:
					fields.add("T.PAYMENT_TIME");
					break;
				case PAYMENT_TYPE:
					fields.add("T.PAYMENT_TYPE");
					break;
				case CANCELLATION_TIME:
					// The alias lets fillColumn read the value under the name set as the column's
					// query field.
					fields.add("T.CANCELLATION_TIME AS CANCELLATION_TIME_RESULT");
					break;
				case CANCELLER:
					fields.add("T.CANCELLER AS CANCELLER_RESULT");
					break;
				case NET_SUM:
					fields.add("T.NET_SUM");
					break;
				case TAX_SUM:
					fields.add("T.TAX_SUM");
					break;
				case GROSS_SUM:
					fields.add("T.ROUNDED_GROSS_SUM");
					break;
				// The round error needs all three amounts, since it is computed as rounded gross
				// minus net and tax.
				case ROUND_ERROR:
					fields.add("T.NET_SUM");
					fields.add("T.TAX_SUM");
					fields.add("T.ROUNDED_GROSS_SUM");
					break;
				case PAYED_SUM:
					fields.add("T.PAYED_SUM");
					break;
				case PAYABLE:
					// The same signed payable expression as in installColumns, selected as
					// DERIVED_PAYABLE so fillColumn can read the computed value directly.
					String payableStatement="(CASE WHEN T.PAYED=1 THEN 0 ELSE T.ROUNDED_GROSS_SUM-(CASE WHEN T.PAYED_SUM IS NULL THEN 0 ELSE T.PAYED_SUM END) END)";
					fields.add("(CASE WHEN T.TYPE="+INCOMMING_TYPE+" THEN -"+payableStatement+" ELSE "+payableStatement+" END) AS DERIVED_PAYABLE");
					// falls through: the connection key is queried as well
				case CONNECTED_RECORD:
					fields.add("T.CONNECTION_KEY");
					break;
				case CONNECTED_RECORD_ID:
					fields.add("T.CONNECTION_ID");
					break;
				case NOTES:
					fields.add("T.NOTES");
					break;
				case SYSTEM_CREATION_TIME:
					fields.add("T.SYSTEM_CREATION_TIME AS SYSTEM_CREATION_TIME_RESULT");
					break;
				case SYSTEM_CREATOR:
					fields.add("T.SYSTEM_CREATOR AS SYSTEM_CREATOR_RESULT");
					break;
				default:
					break;
			}
		} else if(col.getIdentifier() instanceof Integer) {
			// A data-table column may map to several physical columns; each is selected through
			// the T alias and read back together by loadValueFromResults.
			for(String columnName: columnMap.get((Integer) col.getIdentifier()).getTableColumnNames()) {
				fields.add("T."+columnName);
			}
		}
	}
	
	/**
	 * Reads one cell from a query row, using the field names and aliases that queryColumn
	 * selected; a null identifier or one of another type yields null.
	 */
	public Object fillColumn(final TableColumn col, final ResultSet r) throws SQLException {
		if(col.getIdentifier() instanceof COLUMNS) {
			switch((COLUMNS) col.getIdentifier()) {
				case ID:
					// getInt gives 0 for a SQL NULL, while TYPE is read with getObject so a
					// missing type stays null and the Objects.equals checks simply fail.
					Integer id=r.getInt("INVOICE_ID");
					Integer typeId=(Integer) r.getObject("TYPE");
					// Rows of any of the three cancelled types are remembered so prepareComponent
					// can tint them; this only happens while the ID cell is filled.
					if(Objects.equals(InvoiceType.CANCELLATION.getId(), typeId)||Objects.equals(InvoiceType.CANCELLED_NORMAL.getId(), typeId)||Objects.equals(InvoiceType.CANCELLED_CORRECTION.getId(), typeId)) {
						cancelledIds.add(id);
					}
					return id;
				case TYPE:
					// The raw TYPE number is turned into its InvoiceType for the type renderer.
					return InvoiceType.valueOf((Integer) r.getObject("TYPE"));
				case STATE:
					// A NULL NAV_STATE is read as 0 by getInt before it is turned into a state.
					return OnlineInvoiceState.valueOf(r.getInt("NAV_STATE"));
				case REFERENCE_NUMBER:
					return r.getString("REFERENCE_NUMBER");
				case CUSTOMER_NAME:
					return r.getString("CUSTOMER_NAME");
				case CUSTOMER_ADDRESS:
					return r.getString("CUSTOMER_ADDRESS");
				case CUSTOMER_VAT_NUMBER:
					return r.getString("CUSTOMER_VAT_NUMBER");
				case CREATION_TIME:
					return r.getTimestamp("CREATION_TIME");
				case DELIVERY_TIME:
					return r.getTimestamp("DELIVERY_TIME");
				case DEADLINE:
					return r.getTimestamp("DEADLINE");
				case PAYED:
					return r.getBoolean("PAYED");
				case PAYMENT_TIME:
					return r.getTimestamp("PAYMENT_TIME");
				case PAYMENT_TYPE:
					return r.getString("PAYMENT_TYPE");
				case CANCELLATION_TIME:
					return r.getTimestamp("CANCELLATION_TIME_RESULT");
				case CANCELLER:
					if(DatabaseConfiguration.isAuthenticationEnabled()) {
						// The canceller id is resolved to a user object through the user handler.
						return Database.getInstance().getUserHandler().getUser((Integer) r.getObject("CANCELLER_RESULT"));
					} else {
						return null;
					}
				case NET_SUM:
					BigDecimal netSum=r.getBigDecimal("NET_SUM");
					if(netSum==null) {
						return null;
					} else {
						// The sign depends on the TYPE field that the ID column brings into the
						// row; a null amount returns null before TYPE is read.
						typeId=(Integer) r.getObject("TYPE");
						return typeId.intValue()==INCOMMING_TYPE?netSum.negate():netSum;
					}
				case TAX_SUM:
					BigDecimal taxSum=r.getBigDecimal("TAX_SUM");
					if(taxSum==null) {
						return null;
					} else {
						typeId=(Integer) r.getObject("TYPE");
						return typeId.intValue()==INCOMMING_TYPE?taxSum.negate():taxSum;
					}
				case GROSS_SUM:
					BigDecimal sum = r.getBigDecimal("ROUNDED_GROSS_SUM");
					if (sum == null) {
						return null;
					} else {
						typeId=(Integer) r.getObject("TYPE");
						return typeId.intValue()==INCOMMING_TYPE?sum.negate():sum;
					}
				case ROUND_ERROR:
					// Example: rounded gross 100.01 minus (net 78.74 plus tax 21.26) gives a round
					// error of 0.01.
					return r.getBigDecimal("ROUNDED_GROSS_SUM").subtract(r.getBigDecimal("NET_SUM").add(r.getBigDecimal("TAX_SUM")));
				case PAYED_SUM:
					BigDecimal paid = r.getBigDecimal("PAYED_SUM");
					if (paid == null) {
						return null;
					} else {
						typeId=(Integer) r.getObject("TYPE");
						return typeId.intValue()==INCOMMING_TYPE?paid.negate():paid;
					}
				case PAYABLE:
					// The value arrives already signed from the SQL expression, so no further
					// negation is applied.
					return (BigDecimal) r.getObject("DERIVED_PAYABLE");
				case CONNECTED_RECORD:
					// The stored connection key is looked up among the data structures, and the
					// table's public name is shown, or null when no table matches.
					Table table=getDataStructureList().findTableForName(r.getString("CONNECTION_KEY"));
					return table==null?null:table.getPublicName();
				case CONNECTED_RECORD_ID:
					return r.getObject("CONNECTION_ID");
				case NOTES:
					return r.getString("NOTES");
				case SYSTEM_CREATION_TIME:
					return r.getTimestamp("SYSTEM_CREATION_TIME_RESULT");
				case SYSTEM_CREATOR:
					if(DatabaseConfiguration.isAuthenticationEnabled()) {
						return Database.getInstance().getUserHandler().getUser((Integer) r.getObject("SYSTEM_CREATOR_RESULT"));
					} else {
						return null;
					}
				case DATA_TYPE:
					return TYPE_LABEL;
				default:
					return null;
			}
		} else if(col.getIdentifier() instanceof Integer) {
			return columnMap.get((Integer) col.getIdentifier()).loadValueFromResults(r);
		}
		return null;
	}
	
	/**
	 * Reads one cell from an Invoice object instead of a query row; the sign rules and the
	 * cancelled-id bookkeeping match the ResultSet variant.
	 */
	@Override
	public Object fillColumn(final TableColumn col, final Invoice x) {
		if(col.getIdentifier() instanceof COLUMNS) {
			switch((COLUMNS) col.getIdentifier()) {
				case ID:
					// Cancelled types are compared as InvoiceType values here rather than as
					// numeric ids.
					if(InvoiceType.CANCELLATION.equals(x.getType())||InvoiceType.CANCELLED_NORMAL.equals(x.getType())||InvoiceType.CANCELLED_CORRECTION.equals(x.getType())) {
						cancelledIds.add(x.getId());
					}
					return x.getId();
				case TYPE:
					return x.getType();
				case STATE:
					return x.onlineInvoice.state;
				case REFERENCE_NUMBER:
					return x.getReferenceNumber();
				case CUSTOMER_NAME:
					return x.getCustomerName();
				case CUSTOMER_ADDRESS:
					return x.getCustomerAddress();
				case CUSTOMER_VAT_NUMBER:
					return x.getCustomerVatNumber();
				case CREATION_TIME:
					return x.getInvoiceDate();
				case DELIVERY_TIME:
					return x.getDeliverTime();
				case DEADLINE:
					return x.getDeadline();
				case PAYED:
					return x.isPaid();
				case PAYMENT_TIME:
					return x.getPaymentTime();
				case PAYMENT_TYPE:
					return x.getPaymentType();
				case CANCELLATION_TIME:
					return x.getCancellationTime();
				case CANCELLER:
					return x.getCanceller();
				case NET_SUM:
					// Incoming invoices are negated here as in the SQL expressions, so values
					// shown from objects and from queries agree in sign.
					return x.getType().id.intValue()==INCOMMING_TYPE?x.getNetSum().negate():x.getNetSum();
				case TAX_SUM:
					return x.getType().id.intValue()==INCOMMING_TYPE?x.getTaxSum().negate():x.getTaxSum();
				case GROSS_SUM:
					return x.getType().id.intValue()==INCOMMING_TYPE?x.getRoundedGrossSum().negate():x.getRoundedGrossSum();
				case ROUND_ERROR:
					// The round error of a loaded invoice is computed by the invoice itself, using
					// the half-precision set in initialize.
					return x.getRoundError(precision);
				case PAYED_SUM:
					return x.getType().id.intValue()==INCOMMING_TYPE?x.getPaidSum().negate():x.getPaidSum();
				case PAYABLE:
					return x.getType().id.intValue()==INCOMMING_TYPE?x.getPayable().negate():x.getPayable();
				// Without a connection the cell is null; with one, its key is resolved to a table
				// public name as in the query path.
				case CONNECTED_RECORD:
					RecordConnection connection = x.getConnection();
					if(connection!=null) {
						Table table=getDataStructureList().findTableForName(connection.getKey());
						return table==null?null:table.getPublicName();
					} else {
						return null;
					}
				case CONNECTED_RECORD_ID:
					connection = x.getConnection();
					return connection==null?null:connection.getId();
				case NOTES:
					return x.getNotes();
				case SYSTEM_CREATION_TIME:
					return x.getInvoiceDate();
				case SYSTEM_CREATOR:
					return x.getCreator();
				case DATA_TYPE:
					return TYPE_LABEL;
				default:
					return null;
			}
		} else if(col.getIdentifier() instanceof Integer) {
			// The invoice's own data table is searched for the column with the matching id and its
			// value is returned; null comes back when the invoice has no data or no column
			// matches.
			DataTable data = x.getData();
			if(data!=null) {
				for(DataColumn c: data.getColumns()) {
					if(col.getIdentifier().equals(c.getId())) {
						return c.getValue();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * A null range leaves the current filter unchanged; otherwise the filter selects rows with the
	 * given RANGE_ID.
	 */
	public void setRangeFilter(Integer i) {
		if(i!=null) {
			setFilter("RANGE_ID="+i);
		}
	}
	
	/**
	 * The filter becomes the connection's own SQL condition, and a null connection clears the
	 * filter.
	 */
	public void setConnectionFilter(RecordConnection c) {
		if(c!=null) {
			super.setFilter(c.getCondition());
		} else {
			super.setFilter(null);
		}
	}

	@Override
	public void fillTable(int startIndex, int recordCount, boolean storeSelection, boolean action, boolean selectionChange) {
		// Both resets must happen before the base class fills rows, because the fill calls
		// fillColumn, which adds the ids of cancelled rows again.
		ic.setId(null);
		cancelledIds.clear();
		super.fillTable(startIndex, recordCount, storeSelection, action, selectionChange);
	}
	
	public void clearTemporaryData() {
		
	}
	
	/**
	 * Called for each rendered cell; it changes only the background of rows whose invoice was
	 * marked as cancelled during the last fill.
	 */
	public Component prepareComponent(TableCellRenderer renderer, Component c, int rowIndex, int vColIndex) {
		// The check runs only when the inherited databaseSource flag is set, and it takes the
		// row's invoice id from model column 0, which is the first-added ID column.
		if(databaseSource&&cancelledIds.contains((Integer) getModel().getValueAt(rowIndex, 0))) {
			// The cell's current background is blended with the cancelled colour through
			// Tools.mixColors, so cancelled rows keep any existing selection or stripe colour,
			// only mixed with the cancelled colour.
			c.setBackground(Tools.mixColors(c.getBackground(), cancelledColor, 4, 3));
		}
		return c;
	}
}
