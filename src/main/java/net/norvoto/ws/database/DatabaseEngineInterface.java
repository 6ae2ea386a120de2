/*
 * Declares what the application asks of one database: its name and run mode, connections at three
 * timeout levels, existence and busy checks, shutdown, the settings kept inside the database,
 * registered data structures with repair and rebuild, saving to and loading from a directory,
 * clearing data around a date, record locks and retry wrappers for single operations. Callers get
 * a fresh engine of the configured kind through createEngine instead of reusing this one.
 */
package net.norvoto.ws.database;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;

import net.norvoto.swings.ActionListenerSet;
import net.norvoto.ws.database.error.DatabaseException;
import net.norvoto.ws.database.error.RecordNotFoundException;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.database.settings.DatabaseSettings;
import net.norvoto.ws.database.structure.AbstractDataStructure;
import net.norvoto.ws.database.structure.DataStructureList;

/**
 * Database engine: connections, creation, structure repair, saving and loading of one database.
 */
public interface DatabaseEngineInterface {

    /**
     * JDBC URL prefix of the engine.
     */
    String getProtocol();

    /**
     * Creates a new engine of the configured kind.
     */
    DatabaseEngineInterface createEngine();

    ActionListenerSet getActionListenerSet();

    /* Name and mode. */
    void setName(String name) throws DatabaseException;
    String getName();
    /**
     * DatabaseQueryExecutor retries and watches operations only when this returns CLIENT_MODE; any
     * other mode runs them once.
     */
    DatabaseMode getMode();
    void setMode(DatabaseMode mode);
    void setSystemMode(boolean systemMode);
    void setLockingEnabled(boolean lockingEnabled);

    /* Connections. */
    Connection getConnection() throws Exception;
    /**
     * In the multi-user Derby engine both of these return the same pooled connection as
     * getConnection, so the timeout level makes no difference there.
     */
    Connection getConnectionWithExtendedTimeout() throws Exception;
    Connection getConnectionWithLongTimeout() throws Exception;
    /**
     * DatabaseQueryExecutor asks this before showing the connection-lost dialog, and a true answer
     * stops the dialog from opening.
     */
    boolean hasConnection();
    boolean exists();
    boolean hasPassword() throws DatabaseException;
    boolean isBusy();
    void shutdown() throws DatabaseException;

    /**
     * Database settings stored in the database itself.
     */
    DatabaseSettings settings();

    Timestamp getDatabaseTime() throws DatabaseException;

    /* Structure. */
    void registerDataStructure(Class<? extends AbstractDataStructure> structureClass);
    DataStructureList getDataStructures();
    /**
     * The multi-user Derby engine runs its parent's repair first and then renews the creator
     * triggers of every table.
     */
    void repair() throws DatabaseException;
    /**
     * Reports failure through its result; the multi-user Derby engine logs the error and returns
     * false.
     */
    boolean rebuild() throws DatabaseException;
    void clear() throws DatabaseException;
    void keyReset();
    void checkpoint();
    void addField(String table, String columnName, String parameters) throws Exception;
    boolean checkFieldExistance(String tableName, String columnName) throws DatabaseException;
    /**
     * The multi-user Derby engine calls this after a failed lock to tell a missing record from one
     * held by someone else.
     */
    boolean checkRecordExistance(String table, Integer recordId) throws DatabaseException;
    boolean tableHasRecords(String table);
    boolean queryHasRecords(String sql);

    /* Saving and loading. */
    boolean saveDatabase(String dir);
    boolean saveDatabaseOnTheFly(String dir) throws DatabaseException;
    void loadDatabase(String dir) throws DatabaseException;

    /* Clearing old data. */
    void clearTransactionalDataBefore(Date date, boolean includeDate) throws DatabaseException;
    void clearAllDataBefore(Date date, boolean includeDate) throws DatabaseException;
    void clearTransactionalDataAfter(Date date, boolean includeDate) throws DatabaseException;
    void clearAllDataAfter(Date date, boolean includeDate) throws DatabaseException;

    /* Record locks. */
    boolean lockRecord(String table, Integer id) throws RecordNotFoundException, DatabaseException;
    boolean unlockRecord(String table, Integer id) throws DatabaseException;

    /* Retry helpers. */
    <T> T queryWithRetry(String taskName, DatabaseQueryOperation<T> operation);
    /**
     * Takes the raw operation type, so the lambda's result type is not checked; the Derby engine's
     * lambdas return a Boolean, and anything but TRUE counts as failure.
     */
    boolean updateWithRetry(String taskName, DatabaseQueryOperation operation);
}
