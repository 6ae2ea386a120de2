package net.norvoto.ws3.cashregister.database;

import java.math.BigDecimal;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import net.norvoto.commons.StringUtils;

/**
 * Writes the counted banknotes of a report into the BANKNOTES column and reads them back. The
 * text lists "denomination:pieces" pairs separated by ';', e.g. "1000:3;500:1".
 */
public class CashBanknoteEntityHandler {

    private CashBanknoteEntityHandler() {
    }

    /**
     * Null or empty banknotes give null. Denominations without pieces are left out.
     */
    public static String serialize(Map<BigDecimal, Integer> banknotes) {
        if (banknotes == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<BigDecimal, Integer> entry : banknotes.entrySet()) {
            if (entry.getValue() != null && entry.getValue() != 0) {
                if (text.length() > 0) {
                    text.append(';');
                }
                text.append(entry.getKey().toPlainString()).append(':').append(entry.getValue());
            }
        }
        return text.length() == 0 ? null : text.toString();
    }

    /**
     * Null or empty text gives an empty map.
     */
    public static SortedMap<BigDecimal, Integer> deserialize(String text) {
        SortedMap<BigDecimal, Integer> banknotes = new TreeMap<>();
        if (!StringUtils.isNullOrEmpty(text)) {
            for (String pair : text.split(";")) {
                String[] parts = pair.split(":");
                banknotes.put(new BigDecimal(parts[0].trim()), Integer.valueOf(parts[1].trim()));
            }
        }
        return banknotes;
    }
}
