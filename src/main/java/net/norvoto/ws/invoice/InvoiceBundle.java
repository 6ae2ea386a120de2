/*
 * One shared access point to the invoice resource bundle; getString throws
 * MissingResourceException for unknown keys, and the private constructor prevents instances.
 */
package net.norvoto.ws.invoice;

import java.util.ResourceBundle;

public class InvoiceBundle {
    
    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws/invoice/Bundle");
    
    public static String getString(String key){
        return bundle.getString(key);
    }
    
    public static ResourceBundle getResource(){
        return bundle;
    }

    private InvoiceBundle() {
    }
}
