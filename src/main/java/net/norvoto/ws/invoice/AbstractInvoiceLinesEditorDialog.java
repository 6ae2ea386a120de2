package net.norvoto.ws.invoice;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import net.norvoto.swings.DateChooser;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.item.structure.ItemDirection;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.units.PaymentType;

/**
 * Common part of the editors of new invoice data: payment, dates, notes and the lines, which are
 * edited as item movements of the given direction.
 */
public abstract class AbstractInvoiceLinesEditorDialog extends AbstractInvoiceEditorDialog {

    protected final JComboBox<PaymentType> paymentType = new JComboBox<>(PaymentType.getPaymentTypes().toArray(new PaymentType[0]));
    protected final DateChooser deliverTime = new DateChooser();
    protected final DateChooser deadline = new DateChooser();
    protected final JCheckBox paid = new JCheckBox(InvoiceBundle.getString("INVOICE_PAYED"));
    protected final JTextArea notes = new JTextArea(5, 60);
    protected final JTabbedPane tabs = new JTabbedPane();
    protected final InvoiceItemListEditorTabs itemTabs;
    /**
     * Chooses the other party: the buyer of an outgoing, the supplier of an incoming invoice.
     */
    protected final InvoiceBuyerSelector customerSelector = new InvoiceBuyerSelector();

    private Customer selectedCustomer;
    private boolean initialized = false;

    /**
     * @param key settings key of the item editors, e.g. "outgoing"
     */
    protected AbstractInvoiceLinesEditorDialog(String key, ItemDirection direction) {
        itemTabs = new InvoiceItemListEditorTabs(key, direction, tabs);
        tabs.addTab(InvoiceBundle.getString("INVOICE_NOTES"), new JScrollPane(notes));
    }

    /**
     * Puts the head panel above the tabs of lines and notes.
     */
    protected void layoutEditor(JPanel head) {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setPreferredSize(new Dimension(900, 650));
        setLayout(new BorderLayout());
        add(head, BorderLayout.NORTH);
        add(tabs, BorderLayout.CENTER);
    }

    /**
     * The customer is shown in the selector once the editor is initialized.
     */
    protected void selectCustomer(Customer customer) {
        selectedCustomer = customer;
        if (initialized && customer != null) {
            customerSelector.setBuyer(customer);
        }
    }

    @Override
    public void initialize() {
        initialized = true;
        customerSelector.initialize();
        if (selectedCustomer != null) {
            customerSelector.setBuyer(selectedCustomer);
        }
    }

    /**
     * May run more than once; only the first call after initialize acts.
     */
    @Override
    public void deinitialize() {
        if (initialized) {
            initialized = false;
            customerSelector.deinitialize();
        }
    }

    /**
     * Fills what was not given: the default payment type of invoices and today's dates.
     */
    protected void initializeDefaults(DateChooser... dates) {
        if (invoice.getPaymentType() == null) {
            PaymentType type = PaymentType.getDefaultPaymentType("invoice");
            paymentType.setSelectedItem(type == null ? PaymentType.WIRE : type);
        }
        for (DateChooser chooser : dates) {
            if (chooser.getDate() == null) {
                chooser.setDate(new Date());
            }
        }
    }

    protected boolean warn(String key) {
        Io.showWarningMessage(getTitle(), InvoiceBundle.getString(key));
        return false;
    }

    /**
     * Takes the edited lines, their net and tax sums, the payment, dates and notes into the
     * invoice. A paid invoice is paid in full, now unless a payment time was given.
     */
    protected void commit(List<InvoiceItem> items) {
        BigDecimal net = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;
        for (InvoiceItem item : items) {
            net = net.add(item.getReducedNetSum() == null ? BigDecimal.ZERO : item.getReducedNetSum());
            tax = tax.add(item.getReducedTaxSum() == null ? BigDecimal.ZERO : item.getReducedTaxSum());
        }
        invoice.setItems(items);
        invoice.setNetSum(net);
        invoice.setTaxSum(tax);
        invoice.setPaymentType((PaymentType) paymentType.getSelectedItem());
        invoice.calcRoundedSum();
        invoice.setDeliverTime(deliverTime.getDate());
        invoice.setDeadline(deadline.getDate());
        invoice.setPaid(paid.isSelected());
        invoice.setPaymentTime(paid.isSelected() ? (invoice.getPaymentTime() == null ? new Date() : invoice.getPaymentTime()) : null);
        invoice.setPaidSum(paid.isSelected() ? invoice.getRoundedGrossSum() : null);
        invoice.setNotes(notes.getText().trim());
    }

    @Override
    public void setPaymentType(PaymentType type) {
        super.setPaymentType(type);
        if (type != null) {
            paymentType.setSelectedItem(type);
        }
    }

    @Override
    public void setDeliverTime(Date date) {
        super.setDeliverTime(date);
        deliverTime.setDate(date);
    }

    @Override
    public void setDeadline(Date date) {
        super.setDeadline(date);
        deadline.setDate(date);
    }

    @Override
    public void setPaid(boolean value) {
        super.setPaid(value);
        paid.setSelected(value);
    }

    @Override
    public void setNotes(String text) {
        super.setNotes(text);
        notes.setText(text);
    }
}
