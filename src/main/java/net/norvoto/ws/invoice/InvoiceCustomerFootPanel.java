/*
 * A footer tab that shows one invoice party, seller or buyer depending on its InvoiceCustomerType,
 * as an HTML table drawn by InvoiceCustomerHTMLPage. The host calls showTab to ask whether the
 * current selection holds a party of this tab's type, setObjects to pick that party, and fillTab
 * to push it into the display. setObjects must run before fillTab, because fillTab reads only the
 * customer field that setObjects leaves behind. setType sets the tab's title, tooltip and icon,
 * and initialize enables the tab only while the customer module is active.
 */
package net.norvoto.ws.invoice;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.Icon;

import net.norvoto.ws.customer.CustomerModule;
import net.norvoto.ws.footer.FooterTabInterface;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.module.footer.AbstractFooterTab;
import net.norvoto.ws.print.HTMLDisplay;
import net.norvoto.ws.system.Initializer;

public class InvoiceCustomerFootPanel
    extends AbstractFooterTab
    implements FooterTabInterface, Initializer
{
    private String            tabTooltip = "";
    private Icon                  tabIcon = null;
    private String               tabTitle = "";
    
    private InvoiceCustomerType type;
    private InvoiceCustomer     customer;
    private HTMLDisplay          display;
    
    /**
     * The display is null until initComponents runs, so it must be built before the page renderer
     * and border are set on it.
     */
    public InvoiceCustomerFootPanel()
    {
        initComponents();
        display.setHtmlPage(new InvoiceCustomerHTMLPage());
        display.setBorder(0);
    }
    
    /**
     * Chains to the no-argument constructor so the display exists, then lets setType fill the
     * title, tooltip and icon from the type.
     */
    public InvoiceCustomerFootPanel(InvoiceCustomerType type, String key)
    {
        this();
        setType(type);
    }

    @Override
    public void initialize()
    {
        // The tab's enabled state follows whether CustomerModule is active, and the display is
        // emptied in both cases so no party from an earlier selection stays visible.
        if (Modules.getInstance().isModuleActive(CustomerModule.class))
            setEnabled(true);
        else
            setEnabled(false);
        clear();

    }

    @Override
    public void deinitialize()
    {
        /** Nothing to do */
    }

    /**
     * Resets customer and then scans the whole selection. If several InvoiceCustomer objects of
     * this type match, the last one in iteration order is kept. A match without an id leaves
     * customer null. type must be set first, because it is dereferenced for each InvoiceCustomer
     * found.
     */
    public void setObjects(Collection<Object> list, Collection<Integer> rows)
    {
        customer = null;

        for (Object o : list)
            if (o instanceof InvoiceCustomer && type.equals(((InvoiceCustomer)o).getType()))
                setInvoiceCustomer((InvoiceCustomer)o);
    }

    /**
     * Shows the customer chosen by the latest setObjects call and does not read the list or rows
     * arguments.
     */
    public void fillTab(Collection<Object> list, Collection<Integer> rows)
    {
        if (customer == null)
        {
            clear();
            return;
        }

        display.setObject(customer);
    }

    /**
     * Returns true at the first InvoiceCustomer of this tab's type. For example, a selection
     * holding a SELLER and a BUYER makes both the SELLER tab and the BUYER tab visible.
     */
    public boolean showTab(Collection<Object> list, Collection<Integer> rows)
    {
        for (Object o : list)
            if (o instanceof InvoiceCustomer && type.equals(((InvoiceCustomer)o).getType()))
                return true;
        return false;
    }

    public void updateTitle(Collection<Object> list, Collection<Integer> rows)
    {
        /** NOTHING TO DO */
    }

    private void clear()
    {
        display.setObject(null);
    }

    private void setInvoiceCustomer(InvoiceCustomer x)
    {
        // A party with no id counts as no party, so fillTab clears the display instead of
        // rendering it.
        if (x == null || x.getId() == null)
        {
            customer = null;
            return;
        }

        customer = x;
    }

    public String getTabTitle()
    {
        return tabTitle;
    }

    public Icon getTabIcon()
    {
        return tabIcon;
    }

    public Class getObjectClass()
    {
        return InvoiceCustomer.class;
    }

    public void setTabIcon(Icon tabIcon)
    {
        this.tabIcon = tabIcon;
    }

    public void setTabTitle(String tabTitle)
    {
        this.tabTitle = tabTitle;
    }

    public void setTabTooltip(String tabTooltip)
    {
        this.tabTooltip = tabTooltip;
    }

    /**
     * Declared final because the constructor calls it. A null type resets the title and tooltip to
     * empty and the icon to null. Otherwise the icon is requested at 22 pixels.
     */
    public final void setType(InvoiceCustomerType type)
    {
        this.type = type;
        
        if (type != null)
        {
            tabTitle = type.getName();
            tabTooltip = type.getName();
            tabIcon = type.getIcon(22);
        }
        else
        {
            tabTitle = "";
            tabTooltip = "";
            tabIcon = null;
        }
    }
    
    private void initComponents()
    {
        display = new HTMLDisplay();

        setLayout(new BorderLayout());
        add(display, BorderLayout.CENTER);
    }
    
}
