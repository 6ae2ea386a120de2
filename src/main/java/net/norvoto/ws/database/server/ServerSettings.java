/*
 * Holds the address the server listens on and its port, by default all interfaces on port 1527,
 * and moves them to and from the application settings. load replaces both fields and store writes
 * both.
 */
package net.norvoto.ws.database.server;

import net.norvoto.ws.system.Settings;

/**
 * Network settings of the database server: the address it listens on and its port.
 */
public class ServerSettings {

    public static final int DEFAULT_PORT = 1527;

    private String name = "0.0.0.0";
    private int port = DEFAULT_PORT;

    public String getName() {
        return name;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void load() {
        // Missing keys fall back to the same defaults the fields start with.
        name = Settings.getInstance().get("database.server.name", "0.0.0.0");
        port = Settings.getInstance().get("database.server.port", DEFAULT_PORT);
    }

    public void store() {
        Settings.getInstance().set("database.server.name", name);
        Settings.getInstance().set("database.server.port", port);
    }
}
