/*
 * Application information for the remote control client. The constructor reads version data from
 * version.properties next to the class and takes the remaining texts from RCBundle. Icons come
 * from the Icons cache in regular, bright (mouse-over) and sized variants. The contact, home page,
 * documentation and order getters pass through getData, which can swap in a demo value while the
 * application is not activated.
 */
package renlavik.remotecontrol.client.main;

import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.Properties;

import javax.swing.ImageIcon;

import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.system.InfoAdapter;
import net.norvoto.ws.system.Io;

public class RCInfo extends InfoAdapter {

    private final String demoContactEmail = "";
    private final String demoContactPhone = "";
    private final String demoHomePage = "";
    private final String demoOrderPage = "";
    private final String demoDocumentationPage = "";

    public RCInfo() {
        super();

        /* betöltjük a properties fájlt */
        Properties p = new Properties();
        // A read failure shows a start error and ends the process with status 0, so the values
        // below are set only after a successful load.
        try (InputStreamReader r = new InputStreamReader(RCInfo.class.getResourceAsStream("version.properties"), "UTF8")) {
            p.load(r);
        } catch (IOException ex) {
            Io.showErrorMessage(RCBundle.getString("START"), RCBundle.getString("START_ERROR"));
            System.exit(0);
        }

        /* beallítjuk az értékeket */
        setDebug(false);

        setDescription(RCBundle.getString("INFO_DESCRIPTION"));
        setContactEmail(RCBundle.getString("INFO_EMAIL"));
        setContactName(RCBundle.getString("INFO_DEVELOPER"));
        setContactPhone(RCBundle.getString("INFO_PHONE"));
        setHomePage(RCBundle.getString("INFO_HOME_PAGE"));
        setName(RCBundle.getString("INFO_NAME"));
        setStandardName("RemoteControl");
        setExecutableName("RemoteControl.jar");

        // "app.version.decimal" must hold a number that BigDecimal can parse, or the constructor
        // throws NumberFormatException.
        setVersion(new BigDecimal(p.getProperty("app.version.decimal")));
        setPublicVersion(p.getProperty("app.version.public"));
        setSerialNumber(p.getProperty("app.number"));

        setOrderPage(RCBundle.getString("INFO_ORDER"));
        setOnlineDocumentationPage(RCBundle.getString("INFO_ONLINE_DOC"));
        setLicenseExtensionPage(RCBundle.getString("INFO_EXTENSION_PAGE"));
        setOfflineDocumentationFolder("manual");
    }

    public ImageIcon getIcon(int size) {
        return Icons.get("icon", "png", size);
    }

    /**
     * The mouse-over variant uses the "icon-bright" image at the same size; for size 32 it looks
     * up "icon-bright-32x32.png".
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

    /**
     * Alkalmazás használatastól függően adja vissza normál vagy demo
     *
     * @param normal a normál, elõfizetés után jár szöveg
     * @param demo a demo szöveg
     * @return az activáció állapot szerint a megfelelõ szöveget adja vissza
     */
    private String getData(String normal, String demo) {
        // The demo value wins only while the application is not activated and the demo text is
        // non-blank after trimming; for example, when not activated and the demo is "   ", the
        // normal value is returned. Once activated, the normal value is always returned.
        return (!Configuration.getInstance().isApplicationActivated() && demo != null && !demo.trim().isEmpty()) ? demo : normal;
    }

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
