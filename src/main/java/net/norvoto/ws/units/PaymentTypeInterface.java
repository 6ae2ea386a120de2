package net.norvoto.ws.units;

/**
 * A way of payment with the rules of its dates.
 */
public interface PaymentTypeInterface {

    String getTypeName();

    void setTypeName(String name);

    String getEnglishName();

    void setEnglishName(String englishName);

    PaymentDateType getDeliverTimeType();

    void setDeliverTimeType(PaymentDateType deliverTimeType);

    PaymentDateType getDeadlineType();

    void setDeadlineType(PaymentDateType deadlineType);

    PaymentDateType getPaymentTimeType();

    void setPaymentTimeType(PaymentDateType paymentTimeType);

    /**
     * Whether the payment is in cash, rounded to the cash rounding.
     */
    boolean isCash();

    /**
     * Whether the payment is settled at once, like cash.
     */
    boolean isCashLike();
}
