package net.norvoto.ws.nav.onlineinvoice.structure;

/**
 * A decoded exchange token with the time until it may be used.
 */
public class ManageInvoiceToken {

    public final String value;
    /**
     * Milliseconds since the epoch, the creation time plus the validity period.
     */
    public final long expiry;

    public ManageInvoiceToken(String value, long validationPeriod) {
        this.value = value;
        this.expiry = System.currentTimeMillis() + validationPeriod;
    }
}
