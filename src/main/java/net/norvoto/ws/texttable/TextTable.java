package net.norvoto.ws.texttable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Ordered list of named text lines, e.g. the extra data of a company.
 */
public class TextTable {

    private final List<TextRow> rows = new ArrayList<>();

    public List<TextRow> getRows() {
        return rows;
    }

    public void add(String name, String value) {
        rows.add(new TextRow(name, value));
    }

    /**
     * Names mapped to values in row order; of repeated names the last value is kept.
     */
    public LinkedHashMap<String, String> getLinkedMap() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (TextRow row : rows) {
            map.put(row.getName(), row.getValue());
        }
        return map;
    }
}
