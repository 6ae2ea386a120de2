package net.norvoto.updateinstaller;

import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.Properties;

import javax.swing.ImageIcon;

/**
 * Shared constants of the update installer. Static fields are set in the order written, so the
 * version block below runs before the icons are loaded.
 */
public class UpdateInstallerConstants {
    
    /**
     * Alkalmazás hivatalos neve.
     */
    public final static String TITLE = "ÜgyfélTár 3 frissítéstelepítő";

    /**
     * Szoftver neve.
     */
    public final static String SW_NAME = "ÜgyfélTár 3";

    /**
     * Alkalmazás verziószáma és a sorozatszáma.
     */
    public final static BigDecimal VERSION;
    /**
     * Set only in the static block below, from version.properties.
     */
    public final static String PUBLIC_VERSION;
    public final static String SERIAL_NUMBER;
    
    /**
     * Alkalmazás indítására szolgáló Jar fájl neve.
     */
    public final static String SW_EXECUTABLE = "CustomerRegister.jar";

    /**
     * URL a frissítési állományokhoz.
     */
    public final static String COMMON_RESOURCE_URL = "http://downloads.example";

    /**
     * Az alkalmazás adatbázisának könyvtára.
     */
    public final static String SW_DB_DIR = "database";
    
    /**
     * Konstans, ami alapján az alkalmazás egyedi objektumaként azonosítja a szoftvert.
     */
    public final static String SINGLE_INSTANCE_SHARED_KEY = "CustomerRegister-3";
    
    /**
     * A verziók adata.
     */
    static {
        // betoltjuk az adatokat a propertiesből
        Properties p = new Properties();
        // version.properties is looked up in this class's package and read as UTF-8. If reading
        // fails, the process exits at once. app.version.decimal must parse as a BigDecimal, e.g.
        // 3.05.
        try (InputStreamReader r = new InputStreamReader(UpdateInstallerConstants.class.getResourceAsStream("version.properties"), "UTF8")) {
            p.load(r);
        } catch (IOException ex) {
            System.exit(0);
        }

        // beallitjuk az adatokat
        VERSION = new BigDecimal(p.getProperty("app.version.decimal"));
        PUBLIC_VERSION = p.getProperty("app.version.public");
        SERIAL_NUMBER = p.getProperty("app.number");
    }
    
    /* Ikonok. */
    public final static ImageIcon ICON = new ImageIcon(UpdateInstallerConstants.class.getResource("icon.png"));
    public final static ImageIcon LOGO = new ImageIcon(UpdateInstallerConstants.class.getResource("logo.png"));
    
    /**
     * All images are looked up in this class's package and are loaded while the class initialises.
     */
    public final static ImageIcon PREVIOUS_ICON = new ImageIcon(UpdateInstallerConstants.class.getResource("previous.png"));
    public final static ImageIcon NEXT_ICON = new ImageIcon(UpdateInstallerConstants.class.getResource("next.png"));
    public final static ImageIcon CANCEL_ICON = new ImageIcon(UpdateInstallerConstants.class.getResource("cancel.png"));
    public final static ImageIcon FOLDER_OPEN_ICON = new ImageIcon(UpdateInstallerConstants.class.getResource("folder_open.png"));
    public final static ImageIcon APPLY_ICON = new ImageIcon(UpdateInstallerConstants.class.getResource("apply.png"));

    /**
     * Üdvözlő üzenet és a frissítési csomag tartalmának leírása.
     */
    public final static String WELCOME_MESSAGE_1 = "<HTML>Üdvözli Önt az ÜgyfélTár 3 szoftver<BR/>frissítés-telepítője!</HTML>";
    public final static String UPDATE_CONTENT_DESCRIPTION = "";

    /**
     * Lehetséges telepítési könyvtárak.
     */
    public final static String[] POSSIBLE_SETUP_DIRS_FOR_WINDOWS = new String[]{"", "UgyfelTar/UgyfelTar-3", "Program Files/UgyfelTar-3"};
    public final static String[] POSSIBLE_SETUP_DIRS_FOR_LINUX = new String[]{"usr/local"};

    /**
     * Fájlok, amiket nem szabad felülírni frissítéskor.
     */
    public final static String[] FILES_TO_KEEP = new String[]{"manual"};
    
    
}
