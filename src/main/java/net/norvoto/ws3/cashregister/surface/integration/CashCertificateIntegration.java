package net.norvoto.ws3.cashregister.surface.integration;

/**
 * Describes the kind of record a cash certificate can be connected to.
 */
public class CashCertificateIntegration {

    /**
     * Public name of the connected records, shown in the certificate table.
     */
    public final String objectName;

    public CashCertificateIntegration(String objectName) {
        this.objectName = objectName;
    }
}
