package net.norvoto.ws.customer;

import javax.swing.Icon;

import net.norvoto.ws.module.footer.DatasheetFooterTab;

/**
 * Footer tab with the datasheet of the first customer among the selected objects.
 */
public class CustomerFootPanel extends DatasheetFooterTab {

    public CustomerFootPanel() {
        super(new CustomerHTMLPage(), Customer.class);
    }

    public String getTabTitle() {
        return CustomerBundle.getString("CUSTOMER");
    }

    public Icon getTabIcon() {
        return Customer.getIcon(22);
    }
}
