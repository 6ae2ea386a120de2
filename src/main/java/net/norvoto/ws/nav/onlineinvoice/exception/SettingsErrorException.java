package net.norvoto.ws.nav.onlineinvoice.exception;

/**
 * The technical user's data (login, password or keys) are missing or refused by the service.
 */
public class SettingsErrorException extends OnlineInvoiceException {
    public SettingsErrorException(String operation, String userDescription, String technicalMessage, Throwable cause) {
        super(operation, userDescription, technicalMessage, cause);
    }

    public SettingsErrorException(String operation, String userDescription, String technicalMessage) {
        super(operation, userDescription, technicalMessage);
    }
}
