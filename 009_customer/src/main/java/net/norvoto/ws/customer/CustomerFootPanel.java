package net.norvoto.ws.customer;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.Icon;

import net.norvoto.ws.footer.FooterTabInterface;
import net.norvoto.ws.module.footer.AbstractFooterTab;
import net.norvoto.ws.print.HTMLDisplay;
import net.norvoto.ws.system.Initializer;

/**
 * Footer tab with the datasheet of the first customer among the selected objects.
 */
public class CustomerFootPanel extends AbstractFooterTab implements FooterTabInterface, Initializer {

    private final HTMLDisplay display = new HTMLDisplay(new CustomerHTMLPage());
    private Customer customer;

    public CustomerFootPanel() {
        setLayout(new BorderLayout());
        add(display, BorderLayout.CENTER);
    }

    @Override
    public void initialize() {
        display.setObject(null);
    }

    @Override
    public void deinitialize() {
    }

    private static Customer findCustomer(Collection<Object> objects) {
        for (Object o : objects) {
            if (o instanceof Customer && ((Customer) o).getId() != null) {
                return (Customer) o;
            }
        }
        return null;
    }

    public void setObjects(Collection<Object> objects, Collection<Integer> indices) {
        customer = findCustomer(objects);
    }

    public void fillTab(Collection<Object> objects, Collection<Integer> indices) {
        display.setObject(customer);
    }

    public boolean showTab(Collection<Object> objects, Collection<Integer> indices) {
        return findCustomer(objects) != null;
    }

    public String getTabTitle() {
        return CustomerBundle.getString("CUSTOMER");
    }

    public Icon getTabIcon() {
        return Customer.getIcon(22);
    }

    public Class getObjectClass() {
        return Customer.class;
    }
}
