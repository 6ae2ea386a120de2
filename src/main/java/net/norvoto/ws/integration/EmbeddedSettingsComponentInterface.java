package net.norvoto.ws.integration;

import java.util.Collection;

import net.norvoto.ws.system.Initializer;

/**
 * Settings component one module puts into a settings page of another. It gets the object or
 * objects being edited.
 */
public interface EmbeddedSettingsComponentInterface extends Initializer {

    void setObject(Object object);

    void setObjects(Collection objects);

    /**
     * Applies the settings.
     */
    void action();

    void update();
}
