package net.norvoto.ws.barcode;

/**
 * EAN-8 code of a record: the object code of its kind, its id in six digits and the check digit.
 */
public class EAN8Barcode {

    private final String code;

    /**
     * @param objectCode one digit naming the kind of record
     * @param id record id; only its last six digits fit
     */
    public EAN8Barcode(Integer objectCode, Integer id) {
        String data = String.format("%d%06d", objectCode % 10, id % 1000000);
        code = data + checkDigit(data);
    }

    /**
     * @return the eight digits
     */
    public String code() {
        return code;
    }

    /**
     * Weights 3 and 1 alternate from the first digit.
     */
    private static int checkDigit(String data) {
        int sum = 0;
        for (int i = 0; i < data.length(); i++) {
            sum += (data.charAt(i) - '0') * (i % 2 == 0 ? 3 : 1);
        }
        return (10 - sum % 10) % 10;
    }
}
