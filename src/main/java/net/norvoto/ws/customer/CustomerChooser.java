/*
 * Clicks on the read-only name field or the search button open a table dialog, the add button
 * creates a customer through the user entity handler, and the clear button empties the choice.
 * Picked and created customers are reloaded from the database by id before select is called.
 * select updates the shown name, then notifies the listeners held in the ActionListenerSet. The
 * current customer field is the only state these paths share, and choose also reads it to
 * preselect that customer's row.
 */
package net.norvoto.ws.customer;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import net.norvoto.swings.ActionListenerSet;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.UserEntityReport;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.module.category.Category;
import net.norvoto.ws.system.Initializer;

/**
 * Shows the chosen customer and lets the user pick one from the customer table or create a new
 * one in the default category. Each change fires "customerSelected" with this chooser as source.
 */
public class CustomerChooser extends JPanel implements Initializer {

    private static final ResourceBundle bundle = CustomerBundle.getResource();

    /**
     * Listeners registered here receive the event from select; the set is created with this panel
     * as the event source.
     */
    private final ActionListenerSet actionListenerSet = new ActionListenerSet(this);
    /**
     * Not editable, so its text changes only through setCustomer; a mouse click on it acts like
     * the search button.
     */
    private final JTextField name = new JTextField();
    private Customer customer;
    private Category defaultCategory;

    public CustomerChooser() {
        setLayout(new BorderLayout(5, 0));
        setPreferredSize(new Dimension(500, 30));
        name.setEditable(false);
        name.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                choose();
            }
        });
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.setBorderPainted(false);
        bar.setOpaque(false);
        // Clearing goes through select with null, so listeners are told about the empty choice as
        // well.
        bar.add(button(TangoIcon.get("actions/system-search", 16), "CUSTOMER_CHOOSE", e -> choose()));
        bar.add(button(Customer.getIcon(16), "CUSTOMER_ADD", e -> create()));
        bar.add(button(TangoIcon.get("actions/edit-clear", 16), "CUSTOMER_CLEAR", e -> select(null)));
        add(name, BorderLayout.CENTER);
        add(bar, BorderLayout.EAST);
    }

    /**
     * Builds a non-focusable toolbar button whose tooltip is looked up in the bundle by key; a
     * missing key makes ResourceBundle throw MissingResourceException.
     */
    private JButton button(Icon icon, String tooltipKey, ActionListener action) {
        JButton b = new JButton(icon);
        b.addActionListener(action);
        b.setToolTipText(bundle.getString(tooltipKey));
        b.setFocusable(false);
        return b;
    }

    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }

    public Customer getCustomer() {
        return customer;
    }

    /**
     * Shows the customer without firing an event.
     */
    public void setCustomer(Customer customer) {
        // A customer without an id counts as no customer, so an unsaved object is never shown or
        // reported as selected; for example a new Customer() with a null id leaves the field
        // empty.
        this.customer = customer == null || customer.getId() == null ? null : customer;
        name.setText(this.customer == null ? "" : this.customer.toString());
        // Moves the caret to the start so a long name is shown from its beginning.
        name.setCaretPosition(0);
    }

    public boolean isSelected() {
        // True only after a customer with an id has been set.
        return customer != null;
    }

    /**
     * Category given to customers created here.
     */
    public void setDefaultCategory(Category defaultCategory) {
        this.defaultCategory = defaultCategory;
    }

    @Override
    public void initialize() {
        // Re-applies the current customer so the field text is refreshed whenever the panel is
        // initialized.
        setCustomer(customer);
    }

    @Override
    public void deinitialize() {
    }

    @Override
    public boolean requestFocusInWindow() {
        return name.requestFocusInWindow();
    }

    /**
     * The customer is set before the event fires, so listeners that call getCustomer see the new
     * value.
     */
    private void select(Customer c) {
        setCustomer(c);
        actionListenerSet.fireActionPerformed("customerSelected");
    }

    private void create() {
        // The default category may be null when setDefaultCategory was never called; it is passed
        // on as it stands.
        UserEntityReport report = Database.getInstance().getUserEntityHandler().create(Customer.class, defaultCategory);
        // Only a performed report that carries a Customer leads to a selection; otherwise the
        // current choice stays and no event fires.
        if (report.performed && report.object instanceof Customer) {
            selectStored(((Customer) report.object).getId());
        }
    }

    /**
     * Selects the customer as stored, with only the addresses kept in the database.
     */
    private void selectStored(Integer customerId) {
        // A fresh object holding only the id is filled by the entity handler's load, so the
        // selection reflects the stored state, not the object returned by the creator or the table
        // row.
        Customer c = new Customer();
        c.setId(customerId);
        Database.getInstance().getEntityHandler().load(c);
        select(c);
    }

    /**
     * Opens the customer table; OK or a double click takes the selected row.
     */
    private void choose() {
        CustomerTable table = new CustomerTable();
        table.setKey("customer.chooser");
        DialogPanel panel = new DialogPanel();
        panel.setTitle(bundle.getString("CUSTOMER_CHOOSE"));
        panel.setLogo(Customer.getIcon(48));
        panel.setLayout(new BorderLayout());
        panel.setPreferredSize(new Dimension(800, 500));
        panel.add(table, BorderLayout.CENTER);
        SuperDialog dialog = new SuperDialog(panel);
        // A double click on a row with a selection closes the dialog as if OK were pressed, so
        // showDialog below returns true.
        table.getTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && table.getSelectedObject() != null) {
                    dialog.setOkPressed(true);
                    dialog.setVisible(false);
                }
            }
        });
        // The table is initialized and filled before the current customer's row is selected, so
        // that row is present when selectId runs.
        table.initialize();
        table.refill();
        if (customer != null) {
            table.selectId(customer.getId());
        }
        // Cancel, or OK with no row selected, leaves the choice unchanged and fires no event.
        if (dialog.showDialog() && table.getSelectedObject() != null) {
            selectStored(table.getSelectedObject().getId());
        }
        // Runs after the dialog has closed, whichever way it was closed.
        table.deinitialize();
    }
}
