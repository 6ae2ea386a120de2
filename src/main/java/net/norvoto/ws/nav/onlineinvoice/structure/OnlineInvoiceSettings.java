package net.norvoto.ws.nav.onlineinvoice.structure;

/**
 * The stored technical user data. Any field may be null or empty until the user fills it in.
 */
public class OnlineInvoiceSettings {

    public String login;
    public char[] password;
    public String signingKey;
    public String exchangeKey;
}
