package net.norvoto.ws.email;

import java.io.File;
import java.util.List;

import net.norvoto.ws.attachement.Attachement;
import net.norvoto.ws.attachement.AttachementEntityHandler;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.email.template.EmailTemplateObjects;
import net.norvoto.ws.system.Io;

/**
 * Sends e-mails. An e-mail is stored with its attachments before it is sent, because the sender
 * reads them from the database; one without recipients is opened in the editor instead.
 */
public class EmailLogic {

    private EmailLogic() {
    }

    /**
     * Sends the e-mail, made from the template when one is given, after asking the user.
     */
    public static void send(Email email, EmailTemplate template) {
        send(email, template, null, null, null, null, false, true);
    }

    public static void send(Email email, EmailTemplate template, EmailAddressSet addresses, RecordConnection defaultRecord, boolean hasMoreRecordId) {
        send(email, template, addresses, null, null, defaultRecord, hasMoreRecordId, false);
    }

    public static void send(Email email, EmailTemplate template, EmailAddressSet addresses, List<String> attachements, RecordConnection defaultRecord, boolean hasMoreRecordId) {
        send(email, template, addresses, attachements, null, defaultRecord, hasMoreRecordId, false);
    }

    /**
     * @param email           the e-mail to send, e.g. filled from the template
     * @param template        the template the e-mail was made from, whose attachments it gets, or null
     * @param addresses       the recipients, or null to keep those of the e-mail
     * @param attachements    paths of files to attach, or null
     * @param objectClass     class of the records the e-mail belongs to, for the editor, or null
     * @param defaultRecord   record of the action, whose data fills the template fields, or null
     * @param hasMoreRecordId the action is for more records than the default one
     */
    public static void send(Email email, EmailTemplate template, EmailAddressSet addresses, List<String> attachements, Class<?> objectClass, RecordConnection defaultRecord, boolean hasMoreRecordId) {
        send(email, template, addresses, attachements, objectClass, defaultRecord, hasMoreRecordId, false);
    }

    private static void send(Email email, EmailTemplate template, EmailAddressSet addresses, List<String> attachements, Class<?> objectClass, RecordConnection defaultRecord, boolean hasMoreRecordId, boolean ask) {
        EmailSettings settings = new EmailSettings();
        settings.load();
        if (addresses != null && !addresses.isEmpty()) {
            // As in the editor: several addresses go to blind copy when the setting asks so.
            if (settings.isBlindAddressAutoSet() && addresses.size() > 1) {
                email.setBlindCopy(addresses);
            } else {
                email.setTo(addresses);
            }
        }
        if (email.getType() == null) {
            email.setType(EmailType.DRAFT_TYPE);
        }
        Database.getInstance().getEntityHandler().store(email);
        if (email.getId() == null) {
            return;
        }
        // Template ids below 1 stand for "no template" and "default e-mail" in the choosers.
        if (template != null && template.getId() != null && template.getId() > 0) {
            for (Attachement a : new AttachementEntityHandler().getSet("EMAIL_TEMPLATE_ATTACHEMENT", template.getId())) {
                a.setContent(a.getContent());
                a.tableName = EmailAttachementDataStructure.DATA_STRUCT;
                store(a, email);
            }
        }
        if (attachements != null) {
            for (String path : attachements) {
                Attachement a = new Attachement(EmailAttachementDataStructure.DATA_STRUCT);
                a.setFile(new File(path));
                store(a, email);
            }
        }
        if (isEmpty(email.getTo()) && isEmpty(email.getCopy()) && isEmpty(email.getBlindCopy())) {
            EditEmailParameters params = new EditEmailParameters();
            params.exclusiveObjectClass = objectClass;
            params.defaultRecord = defaultRecord;
            Database.getInstance().getUserEntityHandler().edit(email, params);
        } else {
            send(email, ask, defaultRecord, hasMoreRecordId);
        }
    }

    private static void store(Attachement a, Email email) {
        a.setConnectionId(email.getId());
        a.setId(null);
        Database.getInstance().getEntityHandler().store(a);
    }

    private static boolean isEmpty(EmailAddressSet set) {
        return set == null || set.isEmpty();
    }

    /**
     * Sends a stored e-mail with its stored attachments and keeps the outcome (sent or unsent).
     *
     * @param ask             ask the user before sending
     * @param mainRecord      record all addresses are bound to when it is the only one, or null
     * @param hasMoreRecordId the action is for more records than the main one
     */
    public static void send(Email email, boolean ask, RecordConnection mainRecord, boolean hasMoreRecordId) {
        if (ask && !Io.showQuestionDialog(EmailBundle.getString("EMAIL_SEND_EMAIL"), EmailBundle.getString("EMAIL_SEND_QUESTION"))) {
            return;
        }
        EmailSettings settings = new EmailSettings();
        settings.load();
        if (settings.isAutoStoreAddresses()) {
            for (EmailAddressSet set : new EmailAddressSet[] {email.getTo(), email.getCopy(), email.getBlindCopy()}) {
                if (set != null) {
                    set.forEach(Database.getInstance().getEntityHandler()::store);
                }
            }
        }
        // Fields that need no record, like those of the own company, are filled in before sending.
        email.setContent(EmailTemplateObjects.getTemplateObjects().evaluate(null, email.getContent()));
        new EmailSender(email, settings, mainRecord, hasMoreRecordId).run();
    }
}
