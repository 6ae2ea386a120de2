package net.norvoto.ws.format;

import java.math.BigDecimal;

/**
 * A place on earth in decimal degrees.
 */
public class GpsCoordinates {

    public final BigDecimal latitude;
    public final BigDecimal longitude;

    public GpsCoordinates(BigDecimal latitude, BigDecimal longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
