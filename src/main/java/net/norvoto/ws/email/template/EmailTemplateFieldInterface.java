package net.norvoto.ws.email.template;

/**
 * A field of a template object that can be put into the content of an e-mail template.
 */
public interface EmailTemplateFieldInterface {

    /**
     * Name shown in the menu.
     */
    String getName();

    /**
     * Text standing for the field in the content, replaced by its value when the e-mail is sent,
     * e.g. "[company.name]".
     */
    String getField();
}
