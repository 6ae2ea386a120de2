package net.norvoto.address.city;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.norvoto.ws.locale.Language;

/**
 * Reads the known cities of the default locale's country from the cities.txt resource, whose
 * lines are "country;postcode;name" or "country;postcode;name;state". Lines starting with # are
 * comments.
 */
public class CityReader implements AutoCloseable {

    private final BufferedReader reader;
    private final String country = Language.getDefaultLocale().getLocale().getCountry();

    public CityReader() {
        InputStream in = CityReader.class.getResourceAsStream("cities.txt");
        reader = in == null ? null : new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /**
     * The next city as postcode and name, with the state as third element when given; null at the
     * end.
     */
    public String[] next() throws IOException {
        String line;
        while (reader != null && (line = reader.readLine()) != null) {
            String[] parts = line.trim().split(";");
            if (!line.startsWith("#") && parts.length >= 3 && parts[0].equalsIgnoreCase(country)) {
                return Arrays.copyOfRange(parts, 1, parts.length);
            }
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        if (reader != null) {
            reader.close();
        }
    }
}
