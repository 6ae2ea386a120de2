package net.norvoto.ws.system;

/**
 * A StartStop that reports whether it is running, so it is started or stopped only once.
 */
public interface StartStopStatus extends StartStop {

    boolean isRunning();
}
