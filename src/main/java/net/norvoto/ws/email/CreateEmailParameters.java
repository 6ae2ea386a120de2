package net.norvoto.ws.email;

import java.util.List;

import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.email.template.EmailTemplateObjectInterface;

/**
 * Parameters of creating an e-mail in the editor. Every value may stay null.
 */
public class CreateEmailParameters {

    /**
     * Template object the e-mail belongs to; it also fixes the objects offered in the editor.
     */
    public EmailTemplateObjectInterface object;
    public EmailAddressSet addresses;
    public String subject;
    public String content;
    public boolean contentEditable = true;
    /**
     * Paths of the files to attach.
     */
    public List<String> attachements;
    /**
     * Record the addresses typed in the editor are bound to.
     */
    public RecordConnection defaultRecord;
}
