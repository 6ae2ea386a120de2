package net.norvoto.ws.invoice.nav.onlineinvoice;

import net.norvoto.commons.StringUtils;
import net.norvoto.ws.company.Company;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.dialog.WorkingDialog;
import net.norvoto.ws.nav.onlineinvoice.exception.ClientErrorException;
import net.norvoto.ws.nav.onlineinvoice.exception.ConnectionErrorException;
import net.norvoto.ws.nav.onlineinvoice.exception.OnlineInvoiceException;
import net.norvoto.ws.nav.onlineinvoice.exception.SettingsErrorException;
import net.norvoto.ws.nav.onlineinvoice.logic.OnlineInvoiceLogic;
import net.norvoto.ws.nav.onlineinvoice.logic.OnlineInvoiceSettingsLogic;
import net.norvoto.ws.nav.onlineinvoice.logic.OnlineInvoiceUtils;
import net.norvoto.ws.nav.onlineinvoice.structure.DefaultSoftware;
import net.norvoto.ws.nav.onlineinvoice.structure.OnlineInvoiceSettings;
import net.norvoto.ws.nav.onlineinvoice.structure.TechnicalUser;
import net.norvoto.ws.nav.onlineinvoice.structure.official.QueryTaxpayerResponse;
import net.norvoto.ws.nav.onlineinvoice.structure.official.TaxpayerDataType;
import net.norvoto.ws.swings.TextBox;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;

/**
 * Static-only helpers for online invoice settings and dialogs. The private constructor blocks
 * instantiation.
 */
public class OnlineInvoiceUserLogic {

    private OnlineInvoiceUserLogic() {
        // disabled
    }
    
    /**
     * Show settings dialog.
     * 
     * @return true, if the dialog was accepted, otherwise false.
     */
    public static boolean changeSettings() {
        OnlineInvoiceSettingsDialog d = new OnlineInvoiceSettingsDialog();
        d.initialize();
        SuperDialog sd = new SuperDialog(d);
        // Returns true only if the dialog was accepted.
        if (sd.showDialog()) {
            d.deinitialize();
            return true;
        }
        return false;
    }
    
    /**
     * Ellenőrzi, hogy a beállítások fel vannak-e töltve.
     * @return true, ha a beállítások fel vannak töltve, különben false.
     */
    public static boolean checkSettingsFilled() {
        try {
            OnlineInvoiceSettings settings = OnlineInvoiceSettingsLogic.get();
            // All four values are required: a non-empty login, a non-empty password array, and
            // both keys. If the settings cannot be read, this counts as not filled.
            return !StringUtils.isNullOrEmpty(settings.login) &&
                settings.password!=null &&
                settings.password.length>0 &&
                !StringUtils.isNullOrEmpty(settings.signingKey) &&
                !StringUtils.isNullOrEmpty(settings.exchangeKey);
        } catch (ClientErrorException ex) {
            Log.error("Check settings filled.", ex);
            return false;
        }
    }
    
    /**
     * Ellenőrzi, hogy a beállítások teljesen üresek-e.
     * @return true, ha a beállítások teljesen üresek, különben false.
     */
    public static boolean checkSettingsEmpty() {
        try {
            OnlineInvoiceSettings settings = OnlineInvoiceSettingsLogic.get();
            // Not the negation of checkSettingsFilled. A partly filled set is neither filled nor
            // empty. A read failure gives false here too.
            return StringUtils.isNullOrEmpty(settings.login) && (settings.password==null || settings.password.length==0) && 
                StringUtils.isNullOrEmpty(settings.signingKey) && StringUtils.isNullOrEmpty(settings.exchangeKey);
        } catch (ClientErrorException ex) {
            Log.error("Check settings empty.", ex);
            return false;
        }
    }
    
    /**
     * Technikai hibaüzenet megjelenítése a NAV Online Számla rendszeréből
     * érkezett üzenetek alapján.
     * 
     * @param technicalMessage a technikai üzenet.
     */
    public static void showTechnicalErrorMessage(String technicalMessage) {
        TextBox d = new TextBox();
        d.setExtension("txt");
        d.setDefaultFileName("Online számla technikai üzenet");
        d.setSimpleText(technicalMessage);
        SuperDialog sd = new SuperDialog(d);
        sd.setButtonsVisible(false);
        sd.setTitle("Online számla technikai üzenet");
        sd.setLogo(OnlineInvoiceLogic.getIcon(32));
        sd.setFullSize(true);
        sd.showDialog();
    }
    
    /**
     * Ellenőrzi a kapcsolatot a NAV Online Számla rendszerével.
     * @param settings the settings to check.
     * @param inBackground true, if the check runs in background. Otherwise
     * showing a working dialog.
     * @return null, ha nem történt hiba, különben a hiba oka.
     */
    public static String checkSettings(OnlineInvoiceSettings settings, boolean inBackground) {
        SettingChecker checker = new SettingChecker(settings);
        // In background mode the check runs on the calling thread. Otherwise it is handed to a
        // WorkingDialog. A null result means no error was recorded.
        if (inBackground) {
            checker.run();
        } else {
            WorkingDialog checkerDialog = new WorkingDialog("NAV Online Számla kapcsolat ellenőrzése...");
            checkerDialog.showDialog(checker);
        }
        return checker.error;
    }
    
    /**
     * Runs one taxpayer query with the given settings. error stays null on success.
     */
    private static class SettingChecker implements Runnable {
        
        private final OnlineInvoiceSettings settings;
        private String error = null;

        public SettingChecker(OnlineInvoiceSettings settings) {
            this.settings = settings;
        }

        @Override
        public void run() {
            Company company = new Company();
            company.load();
            String vatNumber = company.getVatNumber();
            // A missing VAT number, or one shorter than 8 characters, returns without contacting
            // the service. error is set, so the check does not report success.
            if (vatNumber==null || vatNumber.length()<8) {
                error = "A cég adószáma nincs megadva vagy hibás, ezért a kapcsolat nem ellenőrizhető.";
                return;
            }
            // Only the first 8 characters are queried, e.g. "12345678-2-41" becomes "12345678".
            vatNumber = vatNumber.substring(0, 8);
            try {
                OnlineInvoiceLogic logic = createLogic(settings);
                QueryTaxpayerResponse queryResponse = logic.queryTaxpayer(vatNumber);
                TaxpayerDataType taxpayerData = queryResponse.getTaxpayerData();
                // Reading the name only proves that the response holds taxpayer data. The value
                // itself is discarded.
                @SuppressWarnings("unused")
                String taxpayerName = taxpayerData.getTaxpayerName();
            } catch (ConnectionErrorException ex) {
                // Connection and client errors get fixed texts, and their details are printed only
                // in debug mode. Any other OnlineInvoiceException passes its own userDescription.
                error = "Nem lehetett kapcsolódni a NAV Online Számla rendszeréhez.";
                if (Info.getInstance().isDebug()) {
                    System.out.println(ex.userDescription);
                    System.out.println(ex.technicalMessage);
                }
            } catch (ClientErrorException ex) {
                error = "Programhiba miatt nem lehetett kapcsolódni a NAV Online Számla rendszeréhez.";
                if (Info.getInstance().isDebug()) {
                    System.out.println(ex.userDescription);
                    System.out.println(ex.technicalMessage);
                }
            } catch (OnlineInvoiceException ex) {
                error = ex.userDescription;
            }
        }
    }
    
    /**
     * Creates the logic from the stored online invoice settings.
     */
    public static OnlineInvoiceLogic createLogic() throws ClientErrorException, SettingsErrorException {
        // Uses the stored settings. Reading them can throw ClientErrorException.
        return createLogic(OnlineInvoiceSettingsLogic.get());
    }
    
    /**
     * Loads the company on every call. Unlike SettingChecker, it passes the full VAT number,
     * untrimmed.
     */
    public static OnlineInvoiceLogic createLogic(OnlineInvoiceSettings settings) throws ClientErrorException, SettingsErrorException {
        Company company = new Company();
        company.load();
        TechnicalUser user = OnlineInvoiceUtils.createTechnicalUser(settings, company.getVatNumber());
        DefaultSoftware software = new DefaultSoftware();
        return new OnlineInvoiceLogic(user, software);
    }
}
