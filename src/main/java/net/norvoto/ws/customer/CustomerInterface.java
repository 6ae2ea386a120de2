package net.norvoto.ws.customer;

import java.math.BigDecimal;

import net.norvoto.ws.customer.address.Addresses;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.module.category.Category;

/**
 * Accessor pairs of the values a Customer stores; Customer.set copies them through this contract.
 * Null taxpayer and domestic flags mean unknown.
 */
public interface CustomerInterface {

    Integer getId();

    void setId(Integer id);

    Category getCategory();

    void setCategory(Category category);

    Addresses getAddresses();

    void setAddresses(Addresses addresses);

    BigDecimal getDiscountRate();

    void setDiscountRate(BigDecimal discountRate);

    String getNotes();

    void setNotes(String notes);

    DataTable getData();

    void setData(DataTable data);

    String getVatNumber();

    void setVatNumber(String vatNumber);

    Boolean isTaxpayer();

    void setTaxpayer(Boolean taxpayer);

    Boolean isDomestic();

    void setDomestic(Boolean domestic);
}
