/*
 * Declares the cash register's one privilege, changing the settings, under a group named from the
 * resource bundle, and gathers it in PRIVILEGES. The class only holds constants, and its private
 * constructor keeps it from being instantiated.
 */
package net.norvoto.ws3.cashregister.structure;

import icon.tango.TangoIcon;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws3.cashregister.CashRegisterBundle;

/**
 * Privileges of the cash register module.
 */
public class CashRegisterPrivilege {

    public static final String GROUP = CashRegisterBundle.getString("CASH_REGISTER");
    public static final Privilege MODIFY_SETTINGS = new Privilege(GROUP, "cashRegister.modifySettings", CashRegisterBundle.getString("CASH_CHANGE_SETTINGS"), TangoIcon.get("emblems/emblem-system", 32));
    /**
     * Holds exactly one element, so a privilege declared above but not listed here is not part of
     * the set.
     */
    public static final Set<Privilege> PRIVILEGES = new HashSet<Privilege>(Arrays.asList(MODIFY_SETTINGS));

    private CashRegisterPrivilege() {
    }
}
