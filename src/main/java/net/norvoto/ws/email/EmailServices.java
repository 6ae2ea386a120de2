/*
 * Keeps a fixed list of known email services and offers lookups over it: the SMTP hosts of all of
 * them, or the first service whose suffix ends a given address. LIST is unmodifiable, is built per
 * instance and keeps the order shown, and that order decides which service wins when more than one
 * suffix matches.
 */
package net.norvoto.ws.email;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EmailServices {
    private final EmailService GMAIL = new EmailService("GMail", "smtp.gmail.com", "gmail.com");
    private final EmailService YAHOO = new EmailService("Yahoo", "smtp.mail.yahoo.com", "yahoo.com");
    private final EmailService ZOHO = new EmailService("Zoho", "smtp.zoho.com", "zoho.com");
    private final EmailService LIVE = new EmailService("Outlook", "smtp.live.com", "live.com");
    private final EmailService MAIL = new EmailService("Mail.com", "smtp.mail.com", "mail.com");
    private final EmailService GMX = new EmailService("", "smtp.gmx.com", "gmx.com");
    private final EmailService MESSAGINGENGINE = new EmailService("GMX", "mail.messagingengine.com", "messagingengine.com");
    private final EmailService HUSHMAIL = new EmailService("Hushmail", "smtp.hushmail.com", "hushmail.com");
    private final EmailService INBOX = new EmailService("Inbox.com", "my.inbox.com", "inbox.com");
    
    public final List<EmailService> LIST = Collections.unmodifiableList(
            Arrays.asList(GMAIL, YAHOO, ZOHO, LIVE, MAIL, GMX, MESSAGINGENGINE, HUSHMAIL, INBOX)
    );
    
    /**
     * Array positions follow LIST order, so index i holds the host of LIST.get(i).
     */
    public String[] getSmtpAddresses() {
        String[] array = new String[LIST.size()];
        for (int i = 0; i < LIST.size(); i++) {
            EmailService service = LIST.get(i);
            array[i] = service.getSmtpAddress();
        }
        return array;
    }
    
    /**
     * Matching is a case-sensitive endsWith with no check for the '@', and the first hit in LIST
     * order wins. No hit gives null, and a null address throws NullPointerException.
     */
    public EmailService findForAddress(String address) {
        for (EmailService service : LIST) {
            if (address.endsWith(service.getEmailSuffix())) {
                return service;
            }
        }
        return null;
    }
    
    /**
     * Returns null when no service matches, so callers must handle a missing host.
     */
    public String findSmtpForAddress(String address) {
        EmailService service = findForAddress(address);
        return service == null? null : service.getSmtpAddress();
    }
}
