/*
 * Groups the four email tabs into one tab list: templates, drafts, sent and unsent. Each is a
 * shared static ExtendedTab, and the constructor adds them in that order.
 */
package net.norvoto.ws.email;

import icon.tango.TangoIcon;

import javax.swing.KeyStroke;

import net.norvoto.ws.system.WsConfig;
import net.norvoto.ws.tab.ExtendedTab;
import net.norvoto.ws.tab.ExtendedTabData;
import net.norvoto.ws.tab.ExtendedTabList;

public class EmailTabs extends ExtendedTabList {
    
    /**
     * Each shortcut key code is parsed from a key-stroke string in the bundle.
     * KeyStroke.getKeyStroke returns null for a string it cannot parse, so a bad bundle entry
     * fails class initialization. The templates tab carries 0 in its ExtendedTabData, where the
     * other tabs carry their EmailType id. WsConfig.simple is read once, when the class loads.
     */
    public static final ExtendedTab TEMPLATES_TAB = new ExtendedTab( EmailBundle.getString( "EMAIL_TEMPLATE" ), EmailBundle.getString( "EMAIL_TEMPLATE" ), KeyStroke.getKeyStroke( EmailBundle.getString( "EMAIL_TEMPLATES_KEY" ) ).getKeyCode(), TangoIcon.get( "actions/table", 22 ), new ExtendedTabData( (byte) 0, 0 ), true, true, !WsConfig.simple );
    public static final ExtendedTab DRAFTS_TAB = new ExtendedTab( EmailType.DRAFT_TYPE.getName(), EmailType.DRAFT_TYPE.getName(), KeyStroke.getKeyStroke( EmailBundle.getString( "EMAIL_DRAFTS_KEY" ) ).getKeyCode(), TangoIcon.get( "actions/table", 22 ), new ExtendedTabData( (byte) 0, EmailType.DRAFT_TYPE.getId() ), true, true, !WsConfig.simple );
    public static final ExtendedTab SENT_TAB = new ExtendedTab( EmailType.SENT_TYPE.getName(), EmailType.SENT_TYPE.getName(), KeyStroke.getKeyStroke( EmailBundle.getString( "EMAIL_SENT_KEY" ) ).getKeyCode(), TangoIcon.get( "actions/table", 22 ), new ExtendedTabData( (byte) 0, EmailType.SENT_TYPE.getId() ), true, true, !WsConfig.simple );
    public static final ExtendedTab UNSENT_TAB = new ExtendedTab( EmailType.UNSENT_TYPE.getName(), EmailType.UNSENT_TYPE.getName(), KeyStroke.getKeyStroke( EmailBundle.getString( "EMAIL_UNSENT_KEY" ) ).getKeyCode(), TangoIcon.get( "actions/table", 22 ), new ExtendedTabData( (byte) 0, EmailType.UNSENT_TYPE.getId() ), true, true, !WsConfig.simple );
    
    public EmailTabs() {
        super();
        add( TEMPLATES_TAB );
        add( DRAFTS_TAB );
        add( SENT_TAB );
        add( UNSENT_TAB );
    }
    
}
