package net.norvoto.ws.customer.address;

import net.norvoto.ws.customer.city.City;

/**
 * Accessor pairs of the values an Address stores; Address.set copies them through this contract.
 */
public interface AddressInterface {

    Integer getId();

    void setId(Integer id);

    Integer getCustomerId();

    void setCustomerId(Integer customerId);

    AddressType getType();

    void setType(AddressType type);

    String getAddressName();

    void setAddressName(String addressName);

    City getCity();

    void setCity(City city);

    String getStreet();

    void setStreet(String street);

    /**
     * Two letter ISO code; null or empty means the default locale's country.
     */
    String getCountry();

    void setCountry(String country);
}
