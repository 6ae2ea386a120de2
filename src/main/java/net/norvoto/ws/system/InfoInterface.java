/*
 * Read-only view of product and environment data, reached through Info.getInstance(), with
 * InfoAdapter as the default implementation. Report reads the standard name, public version,
 * serial number, instance id and host name from it. In InfoAdapter, getHostId is fixed per host
 * name while getInstanceId is new for each run.
 */
package net.norvoto.ws.system;

import java.math.BigDecimal;

import javax.swing.ImageIcon;

/**
 * Product data and the running installation's environment.
 */
public interface InfoInterface {

    boolean isDebug();

    String getName();

    String getStandardName();

    String getDescription();

    String getContactName();

    String getContactEmail();

    String getContactPhone();

    String getHomePage();

    String getOrderPage();

    String getOnlineDocumentationPage();

    String getLicenseExtensionPage();

    String getOfflineDocumentationFolder();

    String getExecutableName();

    BigDecimal getVersion();

    int getMainVersion();

    String getPublicVersion();

    String getSerialNumber();

    ImageIcon getIcon(int size);

    ImageIcon getMainMenuIcon(int size, boolean mouseOver);

    ImageIcon getLogo();

    String getPath();

    String getSettingsPath();

    String getBackupDir();

    String getJavaExecutablePath();

    String getHostName();

    String getIpAddress();

    long getHostId();

    long getInstanceId();
}
