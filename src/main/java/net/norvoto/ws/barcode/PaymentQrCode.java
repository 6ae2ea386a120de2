package net.norvoto.ws.barcode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Text of a Hungarian instant payment QR code (version 001 of the central bank's format): one
 * field a line, empty fields left empty.
 */
public class PaymentQrCode {

    /**
     * HCT is a transfer the payer starts, RTP a request to pay.
     */
    public enum PAYMENT_TYPE {
        HCT, RTP
    }

    private final String code;

    /**
     * @param amount amount in forints
     * @param validUntil end of the validity of the code
     * @param reference the invoice number
     * @param remittance true puts the reference into the remittance information, false into the
     *            invoice id field
     */
    public PaymentQrCode(PAYMENT_TYPE type, String bic, String name, String iban, int amount, Date validUntil,
            String reference, boolean remittance) {
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
        int offset = TimeZone.getDefault().getOffset(validUntil.getTime()) / 3600000;
        String[] fields = new String[17];
        fields[0] = type.name();
        fields[1] = "001";
        fields[2] = "1";
        fields[3] = bic.toUpperCase();
        fields[4] = cut(name);
        fields[5] = iban.replace(" ", "").toUpperCase();
        fields[6] = String.format("HUF%012d", amount);
        fields[7] = time.format(validUntil) + (offset < 0 ? "-" : "+") + Math.abs(offset);
        fields[remittance ? 9 : 12] = cut(reference);
        StringBuilder sb = new StringBuilder();
        for (String f : fields) {
            sb.append(f == null ? "" : f).append('\n');
        }
        code = sb.toString();
    }

    private static String cut(String s) {
        return s == null ? null : s.length() > 70 ? s.substring(0, 70) : s;
    }

    public String getCode() {
        return code;
    }
}
