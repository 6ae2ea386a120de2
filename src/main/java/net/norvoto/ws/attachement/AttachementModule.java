/*
 * Registers the attachment feature with the module system under the key "attachement", not public
 * and needing no privilege. Before start, it adds its settings page to the system settings dialog.
 * Only when database authentication is enabled does it register each AttachementPrivilege with the
 * database engine.
 */
package net.norvoto.ws.attachement;

import icon.tango.TangoIcon;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.module.ModuleAdapter;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.system.SettingsComponent;

public class AttachementModule
    extends ModuleAdapter
{


    public static final String KEY = "attachement";

    public AttachementModule() {
        setKey( KEY );
        setPublic( false );
        setPrivilegeNeeded( false );
    }

    public void doBeforeStart() {
        SettingsComponent c = new SettingsComponent( AttachementSettingsDialog.class, AttachementBundle.getString( "ATTACHEMENT_SETTINGS_TITLE" ), TangoIcon.get( "status/mail-attachment", 22 ) );
        Settings.getInstance().getSettingsDialog().addSystemSettingsComponent( c );

        if ( DatabaseConfiguration.isAuthenticationEnabled() ) {
            for ( Privilege p: AttachementPrivilege.PRIVILEGES ) {
                Database.getInstance().getMultiEngine().addPrivilege( p );
            }
        }
    }

    @Override
    public void start() {
        // Adds nothing to the inherited start behaviour.
        super.start();
    }
}
