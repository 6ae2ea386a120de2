/*
 * Declares the attachment privileges as shared constants. Each is built from the localized group
 * name, a dotted identifier, a localized label and a 32-pixel icon. PRIVILEGES gathers them, and
 * AttachementModule registers that set with the database engine when authentication is enabled.
 * The class holds only static members, and its private constructor prevents instances.
 */
package net.norvoto.ws.attachement;

import icon.tango.TangoIcon;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.norvoto.ws.database.authorization.Privilege;

public class AttachementPrivilege {
    /**
     * Static fields initialise in textual order, so GROUP is ready before the constants below pass
     * it as their group.
     */
    public static final String GROUP = AttachementBundle.getString( "ATTACHEMENT" );
    public static final Privilege MODIFY_SETTINGS = new Privilege( GROUP, "attachement.modifySettings", AttachementBundle.getString( "MODIFY_SETTINGS" ), TangoIcon.get( "emblems/emblem-system", 32 ) );
    public static final Privilege CREATE_ATTACHEMENT = new Privilege( GROUP, "attachement.create", AttachementBundle.getString( "CREATE_ATTACHEMENT" ), TangoIcon.get( "emblems/emblem-system", 32 ) );
    public static final Privilege OPEN_ATTACHEMENT = new Privilege( GROUP, "attachement.open", AttachementBundle.getString( "OPEN_ATTACHEMENT" ), TangoIcon.get( "emblems/emblem-system", 32 ) );
    public static final Privilege SAVE_ATTACHEMENT = new Privilege( GROUP, "attachement.save", AttachementBundle.getString( "SAVE_ATTACHEMENT" ), TangoIcon.get( "emblems/emblem-system", 32 ) );
    public static final Privilege DELETE_ATTACHEMENT = new Privilege( GROUP, "attachement.delete", AttachementBundle.getString( "DELETE_ATTACHEMENT" ), TangoIcon.get( "emblems/emblem-system", 32 ) );
    public static final Privilege DELETE_OTHERS_ATTACHEMENT = new Privilege( GROUP, "attachement.delete", AttachementBundle.getString( "DELETE_OTHERS_ATTACHEMENT" ), TangoIcon.get( "emblems/emblem-system", 32 ) );
    /**
     * Built from the constants above, so it must stay declared after them. Its iteration order
     * follows the HashSet, not the order of declaration.
     */
    public static final Set<Privilege> PRIVILEGES = new HashSet<Privilege>( Arrays.asList( new Privilege[] {
        MODIFY_SETTINGS,
        CREATE_ATTACHEMENT,
        OPEN_ATTACHEMENT,
        SAVE_ATTACHEMENT,
        DELETE_ATTACHEMENT,
        DELETE_OTHERS_ATTACHEMENT,}
    ) );

    private AttachementPrivilege() {
    }
}
