/*
 * Checked exception for online activation failures whose message names the failure kind. The kinds
 * are public constants read from the package bundle at class initialization, so they hold resource
 * texts, and a missing key fails class loading with MissingResourceException wrapped in an
 * ExceptionInInitializerError. OnlineActivationDialog tells the kinds apart with equals on
 * getMessage, so only an exception whose message is exactly one of these texts gets its specific
 * user message.
 */
package net.norvoto.onlineactivation;

public class OnlineActivationException extends Exception  {

  public static final String GENERAL_SCRIPT =  OnlineActivationBundle.getString("ONLINE_ACTIVATION_EXCEPTION_SCRIPT_ERROR");
  public static final String ALREADY_ACTIVATED = OnlineActivationBundle.getString("ONLINE_ACTIVATION_EXCEPTION_ALREADY_ACTIVATED");

  public static final String WRONG_PUBLIC_PASSWORD = OnlineActivationBundle.getString("ONLINE_ACTIVATION_EXCEPTION_INVALID_PUBLIC_KEY");
  public static final String WRONG_PRIVATE_PASSWORD = OnlineActivationBundle.getString("ONLINE_ACTIVATION_EXCEPTION_INVALID_SECRET_KEY");
  public static final String NO_IDENTIFIER_FOR_KEY =  OnlineActivationBundle.getString("ONLINE_ACTIVATION_EXCEPTION_NO_IDENTIFIER_FOR_KEY");
  public static final String NO_IDENTIFIER_FOR_SEED =  OnlineActivationBundle.getString("ONLINE_ACTIVATION_EXCEPTION_NO_IDENTIFIER_FOR_SEED");
  public static final String NO_KEY =  OnlineActivationBundle.getString("ONLINE_ACTIVATION_EXCEPTION_NO_SUCH_KEY");
  public static final String QUERY =  OnlineActivationBundle.getString("ONLINE_ACTIVATION_EXCEPTION_SQL_SCRIP_ERROR");
  public static final String WRONG_COMMAND =  OnlineActivationBundle.getString("ONLINE_ACTIVATION_EXCEPTION_INVALID_COMMAND");
  public static final String INVALID_ACTIVATION_CODE =  OnlineActivationBundle.getString("ONLINE_ACTIVATION_EXCEPTION_INVALID_CODE");
  public static final String IO =  OnlineActivationBundle.getString("ONLINE_ACTIVATION_EXCEPTION_IO_ERROR");
  public static final String GENERAL_PROGRAM_ERROR =  OnlineActivationBundle.getString("ONLINE_ACTIVATION_EXCEPTION_GENERAL_ERROR");



  /**
   * The cause is kept for logging; the message must still match one of the constants above for the
   * dialog to recognize the kind.
   */
  public OnlineActivationException (String message, Throwable cause) {

    super(message, cause);
  }

  public OnlineActivationException (String message) {

    super(message);
  }

}
