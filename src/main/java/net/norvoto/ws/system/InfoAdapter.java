/*
 * Default InfoInterface. The product values sit in fields with setters, while the environment
 * values are computed on each call from system properties, the working directory and the local
 * host lookup. Several methods build on others, so overriding one changes the others too: getLogo
 * and getMainMenuIcon return getIcon, getSettingsPath extends getPath, and getHostId hashes
 * getHostName.
 */
package net.norvoto.ws.system;

import icon.tango.TangoIcon;

import java.io.File;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.zip.CRC32;

import javax.swing.ImageIcon;

import net.norvoto.commons.OperatingSystem;

/**
 * Product data kept in plain fields, with the environment values computed from the running JVM.
 * Applications subclass it and fill the fields in their constructor.
 */
public class InfoAdapter implements InfoInterface {

    /**
     * One random id for this run of the program, shared by every InfoAdapter.
     */
    private static final long INSTANCE_ID = new SecureRandom().nextLong() & Long.MAX_VALUE;

    /**
     * Every field starts as an empty string, false or zero rather than null. An instance whose
     * setters were never called still answers each getter with a usable value.
     */
    private boolean debug = false;
    private String name = "";
    private String standardName = "";
    private String description = "";
    private String contactName = "";
    private String contactEmail = "";
    private String contactPhone = "";
    private String homePage = "";
    private String orderPage = "";
    private String onlineDocumentationPage = "";
    private String licenseExtensionPage = "";
    private String offlineDocumentationFolder = "";
    private String executableName = "";
    private BigDecimal version = BigDecimal.ZERO;
    private String publicVersion = "";
    private String serialNumber = "";

    public InfoAdapter() {
    }

    @Override
    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getStandardName() {
        return standardName;
    }

    public void setStandardName(String standardName) {
        this.standardName = standardName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    @Override
    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    @Override
    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    @Override
    public String getHomePage() {
        return homePage;
    }

    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }

    @Override
    public String getOrderPage() {
        return orderPage;
    }

    public void setOrderPage(String orderPage) {
        this.orderPage = orderPage;
    }

    @Override
    public String getOnlineDocumentationPage() {
        return onlineDocumentationPage;
    }

    public void setOnlineDocumentationPage(String onlineDocumentationPage) {
        this.onlineDocumentationPage = onlineDocumentationPage;
    }

    @Override
    public String getLicenseExtensionPage() {
        return licenseExtensionPage;
    }

    public void setLicenseExtensionPage(String licenseExtensionPage) {
        this.licenseExtensionPage = licenseExtensionPage;
    }

    @Override
    public String getOfflineDocumentationFolder() {
        return offlineDocumentationFolder;
    }

    public void setOfflineDocumentationFolder(String offlineDocumentationFolder) {
        this.offlineDocumentationFolder = offlineDocumentationFolder;
    }

    @Override
    public String getExecutableName() {
        // Started with -jar from another directory, the class path is the path of the program's jar.
        File jar = new File(System.getProperty("java.class.path", ""));
        // Example: with executableName App.jar and class path /opt/app/App.jar, this returns
        // /opt/app/App.jar. With a class path of several entries the names differ, and App.jar is
        // returned as set.
        return jar.getName().equals(executableName) ? jar.getPath() : executableName;
    }

    public void setExecutableName(String executableName) {
        this.executableName = executableName;
    }

    @Override
    public BigDecimal getVersion() {
        return version;
    }

    public void setVersion(BigDecimal version) {
        this.version = version;
    }

    /**
     * The integer part of the version: 3.12 gives 3.
     */
    @Override
    public int getMainVersion() {
        // intValue drops the fraction without rounding, so 3.99 also gives 3; the default zero
        // gives 0.
        return version.intValue();
    }

    @Override
    public String getPublicVersion() {
        return publicVersion;
    }

    public void setPublicVersion(String publicVersion) {
        this.publicVersion = publicVersion;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public ImageIcon getIcon(int size) {
        // The same generic icon at every size until a subclass overrides this.
        return TangoIcon.get("categories/applications-other", size);
    }

    @Override
    public ImageIcon getMainMenuIcon(int size, boolean mouseOver) {
        return getIcon(size);
    }

    @Override
    public ImageIcon getLogo() {
        return getIcon(48);
    }

    /**
     * The application keeps its files in the working directory.
     */
    @Override
    public String getPath() {
        // An empty path resolves against the user.dir system property, the directory the JVM was
        // started in.
        return new File("").getAbsolutePath();
    }

    /**
     * The settings directory with a trailing separator, so a file name can be appended directly.
     */
    @Override
    public String getSettingsPath() {
        // Example: a working directory /home/u/app gives /home/u/app/ on Unix.
        return getPath() + File.separator;
    }

    @Override
    public String getBackupDir() {
        // A relative name, so a File built from it alone resolves against the working directory.
        return "backup";
    }

    @Override
    public String getJavaExecutablePath() {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Example: java.home /usr/lib/jvm/jre gives /usr/lib/jvm/jre/bin/java, and on Windows the
        // same path with .exe appended.
        return OperatingSystem.getType() == OperatingSystem.WINDOWS ? java + ".exe" : java;
    }

    @Override
    public String getHostName() {
        try {
            // Each call repeats the lookup. On failure the warning is logged and an empty string
            // returned, so callers such as Report's excepted-host check and getHostId never
            // receive null.
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            Log.warning("Get host name.", e);
            return "";
        }
    }

    @Override
    public String getIpAddress() {
        try {
            // Same lookup as getHostName, giving the address in text form. A failure likewise
            // yields an empty string.
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            Log.warning("Get IP address.", e);
            return "";
        }
    }

    /**
     * A number that stays the same on one machine: the CRC32 of the host name.
     */
    @Override
    public long getHostId() {
        CRC32 crc = new CRC32();
        // CRC32 yields an unsigned 32-bit value held in the long, so the id is never negative.
        // Machines with the same host name share one id, including all whose lookup failed.
        crc.update(getHostName().getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }

    @Override
    public long getInstanceId() {
        // The mask in INSTANCE_ID clears the sign bit, so this is never negative. Report sends it
        // as the instance parameter.
        return INSTANCE_ID;
    }
}
