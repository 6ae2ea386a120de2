package net.norvoto.ws.units;

/**
 * How a date of a payment (delivery, deadline, payment time) is filled for a payment type.
 */
public enum PaymentDateType {
    /**
     * Any date may be given.
     */
    UNLIMITED,
    /**
     * The date of the document.
     */
    DATE,
    /**
     * A date after the document.
     */
    FUTURE,
    /**
     * No date.
     */
    DISABLED
}
