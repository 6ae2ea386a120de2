package net.norvoto.ws.email;

/**
 * A record that has e-mail addresses, for example a customer.
 */
public interface EmailAddressSetProvider {

    /**
     * @param recursive also collect the addresses of the records this one refers to, e.g. the
     *                  customer of an invoice
     * @return the addresses, bound to the records they were found in
     */
    EmailAddressSet getEmailAddressSet(boolean recursive);
}
