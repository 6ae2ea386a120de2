package net.norvoto.ws.database.query;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.system.Log;

/**
 * Runs database tasks in the background, one after another; in client mode two run at once, so a
 * slow network query does not hold up the others.
 */
public class DatabaseQueryExecutorService {

    private static final long TERMINATION_PERIOD = 10000;

    private ExecutorService executor;

    public synchronized void start(DatabaseMode mode) {
        stop();
        executor = Executors.newFixedThreadPool(mode == DatabaseMode.CLIENT_MODE ? 2 : 1);
    }

    /**
     * Lets the queued tasks finish, waiting for them at most ten seconds.
     */
    public synchronized void stop() {
        if (executor != null) {
            executor.shutdown();
            try {
                executor.awaitTermination(TERMINATION_PERIOD, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.warning("Stop database query executor.", e);
            }
            executor = null;
        }
    }

    /**
     * @return The future of the task, or null when the service is not running.
     */
    public synchronized Future submit(Runnable task) {
        return executor == null ? null : executor.submit(task);
    }
}
