package net.norvoto.ws.database.error;

/**
 * Database failure with a numeric code. Codes in use: 0 general failure, 5 missing database name,
 * 6 authentication failed, 16 database is not local, 18 unknown server host.
 */
public class DatabaseException extends Exception {

    private final int code;

    public DatabaseException(int code) {
        super("Database error, code: " + code);
        this.code = code;
    }

    public DatabaseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public DatabaseException(int code, Throwable cause) {
        super("Database error, code: " + code, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
