package net.norvoto.commons;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;

public class NumberUtils {

    /**
     * Format za procente...
     */
    public static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("##%");

    /**
     * A convenience method for comparing 2 BigDecimals. This is an alternative
     * to calling 'BigDecimal#equals(Object)' which returns true *only* if the
     * scales of both BigDecimal objects are identical.
     *
     * Uses a 'bigDec1.compareTo(bigDec2)' and returns 'true' if and only if the
     * returned value is '0'
     *
     * This solves the problem with using BigDecimal#equals(Object), where
     * '1.0 == 1.00' returns false
     *
     * @param bigDec1 The first object in this test
     * @param bigDec2 The second object in this test
     * @return (bigDec1 == null? bigDec2 == null) or (bigDec2 != null &&
     * bigDec1.compareTo(bigDec2) == 0)
     */
    public static boolean scaleSafeEquals(BigDecimal bigDec1, BigDecimal bigDec2) {
        return (bigDec1 == null ? bigDec2 == null :
                bigDec2 != null && bigDec1.compareTo(bigDec2) == 0);
    }
    
    /**
     * A convenience method for comparing a number and BigDecimal. This is an alternative
     * to calling 'BigDecimal#equals(Object)' which returns true *only* if the
     * scales of both BigDecimal objects are identical.
     *
     * Uses a 'bigDec1.compareTo(bigDec2)' and returns 'true' if and only if the
     * returned value is '0'
     *
     * This solves the problem with using BigDecimal#equals(Object), where
     * '1.0 == 1.00' returns false
     *
     * @param first The first object in this test
     * @param second The second object in this test
     * @return (first == null? second == null) or (second != null &&
     * first.compareTo(second) == 0)
     */
    public static boolean scaleSafeEquals(Number first, BigDecimal second) {
        // The Number goes through convertToBigDecimal(): Integer 1 becomes 1 and equals 1.00. Long
        // and BigDecimal input keep their exact value.
        return (first == null ? second == null :
                second != null && convertToBigDecimal(first).compareTo(second) == 0);
   }
    

    /**
     * Parsira zadati string koji sadrzi procenat i pretvara ga u BigDecimal.<p>
     *
     * Dozvoljeni formati su:
     *
     * 1) Ako je <b>string pun digit string</b> (u smislu
     * {@code Tools.isDigital(..)}):<br> 
     * - vrednosti od 0 do 1 (ukljucivo) vracaju se nepromenjene<br>
     * - vrednosti vece od 1 dele se sa 100 i zaokruzuju na 2 decimale
     * ('100' je 1.00)<br>
     * - negativna vrednost ne predstavlja validan percentage (null)<br>
     *
     * 2) Ako je <b>string knjiska vrednost za percentage</b> (<number>%):<br>
     * - '100%' je 1.00, '20.3%' je 0.20 (zaokruzeno na 2 decimale)<br>
     * - razmaci u stringu se ignorisu<br>
     *
     * U suprotnom vraca <b>null</b>:<br>
     * - ako je string null ili je u formatu koji nije ni 1) ni 2)<br>
     * 
     *
     * @param stringPercent Zadat string koji mapirati u percent.
     *
     * @return Percent mapiran na zadati String, ili null.
     */
    public static BigDecimal parsePercent(String stringPercent) {

        if (stringPercent != null) {

            // Ako je string nenull i broj, to je broj bez %.
            // 0 je uvek 0, negativni stringovi ne mogu biti pretvoreni...
            if (Tools.isDigital(stringPercent)) {
                BigDecimal percent = new BigDecimal(stringPercent);                
                if (percent.compareTo(BigDecimal.ZERO) < 0) {
                    return null;
                } else if (percent.compareTo(BigDecimal.ZERO) == 0) {
                    return percent;
                } else if (percent.compareTo(BigDecimal.ONE) <= 0) {
                    // Values up to 1 are taken as fractions, so "1" returns 1, meaning 100%.
                    return percent;
                } else {
                    // Larger values are whole percents, rounded half-up to two decimals: "150"
                    // gives 1.50 and "2" gives 0.02.
                    return percent.divide(new BigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
                }
            } 
            try {
                // Ako string ne sadrzi '%', ne moze biti pretvoren....                
                if (!stringPercent.contains("%")) {
                    return null;
                }

                // Pokusaj parsiranja u standardni format...
                // Uzmi u obzir da je '25 %' ista stvar kao da je string '25%'
                synchronized (PERCENT_FORMAT) {
                    return new BigDecimal(PERCENT_FORMAT.parse(stringPercent.replaceAll(" ", "")).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP);
                }

            } catch (ParseException ex) {
                // Text containing '%' that the format cannot parse gives null.
                return null;
            }
        }

        // Null input.
        return null;

    }

    /**
     * Konvertuje nenull vrednost tipa Number u BigDecimal. U slucaju null
     * vrednosti vraca null.
     *
     * @param number
     *
     * @return Nenull BigDecimal objekat zadatog Number-a, ili null za null
     * ulazni parametar metode.
     */
    public static BigDecimal convertToBigDecimal(Number number) {
        if (number == null) {
            return null;
        }

        if (number instanceof Integer || number instanceof Long
                || number instanceof Short || number instanceof Byte) {
            // Integer types go through long, keeping the exact value with scale 0: Long 7 gives 7.
            return BigDecimal.valueOf(number.longValue());
        } else if (number instanceof BigDecimal) {
            return (BigDecimal) number;
        } else {
            // Double ili nepoznat tip...
            return BigDecimal.valueOf(number.doubleValue());
        }
    }

    /**
     * Writes the decimal number given as text, e.g. a 9-digit code, as a big-endian int into four
     * bytes of the array, starting at offset.
     */
    public static void intToBytes(String number, byte[] bytes, int offset) {
        int value = Integer.parseInt(number);
        bytes[offset] = (byte) (value >>> 24);
        bytes[offset + 1] = (byte) (value >>> 16);
        bytes[offset + 2] = (byte) (value >>> 8);
        bytes[offset + 3] = (byte) value;
    }
}
