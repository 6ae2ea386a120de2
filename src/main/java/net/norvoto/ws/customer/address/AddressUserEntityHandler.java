/*
 * Loads the owning customer through the address's customer id and hands creation, editing and the
 * datasheet to the customer logic. Clone and cancel return empty reports, and print declines. The
 * popup offers edit and a copy submenu built from the address's own copy items.
 */
package net.norvoto.ws.customer.address;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.customer.CustomerBundle;
import net.norvoto.ws.customer.CustomerHTMLPage;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.UserEntityLogic;
import net.norvoto.ws.database.entity.UserEntityReport;
import net.norvoto.ws.print.HTMLDisplay;

/**
 * User actions on addresses. An address is maintained in the editor of its customer, so creating
 * and editing work on the customer; an address can only be deleted on its own.
 */
public class AddressUserEntityHandler extends UserEntityLogic<Address> {

    @Override
    public UserEntityReport create(Object... params) {
        // A new address comes from creating a customer with the same parameters.
        return Database.getInstance().getUserEntityHandler().create(Customer.class, params);
    }

    @Override
    public UserEntityReport clone(Address orig, Object... params) {
        // An empty report, since addresses are not cloned.
        return new UserEntityReport();
    }

    /**
     * Opens the customer editor and reports the reloaded address.
     */
    @Override
    public UserEntityReport edit(Address orig, Object... params) {
        Customer customer = loadCustomer(orig);
        if (customer == null) {
            // Without a stored customer the address comes back unchanged and not performed.
            return new UserEntityReport(orig);
        }
        UserEntityReport report = Database.getInstance().getUserEntityHandler().edit(customer, params);
        if (report.performed) {
            // Reloaded because the customer editor may have stored changes to this address.
            Database.getInstance().getEntityHandler().load(orig);
        }
        return new UserEntityReport(orig, report.performed, report.dataStructureChanged);
    }

    @Override
    public UserEntityReport cancel(Address orig, Object... params) {
        return new UserEntityReport();
    }

    /**
     * With ask the user is asked and the delete right checked first.
     */
    @Override
    public UserEntityReport delete(boolean ask, Address orig) {
        if (orig == null || orig.getId() == null) {
            return new UserEntityReport(orig);
        }
        // Without ask, finalDelete is called, so neither the question nor the right check runs.
        boolean deleted = ask ? orig.delete() : orig.finalDelete();
        // Success reports just true; failure returns the address unchanged.
        return deleted ? new UserEntityReport(true) : new UserEntityReport(orig);
    }

    @Override
    public boolean print(Address orig) {
        return false;
    }

    @Override
    public List<JComponent> getPopupItems(AutoCloseableIteratorProvider<Address> objects, ActionListener listener, int iconSize) {
        List<JComponent> items = new ArrayList<>();
        // No selection gives an empty menu.
        Address address = objects == null ? null : objects.getSelectedObject();
        if (address == null) {
            return items;
        }
        JMenuItem edit = new JMenuItem(CustomerBundle.getString("CUSTOMER_EDIT"), OnebitIcon.get("onebit_20", iconSize));
        edit.addActionListener(e -> {
            // Goes through the user entity handler, which leads back to edit here and so to the
            // customer editor. The listener is told only when the edit was performed.
            if (Database.getInstance().getUserEntityHandler().edit(address).performed) {
                doAction(listener, e);
            }
        });
        items.add(edit);
        JMenu copy = new JMenu(CustomerBundle.getString("CUSTOMER_COPY_TO_CLIPBOARD"));
        copy.setIcon(TangoIcon.get("actions/edit-copy", iconSize));
        getCopyItems(objects, listener, iconSize).forEach(copy::add);
        items.add(copy);
        return items;
    }

    @Override
    public List<JComponent> getPrintItems(AutoCloseableIteratorProvider<Address> objects, ActionListener listener, int iconSize) {
        return new ArrayList<>();
    }

    @Override
    public List<JComponent> getCopyItems(AutoCloseableIteratorProvider<Address> objects, ActionListener listener, int iconSize) {
        List<JComponent> items = new ArrayList<>();
        Address address = objects.getSelectedObject();
        if (address != null) {
            JMenu holder = new JMenu();
            // The items are built into a throwaway menu and then taken out. getMenuComponents
            // returns an array, so moving the items into another menu later does not disturb this
            // loop.
            address.addCopyPopupItems(null, holder, iconSize);
            for (Component c : holder.getMenuComponents()) {
                items.add((JComponent) c);
            }
        }
        return items;
    }

    /**
     * The datasheet of the address's customer.
     */
    @Override
    public JComponent getDisplayComponent(Address orig) {
        Customer customer = loadCustomer(orig);
        if (customer == null) {
            return null;
        }
        HTMLDisplay display = new HTMLDisplay(new CustomerHTMLPage());
        display.setObject(customer);
        return display;
    }

    private Customer loadCustomer(Address address) {
        if (address == null || address.getCustomerId() == null) {
            return null;
        }
        Customer customer = new Customer();
        customer.setId(address.getCustomerId());
        Database.getInstance().getEntityHandler().load(customer);
        // An id still null after load is taken as meaning there is no such customer.
        return customer.getId() == null ? null : customer;
    }
}
