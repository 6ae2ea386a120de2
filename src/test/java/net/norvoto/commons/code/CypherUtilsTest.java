/*
 * Checks CypherUtils and GCMCypher in two ways. One test runs a session key exchange: a random key
 * is sealed with GCM under a shared AES key, then wrapped with RSA, and after unwrapping it
 * becomes the AES key for data packets. The other test checks ECB encryption of byte arrays and
 * the file-to-file encryption helpers.
 */
package net.norvoto.commons.code;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CypherUtilsTest {

    /**
     * Sixteen ASCII bytes, so this is an AES-128 key.
     */
    private static final SecretKeySpec SHARED = new SecretKeySpec("rc-shared-key-01".getBytes(StandardCharsets.US_ASCII), "AES");

    /**
     * The remote-control session key exchange: a random AES key, sealed with GCM under the shared
     * key, then with the partner's RSA public key sent as text; the partner opens it and both
     * sides then seal screen data with GCM.
     */
    @Test
    void sessionKeyTravelsSealedAndDataRoundTrips() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair partner = generator.generateKeyPair();
        // The public key goes through its text form and back, as it would when it is sent to the
        // partner.
        PublicKey received = CypherUtils.stringToPublicKey(CypherUtils.publicKeyToString(partner.getPublic()), "RSA");
        // Rebuilding the key from its X.509 encoding must give a key equal to the original.
        assertEquals(partner.getPublic(), CypherUtils.bytesToPublicKey(partner.getPublic().getEncoded(), "RSA"));

        GCMCypher cypher = new GCMCypher();
        byte[] key = GCMCypher.createRandomKey();
        // With the bare RSA transformation, the JDK provider pads with PKCS#1 v1.5, so a 2048-bit
        // key takes at most 245 bytes; the GCM-sealed key must stay under that.
        byte[] sealed = CypherUtils.rsaEncrypt(cypher.encrypt(key, SHARED), received, "RSA");
        byte[] opened = cypher.decrypt(CypherUtils.rsaDecrypt(sealed, partner.getPrivate(), "RSA"), SHARED);
        assertArrayEquals(key, opened);

        SecretKey session = new SecretKeySpec(opened, "AES");
        // "screen tile 0,0" is 15 bytes, so this is 1500 bytes, too long for one RSA block; that
        // is why bulk data goes through GCM.
        byte[] screen = "screen tile 0,0".repeat(100).getBytes(StandardCharsets.UTF_8);
        byte[] packet = cypher.encrypt(screen, session);
        assertArrayEquals(screen, cypher.decrypt(packet, session));

        // Each message has its own IV, and a changed message or another key is refused.
        assertEquals(false, java.util.Arrays.equals(packet, cypher.encrypt(screen, session)));
        // Flips the lowest bit of the middle byte, so the GCM tag check fails and decryption
        // throws instead of returning changed data.
        packet[packet.length / 2] ^= 1;
        assertThrows(GeneralSecurityException.class, () -> cypher.decrypt(packet, session));
        // Data sealed under the session key fails the tag check when it is opened with the shared
        // key.
        assertThrows(GeneralSecurityException.class, () -> cypher.decrypt(cypher.encrypt(screen, session), SHARED));

        // The string overload encodes the text in the given charset before RSA and gives back
        // text.
        String text = CypherUtils.rsaEncrypt("192.168.1.20:60401", received, "RSA", "UTF-8");
        assertEquals("192.168.1.20:60401", CypherUtils.rsaDecrypt(text, partner.getPrivate(), "RSA", "UTF-8"));
    }

    @Test
    void aesBytesAndFilesRoundTrip(@TempDir Path tmp) throws Exception {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] token = "exchange-token-Ő".getBytes(StandardCharsets.UTF_8);
        // The token is 16 characters but 17 bytes, because Ő takes two bytes in UTF-8, so PKCS5
        // padding brings it to 32 bytes, two AES blocks.
        byte[] coded = CypherUtils.encrypt("AES/ECB/PKCS5Padding", key, token);
        assertArrayEquals(token, CypherUtils.decrypt("AES/ECB/PKCS5Padding", key, coded));

        // Each line is 10 bytes in UTF-8 (é and á take two each), about 10 000 bytes in all, so
        // the file helpers must handle more than one buffer.
        Path plain = Files.writeString(tmp.resolve("plain.txt"), "Pénztár\n".repeat(1000));
        Path secret = tmp.resolve("secret.bin");
        Path back = tmp.resolve("back.txt");
        CypherUtils.encrypt("AES", key, plain.toFile(), secret.toFile());
        CypherUtils.decrypt("AES", key, secret.toFile(), back.toFile());
        assertEquals(Files.readString(plain), Files.readString(back));
    }
}
