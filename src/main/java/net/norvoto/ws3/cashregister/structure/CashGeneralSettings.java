package net.norvoto.ws3.cashregister.structure;

/**
 * General settings of the cash register, kept in the database settings.
 */
public class CashGeneralSettings {

    /**
     * Values finer than the cash precision are refused when set.
     */
    public boolean acceptOnlyRounded;
}
