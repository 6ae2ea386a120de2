/*
 * Builds the right-click menu for an attachment view. Each item hides the menu and fires a command
 * string such as "open", "add", "save", "saveAll", "delete", a view name or "settings" on the
 * ActionListenerSet given by setActionListenerSet. reset rebuilds every item from the selected
 * flag and the two settings objects. Items that need a selection appear only when selected is
 * true, open also needs isOpenEnabled, and the view submenu and settings item need
 * isSettingsEnabled. The constructor builds the unselected form, and setActionListenerSet must be
 * called before any item is clicked, because the field starts null.
 */
package net.norvoto.ws.attachement;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

import net.norvoto.commons.MnemonicUtils;
import net.norvoto.swings.ActionListenerSet;

public class AttachementPopup
    extends JPopupMenu
{


    /**
     * Read when an item is clicked, not when it is built, so it can be set after reset has run.
     */
    private ActionListenerSet actionListenerSet;
    /**
     * Starts false, so a new popup offers only the items that need no selection.
     */
    private boolean selected = false;
    private final AttachementEditorSettings settings;
    private final AttachementFunctionSettings functionSettings;

    public AttachementPopup( AttachementEditorSettings editorSettings, AttachementFunctionSettings functionSettings ) {
        this.settings = editorSettings;
        this.functionSettings = functionSettings;
        reset();
    }

    /**
     * Skips the rebuild when the flag is unchanged. Example: a new popup given true rebuilds with
     * open, save and delete added, while one given false keeps the menu built in the constructor.
     */
    public void setAttachementSelected( boolean attachementSelected ) {
        if ( attachementSelected != selected ) {
            this.selected = attachementSelected;
            reset();
        }
    }

    /**
     * Declared final so it cannot be overridden, which matters because the constructor calls it.
     */
    public final void reset() {
        // Clears the previous items so that repeated calls do not duplicate them.
        removeAll();

        // Reused for each top-level item in turn, including the view submenu, which is a JMenu and
        // therefore also a JMenuItem.
        JMenuItem menuItem;

        if ( selected && functionSettings.isOpenEnabled() ) {
            menuItem = new JMenuItem( AttachementBundle.getString( "ATTACHEMENT_OPEN" ) );
            // Mnemonics come from bundle strings in KeyStroke text form. KeyStroke.getKeyStroke
            // returns null for a malformed string, so every such bundle entry must parse.
            menuItem.setMnemonic( KeyStroke.getKeyStroke( AttachementBundle.getString( "ATTACHEMENT_OPEN_KEY" ) ).getKeyCode() );
            menuItem.setToolTipText( MnemonicUtils.getTooltip( menuItem ) );
            menuItem.setIcon( TangoIcon.get( "actions/document-open", 22 ) );
            menuItem.addActionListener( new AbstractAction() {

                @Override
                public void actionPerformed( ActionEvent e ) {
                    // Hides the menu before firing, so the popup is gone while listeners handle
                    // the command.
                    setVisible( false );
                    actionListenerSet.fireActionPerformed( "open" );
                }
            } );
            add( menuItem );
        }

        // Adding and saving all are offered whatever the selection is.
        menuItem = new JMenuItem( AttachementBundle.getString( "ATTACHEMENT_ADD_FILE_DIRECTORY" ) );
        menuItem.setMnemonic( KeyStroke.getKeyStroke( AttachementBundle.getString( "ATTACHEMENT_ADD_FILE_DIRECTORY_KEY" ) ).getKeyCode() );
        menuItem.setToolTipText( MnemonicUtils.getTooltip( menuItem ) );
        menuItem.setIcon( TangoIcon.get( "actions/list-add", 22 ) );
        menuItem.addActionListener( new AbstractAction() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                setVisible( false );
                actionListenerSet.fireActionPerformed( "add" );
            }
        } );
        add( menuItem );

        if ( selected ) {
            menuItem = new JMenuItem( AttachementBundle.getString( "ATTACHEMENT_SAVE_FILE" ) );
            menuItem.setMnemonic( KeyStroke.getKeyStroke( AttachementBundle.getString( "ATTACHEMENT_SAVE_FILE_KEY" ) ).getKeyCode() );
            menuItem.setToolTipText( MnemonicUtils.getTooltip( menuItem ) );
            menuItem.setIcon( TangoIcon.get( "devices/media-floppy", 22 ) );
            menuItem.addActionListener( new AbstractAction() {

                @Override
                public void actionPerformed( ActionEvent e ) {
                    setVisible( false );
                    actionListenerSet.fireActionPerformed( "save" );
                }
            } );
            add( menuItem );
        }

        menuItem = new JMenuItem( AttachementBundle.getString( "ATTACHEMENT_SAVE_ALL" ) );
        menuItem.setMnemonic( KeyStroke.getKeyStroke( AttachementBundle.getString( "ATTACHEMENT_SAVE_ALL_KEY" ) ).getKeyCode() );
        menuItem.setToolTipText( MnemonicUtils.getTooltip( menuItem ) );
        menuItem.setIcon( TangoIcon.get( "devices/media-floppies", 22 ) );
        menuItem.addActionListener( new AbstractAction() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                setVisible( false );
                actionListenerSet.fireActionPerformed( "saveAll" );
            }
        } );
        add( menuItem );

        if ( selected ) {
            menuItem = new JMenuItem( AttachementBundle.getString( "ATTACHEMENT_DELETE" ) );
            menuItem.setMnemonic( KeyStroke.getKeyStroke( AttachementBundle.getString( "ATTACHEMENT_DELETE_KEY" ) ).getKeyCode() );
            menuItem.setToolTipText( MnemonicUtils.getTooltip( menuItem ) );
            menuItem.setIcon( OnebitIcon.get( "onebit_33", 22 ) );
            menuItem.addActionListener( new AbstractAction() {

                @Override
                public void actionPerformed( ActionEvent e ) {
                    setVisible( false );
                    actionListenerSet.fireActionPerformed( "delete" );
                }
            } );
            add( menuItem );
        }

        // Example: with selected false and both settings flags false, the menu holds only the add
        // and save-all items.
        if ( functionSettings.isSettingsEnabled() ) {
            JMenuItem autoView, thumbnailView, listView, compactView;

            menuItem = new JMenu( AttachementBundle.getString( "ATTACHEMENT_VIEW" ) );
            menuItem.setMnemonic( KeyStroke.getKeyStroke( AttachementBundle.getString( "ATTACHEMENT_VIEW_KEY" ) ).getKeyCode() );
            menuItem.setToolTipText( MnemonicUtils.getTooltip( menuItem ) );
            menuItem.setIcon( TangoIcon.get( "emblems/emblem-system", 22 ) );

            // The group makes the four view choices mutually exclusive, so only one radio item is
            // shown as chosen.
            ButtonGroup group = new ButtonGroup();

            autoView = new JRadioButtonMenuItem( AttachementBundle.getString( "ATTACHEMENT_VIEW_AUTO" ) );
            autoView.setMnemonic( KeyStroke.getKeyStroke( AttachementBundle.getString( "ATTACHEMENT_VIEW_AUTO_KEY" ) ).getKeyCode() );
            autoView.setToolTipText( MnemonicUtils.getTooltip( autoView ) );
            autoView.setIcon( TangoIcon.get( "mimetypes/application-x-executable", 16 ) );
            autoView.addActionListener( new AbstractAction() {

                @Override
                public void actionPerformed( ActionEvent e ) {
                    setVisible( false );
                    actionListenerSet.fireActionPerformed( "autoView" );
                }
            } );
            group.add( autoView );
            menuItem.add( autoView );

            thumbnailView = new JRadioButtonMenuItem( AttachementBundle.getString( "ATTACHEMENT_VIEW_ICON" ) );
            thumbnailView.setMnemonic( KeyStroke.getKeyStroke( AttachementBundle.getString( "ATTACHEMENT_VIEW_ICON_KEY" ) ).getKeyCode() );
            thumbnailView.setToolTipText( MnemonicUtils.getTooltip( thumbnailView ) );
            thumbnailView.setIcon( TangoIcon.get( "mimetypes/image-x-generic", 22 ) );
            thumbnailView.addActionListener( new AbstractAction() {

                @Override
                public void actionPerformed( ActionEvent e ) {
                    setVisible( false );
                    actionListenerSet.fireActionPerformed( "thumbnailView" );
                }
            } );
            group.add( thumbnailView );
            menuItem.add( thumbnailView );

            listView = new JRadioButtonMenuItem( AttachementBundle.getString( "ATTACHEMENT_VIEW_LIST" ) );
            listView.setMnemonic( KeyStroke.getKeyStroke( AttachementBundle.getString( "ATTACHEMENT_VIEW_LIST_KEY" ) ).getKeyCode() );
            listView.setToolTipText( MnemonicUtils.getTooltip( listView ) );
            listView.setIcon( TangoIcon.get( "actions/table", 22 ) );
            listView.addActionListener( new AbstractAction() {

                @Override
                public void actionPerformed( ActionEvent e ) {
                    setVisible( false );
                    actionListenerSet.fireActionPerformed( "listView" );
                }
            } );
            group.add( listView );
            menuItem.add( listView );

            compactView = new JRadioButtonMenuItem( AttachementBundle.getString( "ATTACHEMENT_VIEW_COMPACT" ) );
            compactView.setMnemonic( KeyStroke.getKeyStroke( AttachementBundle.getString( "ATTACHEMENT_VIEW_COMPACT_KEY" ) ).getKeyCode() );
            compactView.setToolTipText( MnemonicUtils.getTooltip( compactView ) );
            compactView.setIcon( TangoIcon.get( "actions/view-smallscreen", 22 ) );
            compactView.addActionListener( new AbstractAction() {

                @Override
                public void actionPerformed( ActionEvent e ) {
                    setVisible( false );
                    actionListenerSet.fireActionPerformed( "compactView" );
                }
            } );
            group.add( compactView );
            menuItem.add( compactView );
            add( menuItem );

            addSeparator();

            menuItem = new JMenuItem( AttachementBundle.getString( "ATTACHEMENT_SETTINGS" ) );
            menuItem.setMnemonic( KeyStroke.getKeyStroke( AttachementBundle.getString( "ATTACHEMENT_SETTINGS_KEY" ) ).getKeyCode() );
            menuItem.setToolTipText( MnemonicUtils.getTooltip( menuItem ) );
            menuItem.setIcon( TangoIcon.get( "emblems/emblem-system", 22 ) );
            menuItem.addActionListener( new AbstractAction() {

                @Override
                public void actionPerformed( ActionEvent e ) {
                    setVisible( false );
                    actionListenerSet.fireActionPerformed( "settings" );
                }
            } );
            add( menuItem );

            // Preselects the radio item that matches the stored view, so the submenu shows the
            // current choice. setSelected changes only the button state and fires no action event,
            // so no command is sent here.
            switch ( settings.getView() ) {
                case AUTO -> autoView.setSelected( true );
                case THUMBNAIL -> thumbnailView.setSelected( true );
                case LIST -> listView.setSelected( true );
                case COMPACT -> compactView.setSelected( true );
            }
            add( menuItem );
        }


    }

    /**
     * Sets the target for the commands of items already built, because their handlers read the
     * field at click time.
     */
    public void setActionListenerSet( ActionListenerSet actions ) {
        actionListenerSet = actions;
    }

}
