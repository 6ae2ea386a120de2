/*
 * Builds a payment QR code from the stored bank settings, the seller's name and the invoice's
 * amount, deadline and reference number; getCode returns its text.
 */
package net.norvoto.ws.invoice.printout;

import java.util.Date;

import net.norvoto.ws.barcode.PaymentQrCode;
import net.norvoto.ws.company.BankDataSettings;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.invoice.InvoiceCustomer;

public class InvoicePaymentQrCode
{
    private PaymentQrCode paymentQrCode;

    /**
     * An invalid BIC or IBAN is replaced by a warning text instead of failing. The amount is the
     * rounded gross sum cut to int, and 86400000 ms is 24 × 60 × 60 × 1000, one day added to the
     * deadline.
     */
    public InvoicePaymentQrCode(Invoice invoice, InvoiceCustomer seller)
    {
        BankDataSettings bankData = new BankDataSettings();
        bankData.load();

        // The code stays valid until one day after the payment deadline.
        paymentQrCode = new PaymentQrCode(PaymentQrCode.PAYMENT_TYPE.HCT, bankData.isBicValid() ? bankData.bic : "HIBÁS BIC!",
                seller.getName(), bankData.isIbanValid() ? bankData.iban : "ÉRVÉNYTELEN IBAN SZÁM!", invoice.getRoundedGrossSum().intValue(),
                new Date(invoice.getDeadline().getTime() + 86400000L), invoice.getReferenceNumber(), false);
    }

    public String getCode()
    {
        return paymentQrCode.getCode();
    }
}
