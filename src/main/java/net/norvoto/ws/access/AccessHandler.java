/*
 * Base for handlers that run one task on a schedule. startExecutor replaces any running executor
 * with a single-thread one that runs the task at once and then every period milliseconds.
 * stopExecutor shuts it down and waits up to AccessTime.MAX_TERMINATION_PERIOD. printAccessList
 * writes all stored Access rows to standard output.
 */
package net.norvoto.ws.access;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.norvoto.ws.system.StartStop;

public abstract class AccessHandler implements StartStop {

    private ScheduledExecutorService executor;

    protected void startExecutor(Runnable task, long period) throws InterruptedException {
        // Stopping first means a repeated start never leaves an earlier executor running.
        stopExecutor();
        executor = Executors.newScheduledThreadPool(1);
        executor.scheduleAtFixedRate(task, 0, period, TimeUnit.MILLISECONDS);
    }

    protected void stopExecutor() throws InterruptedException {
        if (executor != null) {
            executor.shutdown();
            if (!executor.isTerminated()) {
                // Waits at most 5 seconds; the field is cleared whether or not the task finished
                // in that time.
                executor.awaitTermination(AccessTime.MAX_TERMINATION_PERIOD, TimeUnit.MILLISECONDS);
            }
            executor = null;
        }
    }

    protected void printAccessList() {
        List<Access> list = (new AccessEntityHandler()).loadList(Access.class);
        System.out.println("Access list:");
        for (Access access : list) {
            System.out.println(access);
        }
        System.out.println();
    }
}
