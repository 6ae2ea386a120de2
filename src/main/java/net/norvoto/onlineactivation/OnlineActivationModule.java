/*
 * Module that installs the online activation dialog and holds the static core used to hash and
 * encrypt activation data. The constructor registers it under KEY as non-public, with no privilege
 * needed.
 */
package net.norvoto.onlineactivation;

import net.norvoto.ws.configuration.ActivationDialog;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.module.ModuleAdapter;

public class OnlineActivationModule extends ModuleAdapter {

  public static final String KEY = "onlineActivation";

  /**
   * Static and shared: setCore replaces it for every caller, including the dialog's password
   * setters and its activation step.
   */
  private static OnlineActivationCoreInterface core = new OnlineActivationCore();


  public OnlineActivationModule () {

    setKey( KEY );
    setPublic(false);
    setPrivilegeNeeded(false);
  }


  public static OnlineActivationCoreInterface getCore() {

    return core;
  }


  /**
   * Sets the activator core.
   *
   * @param core to set.
   */
  public static void setCore(OnlineActivationCoreInterface core) {

    OnlineActivationModule.core = core;
  }


  public void doBeforeStart() {

    // Replaces the activation dialog class only while it is still the default ActivationDialog, so
    // a different class set elsewhere is kept.
    if (Configuration.getInstance().getActivationDialogClass() == ActivationDialog.class) {
      Configuration.getInstance().setActivationDialogClass(OnlineActivationDialog.class);
    }
  }

}
