package net.norvoto.ws.email;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.Icon;

import net.norvoto.ws.module.footer.AbstractFooterTab;
import net.norvoto.ws.print.HTMLDisplay;
import net.norvoto.ws.system.Initializer;

/**
 * Footer tab with the datasheet of the first selected e-mail template.
 */
public class EmailTemplateFootPanel extends AbstractFooterTab implements Initializer {

    private final HTMLDisplay display = new HTMLDisplay(new EmailHTMLPage());
    private final Class<? extends EmailTemplate> objectClass;
    private EmailTemplate object;

    public EmailTemplateFootPanel() {
        this(EmailTemplate.class);
    }

    /**
     * @param objectClass the exact class of the records shown (an e-mail is also a template)
     */
    protected EmailTemplateFootPanel(Class<? extends EmailTemplate> objectClass) {
        this.objectClass = objectClass;
        setLayout(new BorderLayout());
        add(display, BorderLayout.CENTER);
    }

    @Override
    public void initialize() {
        display.setObject(null);
    }

    @Override
    public void deinitialize() {
    }

    private EmailTemplate find(Collection<Object> objects) {
        for (Object o : objects) {
            if (o != null && o.getClass() == objectClass && ((EmailTemplate) o).getId() != null) {
                return (EmailTemplate) o;
            }
        }
        return null;
    }

    @Override
    public void setObjects(Collection<Object> objects, Collection<Integer> indices) {
        object = find(objects);
    }

    @Override
    public void fillTab(Collection<Object> objects, Collection<Integer> indices) {
        display.setObject(object);
    }

    @Override
    public boolean showTab(Collection<Object> objects, Collection<Integer> indices) {
        return find(objects) != null;
    }

    @Override
    public String getTabTitle() {
        return EmailBundle.getString(objectClass == Email.class ? "EMAIL_EMAIL" : "EMAIL_TEMPLATE");
    }

    @Override
    public Icon getTabIcon() {
        return objectClass == Email.class ? Email.getIcon(22) : Email.getTemplateIcon(22);
    }

    @Override
    public Class getObjectClass() {
        return objectClass;
    }
}
