package net.norvoto.ws.email.integration;

import java.io.File;
import java.util.Arrays;

import net.norvoto.ws.email.EmailBundle;
import net.norvoto.ws.system.Log;

/**
 * Sends a problem report of the user to the contact address of the program, with the error log
 * of the program attached.
 */
public class DeveloperReportSendingOperation extends DeveloperMessageSendingOperation {

    @Override
    public void send(String text) {
        File log = new File(Log.FILE_NAME);
        send(EmailBundle.getString("EMAIL_DEVELOPER_REPORT"), text, log.exists() ? Arrays.asList(log.getPath()) : null);
    }
}
