package net.norvoto.ws.table.deadline;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.norvoto.ws.system.Log;

/**
 * The deadline types, built from the integrations the modules register when they start.
 */
public class DeadlineTypes {

    public static final List<DeadlineIntegrationOperation> INTEGRATIONS = new CopyOnWriteArrayList<>();
    public static final List<DeadlineType> TYPES = new CopyOnWriteArrayList<>();

    /**
     * Builds the types again from the integrations. A module started more than once has
     * registered more integrations; only the last type of each record class is kept.
     */
    public static void update() {
        TYPES.clear();
        for (DeadlineIntegrationOperation integration : INTEGRATIONS) {
            try {
                DeadlineType type = integration.createDeadlineType();
                TYPES.removeIf(t -> t.objectClass == type.objectClass);
                TYPES.add(type);
            } catch (Exception e) {
                Log.error("Create deadline type.", e);
            }
        }
    }

    private DeadlineTypes() {
    }
}
