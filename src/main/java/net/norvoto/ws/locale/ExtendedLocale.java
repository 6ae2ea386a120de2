package net.norvoto.ws.locale;

import icon.general.GeneralIcon;

import java.util.Currency;
import java.util.Locale;
import java.util.Objects;

import javax.swing.Icon;

/**
 * A locale with its default currency, the currency chosen for it, its flag icon and whether it
 * can be chosen. Ordered by language tag.
 */
public class ExtendedLocale implements Comparable<ExtendedLocale> {

    private final Locale locale;
    private final String defaultCurrencyCode;
    private final String iconName;
    private final boolean enabled;
    private Currency currency;

    public ExtendedLocale(Locale locale, String defaultCurrencyCode, String iconName) {
        this(locale, defaultCurrencyCode, iconName, true);
    }

    public ExtendedLocale(Locale locale, String defaultCurrencyCode, String iconName, boolean enabled) {
        this.locale = locale;
        this.defaultCurrencyCode = defaultCurrencyCode;
        this.iconName = iconName;
        this.enabled = enabled;
        this.currency = getDefaultCurrency();
    }

    /**
     * A separate instance with the same locale and the same chosen currency.
     */
    public ExtendedLocale copy() {
        ExtendedLocale copy = new ExtendedLocale(locale, defaultCurrencyCode, iconName, enabled);
        copy.setCurrency(currency);
        return copy;
    }

    public Locale getLocale() {
        return locale;
    }

    public Currency getDefaultCurrency() {
        return Currency.getInstance(defaultCurrencyCode);
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String toLanguageTag() {
        return locale.toLanguageTag();
    }

    /**
     * The flag of the locale's country.
     */
    public Icon getIcon(int size) {
        return GeneralIcon.get("flag-" + iconName, size);
    }

    @Override
    public int compareTo(ExtendedLocale o) {
        return toLanguageTag().compareTo(o.toLanguageTag());
    }

    /**
     * Equal when both the locale and the chosen currency are the same.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ExtendedLocale)) {
            return false;
        }
        ExtendedLocale other = (ExtendedLocale) o;
        return locale.equals(other.locale) && Objects.equals(currency, other.currency);
    }

    @Override
    public int hashCode() {
        return locale.hashCode();
    }

    /**
     * The locale's code, e.g. "hu_HU".
     */
    @Override
    public String toString() {
        return locale.toString();
    }
}
