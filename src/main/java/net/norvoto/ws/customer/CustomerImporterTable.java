/*
 * Turns the rows of an import file into new customers. The constructor fixes which data columns
 * take part. getFieldNames and getFieldTypes describe the eight fixed text fields followed by
 * those columns in the same order, and importRecord reads each values array by that same position.
 * Each record builds a city, a single central address and a Customer. It then fills a freshly
 * cleared customer DataTable from the trailing values and stores everything through the entity
 * handler.
 */
package net.norvoto.ws.customer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.norvoto.commons.StringUtils;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.customer.address.Address;
import net.norvoto.ws.customer.address.AddressType;
import net.norvoto.ws.customer.address.Addresses;
import net.norvoto.ws.customer.city.City;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.importer.Importer;
import net.norvoto.ws.database.importer.ImporterFieldType;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.datatable.DataTableUtils;
import net.norvoto.ws.locale.Language;

/**
 * Imports customers: name, postcode, city, state, street address, country, VAT number and notes,
 * followed by the active data columns of importable types. Each record gets the default buyer
 * category; under the Hungarian locale the domestic and taxpayer flags are derived from the data.
 */
public class CustomerImporterTable implements Importer.ImporterTable {

    /**
     * The order of these keys is the order importRecord reads values[0] to values[7]. Adding or
     * moving a key shifts the index of every data column.
     */
    private static final String[] FIXED_FIELDS = {"CUSTOMER_NAME", "CUSTOMER_ZIP", "CUSTOMER_CITY", "CUSTOMER_STATE", "CUSTOMER_ADDRESS", "COUNTRY", "CUSTOMER_VAT_NUMBER", "CUSTOMER_NOTES"};

    private final List<DataColumn> columns = new ArrayList<>();

    /**
     * Only active columns whose type has an import data type are kept, and their list order fixes
     * their positions after the fixed fields.
     */
    public CustomerImporterTable() {
        for (DataColumn c : new DataTable(Customer.TABLE_NAME).getColumns()) {
            if (c.isActive() && DataTableUtils.getImportDataType(c.getType()) != null) {
                columns.add(c);
            }
        }
    }

    @Override
    public String getName() {
        return CustomerBundle.getString("CUSTOMERS");
    }

    @Override
    public String[] getFieldNames() {
        List<String> names = new ArrayList<>();
        for (String key : FIXED_FIELDS) {
            names.add(CustomerBundle.getString(key));
        }
        columns.forEach(c -> names.add(c.getColumnName()));
        return names.toArray(new String[0]);
    }

    @Override
    public ImporterFieldType[] getFieldTypes() {
        // Example: with two importable columns the array has 10 entries, 0 to 7 being text and 8
        // and 9 taken from the column types.
        ImporterFieldType[] types = new ImporterFieldType[FIXED_FIELDS.length + columns.size()];
        Arrays.fill(types, 0, FIXED_FIELDS.length, ImporterFieldType.TEXT_TYPE);
        for (int i = 0; i < columns.size(); i++) {
            types[FIXED_FIELDS.length + i] = DataTableUtils.getImportDataType(columns.get(i).getType());
        }
        return types;
    }

    /**
     * A record without a name is not stored, nor any beyond the number of customers an
     * unactivated program keeps (the limit of CustomerUserEntityHandler.create).
     */
    @Override
    public boolean importRecord(Object[] values) throws Exception {
        String name = (String) values[0];
        // && binds tighter than ||, so a record is refused when the name is null or empty. It is
        // also refused when authentication is on, the program is not activated and the table
        // already holds more than 25 customers.
        if (StringUtils.isNullOrEmpty(name) || DatabaseConfiguration.isAuthenticationEnabled()
                && !Configuration.getInstance().isApplicationActivated() && Database.getInstance().getRecordCount(Customer.TABLE_NAME, null) > 25) {
            return false;
        }
        City city = new City();
        city.setPostcode((String) values[1]);
        city.setCityName((String) values[2]);
        city.setState((String) values[3]);
        Address address = new Address(AddressType.CENTRAL_ADDRESS, name, city, (String) values[4]);
        // The country code is upper-cased, so "hu" is stored as "HU"; a null cell stays null.
        address.setCountry(values[5] == null ? null : ((String) values[5]).toUpperCase());
        Addresses addresses = new Addresses();
        addresses.setAddresses(Arrays.asList(address));

        Customer customer = new Customer();
        customer.setAddresses(addresses);
        customer.setVatNumber((String) values[6]);
        customer.setNotes((String) values[7]);
        customer.setCategory(Customer.getDefaultProcurerCategory());
        // Example: a name containing "Kft." or a VAT number that passes the check digit makes the
        // customer a taxpayer and so domestic; otherwise domestic follows whether the address is
        // foreign. Under other locales both flags stay unset.
        if (Language.HU.equals(Language.getDefaultLocale())) {
            boolean taxpayer = CustomerTools.isHungarianBusiness(name) || CustomerTools.isHungarianVatNumberValid(customer.getVatNumber());
            customer.setTaxpayer(taxpayer);
            customer.setDomestic(taxpayer || !address.isForeign());
        }
        DataTable data = new DataTable(Customer.TABLE_NAME);
        data.clear();
        for (DataColumn c : data.getColumns()) {
            // indexOf looks the column up in the importable list, and index 2, for example, reads
            // values[10]. Columns not found keep no value. Booleans become 1 or 0 and dates become
            // SQL Timestamps. Any other value goes as text through the column type's
            // autoConvertValue.
            int i = columns.indexOf(c);
            Object value = i < 0 ? null : values[FIXED_FIELDS.length + i];
            if (value instanceof Boolean) {
                c.setValue((Boolean) value ? 1 : 0);
            } else if (value instanceof Date) {
                c.setValue(new Timestamp(((Date) value).getTime()));
            } else if (value != null) {
                c.setValue(c.getType().autoConvertValue(value.toString()));
            }
        }
        customer.setData(data);
        Database.getInstance().getEntityHandler().store(customer);
        // Success is judged by whether storing assigned an id.
        return customer.getId() != null;
    }
}
