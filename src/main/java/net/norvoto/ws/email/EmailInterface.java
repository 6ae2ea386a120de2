package net.norvoto.ws.email;

import java.util.Date;

import net.norvoto.ws.email.template.EmailTemplateObjectInterface;

/**
 * Data of an e-mail or an e-mail template, so that one can be filled from the other or from the
 * editor.
 */
public interface EmailInterface {

    Integer getId();

    EmailTemplateObjectInterface getObject();

    void setObject(EmailTemplateObjectInterface object);

    EmailType getType();

    void setType(EmailType type);

    Date getTransferDate();

    void setTransferDate(Date transferDate);

    EmailAddressSet getSender();

    void setSender(EmailAddressSet sender);

    EmailAddressSet getReplyTo();

    void setReplyTo(EmailAddressSet replyTo);

    EmailAddressSet getTo();

    void setTo(EmailAddressSet to);

    EmailAddressSet getCopy();

    void setCopy(EmailAddressSet copy);

    EmailAddressSet getBlindCopy();

    void setBlindCopy(EmailAddressSet blindCopy);

    String getSubject();

    void setSubject(String subject);

    String getContent();

    void setContent(String content);

    /**
     * The addresses of all recipients in one text, as stored for the table.
     */
    String getContacts();

    void setContacts(String contacts);

    int getContactCount();

    void setContactCount(int contactCount);
}
