package net.norvoto.ws.database;

import java.sql.SQLException;

import net.norvoto.ws.database.error.DatabaseException;

/**
 * Classifies database errors by the Derby SQL state found in the exception or its causes.
 */
public final class DatabaseError {

    private DatabaseError() {
    }

    private static String getSqlState(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof SQLException && ((SQLException) t).getSQLState() != null) {
                return ((SQLException) t).getSQLState();
            }
        }
        return "";
    }

    /**
     * Database not found (XJ004).
     */
    public static boolean missingDatabaseError(Exception e) {
        return "XJ004".equals(getSqlState(e));
    }

    /**
     * The database is booted by another program (XSDB6).
     */
    public static boolean databaseAlreadyUsdedError(Exception e) {
        return "XSDB6".equals(getSqlState(e));
    }

    /**
     * Wrong user name or password (08004, or DatabaseException code 6).
     */
    public static boolean isAuthenticationError(Exception e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof DatabaseException && ((DatabaseException) t).getCode() == 6) {
                return true;
            }
        }
        return "08004".equals(getSqlState(e));
    }

    /**
     * The connection could not be made or was lost (SQL state class 08 other than authentication,
     * or 40XD0 closed container).
     */
    public static boolean isConnectionError(Exception e) {
        String state = getSqlState(e);
        return (state.startsWith("08") && !"08004".equals(state)) || "40XD0".equals(state);
    }

    /**
     * Dropping an index that does not exist (42X65).
     */
    public static boolean indexNotFoundError(Exception e) {
        return "42X65".equals(getSqlState(e));
    }

    /**
     * Creating an index that already exists (X0Y32).
     */
    public static boolean indexExistsError(Exception e) {
        return "X0Y32".equals(getSqlState(e));
    }
}
