package net.norvoto.ws.company;

import java.math.BigInteger;

import net.norvoto.ws.database.Database;

/**
 * The company's bank account for transfers, e.g. in payment QR codes, kept in the database
 * settings. Both values are stored upper case without spaces.
 */
public class BankDataSettings {

    public String bic;
    public String iban;

    public void load() {
        bic = Database.getInstance().getSettings().get("company.bank.bic", "");
        iban = Database.getInstance().getSettings().get("company.bank.iban", "");
    }

    public void store() {
        Database.getInstance().getSettings().set("company.bank.bic", normalize(bic));
        Database.getInstance().getSettings().set("company.bank.iban", normalize(iban));
    }

    private static String normalize(String s) {
        return s == null ? "" : s.replace(" ", "").toUpperCase();
    }

    /**
     * Bank, country and location code with an optional branch code: 8 or 11 characters.
     */
    public boolean isBicValid() {
        return normalize(bic).matches("[A-Z]{6}[A-Z0-9]{2}([A-Z0-9]{3})?");
    }

    /**
     * Country code, check digits and account number; moving the first four characters to the end
     * and reading letters as 10 to 35 must give a number with remainder 1 modulo 97.
     */
    public boolean isIbanValid() {
        String s = normalize(iban);
        if (!s.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]{11,30}")) {
            return false;
        }
        StringBuilder digits = new StringBuilder();
        for (char c : (s.substring(4) + s.substring(0, 4)).toCharArray()) {
            digits.append(Character.getNumericValue(c));
        }
        return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
    }
}
