package net.norvoto.ws3.cashregister.exception;

import java.text.MessageFormat;

import net.norvoto.ws3.cashregister.CashRegisterBundle;

/**
 * A failed check or database operation of the cash register logic.
 */
public class InternalErrorException extends CashException {

    public InternalErrorException(String message) {
        this(message, null);
    }

    public InternalErrorException(String message, Throwable cause) {
        super(message, MessageFormat.format(CashRegisterBundle.getString("CASH_INTERNAL_ERROR"), message), cause);
    }
}
