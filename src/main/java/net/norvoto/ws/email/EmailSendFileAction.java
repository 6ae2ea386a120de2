/*
 * Offers sending via email for a printout or file produced elsewhere. getComponent builds either a
 * combo box of email templates for the object class or a plain button. The byte and text overloads
 * of action write their content to a temp directory and pass the resulting file to the file
 * overload. That overload either sends at once with the template picked in the combo, or opens an
 * email editor prefilled with the file as attachment. actionPerformed records the picked template
 * in a field the file overload reads, then resets the combo and forwards the event.
 */
package net.norvoto.ws.email;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.norvoto.commons.ObjectFileActionInterface;
import net.norvoto.swings.BoundsPopupMenuListener;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.email.template.EmailTemplateObjectInterface;
import net.norvoto.ws.email.template.EmailTemplateObjects;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.TempDir;

public class EmailSendFileAction implements ObjectFileActionInterface, ActionListener {

    /**
     * Null means no template was picked, which sends the file overload down the editor path.
     */
    private EmailTemplate template;
    private Component component;
    private ActionListener actionListener;
    private JLabel mainListElement;
    
    private final EmailTemplateEntityHandler emailEntityHandler;

    public EmailSendFileAction() {

        emailEntityHandler = new EmailTemplateEntityHandler();
    }

    @Override
    public Component getComponent(Class objectClass, ActionListener l) {

        // Stored for actionPerformed to forward to, so getComponent must run before the component
        // can fire events.
        actionListener = l;
        
        // A null class, or a class without templates, falls through to the plain button below.
        if(objectClass != null) {

            List<EmailTemplate> templates = new ArrayList<>();
            templates.addAll(emailEntityHandler.loadTemplatesForObjectClass(objectClass));
            Collections.sort(templates);
            
            if(!templates.isEmpty()) {

                DefaultComboBoxModel model = new DefaultComboBoxModel();
                // The first entry is a label with the action text and stays selected by default.
                // Picking it leaves template null.
                mainListElement = new JLabel(getActionText());
                mainListElement.setIcon(Email.getIcon(22));
                model.addElement(mainListElement);
                
                for(EmailTemplate emailTemplate: templates)
                    model.addElement(emailTemplate);
                model.setSelectedItem(mainListElement);
                JComboBox box = new JComboBox(model);
                box.addPopupMenuListener(new BoundsPopupMenuListener(true, true));
                EmailComboRenderer renderer = new EmailComboRenderer(22);
                renderer.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
                box.setRenderer(renderer);
                // The width is fixed at 180 pixels, and the height keeps the combo's own preferred
                // height.
                int sizeX = 180;
                int sizeY = box.getPreferredSize().height;
                box.setMaximumSize(new Dimension(sizeX, sizeY));
                box.setPreferredSize(new Dimension(sizeX, sizeY));
                box.addActionListener(this);
                component = box;
                return box;
            }
        }
        
        JButton button = new JButton();
        button.setText(getActionText());
        button.setIcon(getIcon(22));
        button.setToolTipText(getTooltip());
        button.addActionListener(this);
        component = button;
        return button;
    }

    @Override
    public void action(Object parent, String filename, String extension, byte[] bytes) {
        
        // With no parent there is nothing to address the email to, so an info message is shown and
        // no file is written.
        if(parent == null) {

            Io.showInfoMessage(EmailBundle.getString("EMAIL_SEND_PRINTOUT_VIA_EMAIL"), EmailBundle.getString("EMAIL_CANNOT_SEND_PRINTOUT_VIA_EMAIL"));
            return;
        }
        
        // The file is written and handed on inside this block, so the file overload runs while the
        // temp directory is still open.
        try (TempDir tempDir = new TempDir("emailaction")) {
            File file = createFileInDir(filename, extension, tempDir);
            try (FileOutputStream fos = new FileOutputStream(file)) { fos.write(bytes); }
            action(parent, filename, extension, file);
        } catch (Exception ex) { 
            Log.error("Send file via e-mail (bytes).", ex);
            Io.showErrorMessage(EmailBundle.getString("EMAIL_SEND_PRINTOUT_VIA_EMAIL"), EmailBundle.getString("EMAIL_ERROR_BY_CREATING"));
        }
    }

    @Override
    public void action(Object parent, String filename, String extension, String content) {
        
        try (TempDir tempDir = new TempDir("emailaction")) {
            
            // Unlike the byte overload, a null parent here silently does nothing.
            if(parent != null) {
                
                File file = createFileInDir(filename, extension, tempDir);
                try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) { 
                    out.write(content); 
                }
                action(parent, filename, extension, file);
            }
        } catch (Exception ex) { 
            Log.error("Send file via e-mail (text).", ex);
            Io.showErrorMessage(EmailBundle.getString("EMAIL_SEND_PRINTOUT_VIA_EMAIL"), EmailBundle.getString("EMAIL_ERROR_BY_CREATING"));
        }
    }

    /**
     * Joins directory, name and extension with "/" and ".". For example, "report" and "pdf" in dir
     * give dir/report.pdf.
     */
    private File createFileInDir(String filename, String extension, File dir) {

        String fullFilename = filename + "." + extension;
        String fullPath = dir + "/" + fullFilename;
        return new File(fullPath);
    }

   
    @Override
    public void action(Object parent, String filename, String extension, File file) {
        
        try {
            // A null or missing file ends the method without any message.
            if(file != null && file.exists()) {

                EmailAddressSet esp = null;
                // Addresses come from the parent when it can provide them. Otherwise an empty set
                // is used, so later code never gets null.
                if(parent instanceof EmailAddressSetProvider) esp = ((EmailAddressSetProvider)parent).getEmailAddressSet(true);
                if(esp == null) esp = new EmailAddressSet();

                RecordConnection defaultRecord = null;
                // A record link is made only for database objects, and it stays null otherwise.
                if(parent instanceof DatabaseObjectInterface) defaultRecord = new RecordConnection((DatabaseObjectInterface)parent);
                String filenameAttachement = filename + "." + extension;

                if(template != null) {
                    Email email = new Email();
                    email.set(template);
                    // With a template, the email is sent right away, with the file path as its
                    // only attachment and the parent's class passed along when there is a parent.
                    EmailLogic.send(email, template, esp, Arrays.asList(file.getPath()), parent == null ? null : parent.getClass(), defaultRecord, false);
                }
                else {
                    EmailTemplateObjectInterface object = null;
                    if(parent instanceof DatabaseObjectInterface) object = EmailTemplateObjects.getTemplateObjects().getForDatabaseObject((DatabaseObjectInterface)parent);
                    // Without a template, the editor is prefilled. The subject is the bare file
                    // name, and the editable body names the attachment, for example "attached file
                    // label: report.pdf".
                    CreateEmailParameters params = new CreateEmailParameters();
                    params.object = object;
                    params.addresses = esp;
                    params.subject = filename;
                    params.content = EmailBundle.getString("EMAIL_ATTACHED_FILE") + ": " + filenameAttachement;
                    params.contentEditable = true;
                    params.attachements = Arrays.asList(file.getPath());

                    Database.getInstance().getUserEntityHandler().create(Email.class, params);
                }
            }
        } catch (Exception ex) { 
            Log.error("Send file via e-mail (file).", ex);
            Io.showErrorMessage(EmailBundle.getString("EMAIL_SEND_PRINTOUT_VIA_EMAIL"), EmailBundle.getString("EMAIL_ERROR_BY_CREATING"));
        }
    }
    
    @Override
    public String getActionText() {
        
        return EmailBundle.getString("EMAIL_SEND_VIA_EMAIL");
    }

    @Override
    public Icon getIcon(int size) {

        return Email.getIcon(size);
    }

    @Override
    public String getTooltip() {
        
        return EmailBundle.getString("EMAIL_SEND_VIA_EMAIL");
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Cleared on every event so that an earlier combo choice, or a button press, does not
        // reuse a stale template.
        template = null;
        if(component != null && component instanceof JComboBox){
            JComboBox combo = (JComboBox)component;
            Object selected = combo.getSelectedItem();
            if(selected instanceof EmailTemplate) template = (EmailTemplate)selected;
            // The listener is removed while the label is reselected, so this programmatic change
            // does not trigger actionPerformed again and clear the template just stored.
            combo.removeActionListener(this);
            combo.setSelectedItem(mainListElement);
            combo.addActionListener(this);
        }
        // Forwarded only after template is set, so the caller's handling sees the current choice.
        actionListener.actionPerformed(e);
    }
}
