package net.norvoto.ws.system;

/**
 * Adds the hooks run before and after the application-wide start sequence.
 */
public interface ExtendedStartStopStatus extends StartStopStatus {

    void doBeforeStart();

    void doAfterStart();
}
