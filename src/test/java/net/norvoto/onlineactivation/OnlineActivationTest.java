/*
 * Starts a local Python activation server on a free port, builds a PKCS12 trust store from the
 * certificate the server writes into a temporary directory, and points the JSSE trust-store
 * properties and cash.activation.url at it before the program starts. The tests then check three
 * paths: activation through the menu dialog, activation with a key that fits no application, and a
 * key request to an address where no server answers. Each path must fail and leave the program not
 * activated. The server process is shared by all tests and destroyed after the last one.
 */
package net.norvoto.onlineactivation;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.configuration.ActivationException;
import net.norvoto.ws.configuration.Configuration;

/**
 * Activation from the main menu against the activation stand-in, which refuses every code. The
 * program stays not activated.
 */
class OnlineActivationTest {

    private static Process server;

    @BeforeAll
    static void startStandIn() throws Exception {
        // The server is given this directory, and cert.pem is read from it right away, so the
        // certificate must already exist when startStandIn returns.
        Path dir = Files.createTempDirectory("activation");
        int port = TestProgram.freePort();
        server = TestProgram.startStandIn("activation_server.py", port, "--dir", dir.toString());
        // HttpsService trusts the stand-in's self-signed certificate through the trust store.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        // Loading with null stream and password creates an empty store to which the server's
        // certificate is added.
        trust.load(null, null);
        try (FileInputStream in = new FileInputStream(dir.resolve("cert.pem").toFile())) {
            trust.setCertificateEntry("activation", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        try (FileOutputStream out = new FileOutputStream(dir.resolve("trust.p12").toFile())) {
            trust.store(out, "changeit".toCharArray());
        }
        // These properties must be set before TestProgram.start, so that connections made later
        // use this store and URL. The password here must match the one passed to store above.
        System.setProperty("javax.net.ssl.trustStore", dir.resolve("trust.p12").toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("cash.activation.url", "https://127.0.0.1:" + port + "/");
        TestProgram.start();
    }

    @AfterAll
    static void stopStandIn() {
        server.destroy();
    }

    @Test
    void theDialogShowsTheRefusalOfTheCode() throws Exception {
        // What the main menu's activation item does.
        SwingUtilities.invokeLater(() -> Configuration.getInstance().activation());
        // The answer handler types a code into the dialog's text field and clicks its button. The
        // server refuses it, and the refusal message box that follows is confirmed with OK.
        OnlineActivationDialog panel = TestProgram.answer(OnlineActivationDialog.class, p -> {
            TestProgram.find(p, JTextField.class).setText("abcd-1234-efgh");
            TestProgram.find(p, JButton.class).doClick();
        });
        JOptionPane refusal = TestProgram.answer(JOptionPane.class, p -> p.setValue(JOptionPane.OK_OPTION));
        // Hides the activation dialog on the event thread, so it is not left open for the other
        // tests.
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(panel).setVisible(false));
        assertEquals(OnlineActivationBundle.getString("ONLINE_ACTIVATION_DIALOG_INVALID_CODE"), refusal.getMessage());
        assertFalse(Configuration.getInstance().isApplicationActivated());
    }

    @Test
    void aKeyOfNoApplicationIsRefused() {
        assertThrows(ActivationException.class, () -> Configuration.getInstance().activate("bm90IGEga2V5IGF0IGFsbA=="));
        assertFalse(Configuration.getInstance().isApplicationActivated());
    }

    @Test
    void withoutTheServerTheCodeFailsOnTheConnection() {
        // The activator's URL is static, so it is saved here and restored in finally. Otherwise
        // the later tests would keep using the unreachable address.
        String url = OnlineActivator.getUrl();
        OnlineActivator.setUrl("https://127.0.0.1:9/");
        try {
            OnlineActivationException e = assertThrows(OnlineActivationException.class, () -> new OnlineActivator().getKey("ABCD"));
            // A failed connection surfaces as an OnlineActivationException whose message is the IO
            // constant, not as a raw IOException.
            assertEquals(OnlineActivationException.IO, e.getMessage());
        } finally {
            OnlineActivator.setUrl(url);
        }
    }
}
