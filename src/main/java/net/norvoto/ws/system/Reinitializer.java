package net.norvoto.ws.system;

/**
 * An Initializer that can refresh itself in place instead of a deinitialize and initialize pair.
 */
public interface Reinitializer extends Initializer {

    void reinitialize();
}
