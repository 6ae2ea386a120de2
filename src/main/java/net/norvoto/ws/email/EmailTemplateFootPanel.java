package net.norvoto.ws.email;

import javax.swing.Icon;

import net.norvoto.ws.module.footer.DatasheetFooterTab;

/**
 * Footer tab with the datasheet of the first selected e-mail template.
 */
public class EmailTemplateFootPanel extends DatasheetFooterTab {

    public EmailTemplateFootPanel() {
        this(EmailTemplate.class);
    }

    /**
     * @param objectClass the exact class of the records shown (an e-mail is also a template)
     */
    protected EmailTemplateFootPanel(Class<? extends EmailTemplate> objectClass) {
        super(new EmailHTMLPage(), objectClass);
    }

    @Override
    public String getTabTitle() {
        return EmailBundle.getString(getObjectClass() == Email.class ? "EMAIL_EMAIL" : "EMAIL_TEMPLATE");
    }

    @Override
    public Icon getTabIcon() {
        return getObjectClass() == Email.class ? Email.getIcon(22) : Email.getTemplateIcon(22);
    }
}
