/*
 * Edits a purchase invoice and makes it ready to store. After the constructor builds the form,
 * initialize shows any remembered supplier and fills default payment type and dates. set loads a
 * stored invoice into the fields and the line tabs. action checks the input and copies it into the
 * inherited invoice, taking the sums from the lines, or from the typed fields when there are no
 * lines. store then writes both parties, the invoice and its item movements, and ends the editing
 * with deinitialize.
 */
package net.norvoto.ws.invoice;

import java.math.BigDecimal;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.norvoto.swings.DateChooser;
import net.norvoto.ws.company.Company;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.item.exception.ItemException;
import net.norvoto.ws.item.logic.ItemLogic;
import net.norvoto.ws.item.structure.Item;
import net.norvoto.ws.item.structure.ItemDirection;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

/**
 * Editor of an incoming (purchase) invoice: the supplier, its own reference number, dates,
 * payment, sums and the bought lines. Without lines the sums are typed in.
 */
public class IncommingInvoiceEditorDialog extends AbstractInvoiceLinesEditorDialog {

    private final JTextField referenceNumber = new JTextField(20);
    private final DateChooser invoiceDate = new DateChooser();
    private final JCheckBox printCertificate = new JCheckBox(InvoiceBundle.getString("INVOICE_PRINT_CASH_CERTIFICATE"));
    private final JTextField netSum = new JTextField(12);
    private final JTextField taxSum = new JTextField(12);

    /**
     * The settings key "incomming" and ItemDirection.INWARD make the line tabs edit goods coming
     * in. The head rows appear in the order they are added here.
     */
    public IncommingInvoiceEditorDialog() {
        super("incomming", ItemDirection.INWARD);
        invoice.setType(InvoiceType.INCOMMING_INVOICE);
        invoice.setModificationIndex(1);
        JPanel head = new JPanel();
        addRow(head, InvoiceBundle.getString("INVOICE_SUPPLIER"), customerSelector);
        addRow(head, InvoiceBundle.getString("INVOICE_REFERENCE_NUMBER"), referenceNumber);
        addRow(head, InvoiceBundle.getString("INVOICE_INVOICE_DATE"), invoiceDate);
        addRow(head, InvoiceBundle.getString("INVOICE_DELIVERY_TIME"), deliverTime);
        addRow(head, InvoiceBundle.getString("INVOICE_DEADLINE"), deadline);
        addRow(head, InvoiceBundle.getString("INVOICE_PAYMENT_TYPE"), paymentType);
        addRow(head, null, paid);
        addRow(head, null, printCertificate);
        addRow(head, InvoiceBundle.getString("INVOICE_NET_SUM"), netSum);
        addRow(head, InvoiceBundle.getString("INVOICE_TAX_SUM"), taxSum);
        // The cash certificate option is shown only when a cash manager exists.
        // isPrintCertificateSelected also requires it to be visible, so a hidden box never counts
        // as selected.
        printCertificate.setVisible(InvoiceModule.getCashManager() != null);
        layoutEditor(head);
    }

    @Override
    public void initialize() {
        super.initialize();
        // This runs after super.initialize has shown the supplier. It selects the default invoice
        // payment type only if the invoice has none, and sets today for each of the three dates
        // still empty.
        initializeDefaults(invoiceDate, deliverTime, deadline);
    }

    /**
     * Loads a stored incoming invoice. The stored item movements are edited when there are any,
     * otherwise the invoice lines.
     */
    @Override
    public void set(InvoiceInterface x) {
        super.set(x);
        setCustomerId(x.getCustomerId());
        referenceNumber.setText(x.getReferenceNumber());
        invoiceDate.setDate(x.getInvoiceDate());
        setDeliverTime(x.getDeliverTime());
        setDeadline(x.getDeadline());
        setPaymentType(x.getPaymentType());
        setPaid(x.isPaid());
        setNetSum(x.getNetSum());
        setTaxSum(x.getTaxSum());
        setNotes(x.getNotes());
        try {
            // An invoice without an id has no stored movements, so items stays null and the
            // invoice's own lines are used.
            List<Item> items = x.getId() == null ? null : ItemLogic.loadList(new RecordConnection(Invoice.TABLE_NAME, x.getId()));
            // An empty or missing movement list falls back to the invoice lines. The raw casts let
            // either list type reach setItems(List).
            setItems(items == null || items.isEmpty() ? (List) x.getItems() : (List) items);
        } catch (ItemException e) {
            Log.error("Load items of incomming invoice.", e);
            // If loading fails, the invoice lines are edited instead, so the editor still opens.
            setItems(x.getItems());
        }
    }

    /**
     * The customer with this id becomes the chosen supplier.
     */
    @Override
    public void setCustomerId(Integer customerId) {
        super.setCustomerId(customerId);
        if (customerId != null) {
            // Only the id is set before loading, so the entity handler fills the rest.
            // selectCustomer keeps the customer until initialize if the editor is not yet
            // initialized.
            Customer customer = new Customer();
            customer.setId(customerId);
            Database.getInstance().getEntityHandler().load(customer);
            selectCustomer(customer);
        }
    }

    @Override
    public void setNetSum(BigDecimal sum) {
        super.setNetSum(sum);
        // A null sum leaves the field empty. toPlainString writes 1E+3 as "1000", which avoids
        // exponent notation in the field.
        netSum.setText(sum == null ? "" : sum.toPlainString());
    }

    @Override
    public void setTaxSum(BigDecimal sum) {
        super.setTaxSum(sum);
        taxSum.setText(sum == null ? "" : sum.toPlainString());
    }

    @Override
    public void setItems(List items) {
        itemTabs.addInvoiceItems(items, false);
    }

    public boolean isPrintCertificateSelected() {
        return printCertificate.isVisible() && printCertificate.isSelected();
    }

    @Override
    public boolean action(boolean okPressed) {
        // Cancel closes without any checks.
        if (!okPressed) {
            return true;
        }
        if (!customerSelector.isSelected()) {
            // Each failed check shows a warning. warn returns false, so the dialog stays open with
            // the input unchanged.
            return warn("INVOICE_SUPPLIER_NOT_SELECTED");
        }
        Customer customer = customerSelector.getCustomer();
        String number = referenceNumber.getText().trim();
        if (number.isEmpty()) {
            return warn("INVOICE_REFERENCE_NUMBER_NOT_SET");
        }
        // The duplicate check is skipped when the number equals the invoice's current one, so an
        // edited invoice can keep its own number. The check runs against this supplier's invoices
        // only.
        if (!number.equals(invoice.getReferenceNumber()) && Invoice.hasIncommingInvoiceWithReferenceNumber(customer.getId(), number)) {
            return warn("INVOICE_REFERENCE_NUMBER_EXISTS");
        }
        if (invoiceDate.getDate() == null) {
            return warn("INVOICE_INVOICE_DATE_NOT_SET");
        }
        List<InvoiceItem> items = itemTabs.getInvoiceItems(getType());
        BigDecimal net = null;
        BigDecimal tax = null;
        try {
            net = parseDecimal(netSum.getText());
            tax = parseDecimal(taxSum.getText());
        } catch (NumberFormatException e) {
            // A parse failure in either field leaves net null, so without lines the input is
            // rejected at the next check.
            net = null;
        }
        // Typed sums are needed only when there are no lines. With lines, commit computes them.
        if (items.isEmpty() && (net == null || tax == null)) {
            return warn("INVOICE_WRONG_SUMS");
        }
        // The supplier's name, address and VAT number are copied onto the invoice as it is now.
        InvoiceCustomer seller = new InvoiceCustomer(customer, InvoiceCustomerType.SELLER);
        invoice.setCustomerId(customer.getId());
        invoice.setCustomerName(seller.getName());
        invoice.setCustomerAddress(seller.getAddressString());
        invoice.setCustomerVatNumber(seller.getVatNumber());
        invoice.setReferenceNumber(number);
        invoice.setInvoiceDate(invoiceDate.getDate());
        commit(items);
        // commit has already set the sums from the lines, which are zero for an empty list. Here
        // they are replaced. Example: net 100 and tax 27, marked paid, give a paid sum of 127. The
        // earlier check guarantees net and tax are not null at this point.
        if (items.isEmpty()) {
            // Without lines the typed sums stand.
            invoice.setNetSum(net);
            invoice.setTaxSum(tax);
            invoice.setPaidSum(paid.isSelected() ? net.add(tax) : null);
        }
        return true;
    }

    /**
     * Writes the supplier and the own company as the parties of the stored invoice, then its
     * bought lines as inward item movements, and ends the editing.
     */
    public void store(Invoice stored) {
        try {
            // New seller and buyer party rows are written first, because the invoice must hold
            // their ids before it is stored.
            InvoiceCustomer seller = new InvoiceCustomer(customerSelector.getCustomer(), InvoiceCustomerType.SELLER);
            Company company = new Company();
            company.load();
            InvoiceCustomer buyer = new InvoiceCustomer(company, InvoiceCustomerType.BUYER);
            Database.getInstance().getEntityHandler().store(seller);
            Database.getInstance().getEntityHandler().store(buyer);
            stored.setSellerId(seller.getId());
            stored.setBuyerId(buyer.getId());
            Database.getInstance().getEntityHandler().store(stored);
            itemTabs.storeForInvoice(stored);
        } catch (ItemException e) {
            Log.error("Store items of incomming invoice.", e);
            Io.showErrorMessage(getTitle(), InvoiceBundle.getString("INVOICE_ITEMS_NOT_STORED"));
        }
        // This runs whether or not storing the items failed.
        deinitialize();
    }

    @Override
    public String getTitle() {
        // An id of null means the invoice has not been stored yet.
        return InvoiceBundle.getString(getId() == null ? "INVOICE_NEW_INCOMMING_INVOICE" : "INVOICE_EDIT_INVOICE");
    }
}
