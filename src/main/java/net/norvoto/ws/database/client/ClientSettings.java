/*
 * Value holder for the server host and port. load overwrites both fields from the application
 * settings and store writes them back; a new instance starts from localhost and DEFAULT_PORT.
 */
package net.norvoto.ws.database.client;

import net.norvoto.ws.system.Settings;

/**
 * Address of the database server a client connects to.
 */
public class ClientSettings {

    public static final int DEFAULT_PORT = 1527;

    private String name = "localhost";
    private int port = DEFAULT_PORT;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void load() {
        // The second arguments repeat the field defaults, so a missing entry gives the same value
        // a new instance has.
        name = Settings.getInstance().get("database.client.name", "localhost");
        port = Settings.getInstance().get("database.client.port", DEFAULT_PORT);
    }

    public void store() {
        Settings.getInstance().set("database.client.name", name);
        Settings.getInstance().set("database.client.port", port);
    }
}
