package net.norvoto.ws.units;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Map;

/**
 * Orders tax rates by the value each has in a map, the largest first; rates of equal value by
 * their own order.
 */
public class TaxRateComparator implements Comparator<TaxRate> {

    private final Map<TaxRate, BigDecimal> values;

    public TaxRateComparator(Map<TaxRate, BigDecimal> values) {
        this.values = values;
    }

    @Override
    public int compare(TaxRate a, TaxRate b) {
        BigDecimal x = values.getOrDefault(a, BigDecimal.ZERO);
        BigDecimal y = values.getOrDefault(b, BigDecimal.ZERO);
        int c = y.compareTo(x);
        return c != 0 ? c : a.compareTo(b);
    }
}
