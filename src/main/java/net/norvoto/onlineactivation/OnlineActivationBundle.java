/*
 * Loads the package's Bundle resource once, at class initialization, and shares it through static
 * lookups; getString throws MissingResourceException for an absent key.
 */
package net.norvoto.onlineactivation;

import java.util.ResourceBundle;

public class OnlineActivationBundle {

  private static final ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/onlineactivation/Bundle");

  public static String getString(String key) {

    return bundle.getString(key);
  }

  /**
   * @return the bundle
   */
  public static ResourceBundle getResource() {

    return bundle;
  }

  private OnlineActivationBundle() {

    //Not called.
  }

}
