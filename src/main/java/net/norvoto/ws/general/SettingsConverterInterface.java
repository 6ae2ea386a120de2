package net.norvoto.ws.general;

import java.math.BigDecimal;

/**
 * Converts settings written by an older version of the application.
 */
public interface SettingsConverterInterface {

    /**
     * @param oldVersion version that wrote the settings, 0 when unknown
     * @param oldPublicVersion public version that wrote the settings, "" when unknown
     */
    void convert(BigDecimal oldVersion, String oldPublicVersion);
}
