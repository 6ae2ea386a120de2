package net.norvoto.ws.invoice;

import net.norvoto.ws.system.Log;

/**
 * Számla címe.
 */
public enum InvoiceTitle {

    /**
     * Számla.
     */
    INVOICE(InvoiceBundle.getString("INVOICE_INVOICE")),
    /**
     * Adóügyi számla.
     */
    TAX_INVOICE(InvoiceBundle.getString("TAX_INVOICE"));
    /**
     * Nyilvános nevet tartalmazó változó.
     */
    public final String publicName;

    /**
     * Számla cím konstruktora.
     *
     * @param name megjelenített név
     */
    private InvoiceTitle(String name) {
        publicName = name;
    }

    @Override
    public String toString() {
        // Returns the localized name, which valueofName cannot turn back into a constant.
        return publicName;
    }

    /**
     * Számla cím névválasztó metódus.
     *
     * @param value Név
     * @return Megadott névhez tartozó számla cím, ismeretlen név esetén INVOICE
     */
    public static InvoiceTitle valueofName(String value) {
        try {
            // Matches the constant name (for example "TAX_INVOICE"), not publicName. Null or
            // unknown names are logged and give INVOICE.
            return valueOf(value);
        } catch (Exception e) {
            Log.error("No invoice title with this name: " + value, e);

            return INVOICE;
        }
    }
}
