package net.norvoto.ws.customer;

/**
 * Features of the customer module an application may switch off before the module starts.
 */
public class CustomerConfiguration {

    /**
     * Customer categories: the category column, tree and default categories.
     */
    public static boolean CATEGORY_ENABLED = true;
    public static boolean VAT_NUMBER_ENABLED = true;
    public static boolean DISCOUNT_ENABLED = true;
    /**
     * Invoice, postal, delivery and site addresses beside the central address.
     */
    public static boolean MORE_ADDRESSES_ENABLED = true;

    private CustomerConfiguration() {
    }
}
