/*
 * Edits the payment of a saved outgoing invoice. set loads the invoice, fills the info label and
 * payment fields, then syncs their enabled state. Ticking paid calls updatePayment to fill empty
 * defaults. action parses the sum and writes paid state, time and sum back to the invoice. set
 * must run first, because getTitle and updatePayment read the invoice.
 */
package net.norvoto.ws.invoice;

import java.math.BigDecimal;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.norvoto.swings.DateChooser;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.system.Io;

/**
 * Editor of a stored outgoing invoice. The printed invoice cannot change, so only its payment is
 * edited: whether it is paid, when, and how much.
 */
public class OutgoingInvoiceEditorDialog extends AbstractInvoiceEditorDialog {

    private final JLabel info = new JLabel();
    private final JCheckBox paid = new JCheckBox(InvoiceBundle.getString("INVOICE_PAYED"));
    private final DateChooser paymentTime = new DateChooser();
    private final JTextField paidSum = new JTextField(12);

    public OutgoingInvoiceEditorDialog() {
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        addRow(this, null, info);
        addRow(this, null, paid);
        addRow(this, InvoiceBundle.getString("INVOICE_PAYMENT_TIME"), paymentTime);
        addRow(this, InvoiceBundle.getString("INVOICE_PAID_SUM"), paidSum);
        // Fires only on user clicks; set calls updatePayment itself after loading the values.
        paid.addActionListener(e -> updatePayment());
    }

    /**
     * Ticking paid fills in today and the rounded gross sum when they are empty.
     */
    private void updatePayment() {
        if (paid.isSelected()) {
            if (paymentTime.getDate() == null) {
                paymentTime.setDate(new Date());
            }
            if (paidSum.getText().trim().isEmpty()) {
                paidSum.setText(invoice.getRoundedGrossSum().toPlainString());
            }
        }
        // Unpaid keeps the fields' values visible but disabled, and action does not save them.
        paymentTime.setEnabled(paid.isSelected());
        paidSum.setEnabled(paid.isSelected());
    }

    @Override
    public void initialize() {
    }

    @Override
    public void deinitialize() {
    }

    @Override
    public void set(InvoiceInterface x) {
        super.set(x);
        // A null customer name shows as an empty line.
        info.setText("<html><b>" + invoice.getReferenceNumber() + "</b><br>" + (invoice.getCustomerName() == null ? "" : invoice.getCustomerName())
                + "<br>" + InvoiceBundle.getString("INVOICE_GROSS_SUM_SHORT") + ": " + Format.getCurrencyFormat().format(invoice.getRoundedGrossSum()) + "</html>");
        paid.setSelected(invoice.isPaid());
        paymentTime.setDate(invoice.getPaymentTime());
        paidSum.setText(invoice.getPaidSum() == null ? "" : invoice.getPaidSum().toPlainString());
        updatePayment();
    }

    @Override
    public boolean action(boolean okPressed) {
        if (!okPressed) {
            return true;
        }
        BigDecimal sum;
        try {
            // An unparsable text keeps the editor open and puts focus back on the field.
            sum = parseDecimal(paidSum.getText());
        } catch (NumberFormatException e) {
            Io.showWarningMessage(getTitle(), InvoiceBundle.getString("INVOICE_WRONG_PAID_SUM"));
            paidSum.requestFocusInWindow();
            return false;
        }
        invoice.setPaid(paid.isSelected());
        // Unticking paid clears both time and sum. When paid with no parsed sum, the rounded gross
        // sum is stored; for a gross of 1234.60, that is whatever getRoundedGrossSum returns for
        // it.
        invoice.setPaymentTime(paid.isSelected() ? paymentTime.getDate() : null);
        invoice.setPaidSum(paid.isSelected() ? (sum == null ? invoice.getRoundedGrossSum() : sum) : null);
        return true;
    }

    @Override
    public String getTitle() {
        return InvoiceBundle.getString("INVOICE_EDIT_INVOICE") + (invoice.getReferenceNumber() == null ? "" : " (" + invoice.getReferenceNumber() + ")");
    }
}
