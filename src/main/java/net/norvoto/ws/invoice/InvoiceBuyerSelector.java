/*
 * Swing panel for choosing an invoice buyer and, when there is a choice, one of the buyer's
 * addresses. Picking a customer in the chooser, or calling setBuyer, rebuilds the address combo
 * box and preselects an address. It then fires buyerSelected to listeners on the panel's action
 * listener set, and picking an address fires addressSelected. The address row is shown only when
 * the customer has more than one address. initialize and deinitialize are passed on to the
 * chooser.
 */
package net.norvoto.ws.invoice;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.norvoto.swings.ActionListenerSet;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.customer.CustomerChooser;
import net.norvoto.ws.customer.address.Address;
import net.norvoto.ws.customer.address.AddressListCellRenderer;
import net.norvoto.ws.customer.address.AddressType;
import net.norvoto.ws.customer.address.Addresses;
import net.norvoto.ws.locale.ExtendedLocale;

public class InvoiceBuyerSelector extends JPanel implements ActionListener {

    private static final ResourceBundle bundle = InvoiceBundle.getResource();

    private final ActionListenerSet actionListenerSet;
    private ExtendedLocale extendedLocale;

    /**
     * initComponents must run first because the following lines use the labels, combo box and
     * chooser it creates; the panel then listens on the chooser's own listener set.
     */
    public InvoiceBuyerSelector() {
        initComponents();

        actionListenerSet = new ActionListenerSet(this);
        setAddressChooserVisible(false);
        customerChooser.getActionListenerSet().addActionListener(this);
    }

    private void initComponents() {

        customerLabel = new JLabel();
        addressLabel = new JLabel();
        customerChooser = new CustomerChooser();
        addresses = new JComboBox<>();

        // Focus that reaches the panel is handed to the customer chooser, so keyboard input goes
        // to the customer field.
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                InvoiceBuyerSelector.this.formFocusGained(evt);
            }
        });
        setLayout(new GridBagLayout());

        customerLabel.setText(bundle.getString("INVOICE_CUSTOMER") + ":"); // NOI18N
        // Two-column grid: right-aligned labels in column 0 and left-aligned controls in column 1,
        // with the customer on row 0 and the address on row 1.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(customerLabel, gridBagConstraints);

        addressLabel.setText(bundle.getString("INVOICE_ADDRESS") + ":"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(addressLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        add(customerChooser, gridBagConstraints);

        // Minimum and preferred size are set to the same value, so the combo asks the layout for
        // 500 by 30 pixels in both cases.
        addresses.setMinimumSize(new Dimension(500, 30));
        addresses.setPreferredSize(new Dimension(500, 30));
        addresses.setRenderer(new AddressListCellRenderer());
        addresses.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                InvoiceBuyerSelector.this.addressesActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(addresses, gridBagConstraints);
    }

    private void addressesActionPerformed(ActionEvent evt) {
        // Passes any combo box action on to the panel's listeners under the command
        // addressSelected.
        actionListenerSet.fireActionPerformed("addressSelected");
    }

    private void formFocusGained(FocusEvent evt) {
        customerChooser.requestFocusInWindow();
    }

    public Customer getCustomer() {
        return customerChooser.getCustomer();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Only events from the customer chooser trigger a rebuild; events from other sources are
        // ignored.
        if (event.getSource() == customerChooser) {
            privateSelect(customerChooser.getCustomer());
        }
    }

    /**
     * A null customer, or one with no addresses, gives an empty model and a hidden address row,
     * and a buyerSelected event is still fired.
     */
    private void privateSelect(Customer customer) {
        DefaultComboBoxModel model = new DefaultComboBoxModel<>();

        if (customer != null) {
            Addresses addr = customer.getAddresses();

            if (addr != null && !addr.isEmpty()) {
                for (Address address : addr.getAddresses()) {
                    model.addElement(address);
                }

                // Preselection order: the invoice-type address, then the central address, then the
                // first listed one. For addresses A and B where B is central and neither is an
                // invoice address, the model holds A and B with B selected, and the row is shown.
                Address address = addr.getAddress(AddressType.INVOICE_ADDRESS);
                if (address == null) {
                    address = addr.getCentralAddress();
                }
                if (address == null) {
                    address = addr.getAddresses().iterator().next();
                }

                model.setSelectedItem(address);
            }
        }

        addresses.setModel(model);

        // A single address needs no choice, so the row stays hidden until there are at least two.
        setAddressChooserVisible(addresses.getItemCount() > 1);

        actionListenerSet.fireActionPerformed("buyerSelected");
    }

    public void initialize() {
        // The chooser gets the procurer category as its default before it is initialized, and the
        // address combo starts empty.
        customerChooser.setDefaultCategory(Customer.getDefaultProcurerCategory());
        customerChooser.initialize();
        addresses.setModel(new DefaultComboBoxModel<>());
    }

    public void deinitialize() {
        customerChooser.deinitialize();
    }

    public void setBuyer(Customer buyer) {
        // privateSelect is called directly, so the address list and the buyerSelected event follow
        // even when the customer is set from code.
        customerChooser.setCustomer(buyer);
        privateSelect(buyer);
    }

    /**
     * Label and combo are toggled together, so the address row appears or disappears as one unit.
     */
    private void setAddressChooserVisible(boolean visible) {
        addressLabel.setVisible(visible);
        addresses.setVisible(visible);
    }

    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }

    /**
     * Delegates to the chooser, so it reflects only the customer choice, not the address.
     */
    public boolean isSelected() {
        return customerChooser.isSelected();
    }

    public void setLanguage(ExtendedLocale locale) {
        extendedLocale = locale;
    }

    private JLabel customerLabel;
    private JLabel addressLabel;
    private CustomerChooser customerChooser;
    private JComboBox addresses;
}
