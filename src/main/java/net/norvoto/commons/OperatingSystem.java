package net.norvoto.commons;

/**
 * The operating system family the program runs on.
 */
public enum OperatingSystem {

    WINDOWS, LINUX, MAC, OTHER;

    /**
     * Decided from the "os.name" system property.
     */
    public static OperatingSystem getType() {
        String name = System.getProperty("os.name", "").toLowerCase();
        if (name.startsWith("windows")) {
            return WINDOWS;
        } else if (name.contains("linux")) {
            return LINUX;
        } else if (name.contains("mac")) {
            return MAC;
        }
        return OTHER;
    }
}
