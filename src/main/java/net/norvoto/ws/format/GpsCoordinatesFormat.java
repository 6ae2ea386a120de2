package net.norvoto.ws.format;

import java.text.DecimalFormat;

/**
 * Writes coordinates as "47.497912° N, 19.040235° E", the degrees formatted by a decimal
 * pattern.
 */
public class GpsCoordinatesFormat {

    private final DecimalFormat format;

    /**
     * @param pattern decimal pattern of the degrees, e.g. "0.000000"
     */
    public GpsCoordinatesFormat(String pattern) {
        format = new DecimalFormat(pattern);
    }

    /**
     * @param value GpsCoordinates
     */
    public String format(Object value) {
        GpsCoordinates c = (GpsCoordinates) value;
        return format.format(c.latitude.abs()) + "° " + (c.latitude.signum() < 0 ? 'S' : 'N') + ", "
                + format.format(c.longitude.abs()) + "° " + (c.longitude.signum() < 0 ? 'W' : 'E');
    }
}
