/*
 * Customer record stored in the CUSTOMER table, holding a category, addresses, a free-form data
 * table, notes, discount rate, VAT number and taxpayer/domestic flags. Names and formatted
 * addresses come from the central address, and e-mail addresses come from the e-mail-typed columns
 * of the data table. set and clear copy or reset every field together. Static helpers open a PDF
 * print dialog for a data protection statement. Other static helpers find, or create and store,
 * default customer categories whose names are read from database settings per locale.
 */
package net.norvoto.ws.customer;

import icon.tango.TangoIcon;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.norvoto.ws.attachement.AttachObjectFileAction;
import net.norvoto.ws.customer.address.Address;
import net.norvoto.ws.customer.address.Addresses;
import net.norvoto.ws.customer.printout.PDFDataProtectionStatement;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.entity.UserEntity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.datatable.DataColumnType;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.email.EmailAddressSet;
import net.norvoto.ws.email.EmailAddressSetProvider;
import net.norvoto.ws.email.EmailFinder;
import net.norvoto.ws.email.EmailSendFileAction;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.module.category.Category;
import net.norvoto.ws.print.PDFPagePrinter;
import net.norvoto.ws.status.NotificationInfoInterface;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.table.DefaultTableInterface;
import net.norvoto.ws.table.IntegratedTable;

@UserEntity(handler = CustomerUserEntityHandler.class)
@Entity(tableName = Customer.TABLE_NAME, handler = CustomerEntityHandler.class)
public class Customer extends AbstractDatabaseObject<CustomerInterface> implements CustomerInterface, Serializable, EmailAddressSetProvider, DefaultTableInterface, NotificationInfoInterface {

    public final static String TABLE_NAME = "CUSTOMER";

    /**
     * Static cache for getDefaultContractorCategory, shared by all customers; it is discarded when
     * the configured name no longer matches the cached category's name.
     */
    private static Category defaultContractorCategory = null;

    private static final long serialVersionUID = 3657430927517567326L;
    public static final int NOTES_LENGTH = 8192;
    public static final int VAT_NUMBER_LENGTH = 32;
    /**
     * Returned by getObjectCode; CustomerBarcodeList combines it with the id to build each
     * customer's EAN-8 barcode.
     */
    public static final int CODE = 7;
    public Category category;
    public Addresses addresses;
    public BigDecimal discountRate;
    public String notes;
    public DataTable data;
    public String vatNumber;
    public Boolean taxpayer;
    public Boolean domestic;

    @Override
    public Integer getObjectCode() {
        return CODE;
    }

    public Customer() {
        super(TABLE_NAME);
    }

    public static ImageIcon getIcon(int size) {
        return TangoIcon.get("actions/kgpg_photo", size);
    }

    /**
     * Returns an empty string instead of null when no addresses are loaded, so display code can
     * use the result directly.
     */
    @Override
    public String toString() {
        if (addresses == null) {
            return "";
        }
        return addresses.toString();
    }

    /**
     * Name of the central address; it is empty, never null, when the addresses or the central
     * address are missing.
     */
    public String getName() {
        if (addresses != null) {
            Address address = addresses.getCentralAddress();
            return address != null ? address.getAddressName() : "";
        }
        return "";
    }

    /**
     * Uses the same lookup as getName, but formats the whole central address with toString(false).
     */
    public String getAddress() {
        if (addresses != null) {
            Address address = addresses.getCentralAddress();
            return address != null ? address.toString(false) : "";
        }
        return "";
    }

    /**
     * Resets every customer field after the base class clear; set relies on this when it is given
     * a null source.
     */
    @Override
    public void clear() {
        super.clear();

        id = null;
        category = null;
        discountRate = null;
        notes = null;
        data = null;
        addresses = null;
        vatNumber = null;
        taxpayer = null;
        domestic = null;
    }

    /**
     * Takes over the values returned by x's getters, including its Addresses, DataTable and
     * Category objects; a null x clears this customer instead.
     */
    @Override
    public void set(CustomerInterface x) {
        super.set(x);
        if (x != null) {
            id = x.getId();
            category = x.getCategory();
            discountRate = x.getDiscountRate();
            notes = x.getNotes();
            addresses = x.getAddresses();
            data = x.getData();
            vatNumber = x.getVatNumber();
            taxpayer = x.isTaxpayer();
            domestic = x.isDomestic();
        } else {
            clear();
        }
    }

    /**
     * A customer counts as empty when it has no Addresses or an empty one, whatever its other
     * fields hold.
     */
    public boolean isEmpty() {
        return (addresses == null || addresses.isEmpty());
    }

    public static void printDataProtectionStatement(Customer customer) {
        generalPDFPrint(customer, new PDFDataProtectionStatement());
    }

    /**
     * Sets the customer on the page only when one is given. It adds actions to e-mail the
     * generated file and to attach it under the customer attachment structure. The printer is
     * initialized before the dialog is built, and deinitialize runs after showDialog returns.
     */
    public static void generalPDFPrint(Customer worksheet, PDFDataProtectionStatement page) {
        if (worksheet != null) {
            page.setCustomer(worksheet);
        }
        PDFPagePrinter pagePrinter = new PDFPagePrinter();
        pagePrinter.addAction(new EmailSendFileAction());
        pagePrinter.addAction(new AttachObjectFileAction(CustomerAttachementDataStructure.DATA_STRUCT));

        pagePrinter.setPrinter(page);

        pagePrinter.initialize();
        SuperDialog sd = new SuperDialog(pagePrinter);
        sd.setLogoVisible(false);
        sd.setButtonsVisible(false);
        sd.showDialog();
        pagePrinter.deinitialize();
    }

    @Override
    public String getVatNumber() {
        return vatNumber;
    }

    @Override
    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

    @Override
    public String getNotes() {
        return notes;
    }

    @Override
    public void setNotes(String jegyzetek) {
        this.notes = jegyzetek;
    }

    @Override
    public Category getCategory() {
        return category;
    }

    @Override
    public void setCategory(Category category) {
        this.category = category;
    }

    @Override
    public Addresses getAddresses() {
        return addresses;
    }

    @Override
    public void setAddresses(Addresses addresses) {
        this.addresses = addresses;
    }

    @Override
    public DataTable getData() {
        return data;
    }

    @Override
    public void setData(DataTable data) {
        this.data = data;
    }

    /**
     * Collects only the referenced objects that are not null, so the set may be empty.
     */
    @Override
    public Set getRelatedObjects() {
        Set s = new HashSet();
        if (category != null) {
            s.add(category);
        }
        if (addresses != null) {
            s.add(addresses);
        }
        if (data != null) {
            s.add(data);
        }
        return s;
    }

    public String getObjectName() {
        return CustomerBundle.getString("CUSTOMER");
    }

    public Icon getObjectIcon(int size) {
        return getIcon(size);
    }

    /**
     * Fallback names from the resource bundle, used when the settings hold no locale-specific
     * category name.
     */
    public final static String DEFAULT_CONTRACTOR_CATEGORY_NAME = CustomerBundle.getString("CUSTOMER_CONTRACTOR");
    public final static String DEFAULT_PROCURER_CATEGORY_NAME = CustomerBundle.getString("CUSTOMER_PROCURER");

    /**
     * Returns null when categories are disabled. Otherwise it reads the name from the setting
     * customer.category.contractor.<default locale>, falling back to the bundle name, and trims
     * it.
     */
    public static Category getDefaultContractorCategory() {
        if (!CustomerConfiguration.CATEGORY_ENABLED) {
            return null;
        }
        String categoryName = Database.getInstance().getSettings()
                .get("customer.category.contractor." + Language.getDefaultLocale().toString(), DEFAULT_CONTRACTOR_CATEGORY_NAME).trim();
        // Example: the setting changes from "A" to "B", so the cached "A" is dropped and "B" is
        // looked up again; a blank setting also drops the cache.
        if (defaultContractorCategory != null && !defaultContractorCategory.getCategoryName().equals(categoryName)) {
            defaultContractorCategory = null;
        }
        // A blank name skips the lookup entirely, so the method returns null.
        if (defaultContractorCategory == null && !categoryName.isEmpty()) {
            defaultContractorCategory = Category.getCategoryForName(CustomerCategoryDataStructure.DATA_STRUCT, categoryName);
            // No category with that name exists yet, so one is created with that name and path and
            // stored immediately; later calls then find it in the cache.
            if (defaultContractorCategory == null) {
                defaultContractorCategory = new Category(CustomerCategoryDataStructure.DATA_STRUCT);
                defaultContractorCategory.setCategoryNameAndPath(categoryName);
                Database.getInstance().getEntityHandler().store(defaultContractorCategory);
            }
        }
        return defaultContractorCategory;
    }

    public static Category getDefaultProcurerCategory() {
        if (!CustomerConfiguration.CATEGORY_ENABLED) {
            return null;
        }
        String categoryName = Database.getInstance().getSettings()
                .get("customer.category.procurer." + Language.getDefaultLocale().toString(), DEFAULT_PROCURER_CATEGORY_NAME).trim();
        if (defaultContractorCategory != null && !defaultContractorCategory.getCategoryName().equals(categoryName)) {
            defaultContractorCategory = null;
        }
        if (defaultContractorCategory == null && !categoryName.isEmpty()) {
            defaultContractorCategory = Category.getCategoryForName(CustomerCategoryDataStructure.DATA_STRUCT, categoryName);
            if (defaultContractorCategory == null) {
                defaultContractorCategory = new Category(CustomerCategoryDataStructure.DATA_STRUCT);
                defaultContractorCategory.setCategoryNameAndPath(categoryName);
                Database.getInstance().getEntityHandler().store(defaultContractorCategory);
            }
        }
        return defaultContractorCategory;
    }

    static void resetDefaultCategories() {
        defaultContractorCategory = null;
        defaultContractorCategory = null;
    }

    /**
     * Scans each column of the data table whose type is e-mail and extracts addresses from the
     * text of its value. Each address is tagged with a record link to this customer and the
     * customer's name.
     */
    public EmailAddressSet getEmailAddressSet(boolean recursive) {
        EmailAddressSet emailAddressSet = new EmailAddressSet();
        try {
            String name = getName();
            if (data != null) {
                for (DataColumn c : data.getColumns()) {
                    if (DataColumnType.EMAIL_TYPE.equals(c.getType())) {
                        emailAddressSet.addWithRecordAndName(
                                EmailFinder.findAddresses(String.valueOf(c.getValue())), new RecordConnection(this), name);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure is logged, and the addresses collected up to that point are still
            // returned.
            Log.error("Get e-mail addresses.", ex);
        }
        return emailAddressSet;
    }

    public Class<? extends IntegratedTable> getDefaultTable() {
        return CustomerTable.class;
    }

    @Override
    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    @Override
    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    /**
     * Notifications show the customer's name, and getNotificationNotice below supplies no notice
     * text.
     */
    public String getNotificationObject() {
        return getName();
    }

    public String getNotificationNotice() {
        return null;
    }

    @Override
    public Boolean isTaxpayer() {
        return taxpayer;
    }

    @Override
    public void setTaxpayer(Boolean taxpayer) {
        this.taxpayer = taxpayer;
    }

    @Override
    public Boolean isDomestic() {
        return domestic;
    }

    @Override
    public void setDomestic(Boolean domestic) {
        this.domestic = domestic;
    }

    /**
     * Adds a domestic/foreign word when domestic is set, then a taxpayer/private-person word. The
     * second word is lower case with a leading space when the first word is present, and
     * capitalised otherwise. Example: domestic false and taxpayer true give "Külföldi adóalany";
     * both null give "".
     */
    public String getDomesticTaxpayerStatus() {
        StringBuilder sb = new StringBuilder();
        if (domestic != null) {
            sb.append(domestic ? "Belföldi" : "Külföldi");
        }
        if (taxpayer != null) {
            if (domestic != null) {
                sb.append(taxpayer ? " adóalany" : " magánszemély");
            } else {
                sb.append(taxpayer ? "Adóalany" : "Magánszemély");
            }
        }
        return sb.toString();
    }
}
