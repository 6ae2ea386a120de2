/*
 * Defines three shared tabs for invoices, invoice items and invoice ranges, and registers them in
 * that order in every new list. Each tab takes its label twice and its shortcut from the invoice
 * bundle, and uses the same table icon and an ExtendedTabData with byte 0 and a distinct key.
 * WsConfig.simple sets the last flag of all three and the first flag of the items tab.
 */
package net.norvoto.ws.invoice;

import icon.tango.TangoIcon;

import javax.swing.KeyStroke;

import net.norvoto.ws.system.WsConfig;
import net.norvoto.ws.tab.ExtendedTab;
import net.norvoto.ws.tab.ExtendedTabData;
import net.norvoto.ws.tab.ExtendedTabList;

/**
 * Számla fülek listája, itt történik a fülek beállítása.
 */
public class InvoiceTabs extends ExtendedTabList {

    /**
     * Built once when the class loads, so WsConfig.simple is read at that time; the shortcut
     * string must parse as a KeyStroke, since a null stroke makes getKeyCode throw during class
     * initialisation.
     */
    public final static ExtendedTab ALL_INVOICES_TAB = new ExtendedTab(
            InvoiceBundle.getString("INVOICE_INVOICES"),
            InvoiceBundle.getString("INVOICE_INVOICES"),
            KeyStroke.getKeyStroke(InvoiceBundle.getString("INVOICE_INVOICES_KEY")).getKeyCode(),
            TangoIcon.get("actions/table", 22),
            new ExtendedTabData((byte) 0, "all"),
            true,
            true,
            !WsConfig.simple);

    public final static ExtendedTab ALL_ITEMS_TAB = new ExtendedTab(
            InvoiceBundle.getString("INVOICE_ITEMS"),
            InvoiceBundle.getString("INVOICE_ITEMS"),
            KeyStroke.getKeyStroke(InvoiceBundle.getString("INVOICE_ITEMS_KEY")).getKeyCode(),
            TangoIcon.get("actions/table", 22),
            new ExtendedTabData((byte) 0, "items"),
            WsConfig.simple,
            true,
            !WsConfig.simple);

    public final static ExtendedTab ALL_RANGES_TAB = new ExtendedTab(
            InvoiceBundle.getString("INVOICE_BLOCKS"),
            InvoiceBundle.getString("INVOICE_BLOCKS"),
            KeyStroke.getKeyStroke(InvoiceBundle.getString("INVOICE_BLOCKS_KEY")).getKeyCode(),
            TangoIcon.get("actions/table", 22),
            new ExtendedTabData((byte) 0, "ranges"),
            true,
            true,
            !WsConfig.simple);

    public InvoiceTabs() {
        add(ALL_INVOICES_TAB);
        add(ALL_ITEMS_TAB);
        add(ALL_RANGES_TAB);
    }
}
