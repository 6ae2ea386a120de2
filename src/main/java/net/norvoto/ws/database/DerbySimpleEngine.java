/*
 * Runs an embedded Derby database named by a file-system path. It hands out pooled connections
 * opened from the jdbc:derby: URL and creates new databases from a DB.zip archive, in memory and
 * then backed up to disk, or directly on storage. Repair, sample installation and clearing run as
 * tasks inside a WorkingDialog, and most steps go through updateWithRetry. A repair walks the
 * registered structures through before-repair, repair, after-repair and optional version
 * conversion, in that order. A shared busy flag is raised around these long operations, and
 * waiters on the engine are woken on each change. Shutdown, save, load and rebuild close pooled
 * connections and swap database directories on disk.
 */
package net.norvoto.ws.database;

import java.io.File;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.norvoto.commons.file.FileUtils;
import net.norvoto.commons.file.ZipUtils;
import net.norvoto.ws.database.error.DatabaseException;
import net.norvoto.ws.database.error.RecordNotFoundException;
import net.norvoto.ws.database.file.DatabaseFilesDataStructure;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.database.save.DatabaseSimpleTransporter;
import net.norvoto.ws.database.settings.DatabaseSettings;
import net.norvoto.ws.database.settings.DatabaseSettingsDataStructure;
import net.norvoto.ws.database.structure.AbstractDataStructure;
import net.norvoto.ws.database.structure.DataStructureList;
import net.norvoto.ws.database.structure.Field;
import net.norvoto.ws.database.structure.Table;
import net.norvoto.ws.database.structure.TableSet;
import net.norvoto.ws.dialog.WorkingDialog;
import net.norvoto.ws.general.ProgressInterface;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.TempDir;

/**
 * This Database implementation use embedded Apache Derby database.
 */
public class DerbySimpleEngine extends DerbyEngine implements DatabaseSimpleEngineInterface {

    /**
     * Prefix of every connection URL; getBaseURL appends the database name, and some callers add
     * attributes such as ";create=true" or ";shutdown=true".
     */
    private static final String PROTOCOL = "jdbc:derby:";
    /**
     * Path of the database as given to setName; createDatabaseInMemory swaps it for a "memory:"
     * name while it runs and restores it afterwards, even on failure.
     */
    private String name;
    /**
     * Holds the connection reused by the getConnection variants; bulk operations call
     * closeAllConnections before and after their work so later calls open a new connection.
     */
    private final ConnectionPool connectionPool = new ConnectionPool();
    /**
     * Static, so registrations are shared by every engine instance; being a set, registering the
     * same class twice keeps one entry.
     */
    private static final Set<Class<? extends AbstractDataStructure>> dataStructureClasses = new HashSet<>();
    /**
     * Written only through setBusy and read by isBusy; long operations set it at the start and
     * clear it in a finally block.
     */
    private boolean busy = false;
    private boolean structureChecked = false;

    /**
     * Built with this engine; repairProcess starts it once the settings structure has been
     * repaired, and shutdown stops it before closing the database.
     */
    private final DatabaseSettings settings = new DatabaseSettings(this);

    @Override
    public String getProtocol() {
        return PROTOCOL;
    }

    /**
     * Asks the database for CURRENT_TIMESTAMP and returns null when the query yields no row or
     * anything fails, because errors are only logged.
     */
    @Override
    public Timestamp getDatabaseTime() throws DatabaseException {
        Timestamp time = null;

        try {
            // Only the statement and result set are closed here; the pooled connection stays open
            // for later callers.
            try (Statement statement = getConnection().createStatement();
                 ResultSet r = statement.executeQuery("VALUES CURRENT_TIMESTAMP")) {
                if (r.next()) {
                    time = r.getTimestamp(1);
                }
            }
        } catch (Exception e) {
            Log.error("Get current time.", e);
        }

        return time;
    }

    /**
     * The embedded instance of the database settings.
     *
     * @return {@link DatabaseSettings} for Derby Simple embedded Database.
     */
    @Override
    public DatabaseSettings settings() {
        return settings;
    }

    /**
     * Sets application specific default schema.
     *
     * @param c {@link Connection} to be used when setting schema.
     * @throws SQLException see SQL State class to get more info about it.
     */
    private void setDefaultSchema(Connection c) throws SQLException {
        // Makes unqualified table names resolve to the APP schema, the same schema the metadata
        // lookups in repairDataStructure and createDescIndexForld query.
        try (Statement s = c.createStatement()) {
            s.execute("SET SCHEMA APP");
        }
    }

    /**
     * For example, the name "data/shop" gives "jdbc:derby:data/shop".
     */
    private String getBaseURL() {
        return PROTOCOL + name;
    }

    /**
     * Checks if database engine is up and running.
     */
    @Override
    public boolean hasConnection() {
        // Opens a separate connection outside the pool and closes it at once; any exception, a
        // missing database included, is reported as false.
        getBaseURL();
        try (Connection connection = DriverManager.getConnection(getBaseURL());) {
            return connection != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Check if database exists.
     *
     * @return <code>true</code> in case database exists, <code>false</code> if not.
     */
    @Override
    public boolean exists() {
        try (Connection connection = DriverManager.getConnection(getBaseURL());) {
            return connection != null;
        } catch (Exception e) {
            // A missing database returns false without logging. Other failures are logged first,
            // and an in-use error or a connection error is then taken to mean the database exists.
            // Anything else returns false.
            if (DatabaseError.missingDatabaseError(e)) {
                return false;
            }
            Log.error("Check database existence.", e);
            if (DatabaseError.databaseAlreadyUsdedError(e)) {
                return true;
            }
            if (DatabaseError.isConnectionError(e)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Check if the database requires a password.
     *
     * @return <code>true</code> if connecting fails with SQL state 08004, <code>false</code> otherwise.
     */
    @Override
    public boolean hasPassword() throws DatabaseException {
        try (Connection connection = DriverManager.getConnection(getBaseURL());) {
            if (connection != null) {
                connection.close();
            }
            return false;
        } catch (SQLException e) {
            // SQL state 08004 is the only case that reports a password. Any other SQL failure is
            // logged and falls through to false, the same answer as an open database.
            if (e.getSQLState().equals("08004")) {
                return true;
            }
            Log.error("Check if has password.", e);
        }
        return false;
    }

    /**
     * Restart all auto-increment indices (keys).
     */
    @Override
    public void keyReset() {
        // The pooled connection is closed when the reset ends, so the next getConnection finds it
        // closed and opens a new one.
        try (Connection c = getConnection();) {
            keyReset(c);
        } catch (Exception e) {
            Log.error("Reset indices.", e);
        }
    }

    /**
     * Runs inside the repair dialog, which also serves as the progress sink. The settings
     * structure is built and repaired before settings.start(), then repaired again in the main
     * pass along with the others. The settings and files structures always go ahead of the given
     * list in each pass. An exception in any step stops the remaining steps, while the finally
     * block still closes connections and clears busy.
     */
    private void repairProcess(ProgressInterface p, boolean convert, List<AbstractDataStructure> dataStructures) {
        try {
            setBusy(true);
            final DatabaseSettingsDataStructure databaseSettingsDataStructure = new DatabaseSettingsDataStructure();
            databaseSettingsDataStructure.build();
            repairDataStructure(databaseSettingsDataStructure);
            settings.start();
            DatabaseFilesDataStructure filesDataStructure = new DatabaseFilesDataStructure();
            filesDataStructure.build();
            // Closes the connections used by the early settings repair so the passes below begin
            // on a new connection from getConnection.
            connectionPool.closeAllConnections();
            // In debug mode the given structures are stored before any pass runs.
            if (Info.getInstance().isDebug()) {
                storeDatabaseStructure(dataStructures);
            }

            p.setIndeterminate(false);
            p.setMinimum(0);
            // Progress runs across four passes (before, repair, after, convert), each covering the
            // n given structures plus the settings and files structures and one step before the
            // loop, so the maximum is (n + 3) * 4. For example, 3 structures give a maximum of 24.
            p.setMaximum((dataStructures.size() + 3) * 4);
            // The counter starts at 1 and is bumped before every call. With convert false only
            // three passes run, so with 3 structures the bar ends at 18 of the 24 maximum.
            int i = 1;

            p.setValue(i++);
            beforeRepairDataStructure(databaseSettingsDataStructure);
            p.setValue(i++);
            beforeRepairDataStructure(filesDataStructure);
            p.setValue(i++);
            for (AbstractDataStructure s : dataStructures) {
                 p.setValue(i++);
                beforeRepairDataStructure(s);
            }
            p.setValue(i++);
            repairDataStructure(databaseSettingsDataStructure);
            p.setValue(i++);
            repairDataStructure(filesDataStructure);
            p.setValue(i++);
            for (AbstractDataStructure s : dataStructures) {
                 p.setValue(i++);
                repairDataStructure(s);
            }
            p.setValue(i++);
            afterRepairDataStructure(databaseSettingsDataStructure);
            p.setValue(i++);
            afterRepairDataStructure(filesDataStructure);
            p.setValue(i++);
            for (AbstractDataStructure s : dataStructures) {
                p.setValue(i++);
                afterRepairDataStructure(s);
            }
            // Callers that create a database from a zip or in memory pass false and skip version
            // conversion; repair() and on-storage creation pass true.
            if (convert) {
                p.setValue(i++);
                convertDataStructure(databaseSettingsDataStructure);
                p.setValue(i++);
                convertDataStructure(filesDataStructure);
                p.setValue(i++);
                for (AbstractDataStructure s : dataStructures) {
                    p.setValue(i++);
                    convertDataStructure(s);
                }
            }
        } catch (Exception e) {
            // Busy is cleared here and again in the finally block, so the flag ends false on both
            // paths.
            Log.error("Repair data structures.", e);
            setBusy(false);
        } finally {
            try {
                connectionPool.closeAllConnections();
            } catch (Exception e) {
                Log.error("Close connections after repair.", e);
            }
            setBusy(false);
        }
    }

    /**
     * Shows a dialog with its progress bar visible and runs repairProcess through it, passing the
     * dialog itself as the progress sink.
     */
    private void repair(boolean convert, List<AbstractDataStructure> dataStructures) throws DatabaseException {
        Log.info("Repair database.");

        WorkingDialog d = new WorkingDialog(DatabaseBundle.getString("DB_REFRESHING_DATASTRUCTURE") + "...",
                systemMode);
        d.setProgressVisible(true);
        d.showDialog(new Runnable() {
            @Override
            public void run() {
                repairProcess(d, convert, dataStructures);
            }
        });
    }

    /**
     * Runs a RebuildTask in a dialog and returns its success flag once showDialog returns.
     * Exceptions from building or showing the dialog are logged and yield false.
     */
    @Override
    public boolean rebuild() throws DatabaseException {
        try {
            Log.info("Rebuild database.");
            WorkingDialog wd = new WorkingDialog(DatabaseBundle.getString("DB_REBUILD_DB") + "...", systemMode);
            RebuildTask rebuildTask = new RebuildTask(wd);
            wd.showDialog(rebuildTask);
            return rebuildTask.success;
        } catch (Exception e) {
            Log.error("Rebuild database.", e);
        }
        return false;
    }

    /**
     * Rebuild database task implementation.
     */
    private class RebuildTask implements Runnable {
        /**
         * Dialog passed to the transporter so the copy can report progress.
         */
        private final WorkingDialog wd;
        /**
         * Written by run and read by rebuild; true only after the copied database has been moved
         * into place.
         */
        private boolean success;

        public RebuildTask(WorkingDialog wd) {
            this.wd = wd;
        }

        @Override
        public void run() {
            // Reset first, so a run that throws or is declined leaves false.
            success = false;
            // The temporary directory is a resource and is closed when run leaves the block, after
            // its contents have been copied.
            try (TempDir tempDir = new TempDir("rebuild");) {
                DatabaseSimpleTransporter tr = new DatabaseSimpleTransporter(DerbySimpleEngine.this);
                // The copy goes into the temporary directory. The question dialog appears only
                // when transport returns false, because of short-circuit evaluation. If both are
                // false nothing on disk changes.
                if (tr.transport(wd, tempDir.getPath()) || Io.showQuestionDialog(DatabaseBundle.getString("DB_REBUILD_DB"), DatabaseBundle.getString("DB_REBUILD_DB_ERROR"))) {
                    File dbDir = new File(getName());
                    // The engine is shut down before the directory is deleted so the embedded
                    // database no longer holds its files.
                    shutdown();
                    FileUtils.deleteDirectory(dbDir);
                    dbDir.mkdirs();
                    FileUtils.copyDirectory(tempDir, dbDir);
                    // Opens the rebuilt database and puts the new connection in the pool, which
                    // shutdown has emptied.
                    getConnection();
                    success = true;
                    // The confirmation appears only outside system mode.
                    if (!systemMode) {
                        Io.showInfoMessage(DatabaseBundle.getString("DB_REBUILD_DB"),
                                DatabaseBundle.getString("DB_REBUILD_DB_SUCCESS"));
                    }
                }
            } catch (Exception e) {
                Log.error("Rebuild database dialog.", e);
            }
        }
    }

    /**
     * Repair database datastructure.
     *
     * @throws DatabaseException Something went wrong in database.
     */
    @Override
    public void repair() throws DatabaseException {
        // Full repair with conversion over fresh instances of every registered structure and their
        // sub-structures.
        repair(true, getDataStructures());
    }

    /**
     * Install sample datastructure in the database.
     *
     * @param dataStructures List of data structures.
     * @throws DatabaseException Something went wrong in database.
     */
    public void installSampleStructure(List<AbstractDataStructure> dataStructures) throws DatabaseException {
        // Each structure's installSampleStructure failure is logged and the loop moves on. The
        // progress maximum equals the number of structures, and the value counts from 1.
        WorkingDialog d = new WorkingDialog(DatabaseBundle.getString("DB_INSTALLING_DATASTRUCTURE"), systemMode);
        d.showDialog(new Runnable() {
            @Override
            public void run() {
                try {
                    setBusy(true);
                    connectionPool.closeAllConnections();
                    d.setIndeterminate(false);
                    d.setMinimum(0);
                    d.setMaximum(dataStructures.size());
                    d.setProgressVisible(true);
                    int i = 1;
                    for (AbstractDataStructure s : dataStructures) {
                        try {
                            d.setValue(i++);
                            s.installSampleStructure();
                        } catch (Exception e) {
                            Log.error("Install sample data for " + s.getClass().getSimpleName() + ".", e);
                        }
                    }
                } catch (Exception e) {
                    setBusy(false);
                } finally {
                    try {
                        connectionPool.closeAllConnections();
                    } catch (Exception e) {
                        Log.error("Close connections after repair.", e);
                    }
                    setBusy(false);
                }
            }
        });
    }

    /**
     * Install sample data for data structure in the database.
     *
     * @param dataStructures List of data structures for which from it to install data.
     * @throws DatabaseException Something went wrong in database.
     */
    public void installSampleData(final List<AbstractDataStructure> dataStructures) throws DatabaseException {
        // The dialog gets true when either system mode is on or the configuration asks for silent
        // mode.
        WorkingDialog d = new WorkingDialog(DatabaseBundle.getString("DB_INSTALLING_SAMPLE_DATA"), systemMode || DatabaseConfiguration.isSilentMode());
        d.showDialog(new Runnable() {
            @Override
            public void run() {
                try {
                    setBusy(true);
                    connectionPool.closeAllConnections();
                    d.setIndeterminate(false);
                    d.setMinimum(0);
                    d.setMaximum(dataStructures.size());
                    d.setProgressVisible(true);
                    int i = 1;
                    for (AbstractDataStructure s : dataStructures) {
                        try {
                            d.setValue(i++);
                            s.installSampleData();
                        } catch (Exception e) {
                            Log.error("Install sample data for " + s.getClass().getSimpleName() + ".", e);
                        }
                    }
                } catch (Exception e) {
                    setBusy(false);
                } finally {
                    try {
                        connectionPool.closeAllConnections();
                    } catch (Exception e) {
                        Log.error("Close connections after repair.", e);
                    }
                    setBusy(false);
                }
            }
        });
    }

    /**
     * Drops the erasable tables of all data structures and repairs the database afterwards.
     *
     * @throws DatabaseException Something went wrong in database.
     */
    @Override
    public void clear() throws DatabaseException {
        // Structures are built before the dialog opens. The tables they drop are recreated empty
        // by the repair() at the end, because a dropped name no longer appears in the table list
        // that repairDataStructure compares against.
        List<AbstractDataStructure> dataStructures = getDataStructures();
        WorkingDialog d = new WorkingDialog(DatabaseBundle.getString("DB_CLEARING_DATA"), systemMode);
        d.showDialog(new Runnable() {
            @Override
            public void run() {
                try {
                    setBusy(true);
                    connectionPool.closeAllConnections();

                    // This connection and statement are not in try-with-resources; the pool's
                    // closeAllConnections in the finally block is what closes the connection,
                    // since getConnection placed it in the pool.
                    Connection connection = getConnection();
                    Statement st = connection.createStatement();

                    d.setIndeterminate(false);
                    d.setMinimum(0);
                    d.setMaximum(dataStructures.size());
                    d.setProgressVisible(true);

                    int i = 1;
                    for (AbstractDataStructure s : dataStructures) {
                        try {
                            d.setValue(i++);
                            // Every eraseable table of the structure is tried. Only the first DROP
                            // failure is kept and rethrown once, so with three tables where the
                            // second fails, the first and third are dropped and one error is
                            // logged for the structure.
                            Exception e = null;
                            for (Table t : s.getTables()) {
                                if (t.isEraseable()) {
                                    try {
                                        st.execute("DROP TABLE " + t.getName());
                                    } catch (Exception ex) {
                                        if (e == null) {
                                            e = ex;
                                        }
                                    }
                                }
                            }
                            if (e != null) {
                                throw e;
                            }
                        } catch (Exception e) {
                            Log.error("Clear data of " + s.getClass().getSimpleName() + ".", e);
                        }
                    }
                } catch (Exception e) {
                    Log.error("Clear data.", e);
                    setBusy(false);
                } finally {
                    try {
                        connectionPool.closeAllConnections();
                    } catch (Exception e) {
                        Log.error("Close connections after repair.", e);
                    }
                    setBusy(false);
                }
            }
        });
        // Runs after showDialog returns, with conversion enabled, so the dropped tables and their
        // columns and indexes are rebuilt.
        repair();
    }

    /**
     * Before-repair invocation.
     *
     * @param dataStructure data structure on which to be invoked before-repair.
     * @throws DatabaseException Something went wrong in database.
     */
    private void beforeRepairDataStructure(final AbstractDataStructure dataStructure) throws DatabaseException {
        // The structure's beforeRepair runs inside a transaction from the Database singleton and
        // is committed only when beforeRepair returns normally.
        updateWithRetry("Before repair data structure " + dataStructure.getClass().getSimpleName(),
                () -> {
                    try (Transaction transaction = Database.getInstance().createTransaction();) {
                        Connection connection = getConnection();
                        dataStructure.beforeRepair(connection);
                        transaction.commit();
                    }
                    return true;
                }
        );
    }

    /**
     * Repair database datastructure.
     *
     * @param dataStructure database structure which to be repaired.
     * @throws DatabaseException Something went wrong in database.
     */
    private void repairDataStructure(final AbstractDataStructure dataStructure) throws DatabaseException {
        // In debug mode the structure key is printed to standard output.
        if (Info.getInstance().isDebug()) {
            System.out.println("Repair: " + dataStructure.getKey());
        }

        updateWithRetry("Repair " + dataStructure.getClass().getSimpleName(),
                () -> {
                    try (Transaction transaction = Database.getInstance().createTransaction();) {

                        Connection connection = getConnection();
                        try (Statement statement = connection.createStatement();) {
                            // Names of the tables already present. Any declared table missing from
                            // this set is created with all its declared fields before its columns
                            // are checked.
                            Set<String> tables = DatabaseUtils.getTables(connection);
                            TableSet structure = dataStructure.getTables();
                            for (Table table : structure) {
                                if (!tables.contains(table.getName())) {
                                    createTable(statement, table);
                                }

                                // Columns are read after a possible CREATE TABLE, so a table
                                // created just above reports its declared columns and alterTable
                                // treats them as present.
                                Set<String> oldColumns = new HashSet<>();

                                try (ResultSet r = connection.getMetaData().getColumns(null, "APP", table.getName(), null);) {
                                    while (r.next()) {
                                        // Index 4 of DatabaseMetaData.getColumns is the
                                        // COLUMN_NAME column.
                                        oldColumns.add(r.getString(4));
                                    }

                                }

                                // The existing column names go to addSystemColumns and to
                                // alterTable for each declared field, so each can decide what to
                                // add.
                                addSystemColumns(statement, oldColumns, table);

                                for (int x = 0; x < table.size(); x++) {
                                    alterTable(statement, table.getName(), oldColumns, table.get(x));
                                }
                            }
                            // The structure's own repair hook runs after all its tables and
                            // columns are in place, inside the same transaction, which is
                            // committed only if every step succeeds.
                            dataStructure.repair(connection);
                        }
                        transaction.commit();
                    }
                    return true;
                }
        );
    }

    /**
     * Invoke after-repair method for the specific data structure.
     *
     * @param dataStructure data structure for which to call after-repair method.
     * @throws DatabaseException Something went wrong in database.
     */
    private void afterRepairDataStructure(final AbstractDataStructure dataStructure) throws DatabaseException {
        // Calls the structure's afterRepair hook, then gives each table that has a field named
        // after it plus "_ID" a descending index. For example, table ORDERS with field ORDERS_ID
        // gets ORDERS_ID_INDEX_DESC. Unlike the two steps before it, no transaction is opened
        // here.
        updateWithRetry("After repair data structure " + dataStructure.getClass().getSimpleName(),
                () -> {
                    dataStructure.afterRepair();

                    try (Statement statement = getConnection().createStatement();) {
                        for (Table table : dataStructure.getTables()) {
                            if (table.hasField(table.getName() + "_ID")) {
                                createDescIndexForld(statement, table.getName());

                            }
                        }
                    }
                    return true;
                }
        );
    }

    /**
     * Creates a descending index on the ID column of a table.
     *
     * @param s     {@link Statement} to be used when executing SQL query.
     * @param table name of the table for which the index is created.
     * @throws DatabaseException Something went wrong in database.
     */
    private void createDescIndexForld(Statement s, String table) throws DatabaseException, SQLException {
        // Looks for an existing index of that name, compared without regard to case, and returns
        // early if it is found, so repeated repairs create the index only once.
        try (ResultSet r = s.getConnection().getMetaData().getIndexInfo(null, "APP", table, false, false);) {
            while (r.next()) {
                if ((table + "_ID_INDEX_DESC").equalsIgnoreCase(r.getString("INDEX_NAME"))) {
                    return;
                }
            }
        }
        // Names are unquoted here, unlike in createTable.
        s.executeUpdate("CREATE INDEX " + table + "_ID_INDEX_DESC ON " + table + " (" + table + "_ID DESC)");
    }

    /**
     * Convert the database data structure from its declarations.
     *
     * @param dataStructure data structure which to be converted.
     * @throws DatabaseException Something went wrong in the database.
     */
    private void convertDataStructure(final AbstractDataStructure dataStructure) throws DatabaseException {
        // Reads the stored version under the structure key plus ".version" and defaults to zero
        // when it is absent or null. Conversion runs only when the declared version is higher. The
        // declared version is stored afterwards even if conversion threw, because that error is
        // logged and swallowed. For example, stored 1.0 and declared 1.2 give convert(connection,
        // 1.0) and then store 1.2.
        updateWithRetry("Convert data structure" + dataStructure.getClass().getSimpleName(),
                () -> {
                    Connection connection = getConnection();
                    BigDecimal oldVersion = settings.get(dataStructure.getKey() + ".version", BigDecimal.ZERO);
                    if (oldVersion == null) {
                        oldVersion = BigDecimal.ZERO;
                    }
                    BigDecimal version = dataStructure.getVersion();
                    if (version.compareTo(oldVersion) > 0) {
                        try {
                            dataStructure.convert(connection, oldVersion);
                        } catch (Exception e) {
                            Log.error("Convert datastructure named " + dataStructure.getClass().getName(), e);
                        }
                    }
                    settings.set(dataStructure.getKey() + ".version", version);
                    return true;
                }
        );
    }

    /**
     * Creates data table.
     *
     * @param s     {@link Statement} to be used when executing SQL query.
     * @param table {@link Table} which to be created.
     * @throws Exception something went wrong while creating the table.
     */
    private void createTable(Statement s, Table table) throws Exception {
        // Builds a CREATE TABLE with quoted table and field names. A comma follows each field
        // except the last one, and the last one also gets a comma when raw extra-field text
        // follows. For example, fields A INTEGER and B INTEGER with no extras give CREATE TABLE
        // "T" ( "A" INTEGER <ext>, "B" INTEGER <ext> ).
        StringBuilder queryString = new StringBuilder();
        queryString.append("CREATE TABLE ");
        queryString.append("\"").append(table.getName()).append("\" ( ");
        final boolean hasExtraFields = table.getExtraFields() != null && !table.getExtraFields().isEmpty();
        for (Iterator i = table.iterator(); i.hasNext(); ) {
            Field field = (Field) i.next();
            if (i.hasNext() || hasExtraFields) {
                queryString.append("\"").append(field.getName()).append("\"").append(" ").append(
                        field.getType()).append(" ").append(field.getTypeExtension()).append(", ");
            } else {
                queryString.append("\"").append(field.getName()).append("\"").append(" ").append(
                        field.getType()).append(" ").append(field.getTypeExtension());
            }
        }
        if (hasExtraFields) {
            // Extra fields are appended verbatim, after the comma that follows the last declared
            // field.
            queryString.append(table.getExtraFields());
        }
        queryString.append(" )");
        s.execute(queryString.toString());
    }

    /**
     * Save the database content in the directory passed as a parameter.
     *
     * @param dir directory in the system where to be stored the database content.
     * @return TRUE if success, FALSE in other case.
     */
    @Override
    public boolean saveDatabase(final String dir) {
        // Derby's SYSCS_BACKUP_DATABASE writes into the temporary directory a subdirectory named
        // after the last element of the database path. That subdirectory is then copied to dir.
        // Both branches of the loop body return, so the call runs once per attempt made by
        // queryWithRetry.
        Boolean result = queryWithRetry("Save database",
                () -> {
                    try (TempDir tempDir = new TempDir("savederbydb");) {
                        setBusy(true);
                        // Requires that a file or directory exists at name; otherwise
                        // checkDatabaseIsLocal throws before anything is backed up.
                        checkDatabaseIsLocal();
                        int i = 3;
                        while (i-- > 0) {
                            try (Connection conn = getConnection();
                                 CallableStatement cs = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)");) {
                                cs.setString(1, tempDir.getPath());
                                cs.execute();
                                File f = new File(name);
                                return FileUtils.copyDirectory(tempDir + "/" + f.getName(), dir);
                            } catch (Exception e) {
                                Log.error("Save database.", e);
                                return false;
                            }
                        }
                    } finally {
                        setBusy(false);
                    }
                    return false;
                }
        );
        // A null result from queryWithRetry is reported as false.
        return (result != null) ? result : false;
    }

    /**
     * Load the database content from a directory dir located in the system.
     *
     * @param dir directory in the system from where to be loaded the database content.
     * @throws DatabaseException Something went wrong in database.
     */
    @Override
    public void loadDatabase(String dir) throws DatabaseException {
        // Shuts the engine down, deletes the current database directory and copies dir into its
        // place. The database is not reopened here; the next getConnection opens it from the
        // copied files.
        try {
            setBusy(true);
            checkDatabaseIsLocal();
            shutdown();
            try {
                File dbDir = new File(name);
                FileUtils.deleteDirectory(dbDir);
                // A copy that returns false becomes a DatabaseException. Other exceptions are
                // wrapped, while DatabaseException passes through unchanged.
                if (!FileUtils.copyDirectory(new File(dir), dbDir)) {
                    throw new DatabaseException(0, "Couldn't replace old database with the new.");
                }
            } catch (Exception e) {
                if (e instanceof DatabaseException) {
                    throw e;
                }
                throw new DatabaseException(0, e);
            }
        } finally {
            setBusy(false);
        }
    }

    /**
     * Register new data structure in the database.
     *
     * @param structClass {@link AbstractDataStructure} to be registered.
     */
    @Override
    public void registerDataStructure(Class<? extends AbstractDataStructure> structClass) {
        // A null class is ignored.
        if (structClass != null) {
            dataStructureClasses.add(structClass);
        }
    }

    /**
     * Returns registered data structures in the database.
     *
     * @return {@link DataStructureList} containing registered data structures.
     */
    @Override
    public DataStructureList getDataStructures() {
        // Builds fresh instances on every call, each followed by its built sub-structures. Order
        // follows HashSet iteration, not registration order. A sub-structure class that is also
        // registered on its own appears twice. If one class fails, the error is logged and its
        // remaining sub-structures are skipped, but entries already added stay in the list.
        DataStructureList dataStructures = new DataStructureList();
        for (Class<? extends AbstractDataStructure> structureClass : dataStructureClasses) {
            try {
                AbstractDataStructure structure = structureClass.newInstance();
                structure.build();
                dataStructures.add(structure);
                for (Class<? extends AbstractDataStructure> subStructureClass : structure.getSubStructures()) {
                    AbstractDataStructure subStructure = subStructureClass.newInstance();
                    subStructure.build();
                    dataStructures.add(subStructure);
                }
            } catch (Exception ex) {
                Log.error("Create new data structure instance for class: " + structureClass.getSimpleName(), ex);
            }
        }
        return dataStructures;
    }

    /**
     * Setup the name of the database.
     *
     * @param name name to be used.
     * @throws DatabaseException Something went wrong in database.
     */
    @Override
    public void setName(String name) throws DatabaseException {
        // The name is checked first, so an invalid name throws and leaves the previous name in
        // place.
        checkDatabaseName(name);
        Log.info("Database name: " + name);
        this.name = name;
    }

    /**
     * Returns the database name.
     *
     * @return the name of the database.
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Gets connection with default timeout specified for Database Server (Derby embedded does not have a timeout)
     *
     * @return valid connection with default timeout.
     */
    @Override
    public Connection getConnection() throws SQLException {
        // Reuses the pooled connection while it is open. Otherwise it opens a new one, sets the
        // APP schema and stores it in the pool for later calls.
        Connection connection = this.connectionPool.get();
        if (connection == null || connection.isClosed()) {
            if (Info.getInstance().isDebug()) Log.info("Connect to DB: " + name);
            connection = DriverManager.getConnection(getBaseURL());
            setDefaultSchema(connection);
            this.connectionPool.put(connection);
        }
        return connection;
    }

    /**
     * Same steps as getConnection; no timeout is applied for the embedded engine.
     */
    @Override
    public Connection getConnectionWithExtendedTimeout() throws SQLException {
        Connection connection = this.connectionPool.get();
        if (connection == null || connection.isClosed()) {
            if (Info.getInstance().isDebug()) Log.info("Connect to DB: " + name);
            connection = DriverManager.getConnection(getBaseURL());
            setDefaultSchema(connection);
            this.connectionPool.put(connection);
        }
        return connection;
    }

    /**
     * Same steps as getConnection; no timeout is applied for the embedded engine.
     */
    @Override
    public Connection getConnectionWithLongTimeout() throws SQLException {
        Connection connection = this.connectionPool.get();
        if (connection == null || connection.isClosed()) {
            if (Info.getInstance().isDebug()) Log.info("Connect to DB: " + name);
            connection = DriverManager.getConnection(getBaseURL());
            setDefaultSchema(connection);
            this.connectionPool.put(connection);
        }
        return connection;
    }

    /**
     * Unpacks the archive into the database directory, then repairs without conversion before any
     * optional sample installs.
     */
    private void createDatabaseFromZip(File databaseDirectory, File zip, boolean installSampleStructure, boolean installSampleData, List<AbstractDataStructure> dataStructures) throws Exception {
        databaseDirectory.mkdirs();
        ZipUtils.unzipDirectory(zip, databaseDirectory);
        repair(false, dataStructures);
        if (installSampleStructure) {
            installSampleStructure(dataStructures);
        }
        if (installSampleData) {
            installSampleData(dataStructures);
        }
    }

    private void createDatabaseOnStorage(boolean installSampleStructure, boolean installSampleData, List<AbstractDataStructure> dataStructures) throws Exception {
        // Creates the database with territory-based collation at tertiary strength, then shuts it
        // down. Derby reports a successful shutdown by throwing an SQLException, which is why the
        // exception is ignored.
        Connection c = DriverManager.getConnection(getBaseURL() + ";create=true;collation=TERRITORY_BASED:TERTIARY");
        c.close();
        try {
            c = DriverManager.getConnection(getBaseURL() + ";shutdown=true");
            c.close();
        } catch (SQLException ignored) {
        }
        // Repair with conversion, so each structure's current version gets stored in the new
        // database's settings.
        repair(true, dataStructures);
        if (installSampleStructure) {
            installSampleStructure(dataStructures);
        }
        if (installSampleData) {
            installSampleData(dataStructures);
        }
    }

    /**
     * Builds the database in memory under "memory:" plus the last path element, then backs it up
     * into the parent directory of the real name. The backup subdirectory then lands at the
     * original path. For example, "data/shop" becomes memory:shop and is backed up into "data",
     * giving "data/shop". The name is restored on both success and failure.
     */
    private void createDatabaseInMemory(boolean installSampleStructure, boolean installSampleData, List<AbstractDataStructure> dataStructures) throws Exception {
        String oldName = name;
        try {
            String subDir = FileUtils.extractFileNameFromPath(name);
            name = "memory:" + subDir;

            Connection c = DriverManager.getConnection(getBaseURL() + ";create=true;collation=TERRITORY_BASED:TERTIARY");
            c.close();
            try {
                c = DriverManager.getConnection(getBaseURL() + ";shutdown=true");
                c.close();
            } catch (SQLException ignored) {
            }

            // Connects without create to open the in-memory database again after the shutdown,
            // before repair runs on it.
            c = DriverManager.getConnection(getBaseURL());
            c.close();

            repair(false, dataStructures);

            if (installSampleStructure) {
                installSampleStructure(dataStructures);
            }

            if (installSampleData) {
                installSampleData(dataStructures);
            }

            try (Connection c2 = DriverManager.getConnection(getBaseURL());
                 CallableStatement cs = c2.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)");) {
                cs.setString(1, FileUtils.extractDirectoryFromPath(oldName));
                cs.execute();
            }

            try {
                c = DriverManager.getConnection(getBaseURL() + ";shutdown=true");
                c.close();
            } catch (SQLException ignored) {
            }

            name = oldName;
        } catch (Exception e) {
            name = oldName;
            throw e;
        }
    }

    /**
     * Creates new empty database.
     *
     * @param installSampleStructure <code>true</code> if to install sample database data structure.
     * @param installSampleData      <code>true</code> if to install sample data data structure.
     * @throws Exception Something went wrong while creating external database.
     */
    @Override
    public void create(boolean inMemory, boolean installSampleStructure, boolean installSampleData) throws Exception {
        // Runs a CreatorTask in a dialog and rethrows the failure from its last attempt once
        // showDialog returns.
        CreatorTask creatorTask = new CreatorTask(inMemory, installSampleStructure, installSampleData);
        WorkingDialog d = new WorkingDialog(DatabaseBundle.getString("CREATING_NEW_DATABASE"), systemMode || DatabaseConfiguration.isSilentMode());
        d.showDialog(creatorTask);

        if (creatorTask.exception != null) {
            throw creatorTask.exception;
        }
    }

    /**
     * Creator task for the database.
     */
    private class CreatorTask implements Runnable {
        private final boolean inMemory;
        private final boolean installSampleStructure;
        private final boolean installSampleData;
        /**
         * Holds the latest failure; set to null when an attempt succeeds.
         */
        private Exception exception;

        public CreatorTask(boolean inMemory, boolean installSampleStructure, boolean installSampleData) {
            this.inMemory = inMemory;
            this.installSampleStructure = installSampleStructure;
            this.installSampleData = installSampleData;
        }

        @Override
        public void run() {
            // System mode is saved and forced on for the whole task, so dialogs opened by the
            // nested repair and install calls receive true. It is restored in the finally block.
            boolean oldSystemMode = systemMode;
            try {
                setBusy(true);
                setSystemMode(true);
                // Up to three attempts. Each one first deletes any directory already at name, so a
                // half-created database from a failed try does not remain.
                int i = 3;
                while (i-- > 0) {
                    try {
                        File databaseDirectory = new File(name);
                        if (databaseDirectory.exists() && databaseDirectory.isDirectory()) {
                            FileUtils.deleteDirectory(databaseDirectory);
                        }
                        // A DB.zip in the working directory takes precedence over the inMemory
                        // flag.
                        File zip = new File("DB.zip");
                        List<AbstractDataStructure> dataStructures = getDataStructures();
                        if (zip.exists()) {
                            createDatabaseFromZip(databaseDirectory, zip, installSampleStructure, installSampleData, dataStructures);
                        } else if (inMemory) {
                            createDatabaseInMemory(installSampleStructure, installSampleData, dataStructures);
                        } else {
                            createDatabaseOnStorage(installSampleStructure, installSampleData, dataStructures);
                        }
                        exception = null;
                        return;
                    } catch (Exception e) {
                        exception = e;
                        Log.error("Cannot create database.", e);
                    }
                }
            } finally {
                setBusy(false);
                setSystemMode(oldSystemMode);
            }
        }
    }

    /**
     * Shutdowns database engine connection.
     *
     * @throws DatabaseException Something went wrong in database.
     */
    @Override
    public void shutdown() throws DatabaseException {
        // Stops settings and runs the parent shutdown, then closes pooled connections and requests
        // a Derby shutdown. The normal shutdown signal is an SQLException, which ends the loop.
        // SQL state 08004 becomes DatabaseException(6). A call that returns without throwing lets
        // the loop try again, up to three times.
        settings.stop();
        super.shutdown();
        int i = 3;
        while (i-- > 0) {
            try {
                connectionPool.closeAllConnections();
                DriverManager.getConnection(getBaseURL() + ";shutdown=true");
            } catch (Exception e) {
                if (e instanceof SQLException) {
                    SQLException se = (SQLException) e;
                    if (se.getSQLState().equals("08004")) {
                        throw new DatabaseException(6);
                    }
                }
                break;
            }
        }
    }

    /**
     * Checks if this database is local.
     *
     * @throws DatabaseException if database is not local.
     */
    private void checkDatabaseIsLocal() throws DatabaseException {
        // Only checks that a file or directory exists at the configured name.
        if (!new File(name).exists()) {
            throw new DatabaseException(16);
        }
    }

    /**
     * Check if database engine is busy.
     *
     * @return <code>true</code> if Database engine is busy, <code>false</code> if not.
     */
    @Override
    public boolean isBusy() {
        return busy;
    }

    /**
     * The flag is written before taking the monitor. notifyAll then wakes any thread waiting on
     * this engine, so it can recheck isBusy.
     */
    private void setBusy(boolean b) {
        this.busy = b;
        synchronized (this) {
            this.notifyAll();
        }
    }

    @Override
    public boolean lockRecord(String table, Integer id) throws RecordNotFoundException, DatabaseException {
        // Always reports success without recording a lock, for both locking and unlocking.
        return true;
    }

    @Override
    public boolean unlockRecord(String table, Integer id) throws DatabaseException {
        return true;
    }

    @Override
    public DatabaseMode getMode() {
        // Reports the fixed embedded mode.
        return DatabaseMode.EMBEDDED_MODE;
    }
}
