/*
 * Defines the email module's privilege group and its single privilege for changing email settings,
 * collected into a set for registration with the authorization system.
 */
package net.norvoto.ws.email;

import icon.tango.TangoIcon;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.norvoto.ws.database.authorization.Privilege;

public class EmailPrivilege {

    public static final String GROUP = EmailBundle.getString("EMAIL_EMAIL");

    public static final Privilege MODIFY_SETTINGS        = new Privilege(GROUP, "email.modifySettings",              EmailBundle.getString("EMAIL_CHANGE_SETTINGS"),                  TangoIcon.get("emblems/emblem-system", 32));

    public static final Set<Privilege> PRIVILEGES = new HashSet<>(Arrays.asList(MODIFY_SETTINGS));
}
