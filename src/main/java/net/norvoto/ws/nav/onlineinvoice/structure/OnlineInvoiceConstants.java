package net.norvoto.ws.nav.onlineinvoice.structure;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Dates (local midnight) from which the reporting rules change, and the tax sum limit of the
 * first period.
 */
public class OnlineInvoiceConstants {

    public static final Date ONLINE_STARTING_DATE_2018_06_01 = new GregorianCalendar(2018, Calendar.JUNE, 1).getTime();
    public static final Date EXPIRY_OF_TRESHOLD_2020_07_01 = new GregorianCalendar(2020, Calendar.JULY, 1).getTime();
    public static final Date EXPIRY_OF_TRESHOLD_2021_01_01 = new GregorianCalendar(2021, Calendar.JANUARY, 1).getTime();

    /**
     * Until the 2020-07-01 threshold only invoices with at least this much tax are reported.
     */
    public static final BigDecimal MINIMAL_INVOICE_TAX_SUM = new BigDecimal("100000");

    private OnlineInvoiceConstants() {
    }
}
