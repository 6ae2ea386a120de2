/*
 * Holds the SMTP server and address options of the e-mail module as plain fields, which load fills
 * from the shared database settings and store writes back, one key per field. The field
 * initializers give the same defaults that load falls back to: empty texts, the plain SMTP port
 * and every switch off. Callers such as the send path create an instance and call load before
 * reading any getter. showSettingsDialog drives the editing dialog, and checkBeforeSend tells
 * whether the loaded values are enough to send.
 */
package net.norvoto.ws.email;

import net.norvoto.commons.EmailValidator;
import net.norvoto.commons.StringUtils;
import net.norvoto.commons.code.Base64Coder;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.general.SimpleSettingsInterface;

/**
 * SMTP connection and address options of the e-mail module, kept in the database settings under
 * "email.", so every workstation sends with the same server. The password is kept Base64 coded.
 */
public class EmailSettings {

    /**
     * Every key is this prefix plus a fixed suffix, e.g. "email.host". load and store must use the
     * same suffixes, or a stored value is read back as its default.
     */
    private static final String KEY = "email.";

    private String host = "";
    /**
     * Starts at 25 for plain SMTP, and load falls back to the same value when no port is stored.
     */
    private int port = getDefaultPort(false);
    private boolean startTLSEnabled;
    private boolean ssl;
    private boolean authenticationEnabled;
    private String name = "";
    /**
     * Raw password bytes, held unencoded in memory; the Base64 form exists only in the settings
     * text.
     */
    private byte[] password = new byte[0];
    private String from = "";
    private String replyTo = "";
    private String blocked = "";
    private boolean blindAddressAutoSet;
    private boolean autoStoreAddresses;

    /**
     * Shows the settings dialog; the settings are stored when it is closed with OK.
     *
     * @return true if it was closed with OK
     */
    public static boolean showSettingsDialog() {
        // The dialog is initialized before it is shown, and deinitialize is called only after OK,
        // so a cancelled dialog is left as it is.
        EmailSettingsDialog d = new EmailSettingsDialog();
        d.initialize();
        boolean ok = new SuperDialog(d).showDialog();
        if (ok) {
            d.deinitialize();
        }
        return ok;
    }

    public void load() {
        // Each key's default matches the field initializer, so loading from settings that hold
        // none of these keys gives the same state as a new instance.
        SimpleSettingsInterface s = Database.getInstance().getSettings();
        host = s.get(KEY + "host", "");
        port = s.get(KEY + "port", getDefaultPort(false));
        startTLSEnabled = s.get(KEY + "startTLS", false);
        ssl = s.get(KEY + "ssl", false);
        authenticationEnabled = s.get(KEY + "authentication", false);
        name = s.get(KEY + "name", "");
        // Turns the Base64 text written by store back into the raw bytes.
        password = Base64Coder.decode(s.get(KEY + "password", ""));
        from = s.get(KEY + "from", "");
        replyTo = s.get(KEY + "replyTo", "");
        blocked = s.get(KEY + "blocked", "");
        blindAddressAutoSet = s.get(KEY + "blindAddressAutoSet", false);
        autoStoreAddresses = s.get(KEY + "autoStoreAddresses", false);
    }

    public void store() {
        // Writes every field under the keys that load reads, so a new setting has to be added to
        // both methods together.
        SimpleSettingsInterface s = Database.getInstance().getSettings();
        s.set(KEY + "host", host);
        s.set(KEY + "port", port);
        s.set(KEY + "startTLS", startTLSEnabled);
        s.set(KEY + "ssl", ssl);
        s.set(KEY + "authentication", authenticationEnabled);
        s.set(KEY + "name", name);
        // The bytes are coded to Base64 characters so that they can be kept as settings text.
        s.set(KEY + "password", new String(Base64Coder.encode(password)));
        s.set(KEY + "from", from);
        s.set(KEY + "replyTo", replyTo);
        s.set(KEY + "blocked", blocked);
        s.set(KEY + "blindAddressAutoSet", blindAddressAutoSet);
        s.set(KEY + "autoStoreAddresses", autoStoreAddresses);
    }

    /**
     * A server, one valid sender address and, with authentication, a user name are needed for
     * sending.
     */
    public boolean checkBeforeSend() {
        // Spaces are removed from the sender before it is validated, so padding around an
        // otherwise valid address passes the check, while the stored value keeps the spaces. With
        // authentication off the user name is not checked at all.
        return !StringUtils.isNullOrEmpty(host) && EmailValidator.isValidEmailAddress(StringUtils.removeSpaces(from))
               && (!authenticationEnabled || !StringUtils.isNullOrEmpty(name));
    }

    /**
     * 465 for SMTP over SSL, 25 for plain SMTP.
     */
    public int getDefaultPort(boolean ssl) {
        return ssl ? 465 : 25;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        // Null becomes the empty string and surrounding whitespace is cut, so a host of only
        // spaces counts as missing in checkBeforeSend.
        this.host = host == null ? "" : host.trim();
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // No range check is done here; any int is kept and written by store.
        this.port = port;
    }

    public boolean isStartTLSEnabled() {
        return startTLSEnabled;
    }

    public void setStartTLSEnabled(boolean startTLSEnabled) {
        this.startTLSEnabled = startTLSEnabled;
    }

    public boolean isSSL() {
        return ssl;
    }

    public void setSSL(boolean ssl) {
        this.ssl = ssl;
    }

    public boolean isAuthenticationEnabled() {
        return authenticationEnabled;
    }

    public void setAuthenticationEnabled(boolean authenticationEnabled) {
        this.authenticationEnabled = authenticationEnabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Kept as given, without the null guard and trimming that setHost applies.
        this.name = name;
    }

    public byte[] getPassword() {
        // Returns the held array itself, so changing its bytes changes these settings.
        return password;
    }

    public void setPassword(byte[] password) {
        this.password = password;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        // Kept as given; checkBeforeSend removes spaces only for its own check.
        this.from = from;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getBlocked() {
        return blocked;
    }

    public void setBlocked(String blocked) {
        this.blocked = blocked;
    }

    public boolean isBlindAddressAutoSet() {
        return blindAddressAutoSet;
    }

    public void setBlindAddressAutoSet(boolean blindAddressAutoSet) {
        this.blindAddressAutoSet = blindAddressAutoSet;
    }

    public boolean isAutoStoreAddresses() {
        return autoStoreAddresses;
    }

    public void setAutoStoreAddresses(boolean autoStoreAddresses) {
        this.autoStoreAddresses = autoStoreAddresses;
    }
}
