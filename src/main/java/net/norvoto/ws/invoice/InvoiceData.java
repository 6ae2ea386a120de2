/*
 * Mutable holder that carries the state of one invoice while it is being composed: its type and
 * range, the linked invoice, the seller and buyer parties, items and blocks, payment details,
 * dates, sums, tax rate and notes. Every accessor is a plain field read or write with no checks.
 * Callers therefore share whatever collections and objects they pass in. Only the type is required
 * by the constructor. deposit, cashAccounting and paid start false, both editable flags start
 * true, and every other field starts null until set.
 */
package net.norvoto.ws.invoice;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.units.PaymentType;
import net.norvoto.ws.units.TaxRate;

public class InvoiceData
{
    private InvoiceRange range;

    private Invoice connectedInvoice;

    private InvoiceType type;
    private boolean deposit        = false;
    private boolean cashAccounting = false;

    /**
     * Boolean wrappers rather than primitives, so null ("not decided") stays distinct from false.
     */
    private Boolean bilingual;
    private Boolean foreign;

    private BigDecimal exchangeRate;

    /**
     * paidSum and paid are stored independently, and setting one never changes the other.
     */
    private BigDecimal paidSum;
    private boolean paid    = false;
    private Date paymentTime;

    /**
     * Kept separately from buyer and selectedBuyer; nothing in this class derives one from
     * another.
     */
    private Integer customerId;

    /**
     * Raw List, so the element type is not checked here.
     */
    private List          items;
    private RecordConnection     connection;
    private Collection<InvoiceBlock> blocks;

    /**
     * buyer and seller are invoice party records, while selectedBuyer is a Customer entity; the
     * setters do not copy data between them.
     */
    private InvoiceCustomer buyer;
    private InvoiceCustomer seller;
    private Customer selectedBuyer;

    /**
     * editorEditable and itemListEditable are independent flags, so an editable editor can still
     * have a locked item list, and the reverse.
     */
    private boolean editorEditable  = true;
    private boolean itemListEditable = true;
    private PaymentType paymentMethod;
    private Date deliverTime;
    private Date deadline;

    private String cancelledReferenceNumber;
    /**
     * Net and tax sums are stored as given; this class never computes them from items or taxRate.
     */
    private BigDecimal netSum;
    private BigDecimal taxSum;
    
    private TaxRate taxRate;
    private String       notes;

    /**
     * Only the type is set here; every other value must come through the setters.
     */
    public InvoiceData(InvoiceType type)
    {
        this.type = type;
    }

    public Collection<InvoiceBlock> getBlocks()
    {
        return blocks;
    }

    /**
     * Stores the caller's collection itself, so later changes to it show through getBlocks.
     */
    public void setBlocks(Collection<InvoiceBlock> blocks)
    {
        this.blocks = blocks;
    }
    
    public RecordConnection getConnection()
    {
        return connection;
    }

    public void setConnection(RecordConnection connection)
    {
        this.connection = connection;
    }

    public List getItems()
    {
        return items;
    }

    /**
     * Same sharing as setBlocks: the list passed in is the one getItems returns.
     */
    public void setItems(List items)
    {
        this.items = items;
    }

    public InvoiceType getType()
    {
        return type;
    }

    public void setType(InvoiceType type)
    {
        this.type = type;
    }

    public boolean isDeposit()
    {
        return deposit;
    }

    public void setDeposit(boolean d)
    {
        this.deposit = d;
    }
    
    public boolean isCashAccounting()
    {
        return cashAccounting;
    }

    public void setCashAccounting(boolean cashAccounting)
    {
        this.cashAccounting = cashAccounting;
    }

    public Invoice getConnectedInvoice()
    {
        return connectedInvoice;
    }

    public void setConnectedInvoice(Invoice connectedInvoice)
    {
        this.connectedInvoice = connectedInvoice;
    }

    public InvoiceCustomer getBuyer()
    {
        return buyer;
    }

    public void setBuyer(InvoiceCustomer buyer)
    {
        this.buyer = buyer;
    }

    public Integer getCustomerId()
    {
        return customerId;
    }

    public void setCustomerId(Integer customerId)
    {
        this.customerId = customerId;
    }

    public InvoiceCustomer getSeller()
    {
        return seller;
    }

    public void setSeller(InvoiceCustomer seller)
    {
        this.seller = seller;
    }

    public boolean isEditorEditable()
    {
        return editorEditable;
    }

    public void setEditorEditable(boolean editorEditable)
    {
        this.editorEditable = editorEditable;
    }

    public PaymentType getPaymentMethod()
    {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentType paymentMethod)
    {
        this.paymentMethod = paymentMethod;
    }

    public void setDeliverTime(Date deliverTime)
    {
        this.deliverTime = deliverTime;
    }

    public Date getDeliverTime()
    {
        return deliverTime;
    }

    public String getCancelledReferenceNumber()
    {
        return cancelledReferenceNumber;
    }

    public void setCancelledReferenceNumber(String cancelledReferenceNumber)
    {
        this.cancelledReferenceNumber = cancelledReferenceNumber;
    }

    public Customer getSelectedBuyer()
    {
        return selectedBuyer;
    }

    public void setSelectedBuyer(Customer selectedBuyer)
    {
        this.selectedBuyer = selectedBuyer;
    }

    public Date getDeadline()
    {
        return deadline;
    }

    public void setDeadline(Date deadline)
    {
        this.deadline = deadline;
    }

    public boolean isItemListEditable()
    {
        return itemListEditable;
    }

    public void setItemListEditable(boolean itemListEditable)
    {
        this.itemListEditable = itemListEditable;
    }

    public TaxRate getTaxRate()
    {
        return taxRate;
    }

    public void setTaxRate(TaxRate taxRate)
    {
        this.taxRate = taxRate;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public InvoiceRange getRange()
    {
        return range;
    }

    public void setRange(InvoiceRange range)
    {
        this.range = range;
    }

    public BigDecimal getPaidSum()
    {
        return paidSum;
    }

    /**
     * The parameter is named paid but assigns paidSum, not the paid flag.
     */
    public void setPaidSum(BigDecimal paid)
    {
        this.paidSum = paid;
    }

    public Date getPaymentTime()
    {
        return paymentTime;
    }

    public void setPaymentTime(Date paymentTime)
    {
        this.paymentTime = paymentTime;
    }

    public boolean isPaid()
    {
        return paid;
    }

    /**
     * Does not touch paidSum or paymentTime; callers set those separately.
     */
    public void setPaid(boolean paid)
    {
        this.paid = paid;
    }

    public Boolean getBilingual()
    {
        return bilingual;
    }

    public void setBilingual(Boolean bilingual)
    {
        this.bilingual = bilingual;
    }

    public Boolean getForeign()
    {
        return foreign;
    }

    public void setForeign(Boolean foreign)
    {
        this.foreign = foreign;
    }

    public BigDecimal getExchangeRate()
    {
        return exchangeRate;
    }

    public void setExchangeRate(BigDecimal exchangeRate)
    {
        this.exchangeRate = exchangeRate;
    }

    public BigDecimal getNetSum()
    {
        return netSum;
    }

    public void setNetSum(BigDecimal netSum)
    {
        this.netSum = netSum;
    }

    public BigDecimal getTaxSum()
    {
        return taxSum;
    }

    public void setTaxSum(BigDecimal taxSum)
    {
        this.taxSum = taxSum;
    }
}
