/*
 * Shows cash items as a database-backed table, with each row joined to data from the item's cash
 * certificate. installColumns defines fixed columns keyed by the COLUMNS enum and one column per
 * active custom data column keyed by its Integer id, and it records those data columns in
 * columnMap. queryColumn turns a column into SQL joins and selected fields, and the ResultSet
 * overload of fillColumn reads the aliased fields back. The CashItem overload reads an already
 * loaded item instead, and fetches its certificate through a short-lived cache. installColumns
 * must run before either of the other two handles a custom column, because both look it up in
 * columnMap.
 */
package net.norvoto.ws3.cashregister.surface.user;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.table.TableColumn;

import net.norvoto.commons.structure.SelfExpiringHashMap;
import net.norvoto.commons.structure.SelfExpiringMap;
import net.norvoto.swings.ComparableLabel;
import net.norvoto.ws.database.Database;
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
import net.norvoto.ws3.cashregister.logic.CashItemLogic;
import net.norvoto.ws3.cashregister.structure.CashCertificate;
import net.norvoto.ws3.cashregister.structure.CashCertificateState;
import net.norvoto.ws3.cashregister.structure.CashCertificateType;
import net.norvoto.ws3.cashregister.structure.CashItem;

public class CashCertificateItemsTablePanel extends IntegratedTable<CashItem>{
    /**
     * Shared label returned as the cell value of every DATA_TYPE cell in both fillColumn
     * overloads; as one static instance, it is the same object in every row.
     */
    public static final JLabel TYPE_LABEL = new ComparableLabel(CashRegisterBundle.getString("CASH_ITEM"), CashItemLogic.getIcon(22), 2);
    
    /**
     * Identifiers of the fixed columns. Custom data columns use their Integer id instead, and
     * queryColumn and fillColumn branch on which of the two kinds a column's identifier is.
     */
    public static enum COLUMNS {
        ID, DATA_TYPE, CERTIFICATE_REFERENCE_NUMBER, TYPE, STATE, DATE, CUSTOMER, DOCUMENT_NUMBER, DESCRIPTION, VALUE, SYSTEM_CREATION_TIME, SYSTEM_CREATOR
    }
    /**
     * Lifetime passed to the certificate cache with each entry that getCashCertificate puts into
     * it.
     */
    private static final long CERTIFICATE_CASH_EXPIRATION = 10000;
    /**
     * Certificates loaded by getCashCertificate, keyed by certificate id, so the five certificate
     * columns of an item share one load while the entry lives.
     */
    private final SelfExpiringMap<Integer, CashCertificate> certificateCash = new SelfExpiringHashMap(false);
    /**
     * Custom data columns of CASH_ITEM by id, rebuilt on each installColumns call; queryColumn and
     * the ResultSet fillColumn resolve Integer identifiers here.
     */
    private final Map<Integer,DataColumn> columnMap = new HashMap<Integer,DataColumn>();
    
    public CashCertificateItemsTablePanel() {
        super();
        this.setObjectClass(CashItem.class);
        this.setTitle(CashRegisterBundle.getString("CASH_CERTIFICATE_ITEMS"));
        this.setTableName("CASH_ITEM");
    }
    
    @Override public void installColumns() {
        DataTable tableData = new DataTable("CASH_ITEM");
        // Clearing first makes the map hold only the columns of this DataTable, with nothing left
        // over from an earlier call.
        columnMap.clear();
        for(final DataColumn c:tableData.getColumns()) columnMap.put(c.getId(), c);
        IntegratedColumn c;
        
        // ID
        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setFixed(true);
        c.setIdentifier(COLUMNS.ID);
        c.setTitle(CashRegisterBundle.getString("CASH_ID"));
        c.setCellRenderer(new IntegratedTableCellRenderer(4));
        c.setFilterClass(NumberTableFilter.class);
        c.setWeight(-1);
        c.setFixWidth(100);
        c.setFilterOrderField("T.CASH_ITEM_ID");
        c.setSqlType(Types.INTEGER);
        c.setSearchingEnabled(true);
        this.addIntegratedColumn(c);
        
        // Added only for panel types other than 2. It has no queryColumn case and no filter, since
        // both fillColumn overloads return the constant TYPE_LABEL for it.
        if(this.type != 2) {
            c = new IntegratedColumn();
            c.setDefaultVisibility(false);
            c.setFixed(false);
            c.setIdentifier(COLUMNS.DATA_TYPE);
            c.setTitle(CashRegisterBundle.getString("CASH_DATA_TYPE"));
            c.setCellRenderer(new FormattedComponentCellRenderer());
            c.setFixWidth(120);
            this.addIntegratedColumn(c);
        }
        
        // Reference number
        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.CERTIFICATE_REFERENCE_NUMBER);
        c.setTitle(CashRegisterBundle.getString("CASH_REFERENCE_NUMBER"));
        c.setCellRenderer(new IntegratedTableCellRenderer(2));
        c.setWeight(-1);
        c.setFixWidth(100);
        c.setFilterOrderField("CASH_CERTIFICATE.REFERENCE_NUMBER");
        // The query field must equal the alias given in queryColumn, or the value cannot be
        // matched to its column; the same holds for the other certificate columns below.
        c.setQueryFiled("CERTIFICATE_REFERENCE_NUMBER");
        c.setSqlType(Types.VARCHAR);
        c.setSearchingEnabled(true);
        this.addIntegratedColumn(c);
        
        // Type
        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.TYPE);
        c.setTitle(CashRegisterBundle.getString("CASH_CERTIFICATE_TYPE"));
        c.setCellRenderer(new IconTypeTableCellRenderer());
        c.setFilterClass(CashCertificateTypeTableFilter.class);
        c.setFilterOrderField("CASH_CERTIFICATE.TYPE");
        c.setQueryFiled("CERTIFICATE_TYPE");
        c.setSqlType(Types.SMALLINT);
        c.setWeight(5);
        this.addIntegratedColumn(c);
        
        // State
        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.STATE);
        c.setTitle(CashRegisterBundle.getString("CASH_STATE"));
        c.setCellRenderer(new IconTypeTableCellRenderer());
        c.setFilterClass(CashStatTableFilter.class);
        c.setFilterOrderField("CASH_CERTIFICATE.STATE");
        c.setQueryFiled("CERTIFICATE_STATE");
        c.setSqlType(Types.SMALLINT);
        c.setSearchingEnabled(false);
        c.setWeight(5);
        this.addIntegratedColumn(c);
        
        // Date
        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setFixed(false);
        c.setIdentifier(COLUMNS.DATE);
        c.setTitle(CashRegisterBundle.getString("CASH_DATE"));
        c.setCellRenderer(new DateTableCellRenderer(Format.getDateFormat(), 0));
        c.setFilterClass(TimestampTableFilter.class);
        c.setFilterOrderField("CASH_CERTIFICATE.DATE");
        c.setQueryFiled("CERTIFICATE_DATE");
        c.setSqlType(Types.DATE);
        c.setWeight(10);
        this.addIntegratedColumn(c);
        
        // Customer
        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.CUSTOMER);
        c.setTitle(CashRegisterBundle.getString("CASH_CUSTOMER"));
        c.setCellRenderer(new IntegratedTableCellRenderer(2));
        c.setFilterClass(StringTableFilter.class);
        c.setFilterOrderField("CASH_CERTIFICATE.CUSTOMER_NAME");
        c.setQueryFiled("CERTIFICATE_CUSTOMER_NAME");
        c.setSqlType(Types.VARCHAR);
        c.setSearchingEnabled(true);
        c.setWeight(15);
        this.addIntegratedColumn(c);
        
        // Custom data columns
        List<DataColumn> columns = tableData.getColumns();
        int i=0;
        for(DataColumn column:columns) if(column.isActive()) {
            c = new IntegratedColumn();
            c.setDefaultVisibility(i++ < 3);
            // The DataColumn's Integer id becomes the identifier, which routes this column to the
            // Integer branches of queryColumn and fillColumn.
            c.setIdentifier(column.getId());
            c.setTitle(column.getColumnName());
            c.setCellRenderer(column.getRenderer());
            c.setFilterClass(column.getType().getFilterClass());
            c.setFilterOrderField("T."+column.getMainColumnName());
            c.setQueryFiled(column.getMainColumnName());
            c.setSumEnabled(column.isSumEnabled());
            c.setSqlType(column.getType().getSqlType());
            c.setSearchingEnabled(column.isSearchingEnabled());
            c.setWeight(1);
            this.addIntegratedColumn(c);
        }
        // Document number
        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setFixed(true);
        c.setIdentifier(COLUMNS.DOCUMENT_NUMBER);
        c.setTitle(CashRegisterBundle.getString("CASH_DOCUMENT_NUMBER"));
        c.setCellRenderer(new IntegratedTableCellRenderer(2));
        c.setFilterOrderField("T.DOCUMENT_NUMBER");
        c.setQueryFiled("DOCUMENT_NUMBER");
        c.setSqlType(Types.VARCHAR);
        c.setSearchingEnabled(true);
        c.setWeight(10);
        this.addIntegratedColumn(c);
        
        // Description
        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setFixed(true);
        c.setIdentifier(COLUMNS.DESCRIPTION);
        c.setTitle(CashRegisterBundle.getString("CASH_DESCRIPTION"));
        c.setCellRenderer(new IntegratedTableCellRenderer(2));
        c.setFilterClass(StringTableFilter.class);
        c.setFilterOrderField("T.DESCRIPTION");
        c.setQueryFiled("DESCRIPTION");
        c.setSqlType(Types.VARCHAR);
        c.setSearchingEnabled(true);
        c.setWeight(15);
        this.addIntegratedColumn(c);
        
        // Value
        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.VALUE);
        c.setTitle(CashRegisterBundle.getString("CASH_VALUE"));
        c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), 4));
        // The value column offers no filter but is summed.
        c.setFilterClass(null);
        c.setFixWidth(120);
        c.setFilterOrderField("T.VALUE");
        c.setSqlType(Types.DECIMAL);
        c.setSumEnabled(true);
        this.addIntegratedColumn(c);
        
        // System creation time
        c = new IntegratedColumn();
        c.setDefaultVisibility(false);
        c.setIdentifier(COLUMNS.SYSTEM_CREATION_TIME);
        c.setTitle(CashRegisterBundle.getString("CASH_CREATED"));
        c.setCellRenderer(new IntegratedTableCellRenderer(0));
        c.setFilterClass(TimestampTableFilter.class);
        c.setFilterOrderField("T.SYSTEM_CREATION_TIME");
        // Read back under the SYSTEM_CREATION_TIME_RESULT alias that queryColumn adds.
        c.setQueryFiled("SYSTEM_CREATION_TIME_RESULT");
        c.setSqlType(Types.TIMESTAMP);
        c.setSearchingEnabled(true);
        c.setWeight(5);
        this.addIntegratedColumn(c);
        
        // System creator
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
        this.addIntegratedColumn(c);
    }
    
    /**
     * Adds to the shared sets the join and select fields one column needs. Because they are sets,
     * a join or field asked for by several columns appears once.
     */
    @Override protected void queryColumn(final TableColumn col, final Set<String> connections, final Set<String> fields) {
        if(col.getIdentifier() instanceof COLUMNS) switch((COLUMNS)col.getIdentifier()) {
            case ID:
                // The certificate join is added only in this case, yet the certificate cases below
                // select CASH_CERTIFICATE fields, so they depend on the ID column, marked fixed,
                // being queried in the same pass. A left outer join keeps items with no
                // certificate, and their certificate fields come back as SQL null.
                connections.add("LEFT OUTER JOIN CASH_CERTIFICATE ON T.CERTIFICATE_ID = CASH_CERTIFICATE.CASH_CERTIFICATE_ID");
                fields.add("T.CASH_ITEM_ID");
            break;
            
            case CERTIFICATE_REFERENCE_NUMBER:
                fields.add("CASH_CERTIFICATE.REFERENCE_NUMBER AS CERTIFICATE_REFERENCE_NUMBER");
            break;
            case TYPE:
                fields.add("CASH_CERTIFICATE.TYPE AS CERTIFICATE_TYPE");
            break;
            case STATE:
                fields.add("CASH_CERTIFICATE.STATE AS CERTIFICATE_STATE");
            break;
            case DATE:
                fields.add("CASH_CERTIFICATE.DATE AS CERTIFICATE_DATE");
            break;
            case CUSTOMER:
                fields.add("CASH_CERTIFICATE.CUSTOMER_NAME AS CERTIFICATE_CUSTOMER_NAME");
            break;
            
            case DOCUMENT_NUMBER:
                fields.add("T.DOCUMENT_NUMBER");
            break;
            case VALUE:
                fields.add("T.VALUE");
            break;
            case DESCRIPTION:
                fields.add("T.DESCRIPTION");
            break;
            case SYSTEM_CREATION_TIME:
                fields.add("T.SYSTEM_CREATION_TIME AS SYSTEM_CREATION_TIME_RESULT");
            break;
            case SYSTEM_CREATOR:
                fields.add("T.SYSTEM_CREATOR AS SYSTEM_CREATOR_RESULT");
            break;
        } else if(col.getIdentifier() instanceof Integer) {
            // A custom column may map to several table columns; each of its table column names is
            // selected with the T prefix.
            for(String columnName:columnMap.get((Integer)col.getIdentifier()).getTableColumnNames()) fields.add("T."+columnName);
        }
    }
    /**
     * Reads one cell from a query row. Certificate and system fields are read by the aliases set
     * in queryColumn, and item fields by their plain column names.
     */
    @Override public Object fillColumn(final TableColumn col, final ResultSet results) throws SQLException {
        if(col.getIdentifier() instanceof COLUMNS) switch((COLUMNS)col.getIdentifier()) {
            case ID:
                return results.getInt("CASH_ITEM_ID");
            
            case CERTIFICATE_REFERENCE_NUMBER:
                return results.getString("CERTIFICATE_REFERENCE_NUMBER");
            case TYPE:
                // Type is read as an int and state as a short; each is turned into its enum by
                // valueOf.
                return CashCertificateType.valueOf(results.getInt("CERTIFICATE_TYPE"));
            case STATE:
                return CashCertificateState.valueOf(results.getShort("CERTIFICATE_STATE"));
            case CUSTOMER:
                return results.getString("CERTIFICATE_CUSTOMER_NAME");
            case DATE:
                return results.getDate("CERTIFICATE_DATE");
            
            case DOCUMENT_NUMBER:
                return results.getString("DOCUMENT_NUMBER");
            case DESCRIPTION:
                return results.getString("DESCRIPTION");
            case VALUE:
                return results.getBigDecimal("VALUE");
            case SYSTEM_CREATION_TIME:
                return results.getTimestamp("SYSTEM_CREATION_TIME_RESULT");
            case SYSTEM_CREATOR:
                // getObject rather than getInt lets a SQL null creator reach getUser as null,
                // where getInt would give 0.
                return Database.getInstance().getUserHandler().getUser((Integer)results.getObject("SYSTEM_CREATOR_RESULT"));
            case DATA_TYPE:
                return TYPE_LABEL;
        } else if(col.getIdentifier() instanceof Integer) {
            // The DataColumn decodes its own fields from the row.
            return columnMap.get((Integer)col.getIdentifier()).loadValueFromResults(results);
        }
        // Reached only for identifiers that are neither a COLUMNS value nor an Integer, since
        // every enum value has a case above.
        return null;
    }
    /**
     * Builds a cell from an already loaded item rather than a query row. Certificate fields come
     * from getCashCertificate, so the certificate columns of one item share a single load while
     * its cache entry lives.
     */
    @Override public Object fillColumn(final TableColumn col, final CashItem x) {
        if(col.getIdentifier() instanceof COLUMNS) switch((COLUMNS)col.getIdentifier()) {
            case ID:
                return x.getId();
            
            // Certificate cases yield null when the item has no certificate, because
            // getCashCertificate returns null when certificateId is null.
            case CERTIFICATE_REFERENCE_NUMBER:
                return x.certificateId == null ? null : this.getCashCertificate(x).referenceNumber;
            case TYPE:
                return x.certificateId == null ? null : this.getCashCertificate(x).type;
            case STATE:
                return x.certificateId == null ? null : this.getCashCertificate(x).state;
            case DATE:
                return x.certificateId == null ? null : this.getCashCertificate(x).date;
            case CUSTOMER:
                return x.certificateId == null ? null : this.getCashCertificate(x).customerName;
            
            case DOCUMENT_NUMBER:
                return x.documentNumber;
            case DESCRIPTION:
                return x.description;
            case VALUE:
                return x.value;
            case SYSTEM_CREATION_TIME:
                return x.getCreationTime();
            case SYSTEM_CREATOR:
                return x.getCreator();
            case DATA_TYPE:
                return TYPE_LABEL;
        } else if(col.getIdentifier() instanceof Integer) {
            // Custom values are the item's own, read from its CASH_ITEM row and found by a linear
            // match on column id. No matching id yields null.
            DataTable data = new DataTable("CASH_ITEM");
            data.setRecordId(x.getId());
            // This load runs on every call with no caching, so each custom cell costs one load of
            // the item's data table.
            data.load();
            for(DataColumn c:data.getColumns()) {
                if(col.getIdentifier().equals(c.getId())) return c.getValue();
            }
        }
        return null;
    }
    
    /**
     * Returns the item's certificate from the cache while its entry lives; otherwise it loads it
     * through the entity handler and caches it for CERTIFICATE_CASH_EXPIRATION. Items with no
     * certificate get null, which is why callers check certificateId before reading a field.
     */
    private CashCertificate getCashCertificate(CashItem x) {
        if(x.certificateId == null) return null;
        
        CashCertificate certificate = this.certificateCash.get(x.certificateId);
        if(certificate == null) {
            certificate = new CashCertificate();
            certificate.setId(x.certificateId);
            Database.getInstance().getEntityHandler().load(certificate);
            this.certificateCash.put(x.certificateId, certificate, CERTIFICATE_CASH_EXPIRATION);
        }
        return certificate;
    }
    
    public void clearTemporaryData(){}
}
