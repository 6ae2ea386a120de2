package net.norvoto.ws.access;

public class AccessTime {

    // Scheduling period between two access loggings.
    public static final long ACCESS_PERIOD = 30 * 1000;

    /**
     * Upper limit that stopExecutor waits for a running task.
     */
    public static final long MAX_TERMINATION_PERIOD = 5 * 1000;

    // Accepted window around a time: one access period plus one second of tolerance.
    public static long getLowerBound(long time) {
        // With a 30000 ms period, the window is T-31000 ms to T+31000 ms.
        return time - ACCESS_PERIOD - 1000L;
    }

    public static long getUpperBound(long time) {
        return time + ACCESS_PERIOD + 1000L;
    }
}
