package net.norvoto.ws.database;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collection;
import java.util.concurrent.Future;

import net.norvoto.ws.database.archive.DatabaseArchiveHandler;
import net.norvoto.ws.database.authorization.AuthorizationHandler;
import net.norvoto.ws.database.authorization.LockHandler;
import net.norvoto.ws.database.entity.EntityHandler;
import net.norvoto.ws.database.entity.UserEntityHandler;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.database.save.DatabaseSaver;
import net.norvoto.ws.database.save.SecuritySaveHandler;
import net.norvoto.ws.database.server.ServerInterface;
import net.norvoto.ws.database.settings.DatabaseSettings;
import net.norvoto.ws.database.space.SpaceCheckHandler;
import net.norvoto.ws.database.structure.AbstractDataStructure;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.database.user.UserHandler;
import net.norvoto.ws.system.StartStopStatus;

/**
 * Database manager, controls saving, authorization, and other things.
 */
public interface DatabaseManagerInterface extends StartStopStatus
{
    /**
     * Database engine.
     */
    DatabaseEngineInterface getEngine();

    /* Getters. */
    DatabaseSimpleEngineInterface getSimpleEngine();
    /**
     * Accessors for the engines and handlers grouped under this manager.
     */
    DatabaseMultiEngineInterface getMultiEngine();
    ServerInterface getServer();
    DatabaseSaver getSaver();
    AuthorizationHandler getAuthorizationHandler();
    LockHandler getLockHandler();
    UserHandler getUserHandler();
    SecuritySaveHandler getSecuritySaveHandler();
    DatabaseArchiveHandler getArchiveHandler();
    /**
     * The archive handler is the only collaborator listed here that also has a setter, so it can
     * be replaced after construction.
     */
    void setArchiveHandler(DatabaseArchiveHandler archiveHandler);
    DatabaseSettings getSettings();
    /**
     * Fully qualified on purpose: this package has its own DatabaseQueryExecutor class, and an
     * unqualified name would resolve to that class instead of the one in the query subpackage.
     */
    net.norvoto.ws.database.query.DatabaseQueryExecutor getQueryExecutor();

    /* Updater. */
    void setUpdater(UpdaterInterface updater);
    /**
     * Counterpart of setUpdater.
     */
    UpdaterInterface getUpdater();

    /**
     * Register ready data structure.
     *
     * @param dataStructureClass Data structure class.
     */
    void registerDataStructure(Class<? extends AbstractDataStructure> dataStructureClass);

    /**
     * Start database service with authentication.
     *
     * @param user User performing start.
     */
    void startWithAuthentication(User user);
    /**
     * Counterpart of startWithAuthentication. It takes no user.
     */
    void startWithoutAuthentication();
        
    /**
     * Restart database service.
     */
    void restart();

    /**
     * Clear database.
     *
     * @return True if successful.
     */
    boolean clear();

    /**
     * Rebuild database.
     *
     * @return True if successful.
     */
    boolean rebuild();

    /**
     * Check if database is busy.
     *
     * @return True if database is busy.
     */
    boolean isBusy();

    /**
     * Enable or disable database service.
     *
     * @param enabled Enabled flag.
     */
    void setEnabled(boolean enabled);

    /**
     * Check if database service is enabled or disabled.
     *
     * @return true if database is enabled.
     */
    boolean isEnabled();

    /* Database mode. */
    void updateModeDisplay();
    /**
     * getMode reports the mode in use. The forced mode and forced name are separate values, set
     * and read through the methods below.
     */
    DatabaseMode getMode();
    Collection<DatabaseMode> getSupportedModes();
    void setForcedMode(DatabaseMode forcedMode);
    void setForcedName(String forcedName);

    /**
     * Read back the values given to setForcedMode and setForcedName.
     */
    DatabaseMode getForcedMode();
    String getForcedName();

    /**
     * Flag that isSystemMode reads back.
     */
    void setSystemMode(boolean systemMode);

    boolean isSystemMode();

    /**
     * BigDecimal keeps versions exact, with no binary floating-point rounding. Compare with
     * compareTo: equals also checks scale, so 1.0 and 1.00 are not equal.
     */
    BigDecimal getVersion();
    void setVersion(BigDecimal version);

    /**
     * Get standard name of the application on this server.
     *
     * @return Standard application name.
     */
    String getStandardApplicationName();

    /**
     * Set standard name of the application on this server.
     *
     * @param applicationName Name of the application
     */
    void setStandardApplicationName(String applicationName);

    /**
     * Convenience methods for task submission.
     *
     * @param task Task to send for execution.
     * @return Future execution object.
     */
    Future submit(Runnable task);

    /**
     * Get default local database directory name.
     *
     * @return Default local database directory name.
     */
    String getDefaultLocalDatabaseDirectoryName();

    /**
     * Get database size.
     * 
     * @return Database size.
     */
    long getDatabaseSize();

    /**
     * Check if table exists.
     * 
     * @param tableName Table name.
     * @return True if table exists.
     */
    boolean tableExists(String tableName);

    /**
     * Check if record with the specified id exists.
     *
     * @param tableName Table name.
     * @param id Record id.
     * @return True if record found.
     */
    boolean checkRecordExistance(String tableName, Integer id) throws Exception;

    /**
     * Check if field exists.
     * 
     * @param tableName Table.
     * @param fieldName Field name.
     * @return True if field exists.
     */
    boolean checkFieldExistance(String tableName, String fieldName) throws Exception;

    /**
     * tableSetEntry is passed through unchanged alongside the table name.
     */
    int getRecordCount(String tableName, String tableSetEntry);
    
    /* Factory methods. */
    Statement createStatement() throws Exception;
    /**
     * Overloads with the same parameter shapes as Connection.prepareStatement(String) and
     * Connection.prepareStatement(String, int).
     */
    PreparedStatement prepareStatement(String query) throws Exception;
    PreparedStatement prepareStatement(String query, int parameter) throws Exception;
    /**
     * Failure to connect is reported as a thrown Exception, so callers must handle it or propagate
     * it.
     */
    Connection getConnection() throws Exception;
    /**
     * Creates a new Transaction on each call and may throw in the same way as the factories above.
     */
    Transaction createTransaction() throws Exception;

    /**
     * Executes SQL update and return whether it succeeded.
     *
     * @param taskDescription Task description.
     * @param operation Query operation.
     * @return True if successful.
     */
    boolean updateWithRetry(String taskDescription, DatabaseQueryOperation operation);

    /**
     * Executes SQL query and return the result.
     *
     * @param taskDescription Task description.
     * @param operation Query operation.
     * @return Query result.
     */
    <T> T queryWithRetry(String taskDescription, DatabaseQueryOperation<T> operation);

    /**
     * Get entity handler.
     *
     * @return Entity handler.
     */
    EntityHandler getEntityHandler();

    /**
     * Get user entity handler.
     *
     * @return User entity handler.
     */
    UserEntityHandler getUserEntityHandler();

    /**
     * Get space check handler.
     * @return Space check handler.
     */
    SpaceCheckHandler getSpaceHandler();
}
