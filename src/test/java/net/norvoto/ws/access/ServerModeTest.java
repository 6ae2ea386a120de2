package net.norvoto.ws.access;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseManager;
import net.norvoto.ws.database.DatabaseManagerInterface;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.system.StartStop;

/**
 * Server mode: the program serves its database through Derby's network server on 127.0.0.1, a
 * second program connects as a client and takes a client seat, which the server lists.
 */
class ServerModeTest {

    @Test
    void clientConnectsToServerAndIsListed() throws Exception {
        TestProgram.start();
        int port;
        // Binding to port 0 lets the system pick a free port. The socket closes before Derby binds
        // that port, so the port is only known to be free at that moment.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Server and client settings name the same host and port, so the client reaches this
        // server.
        Settings.getInstance().set("database.server.name", "127.0.0.1");
        Settings.getInstance().set("database.server.port", port);
        Settings.getInstance().set("database.client.name", "127.0.0.1");
        Settings.getInstance().set("database.client.port", port);
        DatabaseManagerInterface server = Database.getInstance();
        User admin = new User(TestProgram.ADMIN, TestProgram.ADMIN_PASSWORD.getBytes(StandardCharsets.UTF_8));
        Modules.getInstance().stop();
        server.stop();
        // The forced mode makes the following start open the network server, not an embedded
        // database.
        server.setForcedMode(DatabaseMode.SERVER_MODE);
        server.startWithAuthentication(admin);
        Modules.getInstance().start();
        assertTrue(server.getServer().isRunning());
        assertTrue(server.getMultiEngine().checkConnection("127.0.0.1", port));

        // The second program, a client of the server.
        DatabaseManager client = new DatabaseManager(DatabaseMode.CLIENT_MODE, null, false);
        boolean[] stopped = {false};
        ClientAccessHandler seat = new ClientAccessHandler(new StartStop() {
            public void start() {
            }
            public void stop() {
                stopped[0] = true;
            }
        });
        // ClientAccessHandler and the client's own tasks use Database.getInstance, so the
        // singleton must be the client while they run. The finally restores the server even when
        // an assertion fails.
        Database.setInstance(client);
        try {
            client.startWithAuthentication(admin);
            assertTrue(client.isRunning());
            assertEquals(DatabaseMode.CLIENT_MODE, client.getMode());
            // Not activated: no client limit.
            seat.start();
            assertFalse(stopped[0]);
            // The seat is taken by the client's own logger task.
            for (int i = 0; i < 100 && server.getRecordCount(Access.TABLE_NAME, null) == 0; i++) {
                Thread.sleep(100);
            }
        } finally {
            Database.setInstance(server);
        }
        AccessSettingsDialog dialog = new AccessSettingsDialog();
        javax.swing.JTable clients = TestProgram.find(dialog, javax.swing.JTable.class);
        // The list is refreshed on the Swing event thread, which paints it.
        boolean[] onEventThread = {true};
        // Each model event ANDs in whether it arrived on the event dispatch thread, so a single
        // event from another thread leaves the flag false.
        clients.getModel().addTableModelListener(e -> onEventThread[0] &= javax.swing.SwingUtilities.isEventDispatchThread());
        dialog.initialize();
        // Waits up to 120 × 100 ms, which is 12 seconds, for the dialog's refresh to list the
        // seat.
        for (int i = 0; i < 120 && clients.getRowCount() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, clients.getRowCount());
        assertTrue(onEventThread[0]);
        dialog.deinitialize();

        // The seat is released and the client stopped as the client again, so the row is removed
        // through the client's connection. The server count must then be 0.
        Database.setInstance(client);
        try {
            seat.stop();
            client.stop();
        } finally {
            Database.setInstance(server);
        }
        assertEquals(0, server.getRecordCount(Access.TABLE_NAME, null));
        Modules.getInstance().stop();
        server.stop();
        assertFalse(server.getServer().isRunning());
    }
}
