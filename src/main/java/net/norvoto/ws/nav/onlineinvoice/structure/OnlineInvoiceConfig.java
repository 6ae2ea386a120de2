package net.norvoto.ws.nav.onlineinvoice.structure;

public class OnlineInvoiceConfig {

    /**
     * True sends every request to the test service and prints requests and responses.
     */
    public static final boolean TESTING = false;

    private OnlineInvoiceConfig() {
    }
}
