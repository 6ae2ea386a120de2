/*
 * Base of the invoice editors that keeps every invoice value in an embedded Invoice and meets
 * InvoiceInterface by forwarding each getter and setter to it. Because the editor is itself an
 * InvoiceInterface, set can fill it from any invoice, and a subclass that overrides an accessor
 * decides where that value really lives. addRow and parseDecimal are helpers for the subclass
 * forms: one lays out labelled rows, the other reads typed amounts.
 */
package net.norvoto.ws.invoice;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.invoice.nav.onlineinvoice.OnlineInvoiceData;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.units.PaymentType;

/**
 * Common part of the invoice editors. The invoice values are kept in an Invoice, so an editor can
 * be filled from an invoice and an invoice from it; the editors override the values they show.
 */
public abstract class AbstractInvoiceEditorDialog extends DialogPanel implements InvoiceInterface, Initializer {

    /**
     * Backing store of every accessor below; subclasses reach it directly to read or change values
     * without going through overrides.
     */
    protected final Invoice invoice = new Invoice();

    /**
     * Copies every value of the given invoice into the editor.
     */
    public void set(InvoiceInterface x) {
        // Writes into the embedded invoice only; this class updates no component, so a subclass
        // that shows the values must load them itself.
        invoice.set(x);
    }

    /**
     * Adds a labelled row to a panel with a GridBagLayout; a null label leaves the label cell empty.
     */
    protected static void addRow(JPanel panel, String label, JComponent component) {
        // Any other layout is replaced, because the constraints added below only work with a
        // GridBagLayout.
        if (!(panel.getLayout() instanceof GridBagLayout)) {
            panel.setLayout(new GridBagLayout());
        }
        GridBagConstraints c = new GridBagConstraints();
        // Each row adds two components, a label and a field, so half the count is the next row:
        // with 4 components the new row is 2. This holds only while every component comes in
        // through this method.
        c.gridy = panel.getComponentCount() / 2;
        // The right inset of 5 keeps the label and the field apart.
        c.insets = new Insets(2, 0, 2, 5);
        c.anchor = GridBagConstraints.LINE_END;
        // A null label still adds an empty label, so the count stays even and the row index above
        // stays right.
        panel.add(new JLabel(label == null ? "" : label + ":"), c);
        c.gridx = 1;
        c.anchor = GridBagConstraints.LINE_START;
        // The field column takes all extra width; labels keep their size and sit against it.
        c.weightx = 1;
        panel.add(component, c);
    }

    /**
     * Reads a typed amount; commas count as decimal points and spaces (also non-breaking ones) are ignored. Empty text
     * gives null, other text that is not a number throws NumberFormatException.
     */
    protected static BigDecimal parseDecimal(String text) {
        // The regex drops whitespace and U+00A0, which \s alone does not match, then commas become
        // points, so "1 234,50" becomes "1234.50". Null text throws NullPointerException here.
        String s = text.replaceAll("\\s|\u00a0", "").replace(',', '.');
        // With both separators, as in "1,234.5", the text becomes "1.234.5" and BigDecimal throws
        // NumberFormatException; text of only spaces becomes empty and gives null.
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    @Override
    public Icon getLogo() {
        // The editor logo is the 48 pixel invoice icon.
        return Invoice.getIcon(48);
    }

    /**
     * From here on each accessor forwards to the embedded invoice, so a value set through the
     * editor is the same value read through the invoice field, and the other way round.
     */
    public Integer getId() { return invoice.getId(); }
    public void setId(Integer id) { invoice.setId(id); }
    public String getUniqueId() { return invoice.getUniqueId(); }
    public void setUniqueId(String uniqueId) { invoice.setUniqueId(uniqueId); }
    public Integer getModificationIndex() { return invoice.getModificationIndex(); }
    public void setModificationIndex(Integer modificationIndex) { invoice.setModificationIndex(modificationIndex); }
    public Integer getConnectedInvoiceId() { return invoice.getConnectedInvoiceId(); }
    public void setConnectedInvoiceId(Integer connectedInvoiceId) { invoice.setConnectedInvoiceId(connectedInvoiceId); }
    public byte[] getArchive() { return invoice.getArchive(); }
    public void setArchive(byte[] archive) { invoice.setArchive(archive); }
    public Integer getCustomerId() { return invoice.getCustomerId(); }
    public void setCustomerId(Integer customerId) { invoice.setCustomerId(customerId); }
    public String getCustomerAddress() { return invoice.getCustomerAddress(); }
    public void setCustomerAddress(String customerAddress) { invoice.setCustomerAddress(customerAddress); }
    public String getCustomerVatNumber() { return invoice.getCustomerVatNumber(); }
    public void setCustomerVatNumber(String customerVatNumber) { invoice.setCustomerVatNumber(customerVatNumber); }
    public Date getDeadline() { return invoice.getDeadline(); }
    public void setDeadline(Date deadline) { invoice.setDeadline(deadline); }
    public Date getDeliverTime() { return invoice.getDeliverTime(); }
    public void setDeliverTime(Date deliverTime) { invoice.setDeliverTime(deliverTime); }
    public PaymentType getPaymentType() { return invoice.getPaymentType(); }
    public void setPaymentType(PaymentType paymentType) { invoice.setPaymentType(paymentType); }
    public void setPaid(boolean paid) { invoice.setPaid(paid); }
    public boolean isPaid() { return invoice.isPaid(); }
    public BigDecimal getPaidSum() { return invoice.getPaidSum(); }
    public void setPaidSum(BigDecimal paidSum) { invoice.setPaidSum(paidSum); }
    public BigDecimal getNetSum() { return invoice.getNetSum(); }
    public void setNetSum(BigDecimal netSum) { invoice.setNetSum(netSum); }
    public String getReferenceNumber() { return invoice.getReferenceNumber(); }
    public void setReferenceNumber(String referenceNumber) { invoice.setReferenceNumber(referenceNumber); }
    public InvoiceType getType() { return invoice.getType(); }
    public void setType(InvoiceType type) { invoice.setType(type); }
    /**
     * Deposit and cash accounting are plain flags of the embedded invoice; the editor adds no rule
     * between them.
     */
    public boolean isDeposit() { return invoice.isDeposit(); }
    public void setDeposit(boolean deposit) { invoice.setDeposit(deposit); }
    public boolean isCashAccounting() { return invoice.isCashAccounting(); }
    public void setCashAccounting(boolean cashAccounting) { invoice.setCashAccounting(cashAccounting); }
    public BigDecimal getTaxSum() { return invoice.getTaxSum(); }
    public void setTaxSum(BigDecimal taxSum) { invoice.setTaxSum(taxSum); }
    /**
     * The rounded gross sum is stored as given; nothing here derives it from the net and tax sums.
     */
    public BigDecimal getRoundedGrossSum() { return invoice.getRoundedGrossSum(); }
    public void setRoundedGrossSum(BigDecimal roundedGrossSum) { invoice.setRoundedGrossSum(roundedGrossSum); }
    public boolean isBilingual() { return invoice.isBilingual(); }
    public void setBilingual(boolean bilingual) { invoice.setBilingual(bilingual); }
    public boolean isForeign() { return invoice.isForeign(); }
    public void setForeign(boolean foreign) { invoice.setForeign(foreign); }
    public String getCurrencyCode() { return invoice.getCurrencyCode(); }
    public void setCurrencyCode(String currencyCode) { invoice.setCurrencyCode(currencyCode); }
    public Date getInvoiceDate() { return invoice.getInvoiceDate(); }
    public void setInvoiceDate(Date invoiceDate) { invoice.setInvoiceDate(invoiceDate); }
    public Date getPaymentTime() { return invoice.getPaymentTime(); }
    public void setPaymentTime(Date paymentTime) { invoice.setPaymentTime(paymentTime); }
    public RecordConnection getConnection() { return invoice.getConnection(); }
    public void setConnection(RecordConnection connection) { invoice.setConnection(connection); }
    public String getNotes() { return invoice.getNotes(); }
    public void setNotes(String notes) { invoice.setNotes(notes); }
    public List<InvoiceItem> getItems() { return invoice.getItems(); }
    public void setItems(List<InvoiceItem> items) { invoice.setItems(items); }
    public Collection<InvoiceBlock> getBlocks() { return invoice.getBlocks(); }
    public void setBlocks(Collection<InvoiceBlock> blocks) { invoice.setBlocks(blocks); }
    public InvoiceRange getRange() { return invoice.getRange(); }
    public void setRange(InvoiceRange range) { invoice.setRange(range); }
    public Integer getSellerId() { return invoice.getSellerId(); }
    public void setSellerId(Integer sellerId) { invoice.setSellerId(sellerId); }
    public Integer getBuyerId() { return invoice.getBuyerId(); }
    public void setBuyerId(Integer buyerId) { invoice.setBuyerId(buyerId); }
    public String getCustomerName() { return invoice.getCustomerName(); }
    public void setCustomerName(String customerName) { invoice.setCustomerName(customerName); }
    public Date getCancellationTime() { return invoice.getCancellationTime(); }
    public void setCancellationTime(Date cancellationTime) { invoice.setCancellationTime(cancellationTime); }
    public User getCanceller() { return invoice.getCanceller(); }
    public void setCanceller(User canceller) { invoice.setCanceller(canceller); }
    public DataTable getData() { return invoice.getData(); }
    public void setData(DataTable data) { invoice.setData(data); }
    /**
     * Last pair of the forwarding accessors; a value added to InvoiceInterface needs a matching
     * pair here, or else each concrete subclass must implement it.
     */
    public OnlineInvoiceData getOnlineInvoice() { return invoice.getOnlineInvoice(); }
    public void setOnlineInvoice(OnlineInvoiceData onlineInvoice) { invoice.setOnlineInvoice(onlineInvoice); }
}
