package net.norvoto.ws.invoice.nav.onlineinvoice;

import javax.swing.SwingUtilities;

import net.norvoto.ws.company.Company;
import net.norvoto.ws.nav.onlineinvoice.structure.official.QueryTaxpayerResponse;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

/**
 * Looks up the own company in the taxpayer registry of the tax authority and warns when its tax
 * number is not valid there, so invoices are not sent with a wrong supplier tax number. The
 * company data themselves belong to the licence and are not changed.
 */
public class CompanyUpdateTask implements Runnable {

    @Override
    public void run() {
        try {
            if (!OnlineInvoiceUserLogic.checkSettingsFilled()) {
                return;
            }
            Company company = new Company();
            company.load();
            final String vatNumber = company.getVatNumber();
            // Only the first 8 digits identify the taxpayer, e.g. "12345678-2-41" is queried as
            // "12345678".
            if (vatNumber == null || vatNumber.trim().length() < 8) {
                return;
            }
            QueryTaxpayerResponse response = OnlineInvoiceUserLogic.createLogic().queryTaxpayer(vatNumber.trim().substring(0, 8));
            if (response != null && Boolean.FALSE.equals(response.isTaxpayerValidity())) {
                SwingUtilities.invokeLater(() -> Io.showWarningMessage("NAV Online Számla",
                        "A cég adószáma (" + vatNumber + ") a NAV nyilvántartásában nem érvényes."));
            }
        } catch (Exception e) {
            Log.error("Check company data in the taxpayer registry.", e);
        }
    }
}
