package net.norvoto.commons;

import java.util.regex.Pattern;

/**
 * E-mail address syntax check.
 */
public class EmailValidator {

    /**
     * One address (local part, "@", dotted domain with a top-level part of at least two letters).
     * Not anchored, so find() can pick an address out of a longer text.
     */
    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}");

    private EmailValidator() {
    }

    /**
     * True when the whole text is one address.
     */
    public static boolean isValidEmailAddress(String address) {
        return address != null && EMAIL_PATTERN.matcher(address).matches();
    }
}
