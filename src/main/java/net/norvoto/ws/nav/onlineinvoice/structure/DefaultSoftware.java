package net.norvoto.ws.nav.onlineinvoice.structure;

import net.norvoto.ws.system.Info;

/**
 * Software data of the running application, taken from its Info.
 */
public class DefaultSoftware extends Software {

    public DefaultSoftware() {
        // The id is the standard name and main version in capitals, with any other character
        // dropped, then padded with zeros or cut to 18 characters.
        StringBuilder id = new StringBuilder((Info.getInstance().getStandardName() + "-" + Info.getInstance().getMainVersion()).toUpperCase().replaceAll("[^0-9A-Z\\-]", ""));
        while (id.length() < 18) {
            id.append('0');
        }
        softwareId = id.substring(0, 18);
        softwareName = Info.getInstance().getName();
        softwareMainVersion = String.valueOf(Info.getInstance().getPublicVersion());
        softwareDevName = Info.getInstance().getName();
        softwareDevContact = Info.getInstance().getHomePage();
        softwareDevCountryCode = "HU";
    }
}
