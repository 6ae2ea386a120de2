/*
 * Toolbar button and popup-menu entry that save the embedded IntegratedTable. setComponent records
 * the table and sets the button's visibility; getMenu and action both use that stored table, so
 * they rely on setComponent having been called with an IntegratedTable first.
 */
package net.norvoto.ws.table.saver;

import icon.tango.TangoIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;

import net.norvoto.commons.MnemonicUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.integration.AbstractEmbeddedButton;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.TableBundle;

public class TableSaverButton extends AbstractEmbeddedButton {

/** Table **/
protected IntegratedTable table;

/**
 * Creates this object.  
 * @param iconSize Icon size.
 * @param vertical Vertical orientation.
 */
public TableSaverButton(int iconSize, boolean vertical) {
    // The second string is the mnemonic key, the same one the menu item parses.
    super(TableBundle.getString("TABLE_EXPORT"), TableBundle.getString("TABLE_SAVER_SAVE_TO_FILE_KEY"), vertical);
    getAccessibleContext().setAccessibleName(TableBundle.getString("TABLE_EXPORT"));
    this.setFont(getFont().deriveFont(getFont().getSize() - 1f));
    this.setFocusable(false);
    setIcon(TangoIcon.get("devices/media-floppy", iconSize));    
    }

@Override
public void setComponent(Object component) {
    super.setComponent(component);
    // Only table components with save enabled show the button; any other component clears the
    // table and hides it.
    if (component instanceof IntegratedTable) {
        table = (IntegratedTable)component;
        if  (table.isSaveEnabled()) {        
            setVisible(true);
            }
        else {
             setVisible(false);
             }        
        }
    else {
         table = null;
         setVisible(false);
         }
    }

public MenuElement getMenu(JPopupMenu popup, int iconSize) {
    // Null is returned when no table is set, so callers get no menu item.
    JMenuItem m = null;
    if (table != null) {
       m = new JMenuItem(TableBundle.getString("TABLE_SAVER_SAVE_TO_FILE"));      
       // The key string is parsed as a KeyStroke only for its key code.
       m.setMnemonic(KeyStroke.getKeyStroke(TableBundle.getString("TABLE_SAVER_SAVE_TO_FILE_KEY")).getKeyCode());
       m.setToolTipText(MnemonicUtils.getTooltip(m));
       m.setIcon(TangoIcon.get("devices/media-floppy", iconSize));   
       m.addActionListener(new ActionListener() {
           @Override
           public void actionPerformed(ActionEvent e) {
               // The menu path saves without the mass-export authorization check that action
               // performs.
               table.save();
               }
           });
       }
    return m;
    }

public void action(ActionListener listener) {    
    // When mass export is not authorized the method returns silently, without saving.
    if (!Database.getInstance().getAuthorizationHandler().authorizeMassExport().isAuthorized()) {
       return;
       }
    table.save();
    }

}
