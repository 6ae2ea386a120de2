package net.norvoto.ws.attachement;

import java.util.ResourceBundle;

/**
 * Ressourcen des Packages
 *
 */
class AttachementBundle {

    /**
     * Ressourcen
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws/attachement/Bundle");

    /**
     * Liefert {@link String} Bezeichnung des Feldes
     *
     * @param key Key
     * @return String
     */
    public static String getString(String key) {
        // Throws MissingResourceException for an unknown key. The bundle is loaded once, when the
        // class is initialized.
        return bundle.getString(key);
    }

    /**
     * Gibt das Ressourcenobjekt zurück
     *
     * @return {@link ResourceBundle}
     */
    public static ResourceBundle getResource() {
        return bundle;
    }

    /**
     * Constructor
     */
    private AttachementBundle() {
    }
}
