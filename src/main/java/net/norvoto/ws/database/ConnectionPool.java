package net.norvoto.ws.database;

import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.norvoto.ws.system.Log;

/**
 * One connection per thread, so a thread keeps working on the same connection (and transaction)
 * between getConnection calls while other threads use their own.
 */
public class ConnectionPool {

    private final Map<Thread, Connection> connections = new ConcurrentHashMap<>();

    /**
     * The connection of the current thread, or null.
     */
    public Connection get() {
        return connections.get(Thread.currentThread());
    }

    public void put(Connection connection) {
        connections.put(Thread.currentThread(), connection);
    }

    public void closeAllConnections() {
        for (Connection c : connections.values()) {
            try {
                c.close();
            } catch (Exception e) {
                Log.warning("Close pooled connection.", e);
            }
        }
        connections.clear();
    }
}
