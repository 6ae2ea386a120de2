/*
 * Holds the invoice group's privileges as constants, each with a key, a localized label and a
 * 32-pixel icon. PRIVILEGES gathers all of them. Two constants pass an extra flag, false for
 * closing ranges and true for viewing others' invoices, whose meaning lies in Privilege. The
 * private constructor keeps the class from being instantiated.
 */
package net.norvoto.ws.invoice;

import icon.tango.TangoIcon;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.norvoto.ws.database.authorization.Privilege;

public class InvoicePrivilege {

    public static final String GROUP = InvoiceBundle.getString("INVOICE_INVOICE");
    public static final Privilege MODIFY_SETTINGS = new Privilege(GROUP, "invoice.modifySettings", InvoiceBundle.getString("INVOICE_CHANGE_SETTINGS"), TangoIcon.get("emblems/emblem-system", 32));
    public static final Privilege CREATE_INVOICE = new Privilege(GROUP, "invoice.create", InvoiceBundle.getString("INVOICE_CREATE_INVOICE"), Invoice.getIcon(32));
    public static final Privilege CLOSE_INVOICE_RANGE = new Privilege(GROUP, "invoice.closeRange", InvoiceBundle.getString("INVOICE_CLOSE_INVOICE_RANGE"), TangoIcon.get("apps/gpg", 32), false);
    public static final Privilege VIEW_OTHERS_INVOICES = new Privilege(GROUP, "invoice.viewOthers", InvoiceBundle.getString("VIEW_OTHERS_INVOICES"), TangoIcon.get("apps/gpg", 32), true);
    /**
     * Being a HashSet, this collection does not keep the declaration order.
     */
    public static final Set<Privilege> PRIVILEGES = new HashSet<Privilege>(Arrays.asList(MODIFY_SETTINGS, CREATE_INVOICE, CLOSE_INVOICE_RANGE, VIEW_OTHERS_INVOICES));

    private InvoicePrivilege() {
    }
}
