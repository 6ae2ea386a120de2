package net.norvoto.ws.email;

import java.util.List;

import net.norvoto.ws.database.structure.RecordConnection;

/**
 * Parameters of editing a stored e-mail. Every value may stay null.
 */
public class EditEmailParameters {

    /**
     * Class of the records the e-mail is restricted to.
     */
    public Class<?> exclusiveObjectClass;
    public EmailAddressSet addresses;
    /**
     * Paths of the files to attach.
     */
    public List<String> attachements;
    /**
     * Record the addresses typed in the editor are bound to.
     */
    public RecordConnection defaultRecord;
}
