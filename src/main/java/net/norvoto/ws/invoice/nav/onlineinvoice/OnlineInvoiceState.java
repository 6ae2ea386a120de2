/*
 * Defines a closed set of ten reporting states as constants, each pairing a numeric code with a
 * label, a 16-pixel icon, a description and an optional instruction for the user. LIST gathers
 * them in code order, and valueOf turns a stored code back into its constant by scanning that
 * list. Rows hold only the code, so the codes 0 to 9 fix the meaning of stored data and must not
 * be renumbered.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

import net.norvoto.ws.type.IconType;

/**
 * Online reporting state of an invoice, stored in INVOICE.NAV_STATE. Each state carries a
 * description and, for the states that need the user, what to do.
 */
public class OnlineInvoiceState extends IconType {

    /**
     * The first constructor argument is the code that valueOf matches. Only the error states 5 to
     * 9 carry an instruction; the states before them pass null.
     */
    public static final OnlineInvoiceState UNPROCESSED = new OnlineInvoiceState(0, "Feldolgozásra vár", TangoIcon.get("actions/appointment-new", 16),
            "A számla még nincs elküldve az Online Számla rendszerbe.", null);
    public static final OnlineInvoiceState IN_PROGRESS = new OnlineInvoiceState(1, "Feldolgozás alatt", TangoIcon.get("actions/view-refresh", 16),
            "A számlát az Online Számla rendszer még feldolgozza.", null);
    public static final OnlineInvoiceState REPORTED = new OnlineInvoiceState(2, "Jelentve", OnebitIcon.get("onebit_34", 16),
            "A számla jelentése sikeres.", null);
    public static final OnlineInvoiceState UNREPORTABLE = new OnlineInvoiceState(3, "Nem jelentendő", TangoIcon.get("actions/media-playback-stop", 16),
            "A számlát nem kell jelenteni.", null);
    public static final OnlineInvoiceState MANUAL = new OnlineInvoiceState(4, "Kézzel rögzítve", TangoIcon.get("apps/accessories-text-editor", 16),
            "A számlát kézzel rögzítették a NAV weboldalán.", null);
    public static final OnlineInvoiceState CLIENT_ERROR = new OnlineInvoiceState(5, "Programhiba", OnebitIcon.get("onebit_33", 16),
            "A számla jelentése programhiba miatt nem sikerült.",
            "Küldje újra a számlát, vagy rögzítse kézzel a NAV weboldalán, és jelezze a hibát a program fejlesztőjének.");
    public static final OnlineInvoiceState CONNECTION_ERROR = new OnlineInvoiceState(6, "Kapcsolódási hiba", TangoIcon.get("status/network-error", 16),
            "Nem lehetett kapcsolódni az Online Számla rendszerhez.",
            "Ellenőrizze az internetkapcsolatot. A program később automatikusan újraküldi a számlát.");
    public static final OnlineInvoiceState SETTINGS_ERROR = new OnlineInvoiceState(7, "Beállítási hiba", TangoIcon.get("status/dialog-warning", 16),
            "A technikai felhasználó adatai hibásak vagy hiányoznak.",
            "Ellenőrizze a NAV Online Számla beállításokat: a felhasználónevet, a jelszót, az aláírókulcsot és a cserekulcsot.");
    public static final OnlineInvoiceState SERVER_ERROR = new OnlineInvoiceState(8, "Szerverhiba", TangoIcon.get("status/network-offline", 16),
            "Az Online Számla rendszer nem érhető el, vagy karbantartás alatt áll.",
            "A program később automatikusan újraküldi a számlát.");
    public static final OnlineInvoiceState DUPLICATED = new OnlineInvoiceState(9, "Többszörös sorszám", TangoIcon.get("actions/edit-copy", 16),
            "Ezzel a sorszámmal már jelentettek egy másik számlát.",
            "Ellenőrizze a NAV weboldalán, hogy a jelentett számla ez-e. Ha igen, állítsa jelentettre, ha nem, rögzítse kézzel.");

    /**
     * valueOf searches this list, so a constant left out of it can never be found from its code.
     * Arrays.asList gives a fixed-size list, so adding or removing throws
     * UnsupportedOperationException.
     */
    public static final List<OnlineInvoiceState> LIST = Arrays.asList(UNPROCESSED, IN_PROGRESS, REPORTED, UNREPORTABLE, MANUAL,
            CLIENT_ERROR, CONNECTION_ERROR, SETTINGS_ERROR, SERVER_ERROR, DUPLICATED);

    public final Integer id;
    public final String description;
    /**
     * What the user has to do, or null when nothing is needed.
     */
    public final String todo;

    /**
     * Private, so the ten constants above are the only instances and states can be compared by
     * identity.
     */
    private OnlineInvoiceState(Integer id, String name, Icon icon, String description, String todo) {
        super(id, name, icon);
        this.id = id;
        this.description = description;
        this.todo = todo;
    }

    /**
     * Unknown codes give null.
     */
    public static OnlineInvoiceState valueOf(int id) {
        // Linear scan in which state.id is unboxed for the comparison with the int argument. For
        // example valueOf(6) returns CONNECTION_ERROR, while valueOf(10) or valueOf(-1) matches
        // nothing.
        for (OnlineInvoiceState state : LIST) {
            if (state.id == id) {
                return state;
            }
        }
        return null;
    }
}
