package net.norvoto.ws.print;

/**
 * Settings component of a printout, storing its values under a key.
 */
public interface PrintSettingsInterface {

    String getKey();
}
