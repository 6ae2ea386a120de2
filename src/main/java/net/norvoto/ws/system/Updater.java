package net.norvoto.ws.system;

/**
 * A component that refreshes its state on request.
 */
public interface Updater {

    void update();
}
