package net.norvoto.ws.email;

import java.awt.event.ActionListener;

import javax.swing.JMenu;

import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.ws.attachement.Attachement;
import net.norvoto.ws.integration.AbstractEmbeddedButton;
import net.norvoto.ws.print.HTMLPage;

/**
 * Embedded button that offers e-mails to the records of the component, e.g. the selected
 * customers: new e-mails and templates, sending by a template and copying the addresses. With an
 * HTML page the records can also be sent as attachments.
 */
public class EmailButton extends AbstractEmbeddedButton {

    private final String key;
    private final boolean recursive;
    private final HTMLPage htmlPage;

    /**
     * @param key       key of the module, under which the template order is kept
     * @param iconSize  icon size
     * @param vertical  the text, when shown, goes below the icon
     * @param recursive also use the addresses of the records the records refer to
     */
    public EmailButton(String key, int iconSize, boolean vertical, boolean recursive) {
        this(key, iconSize, vertical, recursive, null);
    }

    /**
     * @param htmlPage page the records are saved with to be sent as attachments, or null
     */
    public EmailButton(String key, int iconSize, boolean vertical, boolean recursive, HTMLPage htmlPage) {
        super(EmailBundle.getString("EMAIL_EMAIL"), EmailBundle.getString("EMAIL_KEY"), vertical);
        this.key = key;
        this.recursive = recursive;
        this.htmlPage = htmlPage;
        setFocusable(false);
        setIcon(Email.getSentIcon(iconSize));
    }

    /**
     * Only components that provide records can be used.
     */
    @Override
    public void setComponent(Object component) {
        super.setComponent(component);
        setVisible(component instanceof AutoCloseableIteratorProvider);
    }

    /**
     * Shows the e-mail menu under the button.
     */
    @Override
    public void action(ActionListener listener) {
        if (!(component instanceof AutoCloseableIteratorProvider)) {
            return;
        }
        EmailMenuFactory factory = new EmailMenuFactory(key, htmlPage, component, recursive, listener);
        // The factory lays out the items of a menu, so they are put into one and its popup is shown.
        JMenu menu = new JMenu();
        factory.addEmailPopupMenuItems(menu, 22);
        if (htmlPage != null) {
            JMenu attache = new JMenu(EmailBundle.getString("EMAIL_SEND_VIA_EMAIL"));
            attache.setIcon(Attachement.getIcon(22));
            factory.addAttachePopupMenuItems(attache, 22);
            menu.add(attache);
        }
        menu.getPopupMenu().show(this, 0, getHeight());
    }
}
