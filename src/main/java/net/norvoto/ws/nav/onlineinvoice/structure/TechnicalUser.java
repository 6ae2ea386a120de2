package net.norvoto.ws.nav.onlineinvoice.structure;

/**
 * The technical user (machine user) registered at the online invoice service, with the tax
 * number of the taxpayer it acts for.
 */
public class TechnicalUser {

    public final String login;
    public final char[] password;
    public final String taxNumber;
    public final String signingKey;
    public final String exchangeKey;

    public TechnicalUser(String login, char[] password, String taxNumber, String signingKey, String exchangeKey) {
        this.login = login;
        this.password = password;
        this.taxNumber = taxNumber;
        this.signingKey = signingKey;
        this.exchangeKey = exchangeKey;
    }
}
