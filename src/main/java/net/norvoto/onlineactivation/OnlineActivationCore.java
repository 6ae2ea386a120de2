/*
 * Hashes a value plus salt through Adler32Hash and encrypts or decrypts text with AES under a
 * fixed key, carrying ciphertext as Base64 text. A value from encryptString gives back the
 * original input through decryptString.
 */
package net.norvoto.onlineactivation;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

import net.norvoto.commons.Tools;
import net.norvoto.commons.code.Adler32Hash;
import net.norvoto.commons.code.Base64Coder;
import net.norvoto.ws.system.Log;

public class OnlineActivationCore implements OnlineActivationCoreInterface {

  private static final String ALGORITHM = "AES";
  // Placeholder 16-byte AES key.
  private static final SecretKeySpec SECRET_KEY = new SecretKeySpec(new byte[] {
                  0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                  0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
          }, ALGORITHM);


  public OnlineActivationCore () {

  }


  public String hash (String s, String salt) {

    // The salt is appended, not prepended; a null s or salt becomes the text "null" by Java string
    // concatenation, e.g. hash("ab", null) hashes "abnull".
    return Adler32Hash.hash(s + salt);
  }


  /**
   * Text is encoded as UTF-8 before encryption; null gives "", empty input is returned as is, and
   * any failure is logged and also yields "", so a caller cannot tell failure from empty input.
   */
  public String encryptString (String s) {

    if (s == null) {
      return "";
    } else if (s.isEmpty()) {
      return s;
    } else {
      try {
        byte[] bts = Tools.encriptBytes( s.getBytes("UTF8"), SECRET_KEY, ALGORITHM );
        return String.valueOf( Base64Coder.encode( bts ) );
      } catch (UnsupportedEncodingException | GeneralSecurityException ex) {
        Log.error("Decrypt.", ex);
        return "";
      }
    }
  }


  /**
   * Reverses encryptString: the Base64 text is decoded, decrypted with the same key and read as
   * UTF-8; null gives "", and a failure is logged and returns "".
   */
  public String decryptString(String s) {

    if (s == null) {
      return "";
    } else if (s.isEmpty()) {
      return s;
    } else {
      try {
        byte[] bts = Tools.decriptBytes( Base64Coder.decode( s ), SECRET_KEY, ALGORITHM );
        return new String( bts, "UTF8" );
      } catch (GeneralSecurityException | UnsupportedEncodingException ex) {
        Log.error("Decrypt.", ex);
        return "";
      }
    }
  }

}
