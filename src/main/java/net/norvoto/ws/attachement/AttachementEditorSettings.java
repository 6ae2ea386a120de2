/*
 * Holds the editor's view mode and persists it in the global Settings under
 * "<key>.attachement.view", so load and store with the same key round-trip it.
 */
package net.norvoto.ws.attachement;

import net.norvoto.ws.system.Settings;

/**
 * Settings for the <code>AttachementEditor</code>
 * 
 */
public class AttachementEditorSettings {

  private String key = "genearl";

  /**
   * Call before load or store: key "order" reads and writes "order.attachement.view".
   */
  public void setKey(String key) {
    this.key = key;
  }
  
  public static enum EditorView {
    AUTO, THUMBNAIL, LIST, COMPACT
  }

  private EditorView view = EditorView.AUTO;

  public EditorView getView() {
    return view;
  }

  public void setView(EditorView view) {
    this.view = view;
  }

  public void load() {
    // Falls back to AUTO when nothing is stored; a stored text that names no enum constant makes
    // valueOf throw IllegalArgumentException.
    view = EditorView.valueOf(Settings.getInstance().get(key + ".attachement.view", EditorView.AUTO.name()));
  }

  public void store() {
    Settings.getInstance().set(key + ".attachement.view", view.name());
  }

}
