/*
 * Passes the CASH_CERTIFICATE_ATTACHEMENT key to the shared attachment structure, under which the
 * attachments of cash certificates are kept.
 */
package net.norvoto.ws3.cashregister.database;

import net.norvoto.ws.attachement.AttachementDataStructure;

/**
 * Attachments of the cash certificates.
 */
public class CashRegisterAttachementDataStructure extends AttachementDataStructure {

    public static final String DATA_STRUCT = "CASH_CERTIFICATE_ATTACHEMENT";

    public CashRegisterAttachementDataStructure() {
        super(DATA_STRUCT);
    }
}
