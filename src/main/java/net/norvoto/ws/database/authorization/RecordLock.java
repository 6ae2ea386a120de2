/*
 * Holds the table and id of a record already locked through the engine and releases that lock on
 * close. Unlock failures are logged rather than thrown, so closing a try-with-resources block
 * never adds an exception.
 */
package net.norvoto.ws.database.authorization;

import net.norvoto.ws.database.DatabaseEngineInterface;
import net.norvoto.ws.system.Log;

/**
 * Edit lock on one record, released by {@link #close()}; meant for try-with-resources.
 */
public class RecordLock implements AutoCloseable {

    private final DatabaseEngineInterface engine;
    private final String table;
    private final Integer id;

    /**
     * Package-private: code outside this package gets a lock only through LockHandler.createLock.
     */
    RecordLock(DatabaseEngineInterface engine, String table, Integer id) {
        this.engine = engine;
        this.table = table;
        this.id = id;
    }

    @Override
    public void close() {
        try {
            engine.unlockRecord(table, id);
        } catch (Exception e) {
            Log.error("Unlock record " + table + ":" + id + ".", e);
        }
    }
}
