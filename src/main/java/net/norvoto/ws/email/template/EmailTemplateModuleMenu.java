package net.norvoto.ws.email.template;

import javax.swing.JMenu;

/**
 * Menu of a template object, holding the items of its fields.
 */
public class EmailTemplateModuleMenu extends JMenu {

    public EmailTemplateModuleMenu(EmailTemplateObjectInterface object, int iconSize) {
        super(object.getName());
        setIcon(object.getIcon(iconSize));
    }
}
