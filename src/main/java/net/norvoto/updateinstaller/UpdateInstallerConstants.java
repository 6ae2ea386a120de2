/*
 * Holds the fixed settings for an update installer: version data read from a properties resource,
 * product names, directory and file lists, and icons loaded from images next to this class. A
 * static block fills the version fields before the icon fields are set, because static
 * initializers run in textual order.
 */
package net.norvoto.updateinstaller;

import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.Properties;

import javax.swing.ImageIcon;

public class UpdateInstallerConstants {
    
    static {
        Properties properties = new Properties();
        // The file is decoded as UTF-8 rather than through the default properties encoding, so
        // non-ASCII values load intact.
        try (InputStreamReader isr = new InputStreamReader(
                UpdateInstallerConstants.class.getResourceAsStream("version.properties"), "UTF8")) { // NOI18N
            properties.load(isr);
        } catch (IOException ex) {
            ex.printStackTrace();
            // If reading fails, the JVM exits with status 0, so a caller sees no error code.
            System.exit(0);
        }
        // The decimal version must be present and numeric; otherwise the BigDecimal constructor
        // throws and class initialization fails.
        VERSION = new BigDecimal(properties.getProperty("app.version.decimal"));
        PUBLIC_VERSION = properties.getProperty("app.version.public");
        SERIAL_NUMBER = properties.getProperty("app.number");
    }
    
    public static final BigDecimal VERSION;
    public static final String PUBLIC_VERSION;
    public static final String SERIAL_NUMBER;
    public static final String TITLE = "HáziPénztár 3 frissítéstelepítő"; // NOI18N
    public static final String SW_NAME = "HáziPénztár 3"; // NOI18N
    public static final String SW_EXECUTABLE = "Cash3.jar"; // NOI18N
    public static final String COMMON_RESOURCE_URL = "http://downloads.software-vendor.example"; // NOI18N
    public static final String SW_DB_DIR = "database"; // NOI18N
    public static final String SINGLE_INSTANCE_SHARED_KEY = "CashRegister-3"; // NOI18N
    /**
     * Each icon is loaded when this class is first used, from a PNG found next to the class.
     */
    public static final ImageIcon ICON = new ImageIcon(UpdateInstallerConstants.class.getResource("icon.png")); // NOI18N
    public static final ImageIcon LOGO = new ImageIcon(UpdateInstallerConstants.class.getResource("logo.png")); // NOI18N
    public static final ImageIcon PREVIOUS_ICON = new ImageIcon(UpdateInstallerConstants.class.getResource("previous.png")); // NOI18N
    public static final ImageIcon NEXT_ICON = new ImageIcon(UpdateInstallerConstants.class.getResource("next.png")); // NOI18N
    public static final ImageIcon CANCEL_ICON = new ImageIcon(UpdateInstallerConstants.class.getResource("cancel.png")); // NOI18N
    public static final ImageIcon FOLDER_OPEN_ICON = new ImageIcon(UpdateInstallerConstants.class.getResource("folder_open.png")); // NOI18N
    public static final ImageIcon APPLY_ICON = new ImageIcon(UpdateInstallerConstants.class.getResource("apply.png")); // NOI18N
    public static final String WELCOME_MESSAGE_1 = "<HTML>Üdvözli Önt a HáziPénztár 3 szoftver<BR/>" // NOI18N
            + "frissítés-telepítője!</HTML>"; // NOI18N
    public static final String UPDATE_CONTENT_DESCRIPTION = ""; // NOI18N
    public static final String[] POSSIBLE_SETUP_DIRS_FOR_WINDOWS = {"", "HaziPenztar/HaziPenztar-3", }; // NOI18N
    public static final String[] POSSIBLE_SETUP_DIRS_FOR_LINUX = {"usr/local", }; // NOI18N
    public static final String[] FILES_TO_KEEP = { // NOI18N
        "manual", // NOI18N
    };
    
}
