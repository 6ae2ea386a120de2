/*
 * Offers email templates in a combo box, led by two fixed entries: a no-template choice with id -1
 * and a default-email choice with id 0. initialize loads the templates for objectClass and
 * restores the selection saved under key. deinitialize writes the selected id back, so
 * setObjectClass and setKey must be called before initialize.
 */
package net.norvoto.ws.email;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Settings;

public class EmailTemplateChooser extends JComboBox<EmailTemplate> implements Initializer {

    private String key;
    private Class objectClass;
    
    private final EmailTemplate noTemplate;
    private final EmailTemplate defaultTemplate;
    
    public EmailTemplateChooser() {
        super();
        noTemplate = new EmailTemplate();
        noTemplate.subject = EmailBundle.getString( "NO" );
        noTemplate.id = -1;
        defaultTemplate = new EmailTemplate();
        defaultTemplate.subject = EmailBundle.getString( "SEND_RECORD_IN_DEFAULT_EMAIL" );
        defaultTemplate.id = 0;
        setRenderer( new EmailTemplateComboRenderer( 16 ) );
    }
    
    public void initialize() {
        List<EmailTemplate> templates = new ArrayList<>();
        templates.add( noTemplate );
        templates.add( defaultTemplate );
        EmailTemplateEntityHandler templateEntityHandler = new EmailTemplateEntityHandler();
        templates.addAll( templateEntityHandler.loadTemplatesForObjectClass( objectClass ) );
        setModel( new DefaultComboBoxModel<>( templates.toArray( new EmailTemplate[0] ) ) );
        // If no entry matches the saved id, the selection stays on the first item the
        // DefaultComboBoxModel picked, which is the no-template entry.
        Integer templateId = Settings.getInstance().get( key, (Integer)null );
        for ( EmailTemplate email : templates ) {
            if ( Objects.equals( templateId, email.id ) ) {
                setSelectedItem( email );
                break;
            }
        }
    }

    public void deinitialize() {
        // Expects an item to be selected, because a null selection fails when its id is read.
        Settings.getInstance().set( key, ( (EmailTemplate)getSelectedItem() ).id );
    }

    public EmailTemplate getSelectedTemplate() {
        return (EmailTemplate)getSelectedItem();
    }

    public void setObjectClass( Class objectClass ) {
        this.objectClass = objectClass;
    }

    public void setKey( String key ) {
        this.key = key;
    }
    
}
