package net.norvoto.ws.system;

/**
 * A component prepared before it is shown and released after it is closed.
 */
public interface Initializer {

    void initialize();

    void deinitialize();
}
