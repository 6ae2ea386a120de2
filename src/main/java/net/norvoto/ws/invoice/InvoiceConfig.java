package net.norvoto.ws.invoice;

/**
 * Config class for Invoice module.
 */
public class InvoiceConfig {

    /**
     * Set this to true to run the invoice module as a standalone version.
     */
    public static boolean standalone = false;

    /**
     * Only static settings, so no instances are created.
     */
    private InvoiceConfig(){}
}
