package net.norvoto.ws.email;

import net.norvoto.commons.StringUtils;
import net.norvoto.ws.email.template.EmailTemplateObjects;

/**
 * Helpers for the addresses and the content of e-mails.
 */
public class EmailTools {

    /**
     * Length of the contacts shown in a table cell.
     */
    private static final int PREVIEW_LENGTH = 100;

    private EmailTools() {
    }

    /**
     * The addresses of the sets in one comma separated text, cut to the length; null when there
     * is none. For example "a@example.com, b@example.com".
     */
    public static String mergeAddresses(EmailAddressSet to, EmailAddressSet copy, EmailAddressSet blindCopy, int maxLength) {
        StringBuilder b = new StringBuilder();
        for (EmailAddressSet set : new EmailAddressSet[] {to, copy, blindCopy}) {
            if (set != null) {
                for (EmailAddress a : set) {
                    StringUtils.appendToStringBuilder(b, a.address, ", ");
                }
            }
        }
        return b.length() == 0 ? null : StringUtils.maximizeString(b.toString(), maxLength, true);
    }

    /**
     * The contacts cut for a table cell, ending in "..." when cut.
     */
    public static String preview(String contacts) {
        if (contacts == null || contacts.length() <= PREVIEW_LENGTH) {
            return contacts;
        }
        return contacts.substring(0, PREVIEW_LENGTH) + "...";
    }

    /**
     * When the e-mail goes to exactly one address bound to a record, its content is evaluated for
     * that record, so the stored e-mail shows what is sent.
     */
    public static void evaluateIfOneAddress(Email email) {
        EmailAddressSet all = new EmailAddressSet();
        for (EmailAddressSet set : new EmailAddressSet[] {email.to, email.copy, email.blindCopy}) {
            if (set != null) {
                all.addAll(set);
            }
        }
        if (all.size() == 1 && all.iterator().next().record != null) {
            email.setContent(EmailTemplateObjects.getTemplateObjects().evaluate(all.iterator().next().record, email.getContent()));
        }
    }
}
