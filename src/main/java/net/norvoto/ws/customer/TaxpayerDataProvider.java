package net.norvoto.ws.customer;

import net.norvoto.ws.customer.address.Address;

/**
 * Source of a taxpayer's name and address for a tax number, used to fill the customer editor.
 */
public interface TaxpayerDataProvider {

    /**
     * Returns the central address of the taxpayer, or null when there is no data. In interactive
     * mode the provider may ask or inform the user.
     */
    Address getTaxpayerData(String taxNumber, boolean interactive);
}
