package net.norvoto.ws.system;

/**
 * A part of the application that can be started and stopped.
 */
public interface StartStop {

    void start();

    void stop();
}
