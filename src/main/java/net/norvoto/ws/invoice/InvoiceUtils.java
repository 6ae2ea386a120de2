package net.norvoto.ws.invoice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import net.norvoto.commons.StringUtils;
import net.norvoto.ws.company.Company;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.invoice.nav.onlineinvoice.OnlineInvoiceData;
import net.norvoto.ws.invoice.nav.onlineinvoice.OnlineInvoiceState;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.units.PaymentType;
import net.norvoto.ws.units.Price;

/**
 * Számlával kapcsolatos segédfüggvényeket implementáló osztály.
 */
public class InvoiceUtils {

    /**
     * Visszaadja az adott számlán szereplő adó alkalmazási kulcsokat összegzett nettó árakkal együtt.
     *
     * @param items A számlának a sorai
     * @return Adókulcsonként összegzett nettó árak.
     */
    public static List<Price> createVatRateSummary(List<InvoiceItem> items) {
        // Tax rates keep the order in which they first appear among the items.
        List<Price> summary = new ArrayList<>();
        for (InvoiceItem item : items) {
            boolean found = false;

            for (Price price : summary) {
                // Objects.equals lets items without a tax rate group together.
                if (Objects.equals(price.taxRate, item.taxRate)) {
                    price.netPrice = price.netPrice.add(item.price);
                    found = true;
                    break;
                }
            }

            if (found) {
                continue;
            }

            Price price = new Price();
            price.netPrice = item.price;
            price.taxRate = item.taxRate;
            summary.add(price);
        }

        return summary;
    }

    /**
     * Egyedi azonosítót generál a következő szerkezetben:
     * host-id + aktuális idő milliszekundumban + 0-999 közötti véletlen szám
     *
     * @return az azonosító String formában.
     */
    public static String createUniqueId() {
        // The random part adds one to three digits with no padding, so the id length varies. For
        // example, millis 1700000000000 with random 7 ends in "17000000000007".
        StringBuilder uid = new StringBuilder();
        uid.append(Info.getInstance().getHostId());
        uid.append(System.currentTimeMillis());
        //generate random int 0-999
        uid.append((int) (Math.random() * 1000));
        return uid.toString();
    }

    /**
     * Checks if the tax registration number identifies a VAT group.
     *
     * @param vatNumber tax registration number
     * @return <code>true</code> if it identifies a VAT group,
     * otherwise <code>false</code>,
     * NULL if <code>vatNumber</code> is invalid
     */
    public static Boolean isVatGroup(String vatNumber) {
        // Hyphens are removed and the 9th digit (index 8) is checked; 5 marks a group. For
        // example, "12345678-5-12" gives true. Null input throws, and a non-digit in that place
        // throws NumberFormatException.
        vatNumber = vatNumber.trim().replace("-", "");
        if (vatNumber.length() < 9) {
            return null; //invalid
        } else {
            int vatCode = Integer.valueOf(vatNumber.substring(8, 9));
            return vatCode == 5;
        }
    }

    /**
     * Checks if the customer is a member of VAT group or not.
     *
     * @param vatNumber tax registration number of member
     * @return <code>true</code> if the customer is a member of VAT group,
     * otherwise <code>false</code>,
     * NULL if <code>vatNumber</code> is invalid
     */
    public static Boolean isVatGroupMember(String vatNumber) {
        vatNumber = vatNumber.trim().replace("-", "");
        if (vatNumber.length() < 9) {
            return null; //invalid
        } else {
            // Same layout as isVatGroup, but code 4 marks a group member.
            int vatCode = Integer.valueOf(vatNumber.substring(8, 9));
            return vatCode == 4;
        }
    }

    /**
     * Létrehoz és eltárol egy próba számlát, részben véletlenszerű adatokkal feltöltve.
     * @param company A létrehozó cég adatait tartalmazza
     * @param customer A választott vásárló adatait tartalmazza
     * @param archive A számla archivált PDF fájlja
     */
    public static void createDummyInvoice(Company company, Customer customer, byte[] archive) {
        // Stores three entities one after another. Buyer and seller are stored first so that their
        // generated ids can be copied into the invoice.
        Invoice invoice = new Invoice();
        invoice.archive = archive;
        invoice.bilingual = false;

        InvoiceCustomer buyer = new InvoiceCustomer(customer, InvoiceCustomerType.BUYER);
        Database.getInstance().getEntityHandler().store(buyer);
        invoice.buyerId = buyer.id;
        InvoiceCustomer seller = new InvoiceCustomer(company, InvoiceCustomerType.SELLER);
        Database.getInstance().getEntityHandler().store(seller);
        invoice.sellerId = seller.id;
        invoice.customerName = customer.getName();
        invoice.customerAddress = customer.getAddress();
        invoice.customerVatNumber = customer.getVatNumber();
        invoice.creationTime = new Date();
        // Fixed ids are used as they stand. Only the id is set on the range.
        invoice.customerId = 2;
        invoice.data = new DataTable("INVOICE");
        invoice.deadline = new Date();
        invoice.deliverTime = new Date();
        invoice.foreign = false;
        invoice.invoiceDate = new Date();
        invoice.modificationIndex = 1;
        invoice.netSum = new BigDecimal(1000);
        invoice.notes = StringUtils.generateRandomString(Invoice.NOTES_LENGTH);
        invoice.onlineInvoice = new OnlineInvoiceData();
        invoice.onlineInvoice.state = OnlineInvoiceState.UNREPORTABLE;
        invoice.paid = true;
        invoice.paidSum = new BigDecimal(1000);
        invoice.paymentTime = new Date();
        invoice.paymentType = PaymentType.CASH;
        InvoiceRange r = new InvoiceRange();
        r.id = 1;
        invoice.setRange(r);
        invoice.roundedGrossSum = new BigDecimal(1000);
        invoice.taxSum = new BigDecimal(1000);
        invoice.type = InvoiceType.NORMAL;
        invoice.uniqueId = StringUtils.generateRandomString(16);

        Database.getInstance().getEntityHandler().store(invoice);
    }

    /**
     * Every item must carry a taxRate here. An empty collection gives false.
     */
    public static boolean hasTaxRateType(Collection<InvoiceItem> items, int type) {
        for (InvoiceItem item : items) {
            if (item.taxRate.getType() == type) {
                return true;
            }
        }

        return false;
    }
}
