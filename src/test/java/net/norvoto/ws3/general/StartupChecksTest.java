package net.norvoto.ws3.general;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.system.Settings;

/**
 * The checks MainFrame runs after the start. A warning would block the test on its dialog, so the
 * timeout fails it instead.
 */
@Timeout(value = 120, threadMode = ThreadMode.SEPARATE_THREAD)
class StartupChecksTest {

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
    }

    @Test
    void noExpiryWarningWithoutAnActivatedLicence() throws Exception {
        SwingUtilities.invokeAndWait(ActivationExpirationCheck::check);
        assertFalse(Configuration.getInstance().isApplicationActivated());
        assertEquals(0, Configuration.getInstance().getActiveDaysLeft());
    }

    @Test
    void theLocalDatabaseHasNoOtherClockToCompare() throws Exception {
        Settings.getInstance().set("app.timeCheck", false);
        try {
            SwingUtilities.invokeAndWait(TimeCheck::check);
            // Only a client resets the setting, after comparing with its server's clock.
            assertFalse(Settings.getInstance().get("app.timeCheck", true));
        } finally {
            Settings.getInstance().set("app.timeCheck", true);
        }
    }
}
