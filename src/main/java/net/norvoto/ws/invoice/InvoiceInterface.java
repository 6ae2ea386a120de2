/*
 * Declares the read and write accessors of an invoice: identifiers and links to other invoices,
 * customer details, dates, payment and currency data, net, tax and rounded gross sums, flags,
 * items and blocks, range, cancellation details and attached data objects. It holds no logic of
 * its own. Every getter has a matching setter, so implementations carry the state and code written
 * against it can copy an invoice field by field.
 */
package net.norvoto.ws.invoice;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.invoice.nav.onlineinvoice.OnlineInvoiceData;
import net.norvoto.ws.units.PaymentType;

public interface InvoiceInterface {

	/**
	 * Values of object types such as Integer, BigDecimal or Date can be null, unlike the primitive
	 * boolean flags such as paid, deposit or foreign, which always hold true or false.
	 */
	public Integer getId();
	public void setId(Integer id);

	public String getUniqueId();
	public void setUniqueId(String uniqueId);

	public Integer getModificationIndex();
	public void setModificationIndex(Integer modificationIndex);

	public Integer getConnectedInvoiceId();
	public void setConnectedInvoiceId(Integer connectedInvoiceId);

	public byte[] getArchive();
	public void setArchive(byte[] archive);

	public Integer getCustomerId();
	public void setCustomerId(Integer customerId);

	public String getCustomerAddress();
	public void setCustomerAddress(String customerAddress);

	public String getCustomerVatNumber();
	public void setCustomerVatNumber(String customerVatNumber);

	public Date getDeadline();
	public void setDeadline(Date deadline);

	public Date getDeliverTime();
	public void setDeliverTime(Date deliverTime);

	public PaymentType getPaymentType();
	public void setPaymentType(PaymentType paymentType);

	/**
	 * The paid flag, paidSum and paymentTime are separate properties, and the interface sets no
	 * rule linking them.
	 */
	public void setPaid(boolean paid);
	public boolean isPaid();

	public BigDecimal getPaidSum();
	public void setPaidSum(BigDecimal paidSum);

	public BigDecimal getNetSum();
	public void setNetSum(BigDecimal netSum);

	public String getReferenceNumber();
	public void setReferenceNumber(String referenceNumber);

	public InvoiceType getType();
	public void setType(InvoiceType type);

	public boolean isDeposit();
	public void setDeposit(boolean deposit);

	public boolean isCashAccounting();
	public void setCashAccounting(boolean cashAccounting);

	public BigDecimal getTaxSum();
	public void setTaxSum(BigDecimal taxSum);

	public BigDecimal getRoundedGrossSum();
	public void setRoundedGrossSum(BigDecimal roundedGrossSum);

	public boolean isBilingual();
	public void setBilingual(boolean bilingual);

	public boolean isForeign();
	public void setForeign(boolean foreign);

	public String getCurrencyCode();
	public void setCurrencyCode(String currencyCode);

	public Date getInvoiceDate();
	public void setInvoiceDate(Date invoiceDate);

	public Date getPaymentTime();
	public void setPaymentTime(Date paymentTime);

	public RecordConnection getConnection();
	public void setConnection(RecordConnection connection);

	public String getNotes();
	public void setNotes(String notes);

	/**
	 * Items come as a List, so their order is part of what callers get, while blocks are only a
	 * Collection with no promised order.
	 */
	public List<InvoiceItem> getItems();
	public void setItems(List<InvoiceItem> items);

	public Collection<InvoiceBlock> getBlocks();
	public void setBlocks(Collection<InvoiceBlock> blocks);

	public InvoiceRange getRange();
	public void setRange(InvoiceRange range);

	public Integer getSellerId();
	public void setSellerId(Integer sellerId);

	public Integer getBuyerId();
	public void setBuyerId(Integer buyerId);

	public String getCustomerName();
	public void setCustomerName(String customerName);

	/**
	 * Cancellation is described by a time and a User, and the interface does not require both to
	 * be set together.
	 */
	public Date getCancellationTime();
	public void setCancellationTime(Date cancellationTime);

	public User getCanceller();
	public void setCanceller(User canceller);

	public DataTable getData();
	public void setData(DataTable data);

	public OnlineInvoiceData getOnlineInvoice();
	public void setOnlineInvoice(OnlineInvoiceData onlineInvoice);

}
