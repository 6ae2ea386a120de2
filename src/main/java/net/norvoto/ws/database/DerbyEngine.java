/*
 * Provides the shared base for Derby-backed engines. Static JVM properties tune Derby's sequence
 * preallocation and lock timeouts, and subclasses supply getConnection, which the record checks,
 * metadata lookups and key reset all use. Count and metadata queries go through Database's
 * queryWithRetry, and a null result from that path is turned into false. The four date-based clear
 * operations share one private routine that runs every data structure's clearing inside a progress
 * dialog and then calls rebuild. keyReset moves auto-increment counters past the highest stored
 * ids, and storeDatabaseStructure writes a plain-text listing of tables and fields.
 */
package net.norvoto.ws.database;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.norvoto.commons.file.FileUtils;
import net.norvoto.commons.functional.TriConsumer;
import net.norvoto.swings.ActionListenerSet;
import net.norvoto.ws.database.error.DatabaseException;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.database.structure.AbstractDataStructure;
import net.norvoto.ws.database.structure.DatabaseSystemFields;
import net.norvoto.ws.database.structure.Field;
import net.norvoto.ws.database.structure.Table;
import net.norvoto.ws.dialog.WorkingDialog;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;

/**
 * This class serve as parent for Derby database engine.
 * It contains all the method common for its child classes.
 */
public abstract class DerbyEngine implements DatabaseEngineInterface {
	// true if database is in system mode
	protected boolean systemMode = false;
	
	// set of action listeners of this engine
	protected final ActionListenerSet actionListenerSet;
	
	// pseudo-randomly generated session id
	protected final long sessionId = (long)(Math.random() * Long.MAX_VALUE);
	
	// whether locking is enabled
	protected boolean lockingEnabled = true;
	
	// feature database mode
	protected DatabaseMode mode;
	
	/**
	 * Built with this engine, it backs both queryWithRetry and updateWithRetry at the end of the
	 * class.
	 */
	private final DatabaseQueryExecutor queryExecutor = new DatabaseQueryExecutor(this);
	
    static {
    	// The static initializer runs once, when the class is initialized, so these properties are
    	// set before any DerbyEngine instance exists. A preallocator of 1 makes sequences reserve
    	// one value at a time, and Derby reads the two lock timeouts in seconds: 5 s for deadlock
    	// detection and 10 s for a lock wait.
    	System.setProperty("derby.language.sequence.preallocator","1");
        System.setProperty("derby.locks.deadlockTimeout", "5");
        System.setProperty("derby.locks.waitTimeout", "10");
    }

    /**
     * Initialize derby engine.
     */
	public DerbyEngine() {
		// Listeners are registered against this engine as their source.
		actionListenerSet = new ActionListenerSet(this);
	}
	
	@Override
	public abstract Connection getConnection() throws Exception;
	
	@Override
	public ActionListenerSet getActionListenerSet() {
		return actionListenerSet;
	}
	
	@Override
	public DatabaseEngineInterface createEngine() {
		// Returns a new engine rather than this one; the subclass depends only on whether
		// authentication is configured.
		if (DatabaseConfiguration.isAuthenticationEnabled()) {
			return new DerbyMultiEngine();
		}
		return new DerbySimpleEngine();
	}

	/**
	 * Save database on the fly.
	 */
    @Override
	public boolean saveDatabaseOnTheFly(String dir) throws DatabaseException {
		try {
			// Copies the database directory under the application path into dir. Any failure is
			// logged and reported as false instead of being thrown.
			FileUtils.copyDirectory(new File(Info.getInstance().getPath() + "/database"), new File(dir));
			
			return true;
		} catch (Exception ex) {
			Log.error("Save database on the fly.", ex);
		}
		
		return false;
	}
    
    /**
     * Reset table ids: for every auto-increment integer column the maximum existing value is read
     * and the column is restarted with the value following it.
     * @param c
     * @throws SQLException
     */
	protected void keyReset(final Connection c) throws SQLException {
	    // Only tables outside the SYS prefix and the two user tables are reset. Each of their
	    // INTEGER auto-increment columns is restarted at one past its stored maximum.
	    Log.info("Reset table ids.");
	    
	    List<String> tables = new ArrayList<>();

 	    DatabaseMetaData md = c.getMetaData();
	    // The "%" pattern with null catalog and schema lists tables in every schema. JDBC column 3
	    // of this result is the table name.
	    try(ResultSet rs = md.getTables(null, null, "%", null)) {
	    	while (rs.next()) {
		    	String table = rs.getString(3);
		    	if (table.startsWith("SYS")) {
		    		continue;
		    	}
		    	if (table.equals("USER_DATA")) {
		    		continue;
		    	}
		    	if (table.equals("USER_PRIVILEGES")) {
		    		continue;
		    	}
		    	tables.add(table);
	    	}
	    }
	    
	    // Only the first failing table's message and exception are kept. Later failures are
	    // dropped, and the kept one is logged once after the loop, so one bad table does not stop
	    // the others.
	    String error = null;
	    Exception exception = null;
	    for (String table : tables) {
	    	try {
	    	    Set<String> columns = new HashSet<>();
	    	    
	    	    try(final ResultSet rc = md.getColumns(null, null, table, null)) {
	    		    while (rc.next()) {
	    		    	final String type = rc.getString("TYPE_NAME");
	    		    	final String isAutoIncrement = rc.getString("IS_AUTOINCREMENT");
	    		    	// Columns that are not INTEGER, or not auto-increment, are left alone.
	    		    	if ("INTEGER".equals(type) && "YES".equals(isAutoIncrement)) {
	    		    		columns.add(rc.getString("COLUMN_NAME"));
	    		    	}
	    		    }
	    	    }
	    	    
	    	    for (String column : columns) {
		            try {
		    			// The MAX read and the ALTER run in one manual transaction. The finally
		    			// block restores autocommit even when either statement throws.
		    			c.setAutoCommit(false);
		
			            Integer nextIndex = null;
			    		try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT MAX(" + column + ") FROM " + table)) {
			    			// An aggregate without GROUP BY always returns one row. On an empty
			    			// table MAX is SQL NULL, getInt returns 0, and the column restarts at
			    			// 1; a maximum of 41 restarts it at 42.
			    			if (rs.next()) {
			    				nextIndex = rs.getInt(1) + 1;
			    			}
			    		}
			    		
			    		if (nextIndex != null) {
				    		try (Statement s = c.createStatement()) {
				    			s.executeUpdate("ALTER TABLE " + table + " ALTER COLUMN " + column + " RESTART WITH " + nextIndex);
				    		}
			    		}
			    		c.commit();
		            } finally {
		            	c.setAutoCommit(true);
		            }
	    	    }
	
	    	} catch (Exception e) {
	    		if (error == null) {
	    			error = "Reset index for table: " + table;
	    			exception = e;
	    		}
	    	}
	    }
	    
	    if (error != null) {
	    	Log.error(error, exception);
	    }
	}
	
	/**
     * Clear database transactional data before date, where date is included or excluded based on the input flag.
     * @param date
     * @param includeDate
     * @throws DatabaseException
     */
    @Override
    public void clearTransactionalDataBefore(final Date date, final boolean includeDate) throws DatabaseException {
    	// Each of the four public clear methods passes a lambda that catches and logs its own
    	// failure. As a result, one failing data structure does not stop the loop in clear.
    	clear((dataStructure, time, include) -> {
            try {
                dataStructure.clearTransactionalDataBefore(time, include);;
            } catch (Exception ex) {
                Log.error("Error by rebuild database by clearing transactional data before date.", ex);
            }
        }, date, includeDate);
    }

    /**
     * Clear database data before date, where date is included or excluded based on the input flag.
     * @param date
     * @param includeDate
     * @throws DatabaseException
     */
    @Override
    public void clearAllDataBefore(final Date date, final boolean includeDate) throws DatabaseException {
    	clear((dataStructure, time, include) -> {
            try {
                dataStructure.clearAllDataBefore(time, include);
            } catch (Exception ex) {
                Log.error("Error by rebuild database by clearing data before date.", ex);
            }
        }, date, includeDate);
    }

    /**
     * Clear database transactional data after date, where date is included or excluded based on the input flag.
     * @param date
     * @param includeDate
     * @throws DatabaseException
     */
    @Override
    public void clearTransactionalDataAfter(final Date date, final boolean includeDate) throws DatabaseException {
    	clear((dataStructure, time, include) -> {
            try {
                dataStructure.clearTransactionalDataAfter(time, include);
            } catch (Exception ex) {
                Log.error("Error by rebuild database by clearing transactional data after date.", ex);
            }
        }, date, includeDate);
    }
    
    /**
     * Clear database data after date, where date is included or excluded based on the input flag.
     * @param date
     * @param includeDate
     * @throws DatabaseException
     */
    @Override
    public void clearAllDataAfter(final Date date, final boolean includeDate) throws DatabaseException {
    	clear((dataStructure, time, include) -> {
            try {
                dataStructure.clearAllDataAfter(time, include);
            } catch (Exception ex) {
                Log.error("Error by rebuild database by clearing data after date.", ex);
            }
        }, date, includeDate);
    }
	
    /**
     * Applies clearMethod to every data structure inside a working dialog, then rebuilds the
     * database. The dialog's showDialog runs the supplied task.
     */
    private void clear(final TriConsumer<AbstractDataStructure, Timestamp, Boolean> clearMethod, final Date date, final boolean includeDate) throws DatabaseException {
        WorkingDialog wd = new WorkingDialog(DatabaseBundle.getString("CLEARING_ARCHIVED_DATA") + "...", systemMode);
        wd.showDialog(() -> {
            wd.setProgressVisible(true);
            wd.setIndeterminate(false);
            
            List<AbstractDataStructure> dataStructures = getDataStructures();
            
            wd.setMinimum(0);
            // The progress bar spans 0 to the number of structures. The value is set before each
            // structure is handled, so with 3 structures the bar shows 0, 1 and 2.
            wd.setMaximum(dataStructures.size());
            
            int i = 0;
            // The date is converted once and the same Timestamp is passed to every structure.
            final Timestamp time = new Timestamp(date.getTime());
            for (AbstractDataStructure s : dataStructures) {
                try {
                    wd.setValue(i++);
                    clearMethod.accept(s, time, includeDate);
                } catch (Exception ex) {
                    Log.error("Error by clearing data structure with key: " + s.getKey() + ".", ex);
                }
            }
            
            try {
                // Rebuild runs even when some structures failed, and a rebuild failure is only
                // logged.
                rebuild();
            } catch (Exception ex) {
                Log.error("Error by rebuild database after clearing.", ex);
            }
        });
    }

	/**
	 * Returns "SQLState: " plus the state plus add; for example, ("ABCDE", "; retry") gives
	 * "SQLState: ABCDE; retry". A null state yields null and add is ignored.
	 */
	protected String createSQLStateMessage(final String sqlState, final String add) {
		if (sqlState != null) {
			return "SQLState: " + sqlState + (add == null ? "" : add);
		}
		
		return null;
	}
	
	protected void checkDatabaseName(final String databaseName) throws DatabaseException {
		// Null, empty and whitespace-only names are all rejected.
		if (databaseName == null || databaseName.trim().isEmpty()) {
			throw new DatabaseException(5);
		}
	}
	
    protected void alterTable(final Statement s, final String tableName, final Set<String> columnSet, final Field field) {
        try {
            // The column is added only when its name is not already in columnSet, so the match
            // depends on how the caller spelled the collected names. SQL failures are logged and
            // not rethrown, which lets callers go on to the next field.
            if (!columnSet.contains(field.getName())) {
                s.execute("ALTER TABLE " + tableName + " ADD COLUMN " + field.toFullString());
            }
        } catch (SQLException se) {
            Log.error("Alter table", se);
        }
    }

    // system modification fields
    protected void addSystemColumns(final Statement s, final Set<String> columnSet, final Table table) {
        // Every system field missing from the table is appended with its full definition.
        for (Field f : DatabaseSystemFields.FIELDS) {
            alterTable(s, table.getName(), columnSet, f);
        }
    }
    
    protected void storeDatabaseStructure(List<AbstractDataStructure> dataStructures) {
        try {
            // The file goes in the working directory, named after the serial number, and is
            // overwritten on each call.
            File file = new File(Info.getInstance().getSerialNumber() + ".struct");
            try (BufferedWriter output = new BufferedWriter(new FileWriter(file))) {

                for (AbstractDataStructure s : dataStructures) {
                    // Each table is written as its name and a blank line, then one indented line
                    // per field (name, type, type extension), then a blank line.
                    for (Table table : s.getTables()) {
                        output.write(table.getName());
                        output.newLine();
                        output.newLine();

                        for (int x = 0; x < table.size(); x++) {
                            output.write("    " + table.get(x).getName() + "    " + table.get(x).getType() + " " + table.get(x).getTypeExtension());
                            output.newLine();
                        }

                        output.newLine();
                    }
                }
            }
        } catch (Exception ex) {
            Log.error("Failed to write database structure.", ex);
        }
    }

	@Override
	public void setSystemMode(final boolean systemMode) {
		this.systemMode = systemMode;
	}
	
	@Override
	public void setLockingEnabled(final boolean lockingEnabled) {
		this.lockingEnabled = lockingEnabled;
	}
	
	@Override
	public boolean checkRecordExistance(final String table, final Integer recordId) throws DatabaseException {
		// A null id returns false without querying.
		if (recordId == null) {
			return false;
		}
		
    	final Boolean result = Database.getInstance().queryWithRetry("Check record existence", () -> {
			// The table's key column is assumed to be named the table name plus "_ID"; the result
			// is true when at least one row matches.
			try (Statement s = getConnection().createStatement(); ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM " + table + " WHERE " + table + "_ID=" + recordId)) {
				if (rs.next()) {
					if (rs.getInt(1) > 0) {
						return true;
					}
				}
			}
			
			return false;
		});
		
		if (result != null) {
		    return result;
		}
		
		return false;
	}
	
	@Override
	public void addField(final String table, final String columnName, final String parameters) throws Exception {
		// The existence check makes repeated calls no-ops. The parameters string is appended
		// unchanged as the column definition.
		if (checkFieldExistance(table, columnName)) {
			return; // already exists
		}
		
		Database.getInstance().getQueryExecutor().executeUpdate("ALTER TABLE " + table + " ADD COLUMN " + columnName + " " + parameters);
	}
	
	@Override
	public boolean checkFieldExistance(final String tableName, final String columnName) throws DatabaseException {
    	final Boolean result = Database.getInstance().queryWithRetry("Check field existence", () -> {
	    	try (Connection conn = getConnection()) {
	    		final DatabaseMetaData dbMetaData = conn.getMetaData();
	    		// Names are upper-cased to match how Derby stores unquoted identifiers in its
	    		// metadata. Any matching column row means the field exists.
	    		try (ResultSet columnRows = dbMetaData.getColumns(null, null, tableName.toUpperCase(), columnName.toUpperCase())) {
		    		if (columnRows.next()) {
		    			return true;
		    		}
	    		}
	    	}
	    	return false;
		});
    	
    	if (result != null) {
    	    return result;
    	}
		
		return false;
	}
	
	@Override
	public boolean tableHasRecords(final String table) {
    	final Boolean result = Database.getInstance().queryWithRetry("Table has records", () -> {
			try (Statement s = getConnection().createStatement(); ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM " + table)) {
				if (rs.next()) {
					if (rs.getInt(1) > 0) {
						return true;
					}
				}
			}
			
			return false;
		});
		
		if (result != null) {
			return result;
		}
		
		return false;
	}
	
	@Override
	public boolean queryHasRecords(final String sql) {
    	final Boolean result = Database.getInstance().queryWithRetry("Query has records.", () -> {
			// The caller's SQL must put a number in the first column of its first row, as SELECT
			// COUNT(*) does. The result is true only when that value is above 0.
			try (Statement s = getConnection().createStatement(); ResultSet rs = s.executeQuery(sql)) {
				if (rs.next()) {
					if (rs.getInt(1) > 0) {
						return true;
					}
				}
			}
			
			return false;
		});
		
		if (result != null) {
			return result;
		}
		
		return false;
	}
	
	@Override
	public void checkpoint() {
		// A Derby system procedure that forces cached data to disk.
		Database.getInstance().getQueryExecutor().execute("CALL SYSCS_UTIL.SYSCS_CHECKPOINT_DATABASE()");
	}
	
	@Override
	public DatabaseMode getMode() {
		return mode;
	}
	
	@Override
	public void setMode(final DatabaseMode mode) {
		this.mode = mode;
	}
	
	@Override
	public <T> T queryWithRetry(String taskName, DatabaseQueryOperation<T> operation) {
		// This is an unchecked cast of the executor's result to the caller's type.
		return (T) queryExecutor.queryWithRetry(taskName, operation);
	}
	
	@Override
	public boolean updateWithRetry(String taskName, DatabaseQueryOperation operation) {
		return queryExecutor.updateWithRetry(taskName, operation);
	}
	
	/**
	 * Does nothing at this level.
	 */
	@Override
	public void shutdown() throws DatabaseException {
	}
}
