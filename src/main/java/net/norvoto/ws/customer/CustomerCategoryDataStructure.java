/*
 * Category storage for customers, registered as CUSTOMER_CATEGORY, which Customer's default
 * category lookups search and store into.
 */
package net.norvoto.ws.customer;

import net.norvoto.ws.module.category.CategoryDataStructure;

public class CustomerCategoryDataStructure extends CategoryDataStructure {

    public CustomerCategoryDataStructure() {
        super(DATA_STRUCT);
    }

    public static final String DATA_STRUCT = "CUSTOMER_CATEGORY";

}
