/*
 * Contract for a block's settings: an icon, a title, a GUI component, a key, a settable base key,
 * plus initializer behaviour.
 */
package net.norvoto.ws.invoice;

import java.awt.Component;

import javax.swing.Icon;

import net.norvoto.ws.system.Initializer;

public interface InvoiceBlockSettingsInterface extends Initializer{
    
    public Icon getIcon();
    public String getTitle();
    public Component getGUI();
    
    public String getKey();
    
    public void setBaseKey(String baseKey);
}
