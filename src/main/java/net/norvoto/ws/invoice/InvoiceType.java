package net.norvoto.ws.invoice;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

import net.norvoto.commons.SeparatedStringBuilder;
import net.norvoto.ws.type.ColoredType;

/**
 * Számlák lehetséges típusait felsoroló osztály.
 */
public class InvoiceType extends ColoredType {

    /**
     * Normál számla.
     */
    public static final InvoiceType NORMAL = new InvoiceType(0, InvoiceBundle.getString("INVOICE_INVOICE"), Color.white);
    /**
     * Visszavont normál számla.
     */
    public static final InvoiceType CANCELLED_NORMAL = new InvoiceType(1, InvoiceBundle.getString("INVOICE_REVERSED_INVOICE"), Color.red);
    /**
     * Visszavonás.
     */
    public static final InvoiceType CANCELLATION = new InvoiceType(2, InvoiceBundle.getString("INVOICE_REVERSE_INVOICE"), Color.red);
    /**
     * Helyesbített számla.
     */
    public static final InvoiceType CORRECTED = new InvoiceType(3, InvoiceBundle.getString("INVOICE_CORRECTED_INVOICE"), Color.orange);
    /**
     * Helyesbítő számlák.
     */
    public static final InvoiceType CORRECTION = new InvoiceType(4, InvoiceBundle.getString("INVOICE_CORRECTIVE_INVOICE"), Color.orange);
    /**
     * Visszavont helyesbítő számlák.
     */
    public static final InvoiceType CANCELLED_CORRECTION = new InvoiceType(5, InvoiceBundle.getString("INVOICE_CANCELLED_CORRECTIVE_INVOICE"), Color.red);
    /**
     * Beérkező számlák.
     */
    public static final InvoiceType INCOMMING_INVOICE = new InvoiceType(6, InvoiceBundle.getString("INVOICE_INCOMMING_INVOICE"), Color.green.darker());
    /**
     * Lista az összes számlatípusról.
     */
    public static List<InvoiceType> TYPES = Arrays.asList(NORMAL, CANCELLED_NORMAL, CANCELLATION,
            CORRECTED, CORRECTION, CANCELLED_CORRECTION, INCOMMING_INVOICE);
    /**
     * Számlák normális típusait tartalmazó tömb.
     */
    public static InvoiceType[] NORMAL_TYPES = {NORMAL, CORRECTED, CORRECTION, INCOMMING_INVOICE};
    /**
     * Számlák normális kimenő típusait tartalmazó tömb.
     */
    public static InvoiceType[] NORMAL_OUTGOING_TYPES = {NORMAL, CORRECTED, CORRECTION};
    /**
     * Visszavont és visszavonó számlatípusokat tartalmazó tömb.
     */
    public static InvoiceType[] CANCEL_TYPES = {CANCELLED_NORMAL, CANCELLED_CORRECTION, CANCELLATION};
    /**
     * Visszavonható számlatípusokat tartalmazó tömb.
     */
    public static InvoiceType[] CANCELLABLE_TYPES = {NORMAL, CORRECTION};

    /**
     * Számla típus konstruktor.
     *
     * @param id    Számla indexe
     * @param name  Számla neve
     * @param color Számla színe
     */
    public InvoiceType(int id, String name, Color color) {
        // The static helpers below compare by identity, so a new instance with the same id never
        // matches the shared constants.
        super(id, name, color);
    }

    /**
     * Kimenő számla feltétel.
     *
     * @return feltétel, mely kizárja a beérkező számlákat (INCOMMING_INVOICE)
     */
    public static String getOutgoingTypeCondition() {
        // Outgoing means every type except incoming. For example, the result is "(TYPE<>6)".
        return getTypeCondition(null, true, INCOMMING_INVOICE);
    }

    /**
     * Normál típus feltétel.
     *
     * @return a normál típusokra illeszkedő feltétel
     */
    public static String getNormalTypeCondition() {
        return getTypeCondition(null, NORMAL_TYPES);
    }

    /**
     * Visszavonás feltétel.
     *
     * @return a CANCEL_TYPES típusokra illeszkedő feltétel
     */
    public static String getCancelTypeCondition() {
        return getTypeCondition(null, CANCEL_TYPES);
    }

    /**
     * Normál típus feltétel.
     *
     * @param table tábla neve, lehet null
     * @return a normál típusokra illeszkedő feltétel
     */
    public static String getNormalTypeCondition(String table) {
        return getTypeCondition(table, NORMAL_TYPES);
    }

    /**
     * Visszavonás típus feltétel.
     *
     * @param table tábla neve, lehet null
     * @return a CANCEL_TYPES típusokra illeszkedő feltétel
     */
    public static String getCancelTypeCondition(String table) {
        return getTypeCondition(table, CANCEL_TYPES);
    }

    /**
     * Típus feltétel.
     *
     * @param table tábla neve, lehet null
     * @param types típusok
     * @return a megadott típusok bármelyikére illeszkedő feltétel
     */
    public static String getTypeCondition(String table, InvoiceType... types) {
        return getTypeCondition(table, false, types);
    }

    /**
     * Típus feltételt állít össze.
     *
     * @param table   tábla neve, lehet null
     * @param inverse true esetén a megadott típusok kizárása
     * @param types   típusok
     * @return zárójelezett feltétel, vagy üres szöveg ha nincs típus
     */
    public static String getTypeCondition(String table, boolean inverse, InvoiceType... types) {
        // Normal mode ORs equalities and inverse mode ANDs inequalities, so inverse means "none of
        // these types".
        SeparatedStringBuilder sb = new SeparatedStringBuilder(inverse ? " AND " : " OR ");
        for (InvoiceType t : types) {
            // A null or empty table adds no prefix. For example, table "I" with NORMAL and
            // CORRECTION gives "(I.TYPE=0 OR I.TYPE=4)".
            sb.add((table != null && !table.isEmpty() ? table + "." : "") + (inverse ? "TYPE<>" : "TYPE=") + t.getId());
        }

        // With no types the result is an empty string, not "()". Callers that join conditions must
        // handle that.
        return sb.isEmpty() ? "" : "(" + sb.toString() + ")";
    }

    /**
     * Normál típus ellenőrzése.
     *
     * @param t típus
     * @return true ha normal tipus
     */
    public static boolean isNormalType(InvoiceType t) {
        // Unlike NORMAL_TYPES, this leaves out INCOMMING_INVOICE. It matches NORMAL_OUTGOING_TYPES
        // instead.
        return t == InvoiceType.NORMAL || t == InvoiceType.CORRECTION || t == InvoiceType.CORRECTED;
    }

    /**
     * Visszavonhatóság ellenőrzése.
     *
     * @param t típus
     * @return true ha visszavonható
     */
    public static boolean isCancellableType(InvoiceType t) {
        // Same set as CANCELLABLE_TYPES.
        return t == InvoiceType.NORMAL || t == InvoiceType.CORRECTION;
    }

    /**
     * Klónozhatóság ellenőrzése.
     *
     * @param t típus
     * @return true ha klónozható
     */
    public static boolean isClonableType(InvoiceType t) {
        return t == InvoiceType.NORMAL || t == InvoiceType.CANCELLED_NORMAL || t == InvoiceType.INCOMMING_INVOICE;
    }

    /**
     * Törölhetőség ellenőrzése.
     *
     * @param t típus
     * @return true ha törölhető
     */
    public static boolean isDeletableType(InvoiceType t) {
        return t == InvoiceType.INCOMMING_INVOICE;
    }

    /**
     * Bejövő számla típus ellenőrzése.
     *
     * @param t típus
     * @return true ha bejövő számla
     */
    public static boolean isIncommingType(InvoiceType t) {
        return t == InvoiceType.INCOMMING_INVOICE;
    }

    /**
     * Uses the id as a list index, so every constant's id must equal its position in TYPES. Null
     * or out-of-range values give null.
     */
    public static InvoiceType valueOf(Integer value) {
        if (value != null && value >= 0 && value < TYPES.size()) {
            return TYPES.get(value);
        }

        return null;
    }
}
