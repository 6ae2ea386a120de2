package net.norvoto.ws.email;

import net.norvoto.ws.table.IntegratedTable;

/**
 * Settings other modules give the e-mail module.
 */
public class EmailConfig {

    /**
     * Table the e-mail editor offers for choosing recipients. Its objects are e-mail addresses or
     * records that provide them; the customer module puts its own table here.
     */
    public static Class<? extends IntegratedTable> addressTableClass = EmailAddressTable.class;

    private EmailConfig() {
    }
}
