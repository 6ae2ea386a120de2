package net.norvoto.ws.email.template;

import javax.swing.JMenuItem;

/**
 * Menu item of a template field. Its action command is the text of the field, which the listener
 * puts into the content.
 */
public class EmailTemplateModuleMenuItem extends JMenuItem {

    public EmailTemplateModuleMenuItem(EmailTemplateFieldInterface field) {
        super(field.getName());
        setActionCommand(field.getField());
        setToolTipText(field.getField());
    }
}
