/*
 * Defines the two invoice directions, incoming and outgoing, each with a numeric code, a localized
 * label and a 22-pixel icon, and lists them in TYPES in code order.
 */
package net.norvoto.ws.invoice;

import icon.tango.TangoIcon;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;

import net.norvoto.ws.type.IconType;

public class DirectionType extends IconType {

    /**
     * Must stay declared above the constants, because static fields initialize from top to bottom
     * and the constants read their labels from it.
     */
    private static final ResourceBundle bundle = InvoiceBundle.getResource();

    public static final DirectionType TAKE_IN = new DirectionType(0, bundle.getString("INVOICE_INCOMMING"), TangoIcon.get("actions/go-next", 22));
    public static final DirectionType TAKE_OUT = new DirectionType(1, bundle.getString("INVOICE_OUTGOING"), TangoIcon.get("actions/go-previous-orange", 22));
    public static List<DirectionType> TYPES = Arrays.asList(TAKE_IN, TAKE_OUT);

    private DirectionType(int code, String nev, Icon icon) {
        super(code, nev, icon);
    }
}
