package net.norvoto.ws.system;

/**
 * Sends the errors of the log to the developer.
 */
public interface ReportInterface extends StartStop {

    /**
     * @param autoStart false when start must not send, and startReport is called later
     */
    void setAutoStartReport(boolean autoStart);

    void startReport();

    /**
     * Machines with this host name never send reports.
     */
    void addExceptedHost(String host);

    void setUrl(String url);
}
