/*
 * Holds the two customer privileges and the set PRIVILEGES that bundles them. The group name and
 * labels are read from CustomerBundle when the class loads, so they follow the locale in force at
 * that moment.
 */
package net.norvoto.ws.customer;

import icon.tango.TangoIcon;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.norvoto.ws.database.authorization.Privilege;

/**
 * Customer privilege constants, all in the group named by the localized customer title.
 */
public class CustomerPrivilege {

    public static final String GROUP = CustomerBundle.getString("CUSTOMER");
    public static final Privilege MODIFY_SETTINGS = new Privilege(GROUP, "customer.modifySettings", CustomerBundle.getString("CUSTOMER_CHANGE_SETTINGS"), TangoIcon.get("emblems/emblem-system", 32));
    public static final Privilege VIEW_OTHERS_CUSTOMERS = new Privilege(GROUP, "customer.viewOthers", CustomerBundle.getString("VIEW_OTHERS_CUSTOMERS"), TangoIcon.get("apps/system-users", 32), true);
    public static final Set<Privilege> PRIVILEGES = new HashSet<>(Arrays.asList(MODIFY_SETTINGS, VIEW_OTHERS_CUSTOMERS));

    private CustomerPrivilege() {
    }
}
