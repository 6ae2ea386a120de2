/*
 * Provides stateless static helpers over the JCA Cipher and KeyFactory APIs: symmetric encryption
 * of byte arrays and whole files from raw key bytes, rebuilding public keys from X.509-encoded
 * bytes or Base64 text, and asymmetric encryption with a ready Key, optionally carrying ciphertext
 * as Base64 strings. Each call builds and initialises its own Cipher, so nothing is shared between
 * calls.
 */
package net.norvoto.commons.code;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CypherUtils {
	
	public static byte[] encrypt(String algorythm, byte[] key, byte[] input) throws Exception {
		return doCrypto(algorythm, Cipher.ENCRYPT_MODE, key, input);
	}

	public static byte[] decrypt(String algorythm, byte[] key, byte[] input) throws Exception {
		return doCrypto(algorythm, Cipher.DECRYPT_MODE, key, input);
	}

	private static byte[] doCrypto(String algorythm, int cipherMode, byte[] key, byte[] input) throws Exception {
		// The key algorithm is the transformation text before the first slash, so
		// "AES/CBC/PKCS5Padding" yields "AES", and a bare "AES" is used whole.
		Key secretKey = new SecretKeySpec(key, algorythm.split("/")[0]);
		Cipher cipher = Cipher.getInstance(algorythm);
		cipher.init(cipherMode, secretKey);
		
		// The whole input is processed in a single doFinal, so it must fit in memory.
		return cipher.doFinal(input);
	}

	public static void encrypt(String algorythm, byte[] key, File inputFile, File outputFile) throws Exception {
		doCrypto(algorythm, Cipher.ENCRYPT_MODE, key, inputFile, outputFile);
	}

	public static void decrypt(String algorythm, byte[] key, File inputFile, File outputFile) throws Exception {
		doCrypto(algorythm, Cipher.DECRYPT_MODE, key, inputFile, outputFile);
	}

	/**
	 * The output file is opened only after doFinal succeeds, so a cipher failure leaves any
	 * existing output file untouched.
	 */
	private static void doCrypto(String algorythm, int cipherMode, byte[] key, File inputFile, File outputFile) throws Exception {
		Key secretKey = new SecretKeySpec(key, algorythm.split("/")[0]);
		Cipher cipher = Cipher.getInstance(algorythm);
		cipher.init(cipherMode, secretKey);

		try(FileInputStream inputStream = new FileInputStream(inputFile)) {
			// The buffer is sized from the file length at the moment of the call.
			byte[] inputBytes = new byte[(int) inputFile.length()];
			inputStream.read(inputBytes);

			byte[] outputBytes = cipher.doFinal(inputBytes);

			try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
				outputStream.write(outputBytes);
			}
		}
	}
	
	/**
	 * Encodes the key's encoded form, which stringToPublicKey reverses when given the matching
	 * algorithm name.
	 */
	public static String publicKeyToString(PublicKey key) {
		return Base64.getEncoder().encodeToString(key.getEncoded());
	}

	/**
	 * keyString must be standard (not URL-safe) Base64; malformed text makes the decoder throw
	 * IllegalArgumentException.
	 */
	public static PublicKey stringToPublicKey(String keyString, String algorythm) throws InvalidKeySpecException, NoSuchAlgorithmException {
		byte[] publicBytes = Base64.getDecoder().decode(keyString);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(algorythm);
		return keyFactory.generatePublic(keySpec);
	}
	
	public static PublicKey bytesToPublicKey(byte[] bytes, String algorythm) throws InvalidKeySpecException, NoSuchAlgorithmException {
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes);
		KeyFactory keyFactory = KeyFactory.getInstance(algorythm);
		return keyFactory.generatePublic(keySpec);
	}
	
	/**
	 * The key may be either half of a pair; the matching rsaDecrypt call needs the other half and
	 * the same transformation.
	 */
	public static byte[] rsaEncrypt(byte[] text, Key key, String algorythm) throws Exception {
		Cipher cipher = Cipher.getInstance(algorythm);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(text);
	}

	public static String rsaEncrypt(String text, Key key, String algorythm, String charset) throws Exception {
		Cipher cipher = Cipher.getInstance(algorythm);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// The charset encodes the plaintext; the Base64 string is built directly, and its
		// characters are all ASCII.
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(charset)));
	}

	public static byte[] rsaDecrypt(byte[] cipherText, Key key, String algorythm) throws Exception {
		Cipher cipher = Cipher.getInstance(algorythm);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(cipherText);
	}

	/**
	 * Reverses the string form of rsaEncrypt: Base64-decodes, decrypts, then decodes the plaintext
	 * with the same charset.
	 */
	public static String rsaDecrypt(String cipherText, Key key, String algorythm, String charset) throws Exception {
		Cipher cipher = Cipher.getInstance(algorythm);
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] result = cipher.doFinal(Base64.getDecoder().decode(cipherText));
		return new String(result, charset);
	}

}
