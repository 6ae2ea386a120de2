package net.norvoto.ws.email.integration;

import java.util.List;

import net.norvoto.ws.email.Email;
import net.norvoto.ws.email.EmailAddressSet;
import net.norvoto.ws.email.EmailBundle;
import net.norvoto.ws.email.EmailLogic;
import net.norvoto.ws.print.HTMLPage;
import net.norvoto.ws.system.EmailSendingOperation;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.InfoInterface;
import net.norvoto.ws.system.Log;

/**
 * Sends a message of the user to the contact address of the program, through the program's own
 * e-mail settings. The e-mail is kept among the sent e-mails.
 */
public class DeveloperMessageSendingOperation implements EmailSendingOperation {

    @Override
    public void send(String text) {
        send(EmailBundle.getString("EMAIL_DEVELOPER_MESSAGE"), text, null);
    }

    /**
     * @param title        what the e-mail is, put into its subject
     * @param text         the text of the user
     * @param attachements paths of files to attach, or null
     */
    protected void send(String title, String text, List<String> attachements) {
        try {
            InfoInterface info = Info.getInstance();
            HTMLPage<Object> page = new HTMLPage<Object>() {
                @Override
                public String getSource(Object object) {
                    return "<p>" + insertText(text) + "</p><p>" + insert(info.getName() + " " + info.getPublicVersion() + " ("
                            + info.getVersion().toPlainString() + ")") + "<br>" + insert(EmailBundle.getString("EMAIL_SERIAL_NUMBER")
                            + ": " + info.getSerialNumber()) + "</p>";
                }
            };
            Email email = new Email();
            email.setTo(new EmailAddressSet(info.getContactEmail()));
            email.setSubject(info.getName() + " - " + title);
            email.setContent(page.getDocument(null));
            EmailLogic.send(email, null, null, attachements, null, false);
        } catch (Exception e) {
            Log.error("Send e-mail to the developer.", e);
        }
    }
}
