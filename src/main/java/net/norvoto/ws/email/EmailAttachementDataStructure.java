package net.norvoto.ws.email;

import net.norvoto.ws.attachement.AttachementDataStructure;

/**
 * Attachments of e-mails use the "EMAIL_ATTACHEMENT" structure name.
 */
public class EmailAttachementDataStructure extends AttachementDataStructure {

    public static final String DATA_STRUCT = "EMAIL_ATTACHEMENT";

    public EmailAttachementDataStructure() {
        super(DATA_STRUCT);
    }
}
