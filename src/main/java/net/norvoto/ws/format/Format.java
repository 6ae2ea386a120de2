package net.norvoto.ws.format;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Map;

import net.norvoto.ws.WsBundle;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.system.Settings;

/**
 * Number, money and date formats of the application. Each format has a pattern the user can
 * change in the {@link FormatSettingsDialog}; it is kept in the settings as "format." plus the
 * format's name. Every call returns a new format object, since formats are not thread-safe.
 */
public final class Format {

    /**
     * Date pattern of printouts.
     */
    public static final String DEFAULT_DATE_FORMAT = "yyyy.MM.dd";

    /**
     * Default patterns of the named number formats.
     */
    static final Map<String, String> PATTERNS = new LinkedHashMap<>();
    /**
     * Descriptions of the number formats modules added, in adding order.
     */
    static final Map<String, String> DESCRIPTIONS = new LinkedHashMap<>();

    static {
        PATTERNS.put("currency", "#,##0.00");
        PATTERNS.put("printoutCurrency", "#,##0.00");
        PATTERNS.put("currencyEditor", "#,##0.00");
        PATTERNS.put("decimal", "#,##0.####");
        PATTERNS.put("printoutItemQuantity", "#,##0.###");
    }

    private Format() {
    }

    /**
     * Registers a number format of a module.
     *
     * @param replace true to replace a format registered earlier under the name
     */
    public static void addDecimalFormat(String name, String defaultPattern, String description, boolean replace) {
        if (replace || !PATTERNS.containsKey(name)) {
            PATTERNS.put(name, defaultPattern);
            DESCRIPTIONS.put(name, description);
        }
    }

    /**
     * @return the pattern of the named number format; unknown names get the decimal pattern
     */
    static String getPattern(String name) {
        return Settings.getInstance().get("format." + name, PATTERNS.getOrDefault(name, PATTERNS.get("decimal")));
    }

    public static DecimalFormat getDecimalFormat(String name) {
        return new DecimalFormat(getPattern(name));
    }

    public static DecimalFormat getDecimalFormat() {
        return getDecimalFormat("decimal");
    }

    public static DecimalFormat getCurrencyFormat() {
        return getDecimalFormat("currency");
    }

    public static DecimalFormat getPrintoutCurrencyFormat() {
        return getDecimalFormat("printoutCurrency");
    }

    public static String getCurrencyEditorPattern() {
        return getPattern("currencyEditor");
    }

    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat(Settings.getInstance().get("format.date", DEFAULT_DATE_FORMAT));
    }

    public static SimpleDateFormat getDateTimeFormat() {
        return new SimpleDateFormat(Settings.getInstance().get("format.dateTime", DEFAULT_DATE_FORMAT + " HH:mm"));
    }

    private static Currency getCurrency() {
        return Language.getDefaultLocale().getCurrency();
    }

    /**
     * @return the ISO code of the currency, e.g. "HUF"
     */
    public static String getStandardCurrencySuffix() {
        return getCurrency().getCurrencyCode();
    }

    /**
     * @return the money sign shown after amounts, e.g. "Ft"
     */
    public static String getCurrencySuffix() {
        return Settings.getInstance().get("format.currencySuffix", getCurrency().getSymbol(Language.getDefaultLocale().getLocale()));
    }

    /**
     * @return the smallest amount the money format shows, e.g. 0.01
     */
    public static BigDecimal getPrecision() {
        return BigDecimal.ONE.movePointLeft(getCurrencyFormat().getMaximumFractionDigits());
    }

    /**
     * @return true if the amount can be paid in cash; forint cash is rounded to 5
     */
    public static boolean hasCashPrecision(BigDecimal value) {
        BigDecimal cash = "HUF".equals(getStandardCurrencySuffix()) ? BigDecimal.valueOf(5) : getPrecision();
        return value.remainder(cash).signum() == 0;
    }

    /**
     * @return the reference if the value differs from it by less than the precision, otherwise
     *         the value
     */
    public static BigDecimal clarify(BigDecimal value, BigDecimal reference) {
        return value.subtract(reference).abs().compareTo(getPrecision()) < 0 ? reference : value;
    }

    public static GpsCoordinatesFormat getGpsCoordinateFormat() {
        return new GpsCoordinatesFormat(Settings.getInstance().get("format.gps", "0.000000"));
    }

    /**
     * The time between two moments in words.
     */
    public static String period(long from, long to, boolean relative) {
        return period(to - from, false, relative);
    }

    /**
     * A time span in words, e.g. "3 days".
     *
     * @param precise also give the hours of spans of days and the minutes of spans of hours
     * @param relative say "in 3 days" for a span to come and "3 days ago" for a past one
     */
    public static String period(long millis, boolean precise, boolean relative) {
        long minutes = Math.abs(millis) / 60000;
        long hours = minutes / 60;
        long days = hours / 24;
        String text;
        if (days > 0) {
            text = unit("FORMAT_PERIOD_DAYS", days) + (precise && hours % 24 > 0 ? " " + unit("FORMAT_PERIOD_HOURS", hours % 24) : "");
        } else if (hours > 0) {
            text = unit("FORMAT_PERIOD_HOURS", hours) + (precise && minutes % 60 > 0 ? " " + unit("FORMAT_PERIOD_MINUTES", minutes % 60) : "");
        } else {
            text = unit("FORMAT_PERIOD_MINUTES", minutes);
        }
        return relative ? MessageFormat.format(WsBundle.getString(millis < 0 ? "FORMAT_PERIOD_AGO" : "FORMAT_PERIOD_IN"), text) : text;
    }

    private static String unit(String key, long count) {
        return MessageFormat.format(WsBundle.getString(key), count);
    }
}
