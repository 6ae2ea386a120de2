package net.norvoto.onlineactivation;

public interface OnlineActivationCoreInterface {

  /**
   * Methods to hash.
   *
   * @param s value to hash.
   * @param salt to use.
   *
   * @return hashed value.
   */
  public String hash(String s, String salt);

  /**
   * Encrypts a value.
   *
   * @param s value to encrypt.
   *
   * @return encrypted value.
   */
  public String encryptString(String s);

  /**
   * Decrypts a value.
   *
   * @param s value to decrypt.
   *
   * @return decrypted value.
   */
  public String decryptString(String s);

}
