/*
 * Describes the application to the framework. The constructor reads version data from a
 * version.properties resource and display texts from the Cash bundle, and passes them into the
 * InfoAdapter setters. The icon methods delegate to the Icons cache. The contact and page getters
 * pass each inherited value through getData, which can swap in a demo value while the application
 * is not activated.
 */
package net.norvoto.cash.main;

import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import net.norvoto.cash.icons.Icons;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.system.InfoAdapter;
import net.norvoto.ws.system.Io;

public class CashInfo extends InfoAdapter {

    /**
     * Shared by the constructor for every display text and for the startup error message.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/cash/Bundle");

    private final String demoContactEmail = "";
    private final String demoContactPhone = "";
    private final String demoHomePage = "";
    private final String demoShopPage = "";
    private final String demoOrderPage = "";
    private final String demoDocumentationPage = "";

    public CashInfo() {
        Properties properties = new Properties();
        // The resource is resolved relative to the CashInfo package and decoded as UTF-8. The keys
        // app.version.decimal, app.version.public and app.number are read from it below.
        try (InputStreamReader in = new InputStreamReader(CashInfo.class.getResourceAsStream("version.properties"), "UTF8")) {
            properties.load(in);
        } catch (IOException ex) {
            ex.printStackTrace();
            Io.showErrorMessage(bundle.getString("CASH_START"), bundle.getString("CASH_START_ERROR"));
            // Ending the JVM here means the setters below never run with an empty Properties
            // object.
            System.exit(0);
        }

        setDebug(false);
        setDescription(bundle.getString("CASH_INFO_DESCRIPTION"));
        setContactEmail(bundle.getString("CASH_INFO_EMAIL"));
        setContactName(bundle.getString("CASH_INFO_CONTACT_NAME"));
        setContactPhone(bundle.getString("CASH_INFO_PHONE"));
        setHomePage(bundle.getString("CASH_INFO_HOME_PAGE"));
        
        setName(bundle.getString("CASH_INFO_NAME"));
        setStandardName("Cash");
        setExecutableName("Cash3.jar");
        // If app.version.decimal is absent, getProperty returns null and this line throws. A value
        // that is not a decimal number also makes BigDecimal throw.
        setVersion(new BigDecimal(properties.getProperty("app.version.decimal")));
        setPublicVersion(properties.getProperty("app.version.public"));
        setSerialNumber(properties.getProperty("app.number"));
        setOrderPage(bundle.getString("CASH_INFO_ORDER"));
        setOnlineDocumentationPage(bundle.getString("CASH_INFO_DOC"));
        setLicenseExtensionPage(bundle.getString("CASH_INFO_EXTENSION_PAGE"));
        setOfflineDocumentationFolder("manual");
       
    }

    public ImageIcon getIcon(int size) {
        return Icons.get("icon", "png", size);
    }
    
    /**
     * Both variants come from the same size-keyed cache, so hovering a menu item loads each size
     * at most once per variant.
     */
    public ImageIcon getMainMenuIcon(int size, boolean mouseOver) {
        if (mouseOver) {
            return Icons.get("icon-bright", "png", size);
        } else {
            return Icons.get("icon", "png", size);
        }
    }

    public ImageIcon getLogo() {
        return Icons.get("logo", "png");
    }

    // Demo values are used only while the application is not activated and the demo value is set
    private String getData(String normal, String demo) {
        // Activation is checked on every call, so the returned value follows the current
        // activation state. A blank demo value such as "  " becomes empty after trim, so the
        // normal value is returned.
        if (!Configuration.getInstance().isApplicationActivated()
                && demo != null && !demo.trim().isEmpty()) {
            return demo;
        }
        return normal;
    }

    /**
     * Only these five getters go through getData. The contact name, description and other
     * inherited values are always returned unchanged.
     */
    @Override
    public String getContactEmail() {
        return getData(super.getContactEmail(), demoContactEmail);
    }

    @Override
    public String getContactPhone() {
        return getData(super.getContactPhone(), demoContactPhone);
    }

    @Override
    public String getHomePage() {
        return getData(super.getHomePage(), demoHomePage);
    }

    @Override
    public String getOnlineDocumentationPage() {
        return getData(super.getOnlineDocumentationPage(), demoDocumentationPage);
    }

    @Override
    public String getOrderPage() {
        return getData(super.getOrderPage(), demoOrderPage);
    }

}
