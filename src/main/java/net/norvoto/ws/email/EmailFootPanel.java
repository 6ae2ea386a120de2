package net.norvoto.ws.email;

/**
 * Footer tab with the datasheet of the first selected e-mail.
 */
public class EmailFootPanel extends EmailTemplateFootPanel {

    public EmailFootPanel() {
        super(Email.class);
    }
}
