/*
 * Represents one invoice record of the INVOICE table as mutable public fields exposed through
 * InvoiceInterface accessors. It also gathers the actions built on that record: creating incoming
 * invoices through an editor dialog, printing, saving the PDF archive to disk, mailing it,
 * toggling payment and deleting the record with its dependent rows. Field values arrive either
 * through set, which copies the accessors of another InvoiceInterface, or through the entity
 * handler named in the Entity annotation, and clear resets them. Range and blocks are loaded
 * lazily and cached in private fields, while customer, seller and buyer are loaded anew on each
 * request. Static helpers run aggregate and state queries over many invoices through
 * Database.queryWithRetry or the entity handler's loadList.
 */
package net.norvoto.ws.invoice;

import icon.tango.TangoIcon;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

import net.norvoto.commons.FieldMapper;
import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.file.FileUtils;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.entity.UserEntity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.email.CreateEmailParameters;
import net.norvoto.ws.email.Email;
import net.norvoto.ws.email.EmailAddressSet;
import net.norvoto.ws.email.EmailAddressSetProvider;
import net.norvoto.ws.email.EmailDataInterface;
import net.norvoto.ws.email.EmailHTMLAction;
import net.norvoto.ws.email.template.EmailTemplateObjects;
import net.norvoto.ws.file.FileSaverInterface;
import net.norvoto.ws.file.JFileChooserWithOverwriteApprove;
import net.norvoto.ws.file.PDFFileFilter;
import net.norvoto.ws.file.PDFFileView;
import net.norvoto.ws.invoice.nav.onlineinvoice.OnlineInvoiceData;
import net.norvoto.ws.invoice.nav.onlineinvoice.OnlineInvoiceState;
import net.norvoto.ws.item.logic.ItemLogic;
import net.norvoto.ws.print.HTMLDisplay;
import net.norvoto.ws.print.HTMLPagePrinter;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.system.TempDir;
import net.norvoto.ws.table.DefaultTableInterface;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.units.PaymentType;

/**
 * Invoice.
 */
@UserEntity(handler = InvoiceUserEntityHandler.class)
@Entity(tableName = Invoice.TABLE_NAME, handler = InvoiceEntityHandler.class)
public class Invoice extends AbstractDatabaseObject<InvoiceInterface> implements InvoiceInterface, EmailAddressSetProvider,
	DefaultTableInterface, FileSaverInterface, EmailDataInterface
{
	public static final int REFERENCE_NUMBER_LENGTH = 64;
	public static final int PAYMENT_TYPE_LENGTH = 32;
	public static final int NOTES_LENGTH = 2048;
	public static final int ONLINE_INVOICE_REQUEST_LENGTH = 8192;
	public static final int ONLINE_INVOICE_RESPONSE_LENGTH = 4096;
	public static final int ONLINE_INVOICE_MESSAGES_LENGTH = 1024;
	public static final int ONLINE_INVOICE_EXCEPTIONS_LENGTH = 2048;	
	public static final String ONLINE_INVOICE_MESSAGES_SEPARATOR = ";";
	/**
	 * Object code returned by getObjectCode for invoice records.
	 */
	public static final int CODE = 4;
	
	/**
	 * Name of the table, this class was created from.
	 */
	public static final String TABLE_NAME = "INVOICE";
	
	public String uniqueId;
	/**
	 * Invoice modification index.
	 */
	public Integer modificationIndex;
	
	public Integer connectedInvoiceId;
	
	public InvoiceType type;
	public boolean deposit; // Deposit.
	public boolean cashAccounting; // Cash accounting system.
	public boolean bilingual; // If the invoice is handled as a bilingual invoice.
	public boolean foreign; // If handled as foreign currency invoice.
	public String currencyCode; // If foreign used, this will store the currency code.	
	/**
	 * Key used by getRange to load the range while the range field is empty; set does not copy it,
	 * while clear resets it.
	 */
	public Integer rangeId;
	/**
	 * Cached range; once non-null, getRange returns it without consulting rangeId.
	 */
	private InvoiceRange range;
	public String referenceNumber;
	public Integer customerId;
	
	public Integer sellerId, buyerId;
	public String customerName, customerAddress, customerVatNumber;
	public Date invoiceDate; // Invoicing date.
	public Date deliverTime; // Delivery time.
	public Date deadline; // Payment deadline.
	public boolean paid = false;
	public Date paymentTime; // Payment time.
	public Date cancellationTime;
	public User canceller;
	public PaymentType paymentType;
	public List<InvoiceItem> items;
	/**
	 * Cached blocks, filled on the first getBlocks call from the rows stored under this invoice's
	 * id; a null value makes the next getBlocks load again.
	 */
	private Collection<InvoiceBlock> blocks;
	public BigDecimal netSum; // Without tax.
	public BigDecimal taxSum; // Tax.
	public BigDecimal roundedGrossSum; // Rounded gross sum.
	public BigDecimal paidSum;
	public String notes;
	public DataTable data;
	public RecordConnection connection; // Connection field.	
	/**
	 * Filled by set and setArchive, but getArchive does not read it and asks InvoiceEntityHandler
	 * for the archive instead.
	 */
	public byte[] archive; // PDF archive.
	
	public boolean sumRounded; // If true, the sum is rounded.
	
	/**
	 * Starts as an empty OnlineInvoiceData, and clear replaces it with a new empty one, so it
	 * stays non-null unless setOnlineInvoice is given null.
	 */
	public OnlineInvoiceData onlineInvoice = new OnlineInvoiceData();
	
	/**
	 * Icon from the Tango set under actions/invoice at the requested size; getObjectIcon delegates
	 * here.
	 */
	public static ImageIcon getIcon(int size) { return TangoIcon.get("actions/invoice", size); }
	
	/**
	 * Constructor.
	 */
	public Invoice() { super(TABLE_NAME); }
	
	@Override
	public void set(InvoiceInterface x) 
	{
		// A null source resets every field through clear instead of copying.
		if (x != null)
		{
			try
			{
				super.set(x);
				id = x.getId();
				connectedInvoiceId = x.getConnectedInvoiceId();
				uniqueId = x.getUniqueId();
				modificationIndex = x.getModificationIndex();
				type = x.getType();
				deposit = x.isDeposit();
				cashAccounting = x.isCashAccounting();
				// The range object is copied directly while rangeId keeps its previous value, so
				// getRange serves the copied range and falls back to rangeId only when that range
				// is null.
				range = x.getRange();
				blocks = x.getBlocks();
				bilingual = x.isBilingual();
				foreign = x.isForeign();
				currencyCode = x.getCurrencyCode();
				referenceNumber = x.getReferenceNumber();
				customerId = x.getCustomerId();				
				sellerId = x.getSellerId();
				buyerId = x.getBuyerId();
				customerName = x.getCustomerName();
				customerAddress = x.getCustomerAddress();
				customerVatNumber = x.getCustomerVatNumber();
				connection = x.getConnection();
				archive = x.getArchive();
				invoiceDate = x.getInvoiceDate();
				deliverTime = x.getDeliverTime();
				deadline = x.getDeadline();
				paid = x.isPaid();
				paidSum = x.getPaidSum();
				paymentTime = x.getPaymentTime();
				paymentType = x.getPaymentType();
				cancellationTime = x.getCancellationTime();
				canceller = x.getCanceller();
				items = x.getItems();
				netSum = x.getNetSum();
				taxSum = x.getTaxSum();
				roundedGrossSum = x.getRoundedGrossSum();
				notes = x.getNotes();
				data = x.getData();
				// onlineInvoice is the only field passed through FieldMapper.clone; if one of the
				// caught exceptions is thrown, it is logged and the fields assigned before it keep
				// their new values.
				onlineInvoice = (OnlineInvoiceData)FieldMapper.clone(x.getOnlineInvoice());
			}
			catch (InstantiationException | IllegalAccessException ex) { Log.error("Set invoice.", ex); }
		}
		else clear();		
	}
	
	@Override
	public void clear()
	{
		super.clear();
		id = null;
		connectedInvoiceId = null;
		uniqueId = null;
		modificationIndex = null;
		type = null;
		deposit = false;
		cashAccounting = false;
		rangeId = null;
		range = null;
		blocks = null;
		items = null;
		buyerId = null;
		sellerId = null;
		customerName = null;
		customerAddress = null;
		customerVatNumber = null;
		bilingual = false;		
		foreign = false;
		currencyCode = null;
		referenceNumber = null;
		customerId = null;		
		archive = null;
		invoiceDate = null;
		deliverTime = null;
		deadline = null;
		paid = false;
		paidSum = null;
		paymentTime = null;
		paymentType = null;
		cancellationTime = null;
		canceller = null;
		netSum = null;
		taxSum = null;
		roundedGrossSum = null;
		notes = null;
		data = null;
		// A fresh empty object rather than null, so getOnlineInvoice after clear still returns an
		// instance.
		onlineInvoice = new OnlineInvoiceData();
	}
	
	public void deleteItemsForIncommingInvoice() 
	{
		// Removes every INVOICE_ITEM row tied to this invoice's id; the invoice row itself stays.
		Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM INVOICE_ITEM WHERE INVOICE_ID=" + id);
	}
	
	/**
	 * Recomputes roundedGrossSum from net plus tax using the payment type's rounding, falling back
	 * to WIRE when no payment type is set; with either sum missing the result is zero instead of
	 * null. For example, net 100.00 and tax 27.00 pass 127.00 to round of the chosen type.
	 */
	public void calcRoundedSum()
	{
		if (netSum != null && taxSum != null)
		{
			// Calculate rounded gross.
			PaymentType t = (paymentType != null) ? paymentType : PaymentType.WIRE;
			roundedGrossSum = t.round(netSum.add(taxSum));
		}
		else roundedGrossSum = BigDecimal.ZERO;
	}
	
	/**
	 * Create incomming invoice.
	 * @return invoice or null if it was not created.
	 */
	public static Invoice createIncommingInvoice()
	{
		// Without the CREATE_INVOICE privilege this returns null and shows no message of its own.
		if (!Database.getInstance().getAuthorizationHandler().authorizeInsertData().authorize(InvoicePrivilege.CREATE_INVOICE).isAuthorized()) return null;
		// Without an activated application, creation stops once the INVOICE table holds more than
		// 50 rows: at 50 rows it still proceeds, at 51 it shows the licence notice and returns
		// null.
		if (!Configuration.getInstance().isApplicationActivated() && Database.getInstance().getRecordCount(TABLE_NAME, null) > 50)
		{
		  	Io.showInfoMessage(InvoiceBundle.getString("INVOICE_CREATE_INVOICE"), InvoiceBundle.getString("INVOICE_LICENCE_NEEDED_TO_CREATE_MORE_INVOICES"));
		  	return null;
		 }
		IncommingInvoiceEditorDialog d = new IncommingInvoiceEditorDialog();
		try
		{
			d.initialize();
			SuperDialog sd = new SuperDialog(d);
			// A cancelled dialog returns null; the finally block still deinitializes the editor on
			// this and every other exit.
			if (!sd.showDialog()) return null;
			Invoice invoice = new Invoice();
			// The editor itself serves as the InvoiceInterface source, so the new invoice takes
			// the values entered in the dialog.
			invoice.set(d);
			Database.getInstance().getEntityHandler().store(invoice);
			// Runs after the entity handler has stored the invoice, so the editor works with the
			// invoice once it is persisted.
			d.store(invoice);
			if (d.isPrintCertificateSelected())
			{
				InvoiceCashManager manager = InvoiceModule.getCashManager();
				// The cash manager is optional; when none is available the certificate choice
				// leads to no further call here.
				if (manager != null) manager.manage(invoice, false);
			}
			return invoice;
		}
		finally { d.deinitialize(); }		
	}
	
	/**
	 * Combines the localized label with the reference number in brackets; a null reference number
	 * appears as the text null.
	 */
	public String getEmailSubject() { return InvoiceBundle.getString("INVOICE") + " (" + referenceNumber + ")"; }
	
	/**
	 * Save invoice to PDF.
	 */
	public void saveAsPDF() 
	{ 
		try
		{
			JFileChooser fc = new JFileChooserWithOverwriteApprove();
			fc.setPreferredSize(new Dimension(850, 500));
			fc.setApproveButtonToolTipText(InvoiceBundle.getString("INVOICE_SAVE_AS_PDF"));
			fc.setDialogTitle(InvoiceBundle.getString("INVOICE_SAVE_AS_PDF"));
			fc.setFileFilter(new PDFFileFilter());
			fc.setFileView(new PDFFileView());
			// Set default directory from settings or use the system's default.
			String dir = Settings.getInstance().get("invoice.lastSavePath", fc.getFileSystemView().getDefaultDirectory().getPath());
			fc.setCurrentDirectory(new File(dir));
			// Proposes a name built from the localized object name, or the fixed word Invoice for
			// bilingual invoices, plus the reference number; FileUtils.nextFileName picks the
			// final proposal within dir.
			fc.setSelectedFile(new File(dir + "/" + FileUtils.nextFileName(dir, ((bilingual)?"Invoice":getObjectName()) + " (" + referenceNumber + ")", "pdf")));
			// Show dialog and store selected file.
			if (fc.showSaveDialog(MainWindow.getInstance().getFrame()) == JFileChooser.APPROVE_OPTION)
			{
				File selectedFile = fc.getSelectedFile();
				String path = selectedFile.getPath();
				// Appends the pdf extension when the chosen name lacks it, compared without regard
				// to case: report becomes report.pdf, report. also becomes report.pdf, and
				// report.PDF is kept as is.
				if (!FileUtils.extractFileExtension(selectedFile.getName()).toLowerCase().equals("pdf"))
				{
					if (!path.endsWith(".")) path += ".";
					path += "pdf";
				}
				File f = new File(path);
				// Opened in overwrite mode, replacing any existing content; the bytes come from
				// getArchive, not from the archive field.
				try (FileOutputStream fs = new FileOutputStream(f, false))
				{
					fs.write(getArchive());
					Io.showInfoMessage(InvoiceBundle.getString("INVOICE_SAVE_AS_PDF"), InvoiceBundle.getString("INVOICE_SUCCESSFULLY_SAVED"));
				}
			}
			// Stored whether the dialog was approved or cancelled, as long as nothing above threw.
			Settings.getInstance().set("invoice.lastSavePath", fc.getCurrentDirectory().getPath());
		}
		catch (Exception e)
		{
			// Any failure, including a null archive or a write error, is logged and shown to the
			// user instead of propagating.
			Log.error("Save invoice to PDF file.", e);
			Io.showErrorMessage(InvoiceBundle.getString("INVOICE_SAVE_AS_PDF"), InvoiceBundle.getString("INVOICE_ERROR_BY_SAVING"));
		}
	}
	
	@Override
	public String getUniqueId() { return uniqueId; }

	@Override
	public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }
	
	/**
	 * Fetches the PDF bytes through InvoiceEntityHandler on each call; saveAsPDF and saveAsFile
	 * both write whatever this returns.
	 */
	@Override
	public byte[] getArchive() { return InvoiceEntityHandler.getArchiveForInvoice(this); }

	@Override
	public DataTable getData() { return data; }

	@Override
	public void setData(DataTable data) { this.data = data; }
	
	@Override
	public void setArchive(byte[] archive) { this.archive = archive; }
	
	// Customer -------------------------------------------------------------
	@Override
	public Integer getCustomerId() { return customerId; }

	@Override
	public void setCustomerId(Integer customerId) { this.customerId = customerId; }
	
	// Deadline -------------------------------------------------------------
	@Override
	public Date getDeadline() { return deadline; }

	@Override
	public void setDeadline(Date deadline) { this.deadline = deadline; }
		
	// Delivery time --------------------------------------------------------
	@Override
	public Date getDeliverTime() { return deliverTime; }
	
	@Override
	public void setDeliverTime(Date delivered) { this.deliverTime = delivered; }

	@Override
	public PaymentType getPaymentType() { return paymentType; }

	@Override
	public void setPaymentType(PaymentType paymentMethod) { this.paymentType = paymentMethod; }
	
	// Prices ---------------------------------------------------------------
	
	@Override
	public BigDecimal getNetSum() { return netSum; }

	@Override
	public void setNetSum(BigDecimal netSum) { this.netSum = netSum; }
	
	@Override
	public String getReferenceNumber() { return referenceNumber; }
	
	@Override
	public void setReferenceNumber(String referenceNumber) { this.referenceNumber = referenceNumber; }
	
	// Type -----------------------------------------------------------------

	@Override
	public InvoiceType getType() { return type; }

	@Override
	public void setType(InvoiceType t) { type = t; }	

	@Override
	public boolean isDeposit() { return deposit; }

	@Override
	public void setDeposit(boolean t) { deposit = t; }
	
	@Override
	public boolean isCashAccounting() { return cashAccounting; }

	@Override
	public void setCashAccounting(boolean cashAccounting) { this.cashAccounting = cashAccounting; }
		
	// Tax ------------------------------------------------------------------
	
	@Override
	public BigDecimal getTaxSum() { return taxSum; }

	@Override
	public void setTaxSum(BigDecimal taxSum) { this.taxSum = taxSum; }

	// Invoice date
	
	@Override
	public Date getInvoiceDate() { return invoiceDate; }
	
	@Override
	public void setInvoiceDate(Date invoiceDate) { this.invoiceDate = invoiceDate; }
	
	// Payment time
	
	@Override
	public Date getPaymentTime() { return paymentTime; }

	@Override
	public void setPaymentTime(Date payementTime) { this.paymentTime = payementTime; }
	
	// Connection
	
	@Override
	public RecordConnection getConnection() { return connection; }
	
	@Override
	public void setConnection(RecordConnection connection) { this.connection = connection; }

	/**
	 * Get related objects.
	 * @return the related objects.
	 */
	@Override
	public Set getRelatedObjects()
	{
		// Adds a seller and a buyer InvoiceCustomer, each loaded by its id; both objects are
		// created and passed to load even when their id is null.
		Set s = new HashSet();
		InvoiceCustomer seller = new InvoiceCustomer(InvoiceCustomerType.SELLER);
		seller.setId(sellerId);
		Database.getInstance().getEntityHandler().load(seller);
		InvoiceCustomer buyer = new InvoiceCustomer(InvoiceCustomerType.BUYER);
		buyer.setId(buyerId);
		Database.getInstance().getEntityHandler().load(buyer);
		s.add(seller);
		s.add(buyer);
		return s;
	}
	// Other methods --------------------------------------------------------

	@Override
	public Integer getObjectCode() { return CODE; }

	public String getObjectName() { return InvoiceBundle.getString("INVOICE_INVOICE"); }

	public Icon getObjectIcon(int size) { return getIcon(size); }
	
	// Connected invoice

	@Override
	public Integer getConnectedInvoiceId() { return connectedInvoiceId; }

	@Override
	public void setConnectedInvoiceId(Integer connectedInvoiceId) { this.connectedInvoiceId = connectedInvoiceId; }
	
	// Notes

	@Override
	public String getNotes() { return notes; }

	@Override
	public void setNotes(String notes) { this.notes = notes; }
	
	// Items

	@Override
	public List<InvoiceItem> getItems() { return items; }

	@Override
	public void setItems(List<InvoiceItem> items) { this.items = items; }	
	
	// Blocks

	@Override
	public Collection<InvoiceBlock> getBlocks()
	{
		// On the first call, loads the blocks stored for this invoice's id and caches them;
		// setBlocks(null) makes the next call load again.
		if (blocks != null) return blocks;
		blocks = InvoiceBlock.loadList(id);
		return blocks;
	}
	
	@Override
	public void setBlocks(Collection<InvoiceBlock> blocks) { this.blocks = blocks; }	
	
	// Sum rounded

	public boolean isSumRounded() { return sumRounded; }
	public void setSumRounded(boolean sumRounded) { this.sumRounded = sumRounded; }	

	// Range
	
	@Override
	public InvoiceRange getRange()
	{
		// Returns the cached range first; otherwise loads it by rangeId, and returns null when
		// both are null.
		if (range != null) return range;
		if (rangeId != null)
		{
			range = new InvoiceRange();
			range.setId(rangeId);
			Database.getInstance().getEntityHandler().load(range);
		}
		return range;
	}

	@Override
	public void setRange(InvoiceRange range) { this.range = range; }

	// Seller
	
	@Override
	public Integer getSellerId() { return sellerId; }

	@Override
	public void setSellerId(Integer sellerId) { this.sellerId = sellerId; }	

	// Buyer
	
	@Override
	public Integer getBuyerId() { return buyerId; }

	@Override
	public void setBuyerId(Integer buyerId) { this.buyerId = buyerId; }	
	
	// Currency code

	@Override
	public String getCurrencyCode() { return currencyCode; }
	
	@Override
	public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }
	

	// Cancellation time

	@Override
	public Date getCancellationTime() { return cancellationTime; }

	@Override
	public void setCancellationTime(Date cancellationTime) { this.cancellationTime = cancellationTime; }
	
	// Canceller
	
	@Override
	public User getCanceller() { return canceller; }

	@Override
	public void setCanceller(User canceller) { this.canceller = canceller; }
	
	// Rounded gross

	@Override
	public BigDecimal getRoundedGrossSum() { return roundedGrossSum; }
	
	/**
	 * Returns rounded gross minus the exact net plus tax, treating any difference smaller in
	 * absolute value than precision as zero; null when any of the three sums is missing. Example:
	 * rounded 127.00, net 100.00 and tax 26.996 give 0.004, which becomes zero with precision 0.01
	 * but stays 0.004 with precision 0.001.
	 */
	public BigDecimal getRoundError(BigDecimal precision)
	{
		if (roundedGrossSum != null && netSum != null && taxSum != null)
		{
			BigDecimal error = roundedGrossSum.subtract(netSum.add(taxSum));
			if (error.abs().compareTo(precision) < 0) error = BigDecimal.ZERO;
			return error;
		}
		else return null;
	}
	
	public BigDecimal getGrossSum()
	{
		// Unlike getRoundError, a missing sum yields zero rather than null, and no rounding is
		// applied.
		if (netSum != null && taxSum != null) return netSum.add(taxSum);
		else return BigDecimal.ZERO;
	}

	@Override
	public void setRoundedGrossSum(BigDecimal roundedGrossSum) { this.roundedGrossSum = roundedGrossSum; }
	
	// Bilingual
	
	@Override
	public boolean isBilingual() { return bilingual; }

	@Override
	public void setBilingual(boolean bilingual) { this.bilingual = bilingual; }
	
	// Foreign currency
	
	@Override
	public boolean isForeign() { return foreign; }

	@Override
	public void setForeign(boolean foreignCurrency) { this.foreign = foreignCurrency; }

	// Print ----------------------------------------------------------------

	public static void printHtmlInvoice(Invoice invoice, int mode)
	{
		// Only invoices with an id can be printed; without one a warning is shown instead.
		if (invoice.getId() != null)
		{
			HTMLPagePrinter printer = new HTMLPagePrinter(InvoiceBundle.getString("INVOCIE_PRINT_INVOICE"));
			printer.addAction(new EmailHTMLAction());
			// The file name uses the database id, not the reference number.
			printer.setFileName(InvoiceBundle.getString("INVOICE") + " (" + invoice.getId() + ")");
			HTMLDisplay display = new HTMLDisplay(new InvoiceHTMLPage());
			display.setMode(mode);
			display.setObject(invoice);
			printer.setCore(display);

			// The printer is initialized before it is wrapped in the dialog and deinitialized
			// after showDialog returns.
			printer.initialize();
			SuperDialog sd = new SuperDialog(printer);
			sd.setLogoVisible(false);
			sd.setButtonsVisible(false);
			sd.showDialog();		
			printer.deinitialize();
		}
		else Io.showWarningMessage(InvoiceBundle.getString("INVOCIE_PRINT_INVOICE"), InvoiceBundle.getString("INVOICE_SELECT_FOR_PRINT"));
	}

	public EmailAddressSet getEmailAddressSet(boolean recursive)
	{
		EmailAddressSet emailAddressSet = new EmailAddressSet();
		try
		{
			// Addresses come only from the linked customer, and only when recursive is true; they
			// are added together with a record connection to this invoice.
			if (recursive && customerId != null)
			{
				Customer x = new Customer();
				x.setId(customerId);
				Database.getInstance().getEntityHandler().load((AbstractDatabaseObject)x);
				emailAddressSet.addWithRecord(x.getEmailAddressSet(recursive), new RecordConnection(this));
			}
		}
		catch (Exception e) { Log.error("Get e-mail addresses.", e); }
		// The set is returned as it stands, possibly empty, when there is no customer or loading
		// failed.
		return emailAddressSet;
	}

	/**
	 * Each check passes the current type to InvoiceType, including a null type.
	 */
	public boolean canBeCancelled() { return InvoiceType.isCancellableType(type); }
	public boolean canBeCloned() { return InvoiceType.isClonableType(type); }
	public boolean canBeDeleted() { return InvoiceType.isDeletableType(type); }
	
	// Paid sum -------------------------------------------------------------

	@Override
	public BigDecimal getPaidSum() { return paidSum; }

	@Override
	public void setPaidSum(BigDecimal paidSum) { this.paidSum = paidSum; }

	@Override
	public boolean isPaid() { return paid; }

	@Override
	public void setPaid(boolean paid) { this.paid = paid; }
	
	/**
	 * Change the paid status of the invoice.
	 * @param date the payment time if the invoice becomes paid.
	 */
	public void changePaid(Date date)
	{
		// Toggles the state. Becoming unpaid clears the payment time and sets paidSum to zero;
		// becoming paid records date and, when net and tax are both set, copies roundedGrossSum
		// into paidSum, otherwise paidSum keeps its earlier value.
		if (paid)
		{
			paid = false;
			paymentTime = null;
			paidSum = BigDecimal.ZERO;
		}
		else
		{
			paid = true;
			paymentTime = date;
			// roundedGrossSum is taken as it stands, since calcRoundedSum is not called here; a
			// rounded gross of 127.00 makes paidSum 127.00.
			if (netSum != null && taxSum != null) paidSum = getRoundedGrossSum();
		}
		// The toggle is persisted at once through the entity handler.
		Database.getInstance().getEntityHandler().store(this);
	}
	
	/**
	 * Get the sum of payable.
	 * @return the sum of payable.
	 */
	public BigDecimal getPayable()
	{
		// Missing values count as zero; the result is rounded gross minus paid sum and can be
		// negative. Example: 127.00 gross with 50.00 paid gives 77.00, with 150.00 paid it gives
		// -23.00.
		BigDecimal sum = getRoundedGrossSum();
		BigDecimal payableSum = BigDecimal.ZERO;
		if (sum != null) payableSum = payableSum.add(sum);
		if (paidSum != null) payableSum = payableSum.subtract(paidSum);
		return payableSum;
	}

	/**
	 * Calculate the total amount of the invoices related to a RecordConnection.
	 * @param c the record connection.
	 * @param deposit if true, the sum of the deposit invoices, otherwise the sum of the non-deposit invoices.
	 * @return the total.
	 */
	public static BigDecimal getSumForObject(RecordConnection c, boolean deposit)
	{
		// The deposit flag is written as 1 or 0, and only invoices matching both the record
		// connection's condition and the normal-type condition are summed.
		return Database.getInstance().queryWithRetry("Get sum for object", () ->
		{
			BigDecimal sum = BigDecimal.ZERO;
			try (Statement s = Database.getInstance().createStatement();
			ResultSet r = s.executeQuery
			(
				"SELECT SUM(NET_SUM+TAX_SUM) FROM INVOICE WHERE DEPOSIT=" + (deposit ? 1 : 0) + " AND " + c.getCondition() + " AND "
				+ InvoiceType.getNormalTypeCondition()))
			{
				if (r.next()) sum = r.getBigDecimal(1);
			}
			// SQL SUM yields NULL when no row matches, which becomes zero here.
			return (sum == null) ? BigDecimal.ZERO : sum;
		});
	}
	
	/**
	 * Calculate the deduced deposit invoice sum related to an object.
	 * @param c its record connection.
	 */
	public static BigDecimal getDeducedDepositForObject(RecordConnection c)
	{
		// Adds up deposit-flagged items on non-deposit invoices tied to the record connection.
		// Each item contributes price times quantity times (tax rate + 1) times (discount rate +
		// 1): price 100, quantity 2, tax rate 0.27 and discount rate 0 give 254.
		return Database.getInstance().queryWithRetry("Get deduced deposit for object", () ->
		{
			BigDecimal sum = BigDecimal.ZERO;
			try (Statement s = Database.getInstance().createStatement();
			ResultSet r = s.executeQuery
			(
				"SELECT SUM(T.PRICE*T.QUANTITY*(T.TAX_RATE+1.0)*(T.DISCOUNT_RATE+1.0))" +
				" FROM INVOICE_ITEM AS T LEFT OUTER JOIN INVOICE ON T.INVOICE_ID=INVOICE.INVOICE_ID" +
					" WHERE T.DEPOSIT=1 AND INVOICE.DEPOSIT=0 AND " + c.getCondition() + " AND " + InvoiceType.getNormalTypeCondition("T")))
			{
				if (r.next()) sum = r.getBigDecimal(1);
			}
			catch (Exception e) { Log.error("Calc deduced deposit for object.", e); }
			return (sum == null) ? BigDecimal.ZERO : sum;
		});
	}
	
	public Class<? extends IntegratedTable> getDefaultTable() { return InvoiceTable.class; }

	public File saveAsFileInDir(File dir)
    {
        try 
        {
            // Bilingual invoices use the fixed name Invoice instead of the localized object name;
            // createSafeFileName is then applied to the whole name including the extension.
            String dboName = ((bilingual) ? "Invoice"   : getObjectName()) + " (" + getReferenceNumber() + ")";
            String fileName = FileUtils.createSafeFileName(dboName + ".pdf");
            String path = dir + "/" + fileName;
            // Returns the written file, or null when building the name or writing fails.
            return saveAsFile(path);
        }
        catch (Exception e)
        {
            Log.error("Save invoice to file.", e);
            return null;
        }
    }

	public File saveAsFile(String path)
	{
		try 
		{
			File f = new File(path);        		
			// createNewFile leaves an existing file in place, and the stream then truncates and
			// overwrites it.
			f.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(f))
			{
				fos.write(getArchive());
			}
			return f;
		} 
		catch (Exception e)
		{
			Log.error("Save invoice to file.", e);
			// A failure, including a null archive, is logged and signalled by returning null.
			return null;
		}        
	}

    public void sendInvoiceInEmail()
    { 
		// The temporary directory is closed when this block ends, after the e-mail has been
		// created from the saved file.
		try (TempDir tempDir = new TempDir("sendinvoiceinemail"))
        {
        	// When saving fails this is null, so the getPath call below throws and the catch shows
        	// the error message.
        	File file = saveAsFileInDir(tempDir);	        
	        CreateEmailParameters parameters = new CreateEmailParameters();
	        parameters.object = EmailTemplateObjects.getTemplateObjects().getForObjectClass(Invoice.class);
	        // The subject uses the database id, whereas getEmailSubject uses the reference number.
	        parameters.subject = getObjectName() + " (" + id + ")";
	        parameters.addresses = this.getEmailAddressSet(true);
	        parameters.attachements = Arrays.asList(file.getPath());
	        parameters.content = InvoiceBundle.getString("INVOICE_ATTACHED_RECORD") + ": " + file.getName();
	        parameters.defaultRecord = new RecordConnection(this);
	        parameters.contentEditable = true;
	        // The parameters are handed to the user entity handler as the only element of the
	        // argument array for creating the Email.
	        Database.getInstance().getUserEntityHandler().create(Email.class, new Object[]{parameters});
		}
		catch (Exception ex)
		{
			Log.error("Send HTML record via e-mail.", ex);
			Io.showErrorMessage(InvoiceBundle.getString("INVOICE_SEND_INVOICE_VIA_EMAIL"), InvoiceBundle.getString("INVOICE_SEND_INVOICE_VIA_EMAIL_ERROR"));
		}
    }
    
	/**
	 * Delete an invoice. NOTE: It cannot be undone!!
	 */
	void delete()
	{
		// Does nothing for an invoice without an id.
		if (id != null)
		{
			try
			{
				// Removes the invoice row, then its items and blocks, then the seller and buyer
				// records with their properties, and finally the items attached through a record
				// connection; the finally block clears id even when a delete fails, so a second
				// call does nothing.
				Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM INVOICE WHERE INVOICE_ID=" + id);
				Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM INVOICE_ITEM WHERE INVOICE_ID=" + id);
				Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM INVOICE_BLOCK WHERE INVOICE_ID=" + id);
				if (sellerId != null)
				{
					// Properties are removed before the customer row they belong to.
					Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM INVOICE_CUSTOMER_PROPERTY"
						+ " WHERE INVOICE_CUSTOMER_ID=" + sellerId);
					Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM INVOICE_CUSTOMER"
						+ " WHERE INVOICE_CUSTOMER_ID=" + sellerId);
				}
				if (buyerId != null)
				{
					Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM INVOICE_CUSTOMER_PROPERTY"
						+ " WHERE INVOICE_CUSTOMER_ID=" + buyerId);
					Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM INVOICE_CUSTOMER"
						+ " WHERE INVOICE_CUSTOMER_ID=" + buyerId);
				}								
				ItemLogic.deleteAll(new RecordConnection(TABLE_NAME, id));
			}
			catch (Exception ex) { Log.error("Delete invoice.", ex); }
			finally { id = null; }
		}
	}
	
	/**
	 * Check if an incomming invoice with a reference number related to a customer exists already in the database.
	 * @param customerId the customer ID.
	 * @param referenceNumber the reference number.
	 * @return true if it exists.
	 */
	public static boolean hasIncommingInvoiceWithReferenceNumber(Integer customerId, String referenceNumber)
	{
		Boolean result = Database.getInstance().queryWithRetry("Has incomming invoice with reference number.", () ->
		{
			// Counts incoming-type invoices for the given customer and reference number; any
			// positive count means a match.
			try (PreparedStatement s = Database.getInstance().prepareStatement("SELECT COUNT(*) FROM INVOICE WHERE TYPE=? AND CUSTOMER_ID=? AND REFERENCE_NUMBER=?"))
			{
				PreparedStatementExtension pse = new PreparedStatementExtension(s);
				// Parameters are bound in placeholder order: type, customer id, reference number.
				pse.setInt(InvoiceType.INCOMMING_INVOICE.getId());
				pse.setInt(customerId);
				pse.setString(referenceNumber, false);
				try (ResultSet r = s.executeQuery())
				{
					if (r.next()) if (r.getInt(1) > 0) return true;
				}
			}
			return false;
		});
		// A null from queryWithRetry is treated as no match.
		return result != null ? result : false;
	}
	
	public static List<Invoice> getUnprocessedInvoices(int count)
	{
		// Selects invoices whose online state is none of REPORTED, UNREPORTABLE, DUPLICATED or
		// MANUAL, oldest creation time first, at most count rows.
		return Database.getInstance().getEntityHandler().loadList(Invoice.class, "NAV_STATE<>" + OnlineInvoiceState.REPORTED.id + " AND NAV_STATE<>" + OnlineInvoiceState.UNREPORTABLE.id + " AND NAV_STATE<>" + OnlineInvoiceState.DUPLICATED.id + " AND NAV_STATE<>" + OnlineInvoiceState.MANUAL.id + " ORDER BY CREATION_TIME FETCH FIRST " + count + " ROWS ONLY");
	}
	
	public static List<Invoice> getFailedInvoices(int count)
	{
		// Excludes UNPROCESSED, REPORTED, UNREPORTABLE, IN_PROGRESS and MANUAL, so DUPLICATED and
		// any other states remain; newest first, at most count rows.
		return Database.getInstance().getEntityHandler().loadList(Invoice.class, "NAV_STATE<>" + OnlineInvoiceState.UNPROCESSED.id + " AND NAV_STATE<>" + OnlineInvoiceState.REPORTED.id + " AND NAV_STATE<>" + OnlineInvoiceState.UNREPORTABLE.id + " AND NAV_STATE<>" + OnlineInvoiceState.IN_PROGRESS.id + " AND NAV_STATE<>" + OnlineInvoiceState.MANUAL.id + " ORDER BY CREATION_TIME DESC FETCH FIRST " + count + " ROWS ONLY");
	}
	
	public static List<Invoice> getUncheckedInvoices(int count)
	{
		// Reported or manually handled invoices that still have no transaction id; no ordering is
		// given, so which count rows come back is left to the database.
		return Database.getInstance().getEntityHandler().loadList(Invoice.class, "NAV_TRANSACTION_ID IS NULL AND (NAV_STATE=" + OnlineInvoiceState.REPORTED.id + " OR NAV_STATE=" + OnlineInvoiceState.MANUAL.id + ") FETCH FIRST "+count+" ROWS ONLY");
	}

	/**
	 * Get the customer by the customer ID.
	 * @return the customer.
	 */
	public Customer getCustomer()
	{
		// Loads a new Customer on every call without caching; null when no customer id is set.
		if (customerId != null)
		{
			Customer c = new Customer();
			c.setId(customerId);
			Database.getInstance().getEntityHandler().load((AbstractDatabaseObject)c);
			return c;
		}
		else return null;
		
	}

	@Override
	public OnlineInvoiceData getOnlineInvoice() { return onlineInvoice; }

	@Override
	public void setOnlineInvoice(OnlineInvoiceData onlineInvoice) { this.onlineInvoice = onlineInvoice; }

	@Override
	public Integer getModificationIndex() { return modificationIndex; }

	@Override
	public void setModificationIndex(Integer modificationIndex) { this.modificationIndex = modificationIndex; }

	@Override
	public String toString()
	{
		// Only the reference number is shown.
		return "Invoice{" + "referenceNumber=" + referenceNumber + '}';
	}

	@Override
	public String getCustomerName() { return customerName; }

	@Override
	public void setCustomerName(String customerName) { this.customerName = customerName; }

	@Override
	public String getCustomerAddress() { return customerAddress; }

	@Override
	public void setCustomerAddress(String customerAddress) { this.customerAddress = customerAddress; }

	@Override
	public String getCustomerVatNumber() { return customerVatNumber; }

	@Override
	public void setCustomerVatNumber(String customerVatNumber) { this.customerVatNumber = customerVatNumber; }
}
