/*
 * Starts the cash program once for all three tests, with its error report pointed at a local
 * Python receiver that writes each report it gets into a temporary folder. The setup logs a unique
 * marker and stores a title setting before the main window opens. The tests then check the module
 * toolbar against the registered modules, the window title, and the report the receiver wrote.
 */
package net.norvoto.cash.main;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import net.norvoto.ws.advertisment.AdvertismentModule;
import net.norvoto.ws.email.EmailModule;
import net.norvoto.ws.invoice.InvoiceModule;
import net.norvoto.ws.module.ModuleButton;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.statistics.StatisticsModule;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.ModuleInterface;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws3.system.MainToolBar;

/**
 * The cash program as its main class starts it: the module toolbar, each module's screen, the
 * advertisement while not activated and the error report sent after the start.
 */
@Timeout(300)
class MainFrameTest {

    private static final String MARKER = "Report marker " + UUID.randomUUID();
    private static Path reports;
    private static Process receiver;
    private static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        reports = Files.createTempDirectory("reports");
        int port = TestProgram.freePort();
        receiver = TestProgram.startStandIn("report_server.py", port, "--dir", reports.toString());
        // Set before TestProgram.start, whose putIfAbsent then leaves this address in place of the
        // closed default port.
        System.setProperty("cash.report.url", "http://127.0.0.1:" + port + "/");
        // Logged before the start, so the report sent after the start must carry it; the random
        // UUID ties it to this run alone.
        Log.error(MARKER);
        TestProgram.start();
        // A window title addition set before the program was closed.
        Settings.getInstance().set("general.customTitle", "Shop 2");
        Settings.getInstance().stop();
        // The database already runs here, so the start() inside startMainWindow returns at once
        // and only the window is built.
        frame = TestProgram.startMainWindow();
    }

    @AfterAll
    static void stop() {
        receiver.destroy();
    }

    @Test
    void everyModuleHasItsButtonAndOpensItsScreen() throws Exception {
        // Only public modules that are components get a toolbar button, in the order Modules lists
        // them.
        List<ModuleInterface> expected = new ArrayList<>();
        for (ModuleInterface m : Modules.getInstance().getModules()) {
            if (m.isPublic() && m instanceof Component) {
                expected.add(m);
            }
        }
        for (Class<?> c : new Class<?>[] {InvoiceModule.class, EmailModule.class, StatisticsModule.class, AdvertismentModule.class}) {
            assertNotNull(Modules.getInstance().getModule(c), c.getSimpleName());
        }
        MainToolBar toolBar = (MainToolBar) frame.getMainToolBar();
        List<ModuleButton> buttons = TestProgram.findAll(toolBar, ModuleButton.class);
        // The lists are compared in order, so the toolbar must keep the registration order.
        assertEquals(expected, buttons.stream().map(ModuleButton::getModule).toList());

        // The log length is taken first, so logSince returns only what the clicks wrote.
        long logged = new File(Log.FILE_NAME).length();
        for (ModuleButton b : buttons) {
            // Run on the event thread and waited for, so the active module is read after the click
            // is handled.
            SwingUtilities.invokeAndWait(b::doClick);
            assertSame(b.getModule(), toolBar.getActiveModule());
        }
        String added = TestProgram.logSince(logged);
        assertFalse(added.contains(" ERROR ["), added);
    }

    @Test
    void theTitleShowsFromTheStart() {
        assertEquals("Cash Register 3.12 - Shop 2 - Not activated", frame.getTitle());
    }

    @Test
    void theLogReachesTheReportReceiver() throws Exception {
        // Polls up to 100 times, 100 ms apart (about 10 s), until the receiver has written a file.
        for (int i = 0; i < 100 && reports.toFile().list().length == 0; i++) {
            Thread.sleep(100);
        }
        String report = Files.readString(reports.resolve("report-1.txt"));
        assertTrue(report.startsWith("application: Cash\nversion: 3.12\n"), report);
        assertTrue(report.contains(MARKER));
    }
}
