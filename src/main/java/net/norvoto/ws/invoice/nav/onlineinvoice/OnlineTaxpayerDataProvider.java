/*
 * Builds a central Address for a tax number from the online invoice taxpayer query.
 * getTaxpayerData first fills the cached settings flag through checkSettings. In interactive mode
 * only, it can stop with a dialog when the application isn't activated, offer to set up the online
 * invoice registration when settings are missing, and reject an invalid Hungarian tax number. The
 * query's name and first address become the result, and every exception is logged and turned into
 * null.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

import net.norvoto.commons.StringUtils;
import net.norvoto.commons.Tools;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.customer.CustomerTools;
import net.norvoto.ws.customer.TaxpayerDataProvider;
import net.norvoto.ws.customer.address.Address;
import net.norvoto.ws.customer.address.AddressType;
import net.norvoto.ws.customer.city.City;
import net.norvoto.ws.nav.onlineinvoice.logic.OnlineInvoiceLogic;
import net.norvoto.ws.nav.onlineinvoice.logic.OnlineInvoiceSettingsLogic;
import net.norvoto.ws.nav.onlineinvoice.logic.OnlineInvoiceUtils;
import net.norvoto.ws.nav.onlineinvoice.structure.official.DetailedAddressType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.QueryTaxpayerResponse;
import net.norvoto.ws.nav.onlineinvoice.structure.official.TaxpayerAddressItemType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.TaxpayerDataType;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

public class OnlineTaxpayerDataProvider implements TaxpayerDataProvider
{
    /**
     * Null until checkSettings first runs, then true or false depending on whether the stored
     * settings passed offlineCheck.
     */
    private Boolean hasOnlineInvoiceSettings;

    /**
     * Returns null instead of throwing in every unhappy case. With interactive false no dialog is
     * shown and the number isn't validated, so only the settings flag decides whether the query
     * runs.
     */
    @Override
    public Address getTaxpayerData(String taxNumber, boolean interactive)
    {
        try
        {
            checkSettings(false);
            if (interactive)
            {
                if (!Configuration.getInstance().isApplicationActivated())
                {
                    int answer = Io.showInfoDialog("Cégadatok automatikus kitöltése", "<html><h1>Cégadatok kitöltése adószám alapján</h1><p>A program képes a cég nevének és címének az automatikus<br>kitöltésére a beírt adószám alapján.<br><br><b>A funkció használatához licenc vásárlása szükséges.</b></p></html>", new Object[]{"Mégsem", "Licenc vásárlása"});
                    // Index 1 is the second button, the license purchase choice; null is returned
                    // either way, since the lookup can't run before activation.
                    if (answer == 1)
                    {
                        Tools.openLinkInBrowser(Info.getInstance().getOrderPage());
                    }
                    return null;
                }

                if (!hasOnlineInvoiceSettings())
                {
                    int answer = Io.showInfoDialog("Cégadatok automatikus kitöltése", "<html><h1>Cégadatok kitöltése adószám alapján</h1><p>A program képes a cég nevének és címének az automatikus<br>kitöltésére a beírt adószám alapján.<br><br><b>A funkció használatához NAV-os Online Számla regisztráció szükséges.</b></p></html>", new Object[]{"Mégsem", "Online Számla regisztráció beállítása"});
                    // Index 1 is the registration settings button. The flag is then re-read with
                    // force so the check below sees the new settings, while cancelling falls
                    // through and ends in null there.
                    if (answer == 1)
                    {
                        OnlineInvoiceUserLogic.changeSettings();
                        checkSettings(true);
                    }
                }

                if (!CustomerTools.isHungarianVatNumberValid(taxNumber))
                {
                    Io.showWarningMessage("Cégadatok automatikus kitöltése", "Írjon be egy érvényes magyar adószámot!");
                    return null;
                }
            }

            // Unboxing can't meet null, because checkSettings always leaves true or false, also
            // when reading the settings failed.
            if (!hasOnlineInvoiceSettings)
            {
                return null;
            }

            OnlineInvoiceLogic createLogic = OnlineInvoiceUserLogic.createLogic();
            // Only the first eight characters are sent, e.g. "12345678-2-42" becomes "12345678". A
            // shorter string throws here in non-interactive mode, and the catch returns null.
            QueryTaxpayerResponse response = createLogic.queryTaxpayer(taxNumber.substring(0, 8));

            TaxpayerDataType data = response.getTaxpayerData();

            Address address = new Address();
            address.setType(AddressType.CENTRAL_ADDRESS);
            address.setAddressName(StringUtils.isNullOrEmpty(data.getTaxpayerShortName()) ? data.getTaxpayerName() : data.getTaxpayerShortName());

            // Only the first listed address is used; an empty list throws and ends in null.
            TaxpayerAddressItemType item = data.getTaxpayerAddressList().getTaxpayerAddressItem().get(0);
            DetailedAddressType addressData = item.getTaxpayerAddress();

            address.setStreet(OnlineInvoiceUtils.getDetailedAddressStreet(addressData));

            // A known city is reused. Otherwise a new one is named from the answer lowercased with
            // a capital first letter, e.g. "BUDAPEST" gives "Budapest". Either way the returned
            // postcode is set on it.
            City city = City.findForName(addressData.getCity());
            if (city == null)
            {
                city = new City();
                city.setCityName(StringUtils.setFirstLetterCapital(addressData.getCity().toLowerCase()));
            }
            city.setPostcode(addressData.getPostalCode());

            address.setCity(city);

            return address;
        }
        catch (Exception ex)
        {
            Log.error("Create online invoice logic.", ex);
            return null;
        }
    }

    public boolean hasOnlineInvoiceSettings()
    {
        return hasOnlineInvoiceSettings != null && hasOnlineInvoiceSettings;
    }

    private void checkSettings(boolean force)
    {
        if (hasOnlineInvoiceSettings == null || force)
        {
            try
            {
                this.hasOnlineInvoiceSettings = OnlineInvoiceSettingsLogic.offlineCheck(OnlineInvoiceSettingsLogic.get());
            }
            catch (Exception ex)
            {
                Log.error("Online invoice settings check.", ex);
                this.hasOnlineInvoiceSettings = false;
            }
        }
    }
}
