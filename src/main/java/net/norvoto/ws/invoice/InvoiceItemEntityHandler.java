/*
 * Maps invoice lines to and from INVOICE_ITEM rows. load fills a line from the current row of a
 * result set. store only inserts, with a retry, and then reads back the system data. The static
 * queries collect the lines of non-cancelled invoices connected to a record and read each row
 * through the same load.
 */
package net.norvoto.ws.invoice;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.StringUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.EntityLogic;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.units.TaxRate;

/**
 * Reads and inserts INVOICE_ITEM rows. Stored items are never updated; an invoice is saved with
 * new item rows.
 */
public class InvoiceItemEntityHandler extends EntityLogic<InvoiceItem> {

    /**
     * The 19 placeholders must stay in the same order as the setter calls in store.
     */
    private static final String INSERT_STATEMENT = "INSERT INTO INVOICE_ITEM (INVOICE_ID,ITEM_ID,MASTER_ITEM_ID,DEPOSIT,NAME,DESCRIPTION,TYPE,CODE,"
            + "ITEM_NUMBER,CLASSIFICATION_NUMBER,FACTORY_NUMBER,ERASING_CODE,QUANTITY,UNIT,PRICE,TAX_RATE_TYPE,TAX_RATE,DISCOUNT_RATE,INTERMEDIATED) "
            + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    @Override
    public void load(ResultSet r, InvoiceItem x) throws Exception {
        x.id = (Integer) r.getObject("INVOICE_ITEM_ID");
        x.invoiceId = (Integer) r.getObject("INVOICE_ID");
        x.itemId = (Integer) r.getObject("ITEM_ID");
        x.masterItemId = (Integer) r.getObject("MASTER_ITEM_ID");
        x.deposit = r.getBoolean("DEPOSIT");
        x.itemName = r.getString("NAME");
        x.description = r.getString("DESCRIPTION");
        Integer type = (Integer) r.getObject("TYPE");
        // The stored TYPE is used as an index into InvoiceItemType.TYPES. A null column leaves the
        // type null.
        x.type = type == null ? null : InvoiceItemType.TYPES.get(type);
        x.code = r.getString("CODE");
        x.itemNumber = r.getString("ITEM_NUMBER");
        x.classificationNumber = r.getString("CLASSIFICATION_NUMBER");
        x.factoryNumber = r.getString("FACTORY_NUMBER");
        x.erasingCode = r.getString("ERASING_CODE");
        x.quantity = r.getBigDecimal("QUANTITY");
        x.unit = r.getString("UNIT");
        x.price = r.getBigDecimal("PRICE");
        BigDecimal taxRate = r.getBigDecimal("TAX_RATE");
        // The tax rate is rebuilt from its type and value only when a rate value is stored.
        // Otherwise it stays null.
        x.taxRate = taxRate == null ? null : TaxRate.getInstance((Integer) r.getObject("TAX_RATE_TYPE"), taxRate);
        x.discountRate = r.getBigDecimal("DISCOUNT_RATE");
        x.intermediated = r.getBoolean("INTERMEDIATED");
        super.load(r, x);
    }

    @Override
    public boolean store(final InvoiceItem x) {
        // A line that already has an id is never written again, and store returns false for it.
        if (x.id != null) {
            return false;
        }

        return Database.getInstance().updateWithRetry("Insert invoice item.", () -> {
            try (PreparedStatement p = Database.getInstance().prepareStatement(INSERT_STATEMENT, Statement.RETURN_GENERATED_KEYS)) {
                PreparedStatementExtension pse = new PreparedStatementExtension(p);
                pse.setInt(x.invoiceId);
                pse.setInt(x.itemId);
                pse.setInt(x.masterItemId);
                pse.setShort((short) (x.deposit ? 1 : 0));
                // Each text value goes through StringUtils.maximizeString with its InvoiceItem
                // length constant before binding.
                pse.setString(StringUtils.maximizeString(x.itemName, InvoiceItem.NAME_LENGTH, false), false);
                pse.setString(StringUtils.maximizeString(x.description, InvoiceItem.DESCRIPTION_LENGTH, false), false);
                // A line without a type stores NULL, which load reads back as a null type.
                pse.setInt(x.type == null ? null : x.type.getId());
                pse.setString(StringUtils.maximizeString(x.code, InvoiceItem.CODE_LENGTH, false), false);
                pse.setString(StringUtils.maximizeString(x.itemNumber, InvoiceItem.ITEM_NUMBER_LENGTH, false), false);
                pse.setString(StringUtils.maximizeString(x.classificationNumber, InvoiceItem.CLASSIFICATION_NUMBER_LENGTH, false), false);
                pse.setString(StringUtils.maximizeString(x.factoryNumber, InvoiceItem.FACTORY_NUMBER_LENGTH, false), false);
                pse.setString(StringUtils.maximizeString(x.erasingCode, InvoiceItem.ERASING_CODE_LENGTH, false), false);
                pse.setBigDecimal(x.quantity);
                pse.setString(StringUtils.maximizeString(x.unit, InvoiceItem.UNIT_LENGTH, false), false);
                pse.setBigDecimal(x.price);
                // Without a tax rate, the type is stored as 0 and the rate value as NULL. load
                // then restores no tax rate because the value is null.
                pse.setInt(x.taxRate == null ? 0 : x.taxRate.getType());
                pse.setBigDecimal(x.taxRate == null ? null : x.taxRate.getTaxRateValue());
                // A missing discount is stored as zero, so it loads back as zero rather than null.
                pse.setBigDecimal(x.discountRate == null ? BigDecimal.ZERO : x.discountRate);
                pse.setShort((short) (x.intermediated ? 1 : 0));
                // The id comes from executeStore. The system data is reloaded only when an id came
                // back.
                x.id = pse.executeStore(x.id);
            }
            if (x.id != null) {
                loadSystemData(x);
            }
            return true;
        });
    }

    /**
     * Deposit items of the normal (not cancelled) invoices connected to the record, taken from
     * deposit invoices or from final ones.
     */
    public static List<InvoiceItem> loadNonCancelledItemList(RecordConnection connection, boolean depositInvoice) {
        // Passing true as depositItem limits the result to deposit lines.
        return loadNonCancelledItemList(connection, depositInvoice, true);
    }

    /**
     * Items of the normal (not cancelled) invoices connected to the record, chosen by the deposit
     * flag of the invoice and of the item, in invoice and item order.
     */
    public static List<InvoiceItem> loadNonCancelledItemList(RecordConnection connection, boolean depositInvoice, boolean depositItem) {
        List<InvoiceItem> list = new ArrayList<>();
        Database.getInstance().queryWithRetry("Load non cancelled invoice items.", () -> {
            // The list is cleared at the start of each attempt, so a retried query does not add
            // the rows twice.
            list.clear();
            try (PreparedStatement p = Database.getInstance().prepareStatement("SELECT T.* FROM INVOICE_ITEM AS T JOIN INVOICE ON T.INVOICE_ID=INVOICE.INVOICE_ID"
                            + " WHERE T.DEPOSIT=? AND INVOICE.DEPOSIT=? AND " + RecordConnection.PARAMETER_CONDITION
                            + " AND " + InvoiceType.getNormalTypeCondition("INVOICE") + " ORDER BY T.INVOICE_ID, T.INVOICE_ITEM_ID")) {
                PreparedStatementExtension pse = new PreparedStatementExtension(p);
                // The parameter order follows the SQL: the line's DEPOSIT first, then the
                // invoice's DEPOSIT, then the record connection's parameters.
                pse.setInt(depositItem ? 1 : 0);
                pse.setInt(depositInvoice ? 1 : 0);
                connection.bind(pse);
                ResultSet r = p.executeQuery();
                while (r.next()) {
                    InvoiceItem item = new InvoiceItem();
                    Database.getInstance().getEntityHandler().load(r, item);
                    list.add(item);
                }
            }
            return list;
        });
        return list;
    }
}
