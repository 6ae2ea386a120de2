/*
 * An attachment data structure bound to the name EMAIL_TEMPLATE_ATTACHEMENT, which it passes to
 * its parent constructor.
 */
package net.norvoto.ws.email;

import net.norvoto.ws.attachement.AttachementDataStructure;

public class EmailTemplateAttachementDataStructure extends AttachementDataStructure {

    public EmailTemplateAttachementDataStructure() {
        super( "EMAIL_TEMPLATE_ATTACHEMENT" );
    }
    
}
