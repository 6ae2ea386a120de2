/*
 * Attachment storage for customers, registered as CUSTOMER_ATTACHEMENT, which is the structure
 * Customer's PDF attach action writes to.
 */
package net.norvoto.ws.customer;

import net.norvoto.ws.attachement.AttachementDataStructure;

public class CustomerAttachementDataStructure extends AttachementDataStructure {

    public CustomerAttachementDataStructure() {
        super(DATA_STRUCT);
    }

    public static final String DATA_STRUCT = "CUSTOMER_ATTACHEMENT";

}
