/*
 * Sets up the online activation dialog for this application, with a product icon loaded from the
 * "box_order" PNG and its private and public passwords.
 */
package net.norvoto.cash.main;

import javax.swing.ImageIcon;

import net.norvoto.commons.Tools;
import net.norvoto.onlineactivation.OnlineActivationDialog;

public class ActivationDialog extends OnlineActivationDialog {

    
    public ActivationDialog() {
        
        setProductIcon(new ImageIcon(Tools.findLocaleImageURL(this.getClass(), "", "box_order", "png")));
        setPrivatePassword("PRIVATE_PASSWORD_PLACEHOLDER");
        setPublicPassword("PUBLIC_PASSWORD_PLACEHOLDER");
        
    }
    
}
