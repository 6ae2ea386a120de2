package net.norvoto.ws3.cashregister.surface.integration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.structure.Table;

/**
 * Finds the integration for a connection key. The key is the name of the connected table, and
 * integrations are built from the registered data structures once per key.
 */
public class CashCertificateIntegrationLogic {

    private static final Map<String, CashCertificateIntegration> INTEGRATIONS = new ConcurrentHashMap<>();

    private CashCertificateIntegrationLogic() {
    }

    /**
     * Null for a null key or a key that names no registered table.
     */
    public static CashCertificateIntegration getIntegration(String key) {
        if (key == null) {
            return null;
        }
        return INTEGRATIONS.computeIfAbsent(key, k -> {
            Table table = Database.getInstance().getEngine().getDataStructures().findTableForName(k);
            return table == null ? null : new CashCertificateIntegration(table.getPublicName());
        });
    }
}
