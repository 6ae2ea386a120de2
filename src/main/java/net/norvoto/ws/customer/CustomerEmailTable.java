package net.norvoto.ws.customer;

import net.norvoto.ws.customer.address.AddressType;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.datatable.DataColumnType;
import net.norvoto.ws.datatable.DataTable;

/**
 * Customer table listing only customers with a filled e-mail data column, for choosing e-mail
 * recipients.
 */
public class CustomerEmailTable extends CustomerTable {

    public CustomerEmailTable() {
        setTitle(CustomerBundle.getString("CUSTOMER_EMAIL_TABLE_TITLE"));
        StringBuilder condition = new StringBuilder();
        for (DataColumn c : new DataTable(Customer.TABLE_NAME).getColumns()) {
            if (DataColumnType.EMAIL_TYPE.equals(c.getType()) && c.isActive()) {
                condition.append(condition.length() == 0 ? "" : " OR ")
                        .append("(").append(c.getMainColumnName()).append(" IS NOT NULL AND ").append(c.getMainColumnName()).append("<>'')");
            }
        }
        // Without an e-mail column no customer can be listed.
        setStaticFilter("T.TYPE = " + AddressType.CENTRAL_ADDRESS.getId() + " AND "
                + (condition.length() == 0 ? "1=0" : "T.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMER WHERE " + condition + ")"));
    }
}
