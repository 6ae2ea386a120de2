/*
 * Holds an email service's display name, its SMTP host and the address suffix used to recognise
 * it; toString returns the name, so that is what appears wherever the object is rendered as text.
 */
package net.norvoto.ws.email;

public class EmailService {
    private final String name;
    private final String smtpAddress;
    private final String emailSuffix;

    EmailService(String name, String smtpAddress, String emailSuffix) {
        this.name = name;
        this.smtpAddress = smtpAddress;
        this.emailSuffix = emailSuffix;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getSmtpAddress() {
        return smtpAddress;
    }

    public String getEmailSuffix() {
        return emailSuffix;
    }
}
