package net.norvoto.commons;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * String properties that keep the order in which they were set or loaded. load and store use the
 * .properties text format.
 */
public class OrderedProperties {

    private final Map<String, String> map = new LinkedHashMap<>();

    public void setProperty(String key, String value) {
        map.put(key, value);
    }

    public Set<Map.Entry<String, String>> entrySet() {
        return map.entrySet();
    }

    /**
     * Adds the properties of the reader in their order in the text.
     */
    public void load(Reader reader) throws IOException {
        new Properties() {
            @Override
            public synchronized Object put(Object key, Object value) {
                map.put((String) key, (String) value);
                return super.put(key, value);
            }
        }.load(reader);
    }

    /**
     * Writes the comments line, the date line and the properties in their order.
     */
    public void store(Writer writer, String comments) throws IOException {
        new Properties() {
            @Override
            @SuppressWarnings("unchecked")
            public Set<Map.Entry<Object, Object>> entrySet() {
                return Collections.unmodifiableSet((Set<Map.Entry<Object, Object>>) (Set<?>) map.entrySet());
            }
        }.store(writer, comments);
    }
}
