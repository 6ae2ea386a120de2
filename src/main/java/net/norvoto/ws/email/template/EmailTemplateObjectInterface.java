package net.norvoto.ws.email.template;

import java.util.List;

import javax.swing.Icon;

import net.norvoto.ws.database.structure.RecordConnection;

/**
 * A kind of record whose data e-mail templates can use, e.g. the own company or the invoices.
 */
public interface EmailTemplateObjectInterface {

    /**
     * Key stored with the templates and e-mails of the object (at most 32 characters).
     */
    String getCategory();

    String getName();

    Icon getIcon(int size);

    /**
     * Class of the records the object stands for.
     */
    Class<?> getObjectClass();

    /**
     * An exclusive object is offered in the editor only when the e-mail belongs to it.
     */
    boolean isExclusive();

    List<EmailTemplateFieldInterface> getFields();

    /**
     * Replaces the fields of this object in the content with their values for the record. Fields
     * that need a record are left in place when it is null.
     */
    String evaluate(RecordConnection record, String content);
}
