/*
 * Keeps an in-memory copy of the SYSTEM_PROPERTY table as string key/value pairs. start clears the
 * cache, loads every row, records the database clock as a high-water mark, and schedules a timer
 * that every 30 seconds pulls only rows whose UPDATED is newer than that mark. get reads only the
 * cache, while set and remove write the cache first and then the table. One read/write lock keeps
 * get apart from start, stop, the periodic refresh, set and remove, and keeps those writers apart
 * from each other.
 */
package net.norvoto.ws.database.settings;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseEngineInterface;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.general.SimpleSettingsInterface;
import net.norvoto.ws.system.Log;

/**
 * Database application properties loader/cache.
 */

public class DatabaseSettings implements SimpleSettingsInterface {
    
    private final DatabaseEngineInterface database;
    private final Map<String, String> cache = new ConcurrentHashMap<>();
    public static final long UPDATE_PERIOD = 30 * 1000L;
    /**
     * Starts at epoch zero. updateTime sets it to the database clock after a full load, and
     * loadProperties then moves it forward to the newest UPDATED value it sees.
     */
    private Timestamp lastUpdate = new Timestamp(0l);
    private Timer timer;
    private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    
    /**
     * Runs on the timer's own thread, outside the lock, until update takes the write lock; in
     * embedded mode it does nothing at all.
     */
    private class UpdateTask extends TimerTask {
        
        @Override
        public void run() {
            if(Database.getInstance().getMode() == DatabaseMode.EMBEDDED_MODE) {
                return;
            }
            update();
        }
    }
    
    public DatabaseSettings(DatabaseEngineInterface database) {
        this.database = database;
    }
    
    @Override
    public void start() {
        readWriteLock.writeLock().lock();
        try{
            cache.clear();
            loadAllProperties();
            // Cancelling the previous timer keeps a repeated start from leaving two refresh
            // threads running against the same cache.
            if(timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // The first refresh comes 30000 ms after start and then every 30000 ms, since delay
            // and period are both UPDATE_PERIOD.
            timer.schedule(new UpdateTask(), UPDATE_PERIOD, UPDATE_PERIOD);
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }
    
    @Override
    public void stop() {
        readWriteLock.writeLock().lock();
        try{
            if(timer != null) {
                timer.cancel();
                timer = null;
            }
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }
    
    private void update() {
        readWriteLock.writeLock().lock();
        try{
            // A tick that finds the database stopped or busy just returns; the next tick tries
            // again with the same mark, so no change is lost.
            if(!Database.getInstance().isRunning() || Database.getInstance().isBusy()) {
                return;
            }
            loadNewProperties();
        } finally {
            readWriteLock.writeLock().unlock();
        }    
    }
    
    private void loadAllProperties() {
        // The full load reads no time column, so the mark comes from updateTime afterwards and is
        // the database's own clock rather than the local one.
        Database.getInstance().updateWithRetry("Database settings load.", () -> {
            try(Statement statement = database.getConnection().createStatement()){
                try(ResultSet resultSet = statement.executeQuery(
                    "SELECT PROPERTY_KEY,PROPERTY FROM SYSTEM_PROPERTY"
                )){
                    loadProperties(resultSet, false);
                }
            }
            
            updateTime();
            return true;
        });
    }
    
    private void loadNewProperties() {
        Database.getInstance().updateWithRetry("Load new properties.", () -> {
            try(PreparedStatement preparedStatement = database.getConnection().prepareStatement(
                "SELECT PROPERTY_KEY,PROPERTY,UPDATED FROM SYSTEM_PROPERTY WHERE UPDATED > ?"
            )){
                // Only rows strictly newer than the mark are read. With a mark of 10:00:00 and
                // rows updated at 10:00:05 and 10:00:02, both are reloaded and the mark becomes
                // 10:00:05, so the next tick asks only for rows after 10:00:05.
                preparedStatement.setTimestamp(1, lastUpdate);
                try(ResultSet resultSet = preparedStatement.executeQuery()){
                    loadProperties(resultSet, true);
                }
            }
            return true;
        });
    }
    
    /**
     * Each row overwrites any cached value for its key; rows deleted from the table by others stay
     * in the cache until start reloads it.
     */
    private void loadProperties(ResultSet resultSet, boolean loadTime) throws SQLException {
        Timestamp time;
        while(resultSet.next()) {
            String key = resultSet.getString(1);
            String value = resultSet.getString(2);
            if (loadTime) {
                time = resultSet.getTimestamp(3);
                // Keeping the larger value makes the mark independent of row order.
                if (lastUpdate.getTime() < time.getTime()) {
                    lastUpdate = time;
                }
            }
            cache.put(key, value);
        }
    }
    
    /**
     * Get value by key.
     * 
     * @param key key label
     * @param def default value
     * @return value or default value if key not found or null if an error has occurred
     */
    @Override
    public String get(String key, String def) {
        readWriteLock.readLock().lock();
        try{
            try {
                // A null key returns null, not def, after logging.
                if(key == null) {
                    Log.error("Key is null: " + key);
                    return null;
                }
                
                // The table is never queried here, so a value written elsewhere becomes visible
                // only after the next refresh tick.
                String value = cache.get(key);
                if(value != null) {
                    return value;
                }
                
            } catch (Exception e) {
                Log.error("Error during property get: " + key, e);
                return null;
            }
            
            return def;
        } finally {
            readWriteLock.readLock().unlock();
        }
    }
    
    /**
     * Set database property.
     * 
     * @param key key label
     * @param value value to set, if value is null this method call remove() method
     */
    @Override
    public void set(String key, String value) {
        readWriteLock.writeLock().lock();
        try{
            try {
                if(key == null) {
                    Log.error("Key is null: " + key);
                    return;
                }
                
                // remove takes the write lock again; this works because ReentrantReadWriteLock
                // lets the thread that already holds it lock again.
                if(value == null) {
                    remove(key);
                    return;
                }
                
                // The cache is written before the table in both branches. A known key tries UPDATE
                // first and falls back to INSERT; a new key tries INSERT first and falls back to
                // UPDATE. So the row ends up written even when cache and table disagree about
                // whether it exists.
                if(cache.containsKey(key)) {
                    cache.put(key, value);
                    update(key, value);
                } else {
                    cache.put(key, value);
                    insert(key, value);
                }
            } catch (Exception e) {
                Log.error("Error during database property set: " + key, e);
            }
        } finally {
            readWriteLock.writeLock().unlock();
        } 
    }
    
    /**
     * Remove property. 
     * 
     * @param key key
     */
    @Override
    public void remove(String key) {
        readWriteLock.writeLock().lock();
        try{
            // Null and empty keys are rejected with a log entry and touch neither cache nor table.
            if(key == null) {
                Log.error("Key is null.");
                return;
            }
            if(key.isEmpty()) {
                Log.error("Key length is 0.");
                return;
            }
            cache.remove(key);
            removeFromDatabase(key);
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }
    
    private void removeFromDatabase(String key) {
        Database.getInstance().updateWithRetry("Database single settings remove.", () -> {
            StringBuilder query = new StringBuilder();
            query.append("DELETE FROM SYSTEM_PROPERTY WHERE PROPERTY_KEY=?");
            try(PreparedStatement preparedStatement = database.getConnection().prepareStatement(query.toString())) {
                preparedStatement.setString(1, key);
                preparedStatement.executeUpdate();
            }
            return true;
        });
    }
    
    /**
     * Falls back to updateInDb only when insertToDb returns false.
     */
    private void insert(String key, String value) {
        if(!insertToDb(key, value)) {
            updateInDb(key, value);
        }
    }
    
    private void update(String key, String value) {
        if(!updateInDb(key, value)) {
            insertToDb(key, value);
        }
    }
    
    private boolean insertToDb(String key, String value) {
        return Database.getInstance().updateWithRetry("Database settings insert.", () -> {
            try(PreparedStatement preparedStatement = database.getConnection().prepareStatement(
                "INSERT INTO SYSTEM_PROPERTY (PROPERTY_KEY,PROPERTY) VALUES (?,?)"
            )) {
                preparedStatement.setString(1, key);
                preparedStatement.setString(2, value);
                preparedStatement.executeUpdate();
            }
            return true;
        });
    }
    
    /**
     * UPDATE also sets UPDATED to the current timestamp, so the refresh of any instance picks up
     * the change. The result is false when no row matched, which makes update() insert instead.
     */
    private boolean updateInDb(String key, String value) {
        return Database.getInstance().updateWithRetry("Database settings update.", () -> {
            try(PreparedStatement preparedStatement = database.getConnection().prepareStatement(
                "UPDATE SYSTEM_PROPERTY SET PROPERTY=?,UPDATED=CURRENT_TIMESTAMP WHERE PROPERTY_KEY=?"
            )) {
                preparedStatement.setString(1, value);
                preparedStatement.setString(2, key);
                return preparedStatement.executeUpdate() > 0;
            }
        });   
    }
    
    /**
     * If the query returns no row, the mark keeps its earlier value.
     */
    private void updateTime() {
        Database.getInstance().updateWithRetry("Database time update.", () -> {
            try(Statement statement = database.getConnection().createStatement()){
                try(ResultSet resultSet = statement.executeQuery(
                    "VALUES CURRENT_TIMESTAMP"
                )){
                    if(resultSet.next()) {
                        lastUpdate = resultSet.getTimestamp(1);
                    }
                }
            }
            return true;
        });   
    }
    
}
