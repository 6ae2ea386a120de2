/*
 * Maps invoice ranges to and from INVOICE_RANGE rows. load reads every column into the range.
 * store picks an insert or an update from whether the range has an id, binds the same six values
 * for both, and then reloads the system data.
 */
package net.norvoto.ws.invoice;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.EntityLogic;

/**
 * Maps InvoiceRange to and from INVOICE_RANGE rows. A range without id is inserted, otherwise
 * updated.
 */
public class InvoiceRangeEntityHandler extends EntityLogic<InvoiceRange> {

    private static final String INSERT_STATEMENT = "INSERT INTO INVOICE_RANGE (SAMPLE,PREFIX,DIGITS,START,USED,CLOSED) VALUES (?,?,?,?,?,?)";
    private static final String UPDATE_STATEMENT = "UPDATE INVOICE_RANGE SET SAMPLE=?,PREFIX=?,DIGITS=?,START=?,USED=?,CLOSED=? WHERE INVOICE_RANGE_ID=?";

    @Override
    public void load(ResultSet r, InvoiceRange x) throws Exception {
        x.id = (Integer) r.getObject("INVOICE_RANGE_ID");
        x.sample = r.getBoolean("SAMPLE");
        x.prefix = r.getString("PREFIX");
        x.digits = r.getInt("DIGITS");
        x.start = r.getInt("START");
        x.used = r.getInt("USED");
        x.closed = r.getBoolean("CLOSED");
        super.load(r, x);
    }

    @Override
    public boolean store(final InvoiceRange x) {
        // The choice is made once, before the retried block, so a retry after an insert has set
        // x.id still binds the insert's parameters.
        final boolean insert = x.id == null;
        return Database.getInstance().updateWithRetry("Insert / Update invoice range.", () -> {
            try (PreparedStatement p = Database.getInstance().prepareStatement(insert ? INSERT_STATEMENT : UPDATE_STATEMENT, Statement.RETURN_GENERATED_KEYS)) {
                PreparedStatementExtension pse = new PreparedStatementExtension(p);
                // Booleans are stored as 1 or 0.
                pse.setShort((short) (x.sample ? 1 : 0));
                pse.setString(x.prefix, false);
                pse.setInt(x.digits);
                pse.setInt(x.start);
                pse.setInt(x.used);
                pse.setShort((short) (x.closed ? 1 : 0));
                if (!insert) {
                    // In the update, the id is bound last to match the WHERE clause after the six
                    // SET values.
                    pse.setInt(x.id);
                }
                // x.id is replaced by what executeStore returns, and the system data is read only
                // when that is not null.
                x.id = pse.executeStore(x.id);
            }
            if (x.id != null) {
                loadSystemData(x);
            }
            return true;
        });
    }
}
