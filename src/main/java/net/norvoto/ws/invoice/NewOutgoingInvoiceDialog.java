/*
 * Builds and checks the data of a new outgoing invoice. The constructor lays out the head rows and
 * a blocks tab. initialize loads the open ranges and preselects the remembered one. setItems turns
 * catalogue entries into outward lines and can append deposit deduction lines with a block that
 * lists them. action checks the input, commits the lines, runs the monthly cash check and fills
 * the buyer fields on the invoice. store later turns the lines of the saved invoice into item
 * movements. The buyer comes either from fixedBuyer, which hides the selector, or from
 * customerSelector; buyer itself is filled only by an accepted action.
 */
package net.norvoto.ws.invoice;

import java.awt.Component;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.norvoto.ws.company.Company;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.email.EmailTemplate;
import net.norvoto.ws.email.EmailTemplateChooser;
import net.norvoto.ws.item.exception.ItemException;
import net.norvoto.ws.item.logic.ItemLogic;
import net.norvoto.ws.item.structure.Item;
import net.norvoto.ws.item.structure.ItemDirection;
import net.norvoto.ws.item.structure.MasterItem;
import net.norvoto.ws.item.surface.user.ItemListEditor;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.units.PaymentType;
import net.norvoto.ws.units.TaxRate;

/**
 * Editor of a new outgoing invoice: range, buyer, payment, dates, lines, notes and the blocks
 * printed on it. The values are taken into the invoice when the editor is accepted; the
 * reference number, seller and buyer ids are set when the invoice is printed.
 */
public class NewOutgoingInvoiceDialog extends AbstractInvoiceLinesEditorDialog {

    /**
     * Stays empty until initialize fills it, so accepting before that stops at the
     * range-not-selected warning.
     */
    private final JComboBox<InvoiceRange> range = new JComboBox<>();
    private final JLabel fixedBuyerLabel = new JLabel();
    private final JCheckBox bilingual = new JCheckBox(InvoiceBundle.getString("INVOICE_BILINGUAL"));
    private final EmailTemplateChooser emailTemplate = new EmailTemplateChooser();
    private final JPanel blocksPanel = new JPanel();

    /**
     * Non-null only for a buyer that has an id; while set, the selector is hidden, action skips
     * the buyer check, and no customer id or cash check comes from the selector.
     */
    private InvoiceCustomer fixedBuyer;
    /**
     * Null until action accepts, so getBuyer returns null before the editor is accepted or after
     * it is declined.
     */
    private InvoiceCustomer buyer;
    /**
     * Filled lazily by getSeller when nothing was given through setSeller.
     */
    private InvoiceCustomer seller;

    public NewOutgoingInvoiceDialog() {
        super("outgoing", ItemDirection.OUTWARD);
        JPanel head = new JPanel();
        addRow(head, InvoiceBundle.getString("INVOICE_INVOICE_RANGE"), range);
        addRow(head, InvoiceBundle.getString("INVOICE_BUYER"), customerSelector);
        addRow(head, null, fixedBuyerLabel);
        addRow(head, InvoiceBundle.getString("INVOICE_PAYMENT_TYPE"), paymentType);
        addRow(head, InvoiceBundle.getString("INVOICE_DELIVERY_TIME"), deliverTime);
        addRow(head, InvoiceBundle.getString("INVOICE_DEADLINE"), deadline);
        addRow(head, null, paid);
        addRow(head, null, bilingual);
        addRow(head, InvoiceBundle.getString("INVOICE_SEND_VIA_EMAIL"), emailTemplate);
        // Hidden until setBuyer receives a buyer with an id.
        fixedBuyerLabel.setVisible(false);
        // Defaults to false when the setting is absent; action writes only the range back to the
        // settings, not this flag.
        bilingual.setSelected(Settings.getInstance().get("invoice.editor.bilingual", false));
        tabs.addTab(InvoiceBundle.getString("INVOICE_BLOCKS"), new JScrollPane(blocksPanel));
        // Called after all head rows are added, so the layout includes every row.
        layoutEditor(head);
    }

    @Override
    public void initialize() {
        super.initialize();
        // The key and object class are given before the chooser's own initialize runs.
        emailTemplate.setKey("invoice.editor.emailTemplate");
        emailTemplate.setObjectClass(Invoice.class);
        emailTemplate.initialize();
        DefaultComboBoxModel<InvoiceRange> model = new DefaultComboBoxModel<>();
        // Null when no range was remembered. In that case no match is found, and
        // DefaultComboBoxModel keeps its first added element selected. With no open ranges at all,
        // nothing is selected.
        Integer defaultRange = Settings.getInstance().get("invoice.editor.range", (Integer) null);
        // Only ranges with CLOSED=0 are offered, so a remembered range that has since been closed
        // is not preselected.
        for (InvoiceRange r : InvoiceRange.loadList("CLOSED=0")) {
            model.addElement(r);
            if (Objects.equals(defaultRange, r.getId())) {
                model.setSelectedItem(r);
            }
        }
        range.setModel(model);
        initializeDefaults(deliverTime, deadline);
    }

    @Override
    public void deinitialize() {
        super.deinitialize();
        emailTemplate.deinitialize();
    }

    public void setEditable(boolean editable) {
        // Only these controls follow the flag: the item lists use setItemListEditable, and the
        // email template chooser is not included.
        for (Component c : new Component[] { range, customerSelector, paymentType, deliverTime, deadline, paid, bilingual, notes, blocksPanel }) {
            c.setEnabled(editable);
        }
    }

    public void setItemListEditable(boolean editable) {
        itemTabs.setEditable(editable);
    }

    public void setSelectedBuyer(Customer customer) {
        selectCustomer(customer);
    }

    /**
     * A stored buyer (one with an id) is kept as it is and cannot be changed; otherwise the buyer
     * is chosen in the editor.
     */
    public void setBuyer(InvoiceCustomer buyer) {
        // A buyer with id 12 is fixed and shown by name in the label. A null buyer, or one without
        // an id, clears the fixed buyer and brings back the selector.
        fixedBuyer = buyer != null && buyer.getId() != null ? buyer : null;
        customerSelector.setVisible(fixedBuyer == null);
        fixedBuyerLabel.setVisible(fixedBuyer != null);
        fixedBuyerLabel.setText(fixedBuyer == null ? "" : fixedBuyer.getName());
    }

    public InvoiceCustomer getBuyer() {
        return buyer;
    }

    public void setSeller(InvoiceCustomer seller) {
        this.seller = seller;
    }

    /**
     * The given seller, or the own company when none was given.
     */
    public InvoiceCustomer getSeller() {
        // Loaded once and then cached, so later calls return the same object; a later
        // setSeller(null) makes the next call load the company again.
        if (seller == null) {
            Company company = new Company();
            company.load();
            seller = new InvoiceCustomer(company, InvoiceCustomerType.SELLER);
        }
        return seller;
    }

    /**
     * A given tax rate is fixed for every line.
     */
    public void setTaxRate(TaxRate taxRate) {
        // A null rate leaves every line's rate as it is. Each list editor is cast to
        // InvoiceItemListEditor, so an editor of another type would throw ClassCastException.
        if (taxRate != null) {
            for (ItemListEditor editor : itemTabs.getListEditors()) {
                ((InvoiceItemListEditor) editor).setTaxRate(taxRate, true);
            }
        }
    }

    public EmailTemplate getEmailTemplate() {
        return emailTemplate.getSelectedTemplate();
    }

    @Override
    public void setBilingual(boolean value) {
        // The checkbox mirrors the value, because action writes the checkbox state to the invoice,
        // not the value kept by the base class.
        super.setBilingual(value);
        bilingual.setSelected(value);
    }

    @Override
    public void setRange(InvoiceRange r) {
        super.setRange(r);
        // Matches by id because the combo holds objects loaded in initialize. A null range, or one
        // not among the open ranges, leaves the current selection unchanged.
        for (int i = 0; r != null && i < range.getItemCount(); i++) {
            if (Objects.equals(range.getItemAt(i).getId(), r.getId())) {
                range.setSelectedIndex(i);
            }
        }
    }

    /**
     * The blocks are shown in the blocks tab; editable ones with their text fields.
     */
    @Override
    public void setBlocks(Collection<InvoiceBlock> blocks) {
        super.setBlocks(blocks);
        // Clearing first lets setItems call setBlocks again after adding the deduction block
        // without duplicating rows.
        blocksPanel.removeAll();
        if (blocks != null) {
            for (InvoiceBlock block : blocks) {
                if (block.editable) {
                    // Editable blocks show their text field widened to 40 columns; the others show
                    // their body as a fixed label.
                    block.field.setColumns(40);
                }
                addRow(blocksPanel, block.title, block.editable ? block.field : new JLabel(block.body));
            }
        }
        // Revalidate re-lays out the panel after its rows were replaced.
        blocksPanel.revalidate();
    }

    /**
     * Takes invoice lines, items and catalogue items. Into a normal invoice of a record the
     * deposits not yet deducted are added as deduction lines.
     */
    @Override
    public void setItems(List items) {
        List lines = new ArrayList();
        if (items != null) {
            for (Object o : items) {
                // A MasterItem that is not an Item becomes a new outward item. Items and any other
                // objects are passed through unchanged.
                lines.add(o instanceof MasterItem && !(o instanceof Item) ? ItemLogic.createItem((MasterItem) o, ItemDirection.OUTWARD) : o);
            }
        }
        // The flag is true only for cancellation invoices.
        itemTabs.addInvoiceItems(lines, getType() == InvoiceType.CANCELLATION);
        // Deductions are added only to a normal, non-deposit invoice that has a connection.
        if (getType() == InvoiceType.NORMAL && !isDeposit() && getConnection() != null) {
            DepositDeduction deduction = DepositDeduction.doDeduction(getConnection());
            if (deduction.hasDepositItems()) {
                itemTabs.addInvoiceItems(deduction.getItems(), false);
                // A null block collection is replaced by a new list; otherwise the existing
                // collection is extended in place. setBlocks then rebuilds the panel with the new
                // block.
                Collection<InvoiceBlock> blocks = getBlocks() == null ? new ArrayList<>() : getBlocks();
                blocks.add(new InvoiceBlock(InvoiceBlockType.PARAGRAPH, InvoiceBundle.getString("INVOICE_DEDUCTED_DEPOSIT"), "Deducted deposit",
                        InvoiceBundle.getString("INVOICE_DEDUCTED_DEPOSIT_INVOICES") + ": " + deduction.getBalancedDepositInvoiceNumbers() + "."));
                setBlocks(blocks);
            }
        }
    }

    @Override
    public boolean action(boolean okPressed) {
        // Declining is always allowed and changes nothing.
        if (!okPressed) {
            return true;
        }
        // The checks run in this order, and each failure stops there: range, buyer, payment type,
        // lines, then mandatory blocks.
        InvoiceRange r = (InvoiceRange) range.getSelectedItem();
        if (r == null) {
            return warn("INVOICE_RANGE_NOT_SELECTED");
        }
        if (fixedBuyer == null && !customerSelector.isSelected()) {
            return warn("INVOICE_BUYER_NOT_SELECTED");
        }
        PaymentType type = (PaymentType) paymentType.getSelectedItem();
        if (type == null) {
            return warn("INVOICE_PAYMENT_TYPE_NOT_SELECTED");
        }
        List<InvoiceItem> items = itemTabs.getInvoiceItems(getType());
        if (items.isEmpty()) {
            return warn("INVOICE_NO_ITEMS");
        }
        // An enabled, mandatory, editable block with blank text stops acceptance. Blocks checked
        // before it already have their trimmed text stored as body.
        if (getBlocks() != null) {
            for (InvoiceBlock block : getBlocks()) {
                if (block.editable) {
                    if (block.mandatory && block.enabled && block.field.getText().trim().isEmpty()) {
                        Io.showWarningMessage(getTitle(), block.errorMessage);
                        return false;
                    }
                    block.body = block.field.getText().trim();
                }
            }
        }
        // A deposit invoice marks every line as a deposit; lines already marked stay marked on any
        // invoice.
        for (InvoiceItem item : items) {
            item.setDeposit(item.isDeposit() || isDeposit());
        }
        // Runs before the cash check, which reads the gross sum from the invoice. If that check is
        // declined, the committed lines stay in the invoice.
        commit(items);
        // Null with a fixed buyer, which makes checkMonthlyCashLimit pass without a query.
        Customer customer = fixedBuyer == null ? customerSelector.getCustomer() : null;
        if (type.isCash() && !checkMonthlyCashLimit(customer, type, invoice.getGrossSum())) {
            return false;
        }
        // Set only after the cash check has passed, so a declined check leaves buyer unchanged.
        buyer = fixedBuyer != null ? fixedBuyer : new InvoiceCustomer(customer, InvoiceCustomerType.BUYER);
        if (customer != null) {
            invoice.setCustomerId(customer.getId());
        }
        invoice.setCustomerName(buyer.getName());
        invoice.setCustomerAddress(buyer.getAddressString());
        invoice.setCustomerVatNumber(buyer.getVatNumber());
        invoice.setRange(r);
        invoice.setBilingual(bilingual.isSelected());
        // The invoice date is the moment of acceptance, not the delivery time.
        invoice.setInvoiceDate(new Date());
        // Remembered so that the next initialize preselects this range.
        Settings.getInstance().set("invoice.editor.range", r.getId());
        return true;
    }

    /**
     * Under the HU locale, with the warning switched on in the settings, asks before the cash
     * invoices of this month to the customer exceed the monthly cash limit.
     */
    private boolean checkMonthlyCashLimit(Customer customer, PaymentType type, BigDecimal gross) {
        // The query runs only for a selected customer with an id, under the HU locale, with the
        // setting on (it defaults to true).
        if (customer == null || customer.getId() == null || !Language.HU.equals(Language.getDefaultLocale())
                || !Settings.getInstance().get("invoice.editor.monthly.cash.limit.reached", true)) {
            return true;
        }
        // Start of the current month in the default time zone: day 1 at 00:00:00.000.
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        Object sum = Database.getInstance().queryWithRetry("Sum of the monthly cash invoices.", () -> {
            // Sums net plus tax over this customer's invoices that have the same payment type,
            // were created since the month start, and match the normal-type condition.
            try (PreparedStatement p = Database.getInstance().prepareStatement("SELECT SUM(NET_SUM+TAX_SUM) FROM INVOICE WHERE CUSTOMER_ID=? AND PAYMENT_TYPE=? AND CREATION_TIME>=? AND "
                    + InvoiceType.getNormalTypeCondition())) {
                p.setInt(1, customer.getId());
                p.setString(2, type.getTypeName());
                p.setTimestamp(3, new Timestamp(month.getTimeInMillis()));
                try (ResultSet r = p.executeQuery()) {
                    // No row or a NULL sum counts as zero.
                    return r.next() && r.getBigDecimal(1) != null ? r.getBigDecimal(1) : BigDecimal.ZERO;
                }
            }
        });
        // A null result from the query lets the invoice pass. With 300 already invoiced and a new
        // gross of 50, 350 is compared to the limit: equal passes, and only a sum strictly above
        // it brings up the question.
        if (sum == null || ((BigDecimal) sum).add(gross).compareTo(InvoiceConstants.MONTHLY_CASH_LIMIT) <= 0) {
            return true;
        }
        // The user's answer decides whether the invoice is accepted.
        return Io.showQuestionDialog(getTitle(), InvoiceBundle.getString("INVOICE_MONTHLY_CASH_LIMIT_REACHED"));
    }

    /**
     * Stores the lines of the stored invoice as item movements and ends the editing.
     */
    public void store(Invoice stored) {
        try {
            // A failure is logged and shown, and deinitialize still runs afterwards.
            itemTabs.storeForInvoice(stored);
        } catch (ItemException e) {
            Log.error("Store items of invoice.", e);
            Io.showErrorMessage(getTitle(), InvoiceBundle.getString("INVOICE_ITEMS_NOT_STORED"));
        }
        deinitialize();
    }

    @Override
    public String getTitle() {
        InvoiceType type = getType();
        // Null or NORMAL gives the bare title; any other type appends its name in parentheses.
        return InvoiceBundle.getString("INVOICE_NEW_INVOICE") + (type == null || type == InvoiceType.NORMAL ? "" : " (" + type.getName() + ")");
    }
}
