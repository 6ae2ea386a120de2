package net.norvoto.ws.statistics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs statistics computations one after the other on a background thread while the statistics
 * view is open. Without a started controller each run gets a thread of its own.
 */
public class StatisticsController {

    private static ExecutorService executor;

    private StatisticsController() {
    }

    public static synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "Statistics");
                t.setDaemon(true);
                return t;
            });
        }
    }

    /**
     * Queued runs are dropped and the running one is interrupted.
     */
    public static synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    static synchronized void execute(Runnable task) {
        if (executor != null) {
            executor.execute(task);
        } else {
            Thread t = new Thread(task, "Statistics");
            t.setDaemon(true);
            t.start();
        }
    }
}
