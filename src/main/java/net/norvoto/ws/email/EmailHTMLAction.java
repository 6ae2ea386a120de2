package net.norvoto.ws.email;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.email.template.EmailTemplateObjects;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

/**
 * Sends an HTML page, e.g. a datasheet, as the content of a new e-mail opened in the editor.
 */
public class EmailHTMLAction extends EmailSendFileAction {

    /**
     * The page itself is the content, so no template is offered: the component is a plain button.
     */
    @Override
    public Component getComponent(Class objectClass, ActionListener l) {
        return super.getComponent(null, l);
    }

    @Override
    public void action(Object parent, String filename, String extension, File file) {
        try {
            CreateEmailParameters params = new CreateEmailParameters();
            if (parent instanceof EmailAddressSetProvider) params.addresses = ((EmailAddressSetProvider) parent).getEmailAddressSet(true);
            if (parent instanceof DatabaseObjectInterface) {
                params.object = EmailTemplateObjects.getTemplateObjects().getForDatabaseObject((DatabaseObjectInterface) parent);
                params.defaultRecord = new RecordConnection((DatabaseObjectInterface) parent);
            }
            params.subject = filename;
            // The file action writes the page in UTF-8.
            params.content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            Database.getInstance().getUserEntityHandler().create(Email.class, params);
        } catch (Exception ex) {
            Log.error("Send HTML page via e-mail.", ex);
            Io.showErrorMessage(EmailBundle.getString("EMAIL_SEND_PRINTOUT_VIA_EMAIL"), EmailBundle.getString("EMAIL_ERROR_BY_CREATING"));
        }
    }
}
