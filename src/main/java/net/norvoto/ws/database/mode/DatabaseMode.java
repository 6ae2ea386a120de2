package net.norvoto.ws.database.mode;

import icon.tango.TangoIcon;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import net.norvoto.ws.database.DatabaseBundle;

/**
 * How the program reaches its database: its own embedded database, its own database also served
 * to clients over the network, or the database of a server.
 */
public final class DatabaseMode {

    public static final DatabaseMode INVALID_MODE = new DatabaseMode(-1, "DB_MODE_INVALID", "status/dialog-error");
    public static final DatabaseMode EMBEDDED_MODE = new DatabaseMode(0, "DB_MODE_EMBEDDED", "devices/computer");
    public static final DatabaseMode SERVER_MODE = new DatabaseMode(1, "DB_MODE_SERVER", "places/network-server");
    public static final DatabaseMode CLIENT_MODE = new DatabaseMode(2, "DB_MODE_CLIENT", "places/network-workgroup");

    /**
     * The valid modes, each at the index of its id.
     */
    public static final List<DatabaseMode> MODES = Collections.unmodifiableList(Arrays.asList(EMBEDDED_MODE, SERVER_MODE, CLIENT_MODE));

    private final Integer id;
    private final String nameKey;
    private final String iconName;

    private DatabaseMode(int id, String nameKey, String iconName) {
        this.id = id;
        this.nameKey = nameKey;
        this.iconName = iconName;
    }

    /**
     * Id stored in the settings under "database.mode".
     */
    public Integer getId() {
        return id;
    }

    public String getName() {
        return DatabaseBundle.getString(nameKey);
    }

    public Icon getIcon(int size) {
        return TangoIcon.get(iconName, size);
    }

    @Override
    public String toString() {
        return getName();
    }
}
