/*
 * Holds a locale-dependent registry of payment methods and rounds amounts to each method's step.
 * At class load, the static block checks the default locale and registers one fixed list of types
 * into a name-sorted set. For an unmatched locale it registers none and leaves the four shortcut
 * constants null. Lookups by id or name scan that set. A per-key default type is stored in
 * Settings by id. Rounding uses one of two bundle-defined steps, chosen by the cash flag.
 */
package net.norvoto.ws.units;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Collator;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import net.norvoto.ws.locale.Language;
import net.norvoto.ws.system.Settings;

public class PaymentType implements Comparable<PaymentType>,
        PaymentTypeInterface {

    public static final long serialVersionUID = 1L;

    /**
     * Shared registry, ordered by compareTo, so by collated name rather than by id; adding a type
     * whose name collates equal to an existing one keeps only the first.
     */
    private static final Set<PaymentType> paymentTypes = new TreeSet<>();

    private final Integer id;
    private String name;
    private String englishName;
    private PaymentDateType deliverTimeType;
    private PaymentDateType deadlineType;
    private PaymentDateType paymentTimeType;
    /**
     * Read from the units bundle when the class loads; both steps are declared before the static
     * block, so they are set before any type is registered.
     */
    private final static BigDecimal CASH_ROUNDING = new BigDecimal(UnitsBundle
            .getResource().getString("UNITS_CASH_ROUNDING_DECIMAL"));
    private final static BigDecimal WIRE_ROUNDING = new BigDecimal(UnitsBundle
            .getResource().getString("UNITS_WIRE_ROUNDING_DECIMAL"));
    private final boolean cash;
    private final boolean cashLike;
    /**
     * Appended to a caller-supplied key to form the Settings key that stores the default type's
     * id.
     */
    private static final String KEY_SUFFIX = ".payment.type.default";

    static {
        // Only the Hungarian list gives separate English names; the other lists use the
        // two-name-less constructor, so englishName equals name there.
        if (Language.HU.equals(Language.getDefaultLocale())) {
            addPaymentType(
                    CASH = new PaymentType(0, "Készpénz", "Cash", PaymentDateType.UNLIMITED, PaymentDateType.DATE, PaymentDateType.DATE, true, true));
            addPaymentType(
                    WIRE = new PaymentType(1, "Átutalás", "Wire transfer", PaymentDateType.UNLIMITED, PaymentDateType.FUTURE, PaymentDateType.DISABLED, false, false));
            addPaymentType(
                    new PaymentType(2, "Utánvét", "Collect on Delivery", PaymentDateType.UNLIMITED, PaymentDateType.FUTURE, PaymentDateType.DISABLED, false, false));
            addPaymentType(
                    CREDIT_CARD = new PaymentType(3, "Bankkártya", "Credit card", PaymentDateType.UNLIMITED, PaymentDateType.DATE, PaymentDateType.DATE, false, true));
            addPaymentType(
                    new PaymentType(4, "PayPal", "PayPal", PaymentDateType.UNLIMITED, PaymentDateType.FUTURE, PaymentDateType.DISABLED, false, false));
            // Registered out of id order; this has no effect on iteration, since the set sorts by
            // name.
            addPaymentType(
                    new PaymentType(10, "Barion", "Barion", PaymentDateType.UNLIMITED, PaymentDateType.FUTURE, PaymentDateType.DISABLED, false, false));
            addPaymentType(
                    new PaymentType(5, "Utalvány", "Voucher", PaymentDateType.UNLIMITED, PaymentDateType.FUTURE, PaymentDateType.DISABLED, false, true));
            addPaymentType(
                    new PaymentType(6, "SzÉP Kártya", "SZEP card", PaymentDateType.UNLIMITED, PaymentDateType.FUTURE, PaymentDateType.DISABLED, false, true));
            addPaymentType(
                    new PaymentType(7, "Halasztott KP", "Deferred cash", PaymentDateType.UNLIMITED, PaymentDateType.FUTURE, PaymentDateType.DATE, false, false));
            addPaymentType(
                    ADVANCE_WIRE = new PaymentType(9, "Előre utalás", "Advance wire transfer", PaymentDateType.UNLIMITED, PaymentDateType.FUTURE, PaymentDateType.DISABLED, false, false));
            addPaymentType(
                    new PaymentType(11, "Kompenzáció szerint", "According compensation", PaymentDateType.UNLIMITED, PaymentDateType.FUTURE, PaymentDateType.DISABLED, false, false));
            addPaymentType(
                    new PaymentType(12, "Kombinált", "Combined", PaymentDateType.UNLIMITED, PaymentDateType.DATE, PaymentDateType.DATE, false, true));

        } else if (Language.US.equals(Language.getDefaultLocale())
                || Language.GB.equals(Language.getDefaultLocale())
                || Language.ZA.equals(Language.getDefaultLocale())
                || Language.IN.equals(Language.getDefaultLocale())
                || Language.CA.equals(Language.getDefaultLocale())
                || Language.AU.equals(Language.getDefaultLocale())
                || Language.AE.equals(Language.getDefaultLocale())
                || Language.IE.equals(Language.getDefaultLocale())) {
            addPaymentType(
                    CASH = new PaymentType(0, "Cash", PaymentDateType.UNLIMITED, PaymentDateType.DATE, PaymentDateType.DATE, true, true));
            addPaymentType(
                    CREDIT_CARD = new PaymentType(3, "Credit card", PaymentDateType.UNLIMITED, PaymentDateType.FUTURE, PaymentDateType.DISABLED, false, true));
            addPaymentType(
                    WIRE = new PaymentType(1, "Wire Transfer", PaymentDateType.UNLIMITED, PaymentDateType.FUTURE, PaymentDateType.DISABLED, false, false));
            addPaymentType(
                    new PaymentType(8, "Check", PaymentDateType.UNLIMITED, PaymentDateType.DATE, PaymentDateType.DATE, true, true));
            addPaymentType(
                    new PaymentType(4, "PayPal", PaymentDateType.UNLIMITED, PaymentDateType.FUTURE, PaymentDateType.DISABLED, false, false));
            addPaymentType(
                    new PaymentType(2, "Collect on delivery", PaymentDateType.UNLIMITED, PaymentDateType.FUTURE, PaymentDateType.DISABLED, false, false));
            addPaymentType(
                    ADVANCE_WIRE = new PaymentType(9, "Advance wire transfer", PaymentDateType.UNLIMITED, PaymentDateType.FUTURE, PaymentDateType.DISABLED, false, false));

        } else if (Language.SR.equals(Language.getDefaultLocale())) {
            addPaymentType(
                    CASH = new PaymentType(0, "Gotovina", PaymentDateType.UNLIMITED, PaymentDateType.DATE, PaymentDateType.DATE, true, true));
            addPaymentType(
                    CREDIT_CARD = new PaymentType(3, "Kreditna kartica", PaymentDateType.UNLIMITED, PaymentDateType.FUTURE, PaymentDateType.DISABLED, false, true));
            addPaymentType(
                    WIRE = new PaymentType(1, "Na račun", PaymentDateType.UNLIMITED, PaymentDateType.FUTURE, PaymentDateType.DISABLED, false, false));
            addPaymentType(
                    new PaymentType(4, "PayPal", PaymentDateType.UNLIMITED, PaymentDateType.FUTURE, PaymentDateType.DISABLED, false, false));
            addPaymentType(
                    new PaymentType(2, "Plaćanje pri isporuci", PaymentDateType.UNLIMITED, PaymentDateType.FUTURE, PaymentDateType.DISABLED, false, false));
            addPaymentType(
                    ADVANCE_WIRE = new PaymentType(9, "Avansno plaćanje", PaymentDateType.UNLIMITED, PaymentDateType.FUTURE, PaymentDateType.DISABLED, false, false));
        } else {
            // With no matching locale the registry stays empty, so valueOf returns null for every
            // argument and these constants stay null.
            CASH = null;
            WIRE = null;
            ADVANCE_WIRE = null;
            CREDIT_CARD = null;
        }
    }

    /**
     * Uses name as the English name too.
     */
    public PaymentType(Integer id, String name, PaymentDateType deliverTime, PaymentDateType deadlineTime, PaymentDateType instantPay, boolean cash, boolean cashLike) {
        this(id, name, name, deliverTime, deadlineTime, instantPay, cash, cashLike);
    }

    public PaymentType(Integer id, String name, String englishName, PaymentDateType deliverTime, PaymentDateType deadlineTime, PaymentDateType instantPay, boolean cash, boolean cashLike) {
        this.id = id;
        this.name = name;
        this.englishName = englishName;
        this.deliverTimeType = deliverTime;
        this.deadlineType = deadlineTime;
        this.paymentTimeType = instantPay;
        this.cash = cash;
        this.cashLike = cashLike;
    }

    /**
     * Builds an unregistered type with id -1 and null date types; it never matches
     * valueOf(Integer) unless it is added to the registry, which only happens inside this class.
     */
    public PaymentType(String name) {
        this.id = -1;
        this.name = name;
        cash = false;
        cashLike = false;
    }

    /**
     * Linear scan of the registry; returns null for a null id or when no registered type has that
     * id. The Integer is unboxed for the comparison with the int id.
     */
    public static PaymentType valueOf(Integer i) {
        if (i == null) {
            return null;
        }
        for (PaymentType paymentType : paymentTypes) {
            if (i == paymentType.getId()) {
                return paymentType;
            }
        }
        return null;
    }

    /**
     * Matches names case-insensitively by upper-casing both sides with the default locale, and
     * returns the first hit in name order.
     */
    public static PaymentType valueOf(String name) {
        if (name == null) {
            return null;
        }
        for (PaymentType paymentType : paymentTypes) {
            if (Objects.equals(name.toUpperCase(), paymentType.getTypeName().toUpperCase())) {
                return paymentType;
            }
        }
        return null;
    }

    @Override
    public String getTypeName() {
        return name;
    }

    @Override
    public void setTypeName(String name) {
        this.name = name;
    }

    @Override
    public String getEnglishName() {
        return englishName;
    }

    @Override
    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    @Override
    public PaymentDateType getDeliverTimeType() {
        return deliverTimeType;
    }

    @Override
    public void setDeliverTimeType(PaymentDateType deliverTimeType) {
        this.deliverTimeType = deliverTimeType;
    }

    @Override
    public PaymentDateType getDeadlineType() {
        return deadlineType;
    }

    @Override
    public void setDeadlineType(PaymentDateType deadlineType) {
        this.deadlineType = deadlineType;
    }

    @Override
    public PaymentDateType getPaymentTimeType() {
        return paymentTimeType;
    }

    @Override
    public void setPaymentTimeType(PaymentDateType paymentTimeType) {
        this.paymentTimeType = paymentTimeType;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Orders by the default-locale Collator, so accented names such as Átutalás sort next to their
     * unaccented letters; a null argument sorts after this object.
     */
    @Override
    public int compareTo(PaymentType o) {
        if (o == null) {
            return -1;
        }

        Collator c = Collator.getInstance();

        return c.compare(name, o.name);
    }

    /**
     * Silently ignored if a type with a collation-equal name is already present.
     */
    private static void addPaymentType(PaymentType paymentType) {
        paymentTypes.add(paymentType);
    }

    /**
     * Returns the shared registry itself, so callers see and affect the same set that valueOf
     * searches.
     */
    public static Set<PaymentType> getPaymentTypes() {
        return paymentTypes;
    }

    /**
     * An unset key yields the default -1; no registered type has id -1, so the result is then
     * null. A stored id whose type is not registered in this locale also gives null.
     */
    public static PaymentType getDefaultPaymentType(String key) {
        return PaymentType.valueOf(Integer.valueOf(Settings.getInstance().get(key + KEY_SUFFIX, -1)));
    }

    public static void setDefaultPaymentType(String key, PaymentType type) {
        // A null type is stored as -1, which getDefaultPaymentType turns back into null.
        Settings.getInstance().set(key + KEY_SUFFIX, type == null ? -1 : type.getId());
    }

    @Override
    public boolean isCashLike() {
        return cashLike;
    }

    @Override
    public boolean isCash() {
        return cash;
    }

    @Override
    public int hashCode() {
        // Only the name feeds the hash, matching equals; for a null name the result is 7 * 73 =
        // 511.
        int hash = 7;
        hash = 73 * hash + Objects.hashCode(this.name);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PaymentType other = (PaymentType) obj;
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        return true;
    }

    /**
     * Rounds to the nearest multiple of the step, with halves rounding up. Cash types use the cash
     * step and all others use the wire step. With a step of 5, 1237 gives 247.4, then 247, then
     * 1235. The division keeps 4 decimals before the whole-number rounding, so a step with more
     * decimals may lose precision.
     */
    public BigDecimal round(BigDecimal sum) {
        if (cash) {
            sum = sum.divide(CASH_ROUNDING, 4, RoundingMode.HALF_UP).setScale(0, RoundingMode.HALF_UP).multiply(CASH_ROUNDING);
        } else {
            sum = sum.divide(WIRE_ROUNDING, 4, RoundingMode.HALF_UP).setScale(0, RoundingMode.HALF_UP).multiply(WIRE_ROUNDING);
        }
        return sum;
    }

    public int getId() {
        // Unboxes the id; the registered types and the name-only constructor always set it.
        return id;
    }

    /**
     * Assigned in the static block, which runs before this point in textual order; these
     * declarations have no initializer, so they keep the values set there.
     */
    public static PaymentType CASH;
    public static PaymentType WIRE;
    public static PaymentType ADVANCE_WIRE;
    public static PaymentType CREDIT_CARD;
}
