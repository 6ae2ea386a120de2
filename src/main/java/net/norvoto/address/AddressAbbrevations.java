package net.norvoto.address;

import net.norvoto.ws.locale.Language;

/**
 * Words placed after the parts of a street address, e.g. "2 em." (second floor) in Hungarian or
 * "5 door" in English.
 */
public final class AddressAbbrevations {

    private AddressAbbrevations() {
    }

    private static boolean hungarian() {
        return Language.HU.equals(Language.getDefaultLocale());
    }

    public static String getBuildingSuffix() {
        return hungarian() ? "ép." : "bldg.";
    }

    public static String getStaircaseSuffix() {
        return hungarian() ? "lph." : "stair";
    }

    public static String getFloorSuffix() {
        return hungarian() ? "em." : "floor";
    }

    public static String getDoorSuffix() {
        return hungarian() ? "ajtó" : "door";
    }
}
