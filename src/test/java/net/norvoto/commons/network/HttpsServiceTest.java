/*
 * Runs HttpsService against an HTTPS server in the test JVM, on a loopback port. Before any test,
 * keytool creates a self-signed key pair and a trust store that holds its certificate, and the
 * JSSE trust store system properties point to it so the client accepts the server. The server
 * returns the request's Content-Type and body, or a 500 error document for /error. The two tests
 * check a successful POST and the exception raised for an error status.
 */
package net.norvoto.commons.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * HttpsService against a local HTTPS server whose self-signed certificate is made by keytool for
 * the test and trusted through the JVM's trust store setting.
 */
class HttpsServiceTest {

    @TempDir
    static Path dir;
    private static HttpsServer server;
    private static String url;

    /**
     * Uses the keytool of the running JDK. Output and errors are merged and read fully before
     * waitFor, and they become the message if the exit code is not 0.
     */
    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
    }

    @BeforeAll
    static void start() throws Exception {
        String keys = dir.resolve("server.p12").toString();
        String trust = dir.resolve("trust.p12").toString();
        String cert = dir.resolve("server.cer").toString();
        // The subject alternative names cover the loopback IP and localhost, so host name
        // verification passes for the IP-based URL.
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1,dns:localhost",
                "-keystore", keys, "-storetype", "PKCS12", "-storepass", "changeit");
        // Exports the certificate and imports it into a separate store, so the client trusts only
        // this certificate and does not hold the private key.
        keytool("-exportcert", "-alias", "server", "-keystore", keys, "-storepass", "changeit", "-file", cert);
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", cert,
                "-keystore", trust, "-storetype", "PKCS12", "-storepass", "changeit");
        // Must be set before the first TLS connection in the JVM, because the default SSL context
        // reads these properties once, when it is created.
        System.setProperty("javax.net.ssl.trustStore", trust);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // A null trust manager leaves the server without client certificate checks; the key
        // managers supply its certificate.
        context.init(kmf.getKeyManagers(), null, null);

        // Port 0 lets the system pick a free port; the real one is read back after start.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        // Echoes the request; the path /error answers status 500 with an error document.
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean error = exchange.getRequestURI().getPath().equals("/error");
            // A normal answer is Content-Type|body, so the test can check both the header the
            // client sent and the body's encoding.
            byte[] answer = (error ? "<GeneralErrorResponse>" + body + "</GeneralErrorResponse>"
                    : exchange.getRequestHeaders().getFirst("Content-Type") + "|" + body).getBytes(StandardCharsets.UTF_8);
            // The length is in bytes of the UTF-8 answer, not in characters.
            exchange.sendResponseHeaders(error ? 500 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        url = "https://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    void postIsAnswered() throws Exception {
        HttpsService service = new HttpsService(url + "/queryTaxpayer", "text/xml", "UTF-8", 5000);
        // The echo shows that the content type was sent as given and the non-ASCII body came back
        // intact in UTF-8.
        assertEquals("text/xml|<taxNumber>Győr-1</taxNumber>", service.request("<taxNumber>Győr-1</taxNumber>"));
        assertEquals(200, service.getResponseCode());
    }

    @Test
    void errorStatusGivesItsBody() throws Exception {
        HttpsService service = new HttpsService(url + "/error", "text/xml", "UTF-8", 5000);
        HttpServiceException e = assertThrows(HttpServiceException.class, () -> service.request("<token>Ő</token>"));
        // The exception holds the HTTP status and the error body as text.
        assertEquals(500, e.code);
        assertEquals("<GeneralErrorResponse><token>Ő</token></GeneralErrorResponse>", e.response);
        // The test expects the response code to stay 0 when the request ends in an exception.
        assertEquals(0, service.getResponseCode());
    }
}
