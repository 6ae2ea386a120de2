/*
 * Builds the endpoint addresses for the five invoice service operations. Every method works the
 * same way. It reads the "onlineinvoice.url" system property on each call, so a change made at
 * runtime applies to the next URL. When that property is unset, it chooses the test host if
 * OnlineInvoiceConfig.TESTING is true and the production host if not. It then appends
 * "/invoiceService/v3" and the operation path.
 */
package net.norvoto.ws.nav.onlineinvoice.logic;

import net.norvoto.ws.nav.onlineinvoice.structure.OnlineInvoiceConfig;
import net.norvoto.ws.system.Info;

public class OnlineInvoiceUrls {
  public static String createManageInvoiceUrl() {
      // An override base is used exactly as given. It should have no trailing slash, or the result
      // contains "//" before "invoiceService".
      String urlBase = System.getProperty("onlineinvoice.url", OnlineInvoiceConfig.TESTING ?  "https://api-test.onlineszamla.nav.gov.hu" : "https://api.onlineszamla.nav.gov.hu");
      String url = urlBase + "/invoiceService/v3" + "/manageInvoice";
      // The URL is printed whenever testing mode or debug mode is on, so test runs always show the
      // address in use.
      if(OnlineInvoiceConfig.TESTING || Info.getInstance().isDebug()) System.out.println(url);
      return url;
  }
    public static String createQueryInvoiceDataUrl() {
        String urlBase = System.getProperty("onlineinvoice.url", OnlineInvoiceConfig.TESTING ?  "https://api-test.onlineszamla.nav.gov.hu" : "https://api.onlineszamla.nav.gov.hu");
        String url =  urlBase + "/invoiceService/v3" + "/queryInvoiceData";
        if(OnlineInvoiceConfig.TESTING || Info.getInstance().isDebug()) System.out.println(url);
        return url;
    }
    public static String createQueryInvoiceStatusUrl() {
        String urlBase = System.getProperty("onlineinvoice.url", OnlineInvoiceConfig.TESTING ?  "https://api-test.onlineszamla.nav.gov.hu" : "https://api.onlineszamla.nav.gov.hu");
        String url =  urlBase + "/invoiceService/v3" + "/queryTransactionStatus";
        if(OnlineInvoiceConfig.TESTING || Info.getInstance().isDebug()) System.out.println(url);
        return url;
    }
    public static String createQueryTaxpayerUrl() {
        String urlBase = System.getProperty("onlineinvoice.url", OnlineInvoiceConfig.TESTING ?  "https://api-test.onlineszamla.nav.gov.hu" : "https://api.onlineszamla.nav.gov.hu");
        String url =  urlBase + "/invoiceService/v3" + "/queryTaxpayer";
        if(OnlineInvoiceConfig.TESTING || Info.getInstance().isDebug()) System.out.println(url);
        return url;
    }
    public static String createTokenExchangeUrl() {
        String urlBase = System.getProperty("onlineinvoice.url", OnlineInvoiceConfig.TESTING ?  "https://api-test.onlineszamla.nav.gov.hu" : "https://api.onlineszamla.nav.gov.hu");
        String url =  urlBase + "/invoiceService/v3" + "/tokenExchange";
        if(OnlineInvoiceConfig.TESTING || Info.getInstance().isDebug()) System.out.println(url);
        return url;
    }
}
