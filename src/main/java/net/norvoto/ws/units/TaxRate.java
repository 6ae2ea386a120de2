package net.norvoto.ws.units;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.locale.Language;

/**
 * Tax rate: a percentage (type 0), or a case of zero tax named by its acronym in the Hungarian
 * online invoice system (tax exempt, out of scope, reverse charge, margin schemes). The value is
 * a fraction, 0.27 for 27%. The rates to choose from and the default are kept in the database
 * settings.
 */
public class TaxRate implements Comparable<TaxRate> {

    public static final int NORMAL = 0;

    /**
     * Acronyms of the zero tax cases; the type of a case is its index plus one.
     */
    private static final String[] ACRONYMS = { "AAM", "TAM", "KBAET", "KBAUK", "EAM", "NAM", "ATK", "EUFAD37",
        "EUFADE", "EUE", "HO", "FOA", "KSZU", "KSZH", "KSZM", "KSZR", "APP" };

    static final String RATES_KEY = "units.taxRates";
    static final String DEFAULT_KEY = "units.taxRate.default";

    private final int type;
    private final BigDecimal value;

    private TaxRate(int type, BigDecimal value) {
        this.type = type;
        this.value = value == null ? BigDecimal.ZERO : value;
    }

    /**
     * A percentage rate of the given fraction.
     */
    public static TaxRate getInstance(BigDecimal value) {
        return new TaxRate(NORMAL, value);
    }

    /**
     * A rate of the type; a null type is a percentage.
     */
    public static TaxRate getInstance(Integer type, BigDecimal value) {
        return new TaxRate(type == null ? NORMAL : type, value);
    }

    /**
     * Reads "27%", "27" or the acronym of a zero tax case.
     *
     * @return the rate, or null when the text is neither
     */
    public static TaxRate parse(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim();
        for (int i = 0; i < ACRONYMS.length; i++) {
            if (ACRONYMS[i].equalsIgnoreCase(t)) {
                return new TaxRate(i + 1, BigDecimal.ZERO);
            }
        }
        try {
            return getInstance(new BigDecimal(t.replace("%", "").replace(',', '.').trim()).divide(BigDecimal.valueOf(100)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The percentages set in the settings ("27,18,5,0" in Hungary, "20,10,5,0" elsewhere by
     * default), followed by the zero tax cases in Hungary.
     */
    public static List<TaxRate> getTaxRates() {
        boolean hu = Language.HU.equals(Language.getDefaultLocale());
        List<TaxRate> rates = new ArrayList<>();
        for (String s : Database.getInstance().getSettings().get(RATES_KEY, hu ? "27,18,5,0" : "20,10,5,0").split(",")) {
            TaxRate rate = parse(s);
            if (rate != null && !rates.contains(rate)) {
                rates.add(rate);
            }
        }
        if (hu) {
            for (int i = 0; i < ACRONYMS.length; i++) {
                rates.add(new TaxRate(i + 1, BigDecimal.ZERO));
            }
        }
        return rates;
    }

    /**
     * The rate chosen as default in the settings, or else the first rate.
     */
    public static TaxRate getDefaultTaxRate() {
        TaxRate rate = parse(Database.getInstance().getSettings().get(DEFAULT_KEY, ""));
        if (rate == null) {
            List<TaxRate> rates = getTaxRates();
            rate = rates.isEmpty() ? getInstance(BigDecimal.ZERO) : rates.get(0);
        }
        return rate;
    }

    public int getType() {
        return type;
    }

    /**
     * The rate as a fraction.
     */
    public BigDecimal getValue() {
        return value;
    }

    /**
     * The rate as a fraction, 0.27 for 27%.
     */
    public BigDecimal getTaxRateValue() {
        return value;
    }

    /**
     * Tax on the net value.
     */
    public BigDecimal getTaxValue(BigDecimal net) {
        return net == null ? BigDecimal.ZERO : net.multiply(value);
    }

    /**
     * Whether tax is charged: true for percentages, zero percent included.
     */
    public boolean isTaxEnabled() {
        return type == NORMAL;
    }

    /**
     * Acronym of a zero tax case, null for a percentage.
     */
    public String getAcronym() {
        return type > NORMAL && type <= ACRONYMS.length ? ACRONYMS[type - 1] : null;
    }

    /**
     * Name of a zero tax case; the percentage for a percentage rate.
     */
    public String getName() {
        return getAcronym() == null ? toString() : UnitsBundle.getString("UNITS_TAX_" + getAcronym());
    }

    /**
     * "27%", or the acronym of a zero tax case.
     */
    @Override
    public String toString() {
        if (getAcronym() != null) {
            return getAcronym();
        }
        return value.multiply(BigDecimal.valueOf(100)).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + "%";
    }

    /**
     * Like toString, with the name of a zero tax case, e.g. "AAM - Exempt ...".
     */
    public String toFullString() {
        return getAcronym() == null ? toString() : getAcronym() + " - " + getName();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TaxRate && ((TaxRate) obj).type == type && ((TaxRate) obj).value.compareTo(value) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * type + value.stripTrailingZeros().hashCode();
    }

    /**
     * Percentages first, the highest first, then the zero tax cases in their order.
     */
    @Override
    public int compareTo(TaxRate o) {
        if (type != o.type) {
            return Integer.compare(type, o.type);
        }
        return o.value.compareTo(value);
    }
}
