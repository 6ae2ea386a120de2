package net.norvoto.ws.database;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.norvoto.commons.AutoCloseableIterator;
import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.commons.Tools;
import net.norvoto.ws.database.entity.UserEntity;
import net.norvoto.ws.database.entity.UserEntityLogic;
import net.norvoto.ws.database.settings.DatabaseSettings;
import net.norvoto.ws.general.ExtendedProperties;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.system.FontProperties;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.InfoAdapter;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;

/**
 * Database auxiliary methods.
 */
public class DatabaseUtils
{
    /**
     * Constructor.
     */
    private DatabaseUtils()
    {
    }

    /**
     * Checks if current database has a given table.
     * 
     * @param con Database connection.
     * @param schemaName Database schema name.
     * @param tableName The name of the table to check.
     * @return true if table exists or false otherwise.
     */    
    public static boolean hasTable(Connection con, String schemaName, String tableName) throws SQLException
    {
        String[] types = { "TABLE" };

        // Lists every table in every schema, using a null catalog, a null schema pattern and "%"
        // for the name, and filters in Java. In the JDBC getTables result, column 2 is TABLE_SCHEM
        // and column 3 is TABLE_NAME.
        ResultSet rs = con.getMetaData().getTables(null, null, "%", types);
        while (rs.next())
        {
            // Both the schema and the table name are compared ignoring case.
            if (rs.getString(2).equalsIgnoreCase(schemaName)
                    && rs.getString(3).equalsIgnoreCase(tableName)) 
            {
                rs.close();
                return true;
            }
        }
        
        rs.close();
        return false;
    }

    /**
     * Checks if current database has a given table.
     * 
     * @param con Database connection.
     * @param tableName The name of the table to check.
     * @return true if table exists or false otherwise.
     */    
    public static boolean hasTable(Connection con, String tableName) throws SQLException
    {
        String[] types = { "TABLE" };
        ResultSet rs = con.getMetaData().getTables(null, null, "%", types);
        
        while (rs.next())
        {
            // The schema is fixed to APP. Use the three-argument overload for any other schema.
            if (rs.getString(2).equalsIgnoreCase("APP") && rs.getString(3).equalsIgnoreCase(tableName))
            {
            	rs.close();
            	return true;
            }
        }
        
        rs.close();
        return false;
    }

    /**
     * Returns set of tables in the APP database schema/user.
     * 
     * @param con The database connection.
     * @return The set of custom tables from the database.
     */
    public static Set<String> getTables(Connection con) throws SQLException
    {
        String[] types = { "TABLE" };
        Set<String> list = new HashSet<>();
        ResultSet rs = con.getMetaData().getTables(null, null, "%", types);

        while (rs.next())
        {
            // Names are stored exactly as the driver reports them, so their case is the database's
            // and not the caller's.
            if (rs.getString(2).equalsIgnoreCase("APP")) list.add(rs.getString(3));
        }

        rs.close();
        return list;
    }    

    /**
     * Returns set of tables in the given database schema/user.
     * 
     * @param con The database connection.
     * @param schemaName The schema name
     * @return The set of custom tables from the database.
     * @throws SQLException When an error occurs.
     */
    public static Set<String> getTables(Connection con, String schemaName)
        throws SQLException
    {
        String[] types = { "TABLE" };
        Set<String> list = new HashSet<>();
        ResultSet rs = con.getMetaData().getTables(null, null, "%", types);
        
        while (rs.next())
        {
            // Same as above, but filtered on the given schema, ignoring case.
            if (rs.getString(2).equalsIgnoreCase(schemaName))
            {
                list.add(rs.getString(3));
            }
        }

        rs.close();
        return list;
    }

    /**
     * Checks if the current table has a given column.
     * 
     * @param table Table name.
     * @param colName Column name.
     * @return Returns true if column exists.
     * @throws SQLException When an error occur.
     */    
    public static boolean hasColumn(String table, String colName) throws SQLException
    {
        // Unlike hasTable, this match is case-sensitive against the names from result-set
        // metadata. If column lookup fails, the set is empty and the result is false.
        Set<String> set = getTableColumns(table);
        return set.contains(colName);
    }

    /**
     * Get column set for the given table.
     *
     * @param table Table name.
     * @return Set of columns.
     */
    public static Set<String> getTableColumns(String table) throws SQLException
    {
    	// Runs through queryWithRetry, so a connection error can re-run this lambda. Any failure
    	// becomes null, which is mapped to an empty set below.
    	Set<String> results = Database.getInstance().queryWithRetry("Get table columns.", () ->
    	{
    		Set<String> list = new HashSet<>();
    		
            try (Statement s = Database.getInstance().getConnection().createStatement())
            {
	            // WHERE 0=1 matches no rows, so only the column metadata is fetched. The table
	            // name goes into the SQL text as given, so it must be a plain identifier.
	            ResultSet r = s.executeQuery("SELECT * FROM " + table + " WHERE 0=1");
	            ResultSetMetaData rsm = r.getMetaData();
	            r.close();
	
	            // JDBC columns are numbered from 1, so the loop runs from 1 to getColumnCount
	            // inclusive.
	            for (int x = 1; x <= rsm.getColumnCount(); x++)
	            {
	                list.add(rsm.getColumnName(x));
	            }
	
	            r.close();
            }

            return list;
    	});
    	
    	// Callers always receive a set, never null.
    	return (results == null) ? new HashSet<>() : results;
    }

    /**
     * Copies settings of the application to database.
     */
    public static void copyLocalSettingsToGlobal()
    {
        try
        {
            DatabaseSettings databaseSettings = Database.getInstance().getSettings();

            /* Copy settings. */
            ExtendedProperties localeSettings = (ExtendedProperties) Settings.getInstance().getProperties();
            // The cast requires Settings to hold an ExtendedProperties. If it does not, the
            // ClassCastException is logged below and nothing is copied.
            Set<Map.Entry<Object,Object>> entrySet = localeSettings.entrySet();
            for (Map.Entry<Object, Object> entry : entrySet)
            {
                // Keys and values are cast to String. A non-String entry throws, which stops the
                // copy partway, and the entries already copied stay set.
                databaseSettings.set( (String) entry.getKey(),
                        (String) entry.getValue() );
            }
        }
        catch (Exception e)
        {
            Log.error("Copy local settings to global.", e);
        }
    }

    /**
     * Get user entity logic class for a given class object.
     * 
     * @param entityClass Class.
     * @return User entity logic class.
     */
    public static UserEntityLogic getEntityLogicForClass(Class entityClass)
    {
        // Returns null for a null class, a class without @UserEntity, or a handler that cannot be
        // created.
        if (entityClass == null)
        {
            return null;
        }

        if (entityClass.isAnnotationPresent(UserEntity.class))
        {
            UserEntity userEntity = (UserEntity) entityClass.getAnnotation(UserEntity.class);
            Class<? extends UserEntityLogic> handlerClass = userEntity.handler();

            try
            {
                // The handler class needs an accessible no-argument constructor. Otherwise the
                // failure is logged and null is returned.
                return (UserEntityLogic) handlerClass.getDeclaredConstructor().newInstance();
            }
            catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e)
            {
                Log.error("Get user entity logic.");
            }

            return null;
        }

        return null;
    }

    /**
     * Show connection lost dialog.
     */
    public static void showConnectionLostDialog()
    {
        try
        {
            // Get settings.
            InfoAdapter info = new InfoAdapter();
            String jrePath = info.getJavaExecutablePath();
            // The dialog runs in a separate JVM from lib/Database.jar under the application path.
            // It receives four arguments in this order: application name, main version, language
            // tag and font size.
            String classPath = info.getPath() + "/lib/Database.jar";
            String appName = Info.getInstance().getName();
            String version = String.valueOf( Info.getInstance().getMainVersion() );
            // Language tag such as en-US, so the child process can rebuild the same Locale.
            String language = Language.getDefaultLocale().getLocale().toLanguageTag();
            String fontSize = String.valueOf(FontProperties.getAbsoluteSize());

            // Create process builder.
            ProcessBuilder processBuilder = new ProcessBuilder(
                    jrePath,
                    "-cp", classPath,
                    ConnectionLostDialog.class.getName(),
                    appName,
                    version,
                    language,
                    fontSize
            );

            // Start process.
            Process process = processBuilder.start();

            // Transfer output.
            new Thread(() ->
            {
                // Standard output and standard error are each drained on their own thread, so
                // neither pipe fills up and stalls the child process.
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream())))
                {
                    reader.lines().forEach(line -> Log.info("Connecting dialog: " + line));
                }
                catch (Exception e)
                {
                    Log.error("Transfer connecting dialog output.", e);
                }
            }).start();

            // Transfer error output.
            new Thread(() ->
            {
                try (BufferedReader errorReader = new BufferedReader(
                        new InputStreamReader(process.getErrorStream())))
                {
                    errorReader.lines().forEach(line -> Log.error("Connecting dialog: " + line));
                }
                catch (Exception e)
                {
                    Log.error("Transfer connecting dialog error output.", e);
                }
            }).start();

            // Start engine watcher.
            new Thread(() ->
            {
                try
                {
                    // Polls every 3000 ms. Once the engine has a connection again, the dialog
                    // process is destroyed, which ends the wait below.
                    while (process.isAlive())
                    {
                        Thread.sleep(3000);

                        if (Database.getInstance().getEngine().hasConnection())
                        {
                            process.destroy();
                            Log.info("Process terminated due to engine existence.");
                            break;
                        }
                    }
                }
                catch (InterruptedException e)
                {
                    Log.error("Interrupted while waiting to check engine existence.", e);
                }
            }).start();

            // Get exit code.
            int exitCode = process.waitFor();
            // Blocks the calling thread until the dialog exits. When called from the query
            // executor, that is the timer thread. Exit code 0 shuts down this whole application;
            // any other code returns to the caller.
            if (exitCode == 0)
            {
                System.exit(0);
            }
        }
        catch (Exception ex)
        {
            Log.error("Show connection lost dialog.", ex);
            // Fallback when the dialog cannot be launched or waited on. The same bundle string is
            // passed as both arguments.
            Io.showErrorMessage(DatabaseBundle.getString("DB_NO_CONNECTION_TO_SERVER_NOTIFY_ADMIN"),
                    DatabaseBundle.getString("DB_NO_CONNECTION_TO_SERVER_NOTIFY_ADMIN"));
        }
    }
    
    /**
     * Get first object from iterator provider.
     * 
     * @param objects Iterator provider.
     * @param unselected Unselected flag passed to the iterator provider.
     * @return First object on iterator.
     */
    public static <T> T getFirstObject(AutoCloseableIteratorProvider<T> objects, boolean unselected)
    {
    	// SQL errors are passed on to queryWithRetry; any other exception is logged and null is
    	// returned instead.
    	return Database.getInstance().queryWithRetry("Get first object from iterator.", () ->
    	{            
            // try-with-resources closes the iterator whether or not an element is found.
            try (AutoCloseableIterator<T> iterator = objects.iterator(unselected))
            {
                return Tools.getFirstObject(iterator);
            }
            catch (Exception e)
            {
                if (e instanceof SQLException) throw (SQLException) e;
                Log.error("Get first object from iterator.", e);
                return null;
            }
        });
    }
}
