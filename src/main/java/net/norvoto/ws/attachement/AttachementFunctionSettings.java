/*
 * Holds two switches, both on by default, for showing an attachement editor's open and settings
 * functions; the image viewer turns both off when it embeds an editor.
 */
package net.norvoto.ws.attachement;

/**
 * Defines which functions of an <code>AttachementEditor</code> are visible.
 * 
 */
public class AttachementFunctionSettings {
  
  private boolean openEnabled = true;

  private boolean settingsEnabled = true;

  public boolean isOpenEnabled() {
    return openEnabled;
  }

  public void setOpenEnabled(boolean openEnabled) {
    this.openEnabled = openEnabled;
  }

  public boolean isSettingsEnabled() {
    return settingsEnabled;
  }

  public void setSettingsEnabled(boolean settingsEnabled) {
    this.settingsEnabled = settingsEnabled;
  }


}
