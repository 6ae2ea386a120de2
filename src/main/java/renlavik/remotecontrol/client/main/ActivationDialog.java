/*
 * Product activation dialog for this client: it is the shared online activation dialog, preset
 * with the locale-dependent "logo.png" as product icon and a private and public password.
 */
package renlavik.remotecontrol.client.main;

import javax.swing.ImageIcon;

import net.norvoto.commons.Tools;
import net.norvoto.onlineactivation.OnlineActivationDialog;

public class ActivationDialog extends OnlineActivationDialog {

    public ActivationDialog() {
        super();
        setProductIcon(new ImageIcon(Tools.findLocaleImageURL(getClass(), "", "logo", "png")));
        setPrivatePassword("PRIVATE_PASSWORD_PLACEHOLDER");
        setPublicPassword("PUBLIC_PASSWORD_PLACEHOLDER");
    }

}
