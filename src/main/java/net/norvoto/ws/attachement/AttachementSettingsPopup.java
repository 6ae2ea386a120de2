/*
 * Builds a popup with four mutually exclusive view choices (auto, thumbnail, list, compact) and a
 * separate settings entry. Each item first hides the popup and then fires through the shared
 * ActionListenerSet with a fixed string: "autoView", "thumbnailView", "listView", "compactView" or
 * "settings". Listeners registered via getActionListenerSet() tell the choices apart by that
 * string. The radio item matching the view in the passed settings is preselected; the popup itself
 * never writes the settings.
 */
package net.norvoto.ws.attachement;

import icon.tango.TangoIcon;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

import net.norvoto.commons.MnemonicUtils;
import net.norvoto.swings.ActionListenerSet;

/**
 * A popup menu to switch between attachement view types.
 * 
 */
public class AttachementSettingsPopup extends JPopupMenu {
    
    /**
     * Built with the popup itself and used by all five items, so one registration receives every
     * choice.
     */
    private ActionListenerSet actionListenerSet = new ActionListenerSet(this);
    
    public AttachementSettingsPopup(AttachementEditorSettings settings) {

        // Lets only one of the four view items be selected at a time; the settings item is not
        // added to the group.
        ButtonGroup group = new ButtonGroup();

        JMenuItem autoView = new JRadioButtonMenuItem(AttachementBundle.getString("ATTACHEMENT_VIEW_AUTO"));
        // The bundle entry must parse as a KeyStroke, because KeyStroke.getKeyStroke returns null
        // for a string it cannot parse and getKeyCode would then throw.
        autoView.setMnemonic(KeyStroke.getKeyStroke(AttachementBundle.getString("ATTACHEMENT_VIEW_AUTO_KEY")).getKeyCode());
        // The tooltip is computed from the item after its text and mnemonic are set.
        autoView.setToolTipText(MnemonicUtils.getTooltip(autoView));
        autoView.setIcon(TangoIcon.get("mimetypes/application-x-executable", 22));
        // The AbstractAction serves only as an ActionListener; its name and enabled state play no
        // part here.
        autoView.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The popup is hidden before firing, so it is already closed while a listener
                // runs, for example one that opens a dialog.
                setVisible(false);
                actionListenerSet.fireActionPerformed("autoView");
            }
        });
        group.add(autoView);
        add(autoView);
        
        JMenuItem thumbnailView = new JRadioButtonMenuItem(AttachementBundle.getString("ATTACHEMENT_VIEW_ICON"));
        thumbnailView.setMnemonic(KeyStroke.getKeyStroke(AttachementBundle.getString("ATTACHEMENT_VIEW_ICON_KEY")).getKeyCode());
        thumbnailView.setToolTipText(MnemonicUtils.getTooltip(thumbnailView));
        thumbnailView.setIcon(TangoIcon.get("mimetypes/image-x-generic", 22));
        thumbnailView.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                actionListenerSet.fireActionPerformed("thumbnailView");
            }
        });
        group.add(thumbnailView);
        add(thumbnailView);
        
        JMenuItem listView = new JRadioButtonMenuItem(AttachementBundle.getString("ATTACHEMENT_VIEW_LIST"));
        listView.setMnemonic(KeyStroke.getKeyStroke(AttachementBundle.getString("ATTACHEMENT_VIEW_LIST_KEY")).getKeyCode());
        listView.setToolTipText(MnemonicUtils.getTooltip(listView));
        listView.setIcon(TangoIcon.get("actions/table", 22));
        listView.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                actionListenerSet.fireActionPerformed("listView");
            }
        });
        group.add(listView);
        add(listView);

        JMenuItem compactView = new JRadioButtonMenuItem(AttachementBundle.getString("ATTACHEMENT_VIEW_COMPACT"));
        compactView.setMnemonic(KeyStroke.getKeyStroke(AttachementBundle.getString("ATTACHEMENT_VIEW_COMPACT_KEY")).getKeyCode());
        compactView.setToolTipText(MnemonicUtils.getTooltip(compactView));
        compactView.setIcon(TangoIcon.get("actions/view-smallscreen", 22));
        compactView.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                actionListenerSet.fireActionPerformed("compactView");
            }
        });
        group.add(compactView);
        add(compactView);

        // Separates the view choices from the settings entry.
        addSeparator();

        // A plain menu item, so it never shows a selected state.
        JMenuItem settingItem = new JMenuItem(AttachementBundle.getString("ATTACHEMENT_SETTINGS"));
        settingItem.setMnemonic(KeyStroke.getKeyStroke(AttachementBundle.getString("ATTACHEMENT_SETTINGS_KEY")).getKeyCode());
        settingItem.setToolTipText(MnemonicUtils.getTooltip(settingItem));
        settingItem.setIcon(TangoIcon.get("emblems/emblem-system", 22));
        settingItem.addActionListener(new AbstractAction() { 
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                actionListenerSet.fireActionPerformed("settings");
            }
        });
        add(settingItem);

        // setSelected on the radio items fires no action events, so preselection does not trigger
        // listeners. A view not listed leaves every item unselected.
        switch (settings.getView()) {
            case AUTO:
                autoView.setSelected(true);
                break;
            case THUMBNAIL:
                thumbnailView.setSelected(true);
                break;
            case LIST:
                listView.setSelected(true);
                break;
            case COMPACT:
                compactView.setSelected(true);
                break;
            default:
                break;
        }
    }
    
    /**
     * Returns the set used by all items; listeners must be added here to receive the choices.
     */
    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }
    
}
