/*
 * Declares the SYSTEM_PROPERTY table that the settings cache reads and writes: a key, a value of
 * up to 32672 characters, an UPDATED timestamp and a PART number. convert upgrades a database
 * stored at an older version step by step. Each step runs when the stored version is above zero
 * and below that step's threshold, so a database at 3.112 runs the steps for 3.113, 3.114, 3.115
 * and 3.116. A failing step sets the result to false, but later steps still run, except when
 * reading in the last step fails.
 */
package net.norvoto.ws.database.settings;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import net.norvoto.commons.StringUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.DatabaseUtils;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.database.query.DatabaseQueryExecutor;
import net.norvoto.ws.database.structure.AbstractDataStructure;
import net.norvoto.ws.database.structure.Field;
import net.norvoto.ws.database.structure.Table;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.system.Log;

/**
 * Database settings data structure definition.
 */

public final class DatabaseSettingsDataStructure extends AbstractDataStructure {
    
    public static final String KEY = "database.settings";
	/**
	 * Equals the threshold of the last step in convert, so a database already at this version runs
	 * no step.
	 */
	public static final BigDecimal VERSION = new BigDecimal("3.116");
    /**
     * Used both for the column width and as the length limit passed when merged values are written
     * back during conversion.
     */
    public static final int DATABASE_PROPERTY_LENGTH = 32672;
	
	@Override
	public void build() {
		addTable(new Table("SYSTEM_PROPERTY", null, DatabaseBundle.getString("SYSTEM_PROPERTY")) {

			@Override
			public void initialize() {
				addField(new Field("PROPERTY_KEY", "VARCHAR(256)", "NOT NULL PRIMARY KEY"));
                addField(new Field("PROPERTY", "VARCHAR(" + DATABASE_PROPERTY_LENGTH + ")"));
                addField(new Field("UPDATED", "TIMESTAMP", "NOT NULL DEFAULT CURRENT TIMESTAMP"));
                // Orders the fragments of one key when the last conversion step joins them.
                addField(new Field("PART", "INTEGER", "NOT NULL DEFAULT 0"));
			}
		});
	}
    
    @Override
    public void afterRepair() throws Exception {
        DatabaseQueryExecutor executor = Database.getInstance().getQueryExecutor(); 
        executor.executeUpdate("DROP INDEX SYSTEM_PROPERTY_UPDATED");
        // The index on UPDATED serves the refresh query that selects rows with UPDATED newer than
        // the last mark.
        executor.executeUpdate("CREATE INDEX SYSTEM_PROPERTY_UPDATED ON SYSTEM_PROPERTY (UPDATED)");
    }

	@Override
	public boolean convert(Connection connection, BigDecimal version) {
		boolean r = true;
        
        // A version of zero or below skips every step.
        if(version.compareTo(BigDecimal.ZERO) > 0 && version.compareTo(new BigDecimal("3.11")) < 0) {
            try(Statement statement = connection.createStatement()){
                statement.executeUpdate("ALTER TABLE SYSTEM_PROPERTY ALTER COLUMN PROPERTY SET DATA TYPE VARCHAR(32672)");
            } catch (Exception e) {
                logError(e, version, VERSION, "Update system property data type..");
                r = false;
            }
        }
        
        if(version.compareTo(BigDecimal.ZERO) > 0 && version.compareTo(new BigDecimal("3.111")) < 0) {
            try{
                for(User user : Database.getInstance().getUserHandler().getUsers()) {
                    user.grantPrivilege(Privilege.MASS_OPERATION);
                }
            } catch (Exception e) {
                logError(e, version, VERSION, "Add mass export privilege to users.");
                r = false;
            }
        }
        
        if(version.compareTo(BigDecimal.ZERO) > 0 && version.compareTo(new BigDecimal("3.113")) < 0) {
            try{
                DatabaseUtils.copyLocalSettingsToGlobal();
            } catch (Exception e) {
                logError(e, version, VERSION, "Copy local settings to database.");
                r = false;
            }
        }
        
        if(version.compareTo(BigDecimal.ZERO) > 0 && version.compareTo(new BigDecimal("3.114")) < 0) {
            try{
                if(DatabaseConfiguration.isAuthenticationEnabled()){
                    try(Statement statement = Database.getInstance().createStatement()){
                        for(AbstractDataStructure d : Database.getInstance().getMultiEngine().getDataStructures()) {
                            try{
                                for(Table t : d.getTables()){
                                    // Deletes rows marked with SYSTEM_TRASH=1 from every table of
                                    // every registered structure. A failure inside one structure
                                    // is logged as a warning and the loop goes on to the next.
                                    statement.executeUpdate("DELETE FROM " + t.getName() + " WHERE SYSTEM_TRASH=1");
                                }
                            } catch (Exception e) {
                                Log.warning("Empty recycle bin for datastructure with key: " + d.getKey(), e);
                            }
                        }
                    } catch (Exception e) {
                        // Errors caught here are only logged, so they do not set the result to
                        // false.
                        Log.error("Empty recycle bins.", e);
                    }
                }
            } catch (Exception e) {
                logError(e, version, VERSION, "Delete all trash.");
                r = false;
            }
        }
        
        if(version.compareTo(BigDecimal.ZERO) > 0 && version.compareTo(new BigDecimal("3.115")) < 0) {
            try{
                if(DatabaseConfiguration.isAuthenticationEnabled()) {
                    Database.getInstance().getMultiEngine().setPrivilegeForAll(Privilege.VIEW_OTHERS_RECORDS);
                }
            } catch (Exception e) {
                logError(e, version, VERSION, "Grant view others privilege for all.");
                r = false;
            }
        }
        
        // Joins rows that were split by PART into one value per key, rebuilds the table, and
        // writes the joined rows back.
        if(version.compareTo(BigDecimal.ZERO) > 0 && version.compareTo(new BigDecimal("3.116")) < 0) {
            
            Map<String, String> values = new HashMap<>();
            Map<String, Timestamp> updates = new HashMap<>();
            
            try{
                try(Statement statement = Database.getInstance().createStatement()){
                    // ORDER BY PART makes fragments join in ascending part order: key "a" with
                    // part 0 "ab" and part 1 "cd" becomes "abcd". The timestamp kept for a key is
                    // the one from the last row read for it.
                    ResultSet result = statement.executeQuery("SELECT PROPERTY_KEY,PROPERTY,UPDATED FROM SYSTEM_PROPERTY ORDER BY PART");
                    while(result.next()) {
                        String key = result.getString(1);
                        String property = result.getString(2);
                        Timestamp updated = result.getTimestamp(3);
                        String value = values.get(key);
                        updates.put(key, updated);
                        if(value == null) {
                            values.put(key, property);
                        } else {
                            values.put(key, value + property);
                        }
                    }
                }
            } catch (Exception e) {
                logError(e, version, VERSION, "Convert settings (1).");
                // Returning before the DROP keeps the stored rows intact when they could not be
                // read.
                return false;
            }
            
            try{
                try(Statement statement = Database.getInstance().createStatement()){
                    statement.executeUpdate("DROP TABLE SYSTEM_PROPERTY");
                }
            } catch (Exception e) {
                logError(e, version, VERSION, "Convert settings (2).");
                r = false;
            }
            
            try{
                // repair is expected to rebuild SYSTEM_PROPERTY from build(), so the collected
                // rows have a table to go into.
                Database.getInstance().getEngine().repair(); // recreate table
            } catch (Exception e) {
                logError(e, version, VERSION, "Convert settings (3).");
                r = false;
            }
            
            Exception ex = null;
            for(String key : values.keySet()) {
                try{
                    try(PreparedStatement statement = Database.getInstance().prepareStatement("INSERT INTO SYSTEM_PROPERTY (PROPERTY_KEY,PROPERTY,UPDATED) VALUES (?,?,?)")){
                        statement.setString(1, key);
                        statement.setString(2, StringUtils.maximizeString(values.get(key), DATABASE_PROPERTY_LENGTH, true));
                        statement.setTimestamp(3, updates.get(key));
                        statement.executeUpdate();
                    }
                } catch(SQLException e) {
                    // Errors with SQLState 23505 (duplicate key) are ignored. For any other error
                    // the loop still goes on to the remaining keys, and only the last error is
                    // logged.
                    if(!"23505".equals(e.getSQLState())) { // duplicate key value
                        ex = e;
                    }
                } catch(Exception e) {
                    ex = e;
                }
            }
            if(ex != null) {
                logError(ex, version, VERSION, "Convert settings (4).");
                r = false;
            }
        }
		
		return r;
	}
	
	@Override
	public String getKey() {
		return KEY;
	}
	
	@Override
	public BigDecimal getVersion() {
		return VERSION;
	}

}
