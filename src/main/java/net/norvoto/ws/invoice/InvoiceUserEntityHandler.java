/*
 * Creates, clones, cancels, edits, deletes, prints and displays invoices, and builds the context,
 * print and copy menus for a selected invoice. The create, clone and cancel paths each fill an
 * InvoiceData and pass it to createOutgoingInvoice or createIncommingInvoice. Both check the
 * privilege, the limit for unactivated installations and the ranges (through fixRange) before they
 * open an editor dialog. For outgoing invoices, the two private print overloads first show a
 * preview, then take the number from the range under a record lock, render and store the PDF, and
 * print only after that. A stored outgoing invoice is then finalized, reloaded, passed to the
 * online invoice manager, and optionally emailed and cash-certified.
 */
package net.norvoto.ws.invoice;

import java.awt.print.PrinterJob;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPrintPage;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.commons.MnemonicUtils;
import net.norvoto.ws.attachement.Attachement;
import net.norvoto.ws.company.Company;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.customer.CustomerUserEntityHandler;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.authorization.RecordLock;
import net.norvoto.ws.database.entity.DisplayerFrame;
import net.norvoto.ws.database.entity.UserEntityLogic;
import net.norvoto.ws.database.entity.UserEntityReport;
import net.norvoto.ws.database.error.LockException;
import net.norvoto.ws.database.error.RecordNotFoundException;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.dialog.WorkingDialog;
import net.norvoto.ws.email.Email;
import net.norvoto.ws.email.EmailBundle;
import net.norvoto.ws.email.EmailMenuFactory;
import net.norvoto.ws.email.EmailObjectSender;
import net.norvoto.ws.email.EmailTemplate;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.general.ClipboardTools;
import net.norvoto.ws.general.ProgressInterface;
import net.norvoto.ws.invoice.nav.onlineinvoice.OnlineInvoiceManager;
import net.norvoto.ws.invoice.printout.PDFSimpleInvoice;
import net.norvoto.ws.invoice.printout.PDFSimpleInvoiceSettings;
import net.norvoto.ws.item.exception.ItemException;
import net.norvoto.ws.item.logic.ItemLogic;
import net.norvoto.ws.item.structure.Item;
import net.norvoto.ws.pdfviewer.PDFViewerPanel;
import net.norvoto.ws.print.HTMLDisplay;
import net.norvoto.ws.print.PDFPagePrinter;
import net.norvoto.ws.print.PrintSettings;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.units.PaymentType;

/**
 * Invoice-specific entity logic. The menu actions below call back through
 * Database.getInstance().getUserEntityHandler() instead of calling this instance directly, and
 * they notify the listener only when the returned report says something was performed or the data
 * structure changed.
 */
public class InvoiceUserEntityHandler extends UserEntityLogic<Invoice>
{	
	/**
	 * Only the first parameter is examined. An InvoiceType gives a fresh InvoiceData of that type,
	 * and an InvoiceData is used as given. Anything else, or no parameter at all, falls back to a
	 * new NORMAL invoice.
	 */
	public UserEntityReport create(Object... parameters)
	{
		InvoiceType type = null;
		if (parameters.length > 0 && parameters[0] instanceof InvoiceType)
			type = (InvoiceType)parameters[0];

		InvoiceData data = null;
		if (parameters.length > 0 && parameters[0] instanceof InvoiceData)
			data = (InvoiceData)parameters[0];
		
		if (data == null)
			data = new InvoiceData(type == null ? InvoiceType.NORMAL : type);
		
		// The cash accounting flag is always overwritten from the database settings (default
		// false), so a value set on a caller-supplied InvoiceData does not survive.
		data.setCashAccounting(Database.getInstance().getSettings().get("invoice.editor.cashAccounting", false));
		
		// Every create request goes through the outgoing editor, whatever type was requested.
		return createOutgoingInvoice(data);
	}
	
	/**
	 * Returns an empty report, with nothing performed, in these cases: a null or unsaved invoice,
	 * an invoice that refuses cloning, or a user without CREATE_INVOICE. Any exception on the way
	 * is logged and also ends in an empty report.
	 */
	@Override
	public UserEntityReport clone(Invoice invoice, Object... parameters)
	{
		try
		{
			if (invoice == null || invoice.id == null)
				return new UserEntityReport();
			
			if (!invoice.canBeCloned())
				return new UserEntityReport();
	
			if (!Database.getInstance().getAuthorizationHandler()
				.authorizeInsertData().authorize(InvoicePrivilege.CREATE_INVOICE).isAuthorized())
				return new UserEntityReport();
			
			// The data keeps the source type for now. For NORMAL and CANCELLED_NORMAL sources the
			// type is reset to NORMAL just before the outgoing editor opens, so a cancelled normal
			// invoice clones into a normal one.
			InvoiceData data = new InvoiceData(invoice.type);
			
			data.setRange(invoice.getRange());
			data.setPaymentMethod(invoice.getPaymentType());
			
			data.setCustomerId(invoice.getCustomerId());
			// The full customer record is loaded so that the editor can preselect it as the buyer,
			// not just hold its id.
			if (invoice.getCustomerId() != null)
			{
				Customer c = new Customer();
				c.setId(invoice.getCustomerId());
				Database.getInstance().getEntityHandler().load((AbstractDatabaseObject)c);
				data.setSelectedBuyer(c);
			}
			
			List<InvoiceItem> items = new ArrayList<>();
			for (InvoiceItem p : invoice.getItems())
			{
				// A single item without a master item id aborts the whole clone with an info
				// message. No partial clone is produced.
				if (p.masterItemId == null)
				{
					Io.showInfoMessage(InvoiceBundle.getString("CLONE"), InvoiceBundle.getString("CLONING_VORBIDDEN_BY_OLD_INVOICES"));
					return new UserEntityReport();
				}

				// A new InvoiceItem is built from each source item, so the editor works on its own
				// item objects rather than on those held by the source invoice.
				InvoiceItem p1 = new InvoiceItem(p);
				items.add(p1);
			}
			
			data.setItems(items);
			
			// The blocks are put into a new list, so blocks the editor adds later do not land in
			// the source invoice's collection. The block objects themselves are the same
			// instances.
			data.setBlocks(invoice.getBlocks() == null ? null : new ArrayList<>(invoice.getBlocks()));
			
			if (invoice.getBuyerId() != null)
			{
				InvoiceCustomer buyer = new InvoiceCustomer(InvoiceCustomerType.BUYER);
				buyer.setId(invoice.getBuyerId());
				
				Database.getInstance().getEntityHandler().load(buyer);
				
				data.setBuyer(buyer);
			}
			else
				data.setBuyer(null);
	
			if (invoice.getSellerId() != null)
			{
				InvoiceCustomer seller = new InvoiceCustomer(InvoiceCustomerType.SELLER);
				seller.setId(invoice.getSellerId());

				Database.getInstance().getEntityHandler().load(seller);
				
				// A freshly loaded Company object is attached to the seller record that was loaded
				// from the source invoice.
				Company company = new Company();
				company.load();

				seller.company = company;
				
				data.setSeller(seller);
			}
			else
				data.setSeller(null);
	
			data.setNetSum(invoice.getNetSum());
			data.setTaxSum(invoice.getTaxSum());
	
			data.setBilingual(invoice.isBilingual());
	
			// Only NORMAL, CANCELLED_NORMAL and INCOMMING_INVOICE sources are cloned. Any other
			// type, such as CORRECTION or CANCELLATION, falls through to the empty report at the
			// end.
			if (invoice.type == InvoiceType.NORMAL || invoice.type == InvoiceType.CANCELLED_NORMAL)
			{
				data.setType(InvoiceType.NORMAL);
				return createOutgoingInvoice(data);
			}
			else if (invoice.type == InvoiceType.INCOMMING_INVOICE)
				return createIncommingInvoice(data);
		}
		catch (Exception e)
		{
			Log.error("Clone invoice.", e);
		}
		
		return new UserEntityReport();
	}
	
	/**
	 * Incoming invoices are printed as HTML with the argument 2 and the method still returns
	 * false. Other invoices print their stored PDF archive on a background thread. For those, true
	 * is returned as soon as the thread starts, not when printing finishes.
	 */
	@Override
	public boolean print(Invoice invoice)
	{
		try
		{
			if (invoice == null || invoice.id == null)
				return false;

			if (invoice.type == InvoiceType.INCOMMING_INVOICE)
			{
				Invoice.printHtmlInvoice(invoice, 2);
				return false;
			}
			else
			{

				// The PDF archive is parsed on the caller's thread. If the bytes cannot be parsed,
				// the outer catch reports false before any thread is started.
				ByteBuffer buffer = ByteBuffer.wrap(invoice.getArchive());
				PDFFile file = new PDFFile(buffer);  
				final PDFPrintPage p = new PDFPrintPage(file);   

				Thread t = new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							PrintSettings settings = new PrintSettings("invoice.printout.simpleInvoice");
							settings.load();
								
							ProgressInterface progress = StatusBar.getInstance().progress();

							progress.setIndeterminate(true);
							progress.setMessage(InvoiceBundle.getString("INVOICE_PRINTING_IN_PROGRESS")+ "..."); 

							PrinterJob job = PrinterJob.getPrinterJob();
							job.setJobName(InvoiceBundle.getString("INVOICE") +" ("+invoice.referenceNumber+")");
							job.setPrintable(p);
							// The job prints only if the user confirms the platform print dialog.
							// Cancelling that dialog just clears the progress indicator.
							if (job.printDialog()) job.print();

							progress.clear();
						}
						catch(Exception e)
						{
							Log.error("Printing invoice.", e);
						}
					}
				};
				t.start();
				
				return true;
			}
		}
		catch(Exception e)
		{
			Log.error("Print invoice page.", e);
		}
		
		return false;
	}
	
	/**
	 * Runs the same checks as the outgoing path, then opens an incoming invoice editor seeded from
	 * the data. If the user confirms, the invoice is built from the dialog and stored, and only
	 * then does the dialog store its own parts against it. There is no preview or PDF step here.
	 */
	private UserEntityReport createIncommingInvoice(InvoiceData data)
	{
		Invoice invoice = null;
		
		try
		{
			if (!Database.getInstance().getAuthorizationHandler().authorizeInsertData()
				.authorize(InvoicePrivilege.CREATE_INVOICE).isAuthorized())
				return new UserEntityReport();

			// An unactivated installation may create new invoices only while the INVOICE record
			// count is at most 10. With 10 rows the check passes and an 11th invoice can be made;
			// with 11 rows the message appears and nothing is created.
			if (!Configuration.getInstance().isApplicationActivated()
				&& Database.getInstance().getRecordCount("INVOICE", null) > 10)
			{
				Io.showInfoMessage(InvoiceBundle.getString("INVOICE_CREATE_INVOICE"),
					InvoiceBundle.getString("INVOICE_LICENCE_NEEDED_TO_CREATE_MORE_INVOICES"));
				return new UserEntityReport();
			}
	
			// fixRange may show dialogs. It returns false only when the user declines to create a
			// needed range.
			if (!fixRange())
				return new UserEntityReport();
			
		    final IncommingInvoiceEditorDialog d = new IncommingInvoiceEditorDialog();
	    	// Each new invoice starts with a freshly generated unique id and modification index 1.
	    	d.setUniqueId(InvoiceUtils.createUniqueId());
	    	d.setModificationIndex(1);
	    	
		    d.setType(data.getType());
		    d.setDeposit(data.isDeposit());
		    d.setCashAccounting(data.isCashAccounting());
	    	d.setCustomerId(data.getCustomerId());
	    	d.setConnection(data.getConnection());
	    	d.setPaid(data.isPaid());
	    	d.setPaymentTime(data.getPaymentTime());
	    	d.setNotes(data.getNotes());
	    	d.setConnectedInvoiceId(data.getConnectedInvoice() == null ? null : data.getConnectedInvoice().getId());
	    	d.setPaymentType(data.getPaymentMethod());
	    	d.setDeliverTime(data.getDeliverTime());
	    	d.setDeadline(data.getDeadline());

	    	d.setNetSum(data.getNetSum());
	    	d.setTaxSum(data.getTaxSum());
	    	
	    	// The scalar values go into the dialog before initialize(), and the range and item
	    	// list after it. The paid flag is set once more afterwards, so a paid InvoiceData
	    	// stays paid whatever initialize() did.
	    	d.initialize();

	    	d.setRange(data.getRange());
	    	
	    	d.setItems(data.getItems());

	    	if (data.isPaid())
	    		d.setPaid(true);
	    	
	    	SuperDialog sd = new SuperDialog(d);
	    	// invoice is still null at this point, so the condition depends only on the user
	    	// confirming the dialog.
	    	if (invoice == null && sd.showDialog())
	    	{ 
	    		invoice = new Invoice();
	    		
		   		invoice.set(d);
	    		
		   		// The entity store runs before d.store(invoice), so whatever the dialog writes can
		   		// refer to the invoice that was just stored.
		   		Database.getInstance().getEntityHandler().store(invoice);
		   		
		   		d.store(invoice);
	    		
	    		// The cash certificate is produced only when the dialog's checkbox is selected and
	    		// a cash manager is available.
	    		if (d.isPrintCertificateSelected())
	    		{
					InvoiceCashManager manager = InvoiceModule.getCashManager();
					if (manager != null)
						manager.manage(invoice, false);
	    		}
	    		
				return new UserEntityReport(invoice, true);
	    	}
	    	else
	    		d.deinitialize();
		} 
		catch(Exception e)
		{
			// Any exception, including one from the store calls, shows a generic error and returns
			// an empty report. The deinitialize call in the else branch is skipped in that case.
			Log.error("Create invoice from data.", e);
			Io.showErrorMessage(InvoiceBundle.getString("INVOICE_ERROR"), 
				InvoiceBundle.getString("INVOICE_ERROR_BY_CREATING"));
		}
		
		return new UserEntityReport();
	}
	
	/**
	 * Runs the same checks as the incoming path, then opens a new outgoing invoice editor seeded
	 * from the data. CANCELLATION and CORRECTION invoices get reference and reason blocks added.
	 * Each confirmed editor result goes to the preview overload of print. That overload returns
	 * null unless the invoice was actually stored, and the editor reopens until it succeeds or the
	 * user cancels. A stored invoice is then finalized, reloaded for the online invoice manager,
	 * optionally emailed and cash-certified.
	 */
	private UserEntityReport createOutgoingInvoice(InvoiceData data)
	{
		Invoice invoice = null;
		
		try
		{
			if (!Database.getInstance().getAuthorizationHandler().authorizeInsertData()
				.authorize(InvoicePrivilege.CREATE_INVOICE).isAuthorized())
				return new UserEntityReport();

			if (!Configuration.getInstance().isApplicationActivated()
				&& Database.getInstance().getRecordCount("INVOICE", null) > 10)
			{
				Io.showInfoMessage(InvoiceBundle.getString("INVOICE_CREATE_INVOICE"),
					InvoiceBundle.getString("INVOICE_LICENCE_NEEDED_TO_CREATE_MORE_INVOICES"));
				return new UserEntityReport();
			}
	
			if (!fixRange())
				return new UserEntityReport();
			
		    final NewOutgoingInvoiceDialog d = new NewOutgoingInvoiceDialog();
		    
	    	d.setUniqueId(InvoiceUtils.createUniqueId());
	    	d.setModificationIndex(1);

		    // cancel() sets editor editing off through this flag. The item list flag is passed
		    // through separately.
		    d.setEditable(data.isEditorEditable());
		    d.setItemListEditable(data.isItemListEditable());
		    d.setType(data.getType());
		    d.setDeposit(data.isDeposit());
		    d.setCashAccounting(data.isCashAccounting());
	    	d.setCustomerId(data.getCustomerId());
	    	d.setConnection(data.getConnection());
	    	d.setSelectedBuyer(data.getSelectedBuyer());
	    	d.setBuyer(data.getBuyer());
	    	d.setSeller(data.getSeller());
	       	d.setTaxRate(data.getTaxRate());
	    	d.setPaid(data.isPaid());
	    	d.setPaymentTime(data.getPaymentTime());
	    	d.setNotes(data.getNotes());
	    	d.setConnectedInvoiceId(data.getConnectedInvoice() == null ? null : data.getConnectedInvoice().getId());
	    	d.setPaymentType(data.getPaymentMethod());
	    	d.setDeliverTime(data.getDeliverTime());
	    	d.setDeadline(data.getDeadline());
	       	
	    	// Bilingual and foreign override the dialog's own values only when the data supplies a
	    	// non-null value.
	    	if (data.getBilingual() != null)
	    		d.setBilingual(data.getBilingual());
	    	
	    	if (data.getForeign() != null)
	    		d.setForeign(data.getForeign());

	    	// This stays null whenever a connected invoice exists. It is set only in the
	    	// no-connected-invoice branches, where the user types the reference into an editable
	    	// BOX. Its body is read back after the dialog to build the closing paragraph.
	    	InvoiceBlock cancelReferenceBlock = null;
	    	if (data.getType() == InvoiceType.CANCELLATION)
	    	{
	    		// New blocks are appended to the data's own collection. When the data comes from
	    		// cancel() or clone(), that collection is the new list built there, so the source
	    		// invoice's block collection is not extended.
	    		Collection<InvoiceBlock> blocks = data.getBlocks();
	    		if (blocks == null)
	    			blocks = new ArrayList<>();
	    		
	    		if (data.getConnectedInvoice() != null)
	    		{
	    			String referenceNumber = data.getConnectedInvoice().getReferenceNumber();
	    			// With a known connected invoice, the reference BOX is prefilled with that
	    			// invoice's reference number. The three boolean flags differ from the
	    			// unknown-reference branch only in the last one.
	    			blocks.add(new InvoiceBlock(InvoiceBlockType.BOX, InvoiceBundle.getString("INVOICE_REVERSED_INVOICE"), "Reverse invoice", 
	    				referenceNumber, true, true, false,
	    				InvoiceBundle.getString("INVOICE_REVERSED_INVOICE_REFERENCE_NOT_SET")));
	    			blocks.add(new InvoiceBlock(InvoiceBlockType.PARAGRAPH, InvoiceBundle.getString("INVOICE_REVERSED_INVOICE"), "Reverse invoice", 
	    				InvoiceBundle.getString("INVOICE_REVERSED_INVOICE_OF_THIS_INVOICE")+": "+referenceNumber+"."));
	    		}
	    		else
	    			blocks.add(cancelReferenceBlock = new InvoiceBlock(InvoiceBlockType.BOX, InvoiceBundle.getString("INVOICE_REVERSED_INVOICE"), "Reverse invoice", "",
    					true, true, true,
    					InvoiceBundle.getString("INVOICE_REVERSED_INVOICE_REFERENCE_NOT_SET")));
	    		
	    		// Every cancellation also gets a reason paragraph with an empty body and its own
	    		// not-set message.
	    		blocks.add(new InvoiceBlock(InvoiceBlockType.PARAGRAPH, InvoiceBundle.getString("INVOICE_REASON_OF_REVERSAL"), "Reason of reversal",
	    			"", true, true, true, InvoiceBundle.getString("INVOICE_REASON_OF_REVERSAL_NOT_SET")));
	    		
	    		d.setBlocks(blocks);
	    	}
	    	else if (data.getType() == InvoiceType.CORRECTION)
	    	{
	    		// Corrections follow the same pattern as cancellations but get no reason
	    		// paragraph.
	    		Collection<InvoiceBlock> blocks = data.getBlocks();
	    		if (blocks == null)
	    			blocks = new ArrayList<>();
	    		
	    		if (data.getConnectedInvoice() != null)
	    		{
		    		String referenceNumber = data.getConnectedInvoice().getReferenceNumber();
	    			blocks.add(new InvoiceBlock(InvoiceBlockType.BOX, InvoiceBundle.getString("INVOICE_CORRECTED_INVOICE"), "Corrected invoice", 
	    				referenceNumber, true, true, false,
	    				InvoiceBundle.getString("INVOICE_CORRECTED_INVOICE_REFERENCE_NOT_SET")));
	    			blocks.add(new InvoiceBlock(InvoiceBlockType.PARAGRAPH, InvoiceBundle.getString("INVOICE_CORRECTED_INVOICE"), "Corrected invoice", 
		    			"Ez a számla a következő sorszámú számla helyesbítő számlája: "+referenceNumber+"."));
	    		}
	    		else
	    			blocks.add(cancelReferenceBlock = new InvoiceBlock(InvoiceBlockType.BOX, InvoiceBundle.getString("INVOICE_CORRECTED_INVOICE"), "Corrected invoice", "",
    					true, true, true,
    					InvoiceBundle.getString("INVOICE_CORRECTED_INVOICE_REFERENCE_NOT_SET")));
	    		
	    		d.setBlocks(blocks);
	    	}
	    	else
	    		d.setBlocks(data.getBlocks());

	    	d.initialize();

	    	d.setRange(data.getRange());
	    	
	    	d.setItems(data.getItems());

	    	if (data.isPaid())
	    		d.setPaid(true);
	    	
	    	// settings and closingBlock are declared outside the loop so that a retried pass can
	    	// see what the previous pass produced.
	    	SuperDialog sd = new SuperDialog(d);
	    	PDFSimpleInvoiceSettings settings = null;
	    	InvoiceBlock closingBlock = null;
	    	// The loop repeats while no stored invoice exists and the user confirms the editor.
	    	// print returns null when nothing was stored: the preview was closed without printing
	    	// or saving, the range was unusable, or the store failed. In that case the editor
	    	// reopens with the user's input. Cancelling the editor ends the loop with invoice
	    	// still null.
	    	while (invoice == null && sd.showDialog())
	    	{ 
	    		invoice = new Invoice();
	    		
		   		invoice.set(d);
		   		
		   		// The closing paragraph added on an earlier pass is removed before a new one is
		   		// added, so a retried cancellation or correction carries exactly one.
		   		if (closingBlock != null)
		   			invoice.getBlocks().remove(closingBlock);
		   		// The closing paragraph is added only when no connected invoice id was set. It
		   		// uses the reference the user typed: with a body of A/12, the text becomes the
		   		// localized reversal sentence followed by ": A/12.".
		   		if (invoice.getType() == InvoiceType.CANCELLATION && invoice.getConnectedInvoiceId() == null)
		   			invoice.getBlocks().add(closingBlock = new InvoiceBlock(InvoiceBlockType.PARAGRAPH, InvoiceBundle.getString("INVOICE_REVERSED_INVOICE"), "Reverse invoice",
		   				InvoiceBundle.getString("INVOICE_REVERSED_INVOICE_OF_THIS_INVOICE")+": "+cancelReferenceBlock.getBody()+"."));
		   		if (invoice.getType() == InvoiceType.CORRECTION && invoice.getConnectedInvoiceId() == null)
		   			invoice.getBlocks().add(closingBlock = new InvoiceBlock(InvoiceBlockType.PARAGRAPH, InvoiceBundle.getString("INVOICE_CORRECTIVE_INVOICE"), "Corrective invoice",
		   				InvoiceBundle.getString("INVOICE_CORRECTIVE_INVOICE_OF_THIS_INVOICE")+": "+cancelReferenceBlock.getBody()+"."));
		   		
		   		// A fresh settings object is built on each pass. It collects the block settings
		   		// from the data's blocks, not from the dialog's blocks.
		   		settings = new PDFSimpleInvoiceSettings();
		   		if (data.getBlocks() != null)
		   			for (InvoiceBlock b : data.getBlocks())
		   				if (b.getSettings() != null)
		   					settings.addBlockSettings(b.getSettings());
	    		// The copy count is the configured copies plus one. With the default of 2, the
	    		// printer is set to 3 copies. The preview is shown unless it is switched off in
	    		// the settings.
	    		invoice = print(invoice, data.getConnectedInvoice(), d.getSeller(), d.getBuyer(),
	    			Settings.getInstance().get("invoice.editor.copies", 2)+1, 
	    			Settings.getInstance().get("invoice.editor.showPreview", true),
	    			settings);
	    	}
	    	
	    	// invoice is non-null here only when the commit overload of print gave it an id.
	    	if (invoice != null)
	    	{
	    		d.store(invoice);
	    		
		   		// For a cancellation, this cancels the items connected to the original invoice.
		   		finalizeInvoice(data.getConnectedInvoice(), invoice);
		   		
		   		// A separate object carrying only the id is reloaded. The in-memory invoice, which
		   		// later feeds the email and cash steps, stays as it is.
		   		Invoice invoiceOnline = new Invoice();
		   		invoiceOnline.id = invoice.id;
		   		
		   		/* Load invoice from database to set up data (like id, referenceNumber from range). */
				Database.getInstance().getEntityHandler().load(invoiceOnline);
				OnlineInvoiceManager.manageInvoice(invoiceOnline, true, true);
				
				EmailTemplate emailTemplate = d.getEmailTemplate();
				// A template id of -1 or below means no email is sent. For example, id -1 skips
				// sending and id 0 sends.
				if (emailTemplate.id.intValue() > -1)
					EmailObjectSender.sendFileWithDefaultBody(invoice, emailTemplate, invoice.getEmailAddressSet(true)); 
				
				/* Print certificate for customer, if payment type is cash and settings requires. */
				if (invoice.getPaymentType() == PaymentType.CASH && Database.getInstance().getSettings()
					.get("invoice.outgoing.editor.printcashcertificate", true))
				{
					InvoiceCashManager manager = InvoiceModule.getCashManager();
					if (manager != null)
						manager.manage(invoice, false);
				}

				return new UserEntityReport(invoice, true);
	    	}
	    	else
	    		d.deinitialize();
		} 
		catch(Exception e)
		{
			Log.error("Create invoice from data.", e);
			Io.showErrorMessage(InvoiceBundle.getString("INVOICE_ERROR"), 
				InvoiceBundle.getString("INVOICE_ERROR_BY_CREATING"));
		}
		
		return new UserEntityReport();
	}
	
	/**
	 * Commits a previewed invoice. Under a lock on its range it increments the range, renders the
	 * PDF with the final number in a working dialog, and stores the seller, buyer and invoice.
	 * Only then does it print (unless onlySave is set) and mark a connected invoice as cancelled.
	 * Every failure before the invoice row is stored decrements the range again, so the number is
	 * handed back. The caller learns of success only from the invoice's id being set.
	 */
	private void print(Invoice i, Invoice connectedInvoice, InvoiceCustomer seller, InvoiceCustomer buyer, 
		PDFPagePrinter pagePrinter, PDFSimpleInvoice pdfInvoice, boolean onlySave)
	{ 		
    	try
    	{
    		InvoiceRange r = i.getRange();
    		// A range without an id cannot be locked or incremented, so the error is shown and
    		// nothing is stored.
    		if (r.getId() != null)
    		{
        		// The try-with-resources lock is released on every return path. A lock failure or
        		// a missing range record ends in the range warning below.
        		try (final RecordLock lock = Database.getInstance().getLockHandler().createLock(r))
        		{
    				// If increment() returns false, nothing is stored and no message is shown. The
    				// id stays null and the caller treats the invoice as not created.
    				if (r.increment())
    				{
		    			try
		    			{
			    			// The archived PDF is rendered with originalAtFirstCopy off. The flag
			    			// is switched back on before the paper print below, so the stored file
			    			// and the printout differ in that setting.
			    			pdfInvoice.setOriginalAtFirstCopy(false);

			    			i.setRange(r);
			    			// The reference number is taken from the range after the locked
			    			// increment. It replaces the provisional getNextReferenceNumber value
			    			// that the preview overload stamped, and the PDF rendered below uses
			    			// this final number.
			    			i.setReferenceNumber(r.getReferenceNumber());
			    				    	    	
						    WorkingDialog d = new WorkingDialog(InvoiceBundle.getString("INVOICE_CREATE_INVOICE"));
						    
						    // pdfAction.bytes is read right after showDialog, which relies on
						    // showDialog returning only after the action has run. An IOException
						    // inside the action leaves bytes null, which is handled here as an
						    // empty PDF.
						    PDFCreatorAction pdfAction = new PDFCreatorAction(pagePrinter);
						    d.showDialog(pdfAction);
						    
						    byte[] pdf = pdfAction.bytes;
						    if (pdf == null || pdf.length == 0)
						    {
				    			Io.showErrorMessage(InvoiceBundle.getString("INVOICE_PRINT_INVOICE"), InvoiceBundle.getString("INVOICE_COULD_NOT_PRINTED_CAUSED_BY_PROGRAM_ERROR"));
				    			Log.error("Create invoice PDF.");
				    			r.decrement();
				    			return;
						    }
						    i.setArchive(pdf);
		    			}
		    			catch(Exception ex)
		    			{
			    			Io.showErrorMessage(InvoiceBundle.getString("INVOICE_PRINT_INVOICE"), InvoiceBundle.getString("INVOICE_COULD_NOT_PRINTED_CAUSED_BY_PROGRAM_ERROR"));
			    			Log.error("Create and set invoice PDF.", ex);
			    			r.decrement();
			    			return;
		    			}

		    			/* Save buyer and seller data. */
		    			Database.getInstance().getEntityHandler().store(seller);
		    			Database.getInstance().getEntityHandler().store(buyer);
		    			// The ids are read only after both stores, so the invoice points at the
		    			// seller and buyer records just written.
		    			i.setSellerId(seller.getId());
		    			i.setBuyerId(buyer.getId());
		    			
		    			// On a failed invoice store the range is decremented. The seller and buyer
		    			// records written just before remain stored.
		    			if (!Database.getInstance().getEntityHandler().store(i))
		    			{
			    			Io.showErrorMessage(InvoiceBundle.getString("INVOICE_PRINT_INVOICE"), InvoiceBundle.getString("INVOICE_COULD_NOT_PRINTED_CAUSED_BY_PROGRAM_ERROR"));
			    			Log.error("Store invoice.");
			    			r.decrement();
			    			return;
		    			}
		    			
		    			// If the store succeeded but left no id, nothing is printed and the caller
		    			// treats the invoice as not created.
		    			if (i.getId() != null)
		    			{
		    				/* Print the invoice. */
			    			try
			    			{
			    				pdfInvoice.setOriginalAtFirstCopy(true);

			    				if (!onlySave)
			    				{
			    					int c = pagePrinter.getCopies();
	
			    					pagePrinter.setCopies(c);
			    					pagePrinter.print();
			    				}

			    				// Cancelling a connected, cancellable invoice marks it
			    				// CANCELLED_CORRECTION if it was a correction and CANCELLED_NORMAL
			    				// otherwise, then deletes its items. Example: A was CORRECTED by
			    				// correction B; cancelling B makes B CANCELLED_CORRECTION and,
			    				// through the block below, sets A back to NORMAL.
			    				if (connectedInvoice != null && connectedInvoice.getId() != null
			    					&& i.getType().equals(InvoiceType.CANCELLATION) && connectedInvoice.canBeCancelled())
			    				{
			    					InvoiceType t = connectedInvoice.getType();
			    					if (InvoiceType.CORRECTION.equals(t))
			    						connectedInvoice.setType(InvoiceType.CANCELLED_CORRECTION);
			    					else
			    						connectedInvoice.setType(InvoiceType.CANCELLED_NORMAL);
			    					
			    					Database.getInstance().getEntityHandler().store(connectedInvoice);
			    					
				    				RecordConnection recordConnection = new RecordConnection(connectedInvoice);
		    	    				ItemLogic.deleteAll(recordConnection);
		    	    				
		    	    				// The original type t is used here because connectedInvoice's
		    	    				// type has already been overwritten above.
		    	    				if (t == InvoiceType.CORRECTION && connectedInvoice.getConnectedInvoiceId() != null)
		    	    				{
			    	   					Invoice s = new Invoice();
			    	   					s.setId(connectedInvoice.getConnectedInvoiceId());
			    			    		Database.getInstance().getEntityHandler().load(s);
			    			    		if (s.getType() == InvoiceType.CORRECTED)
			    			    		{
			    			    			s.setType(InvoiceType.NORMAL);
			    			    			Database.getInstance().getEntityHandler().store(s);
			    			    		}
		    	    				}
			    				}
			    			}
			    			catch (Exception ex) 
			    			{
			    				// A failure here comes after the invoice was stored. The range is
			    				// not decremented, and the caller still receives the stored
			    				// invoice because its id is set.
			    				Log.error("Print invoice PDF.", ex);
			    				Io.showErrorMessage(InvoiceBundle.getString("INVOICE_PRINT_INVOICE"), 
			    					InvoiceBundle.getString("INVOICE_PRINT_ERROR_LONG_MESSAGE"));
			    				return;
			    			}
		    			}	
    				}
	    		} 
    			catch (RecordNotFoundException | LockException e)
    			{
    				Io.showWarningMessage(InvoiceBundle.getString("INVOICE_RANGE_IS_NOT_USEABLE"), 
    					InvoiceBundle.getString("INVOICE_COULD_NOT_WRITE_TO_THE_RANGE"));
    				return;
    			}
    		}
    		else
    		{
    			Log.error("Load range before invoice creation.");
    			Io.showErrorMessage(InvoiceBundle.getString("INVOICE_PRINT_INVOICE"), InvoiceBundle.getString("INVOICE_ERROR_BY_PRINTING"));
    			return;
    		}
    	} 
    	catch(Exception e)
    	{
    		Log.error("Create invoice.", e);
    		Io.showErrorMessage(InvoiceBundle.getString("INVOICE_PRINT_INVOICE"), InvoiceBundle.getString("INVOICE_ERROR_BY_PRINTING"));
    		return;
    	}
	}
	
	/**
	 * Runs PDF rendering inside the working dialog. The result is left in the public bytes field,
	 * which stays null if createPDF throws an IOException.
	 */
	private class PDFCreatorAction implements Runnable
	{
		private final PDFPagePrinter pagePrinter;
		
		public byte[] bytes;
		
		public PDFCreatorAction(PDFPagePrinter pagePrinter)
		{
			this.pagePrinter = pagePrinter;
		}
		
		@Override
		public void run()
		{
			try
			{
				bytes = pagePrinter.createPDF();
			}
			 catch (IOException ex) 
			{
				Log.error("Create invoice PDF.", ex);
			}
		}
	}
	
	/**
	 * Prepares the preview. It stamps a provisional number from the range and builds a PDF printer
	 * with saving disabled and "print and save" on its button. Both the print listener and the
	 * added only-save button run the committing overload. Without a preview, the commit runs
	 * directly and prints unless the onlySave setting (default false) is on. Returns the invoice
	 * only when it ended with an id, otherwise null.
	 */
	private Invoice print(Invoice i, Invoice connectedInvoice, InvoiceCustomer seller, InvoiceCustomer buyer, int copyCount,
		boolean showPreview, PDFSimpleInvoiceSettings settings)
	{
		final InvoiceRange r = i.getRange();
		// This number is provisional. The commit overload replaces it with the value the range
		// yields after its locked increment.
		i.setReferenceNumber(r.getNextReferenceNumber());
		
	 	final PDFSimpleInvoice pdfInvoice = new PDFSimpleInvoice(i, seller, buyer);
	    final PDFPagePrinter pagePrinter = new PDFPagePrinter();
	    pagePrinter.setPrintButtonText(InvoiceBundle.getString("INVOICE_PRINT_AND_SAVE"));
	    pagePrinter.setPrinter(pdfInvoice, settings);
	    pagePrinter.setSaveEnabled(false);
	    pagePrinter.setCopiesEnabled(true);
	    // With print execution disabled, printing is left to the commit overload, which calls
	    // pagePrinter.print() itself only after the invoice is stored.
	    pagePrinter.setPrintExecutionEnabled(false);
	    pagePrinter.setCopies(copyCount);
	    pagePrinter.setResetEveryCopy(true);
	    pagePrinter.getActionListenerSet().setInvokeOnEventThread(false);
	    pagePrinter.getActionListenerSet().addActionListener(new ActionListener()
	    {
			public void actionPerformed(ActionEvent e)
			{
				// Only the "print" action command triggers a commit. Other commands from the
				// printer are ignored.
				if (e.getActionCommand().equals("print"))
					print(i, connectedInvoice, seller, buyer, pagePrinter, pdfInvoice, false);
			}
		});
	    pagePrinter.initialize();
	    
	    if (showPreview)
	    {
	    	pdfInvoice.setOriginalAtFirstCopy(true);
	    	
			final SuperDialog sd = new SuperDialog(pagePrinter);
		 	sd.setLogoVisible(false);
		 	sd.setButtonsVisible(false);
		 	final JButton onlySaveButton = new JButton(InvoiceBundle.getString("ONLY_SAVE"), TangoIcon.get("devices/media-floppy", 22));
		 	onlySaveButton.addActionListener(new ActionListener()
		 	{
				public void actionPerformed(ActionEvent e)
				{
					print(i, connectedInvoice, seller, buyer, pagePrinter, pdfInvoice, true);
					// Only-save commits without printing, then closes the preview as not OK.
					// Whether the invoice was created is judged afterwards by its id, not by the
					// dialog's OK state.
					sd.setOkPressed(false);
					sd.setVisible(false);
				}
			});
		 	pagePrinter.addButton(onlySaveButton, 1);
	    	sd.showDialog();
	    }
	    else
	    	print(i, connectedInvoice, seller, buyer, pagePrinter, pdfInvoice, 
		    	Settings.getInstance().get("invoice.editor.onlySave", false));
	    
	    // The printer is deinitialized on both the preview and the direct path, after the commit
	    // has run or the preview was closed.
	    pagePrinter.deinitialize();

	    return i.getId() == null ? null : i;
	} 

	/**
	 * Loads the non-closed ranges and lets YearCloser close those from past years. With the
	 * invoice module activated, it offers to close sample ranges. If no open range of the wanted
	 * kind remains (a real range when activated, a sample range otherwise), it asks the user for a
	 * new range, or auto-creates one when not activated. Returns false only when the user cancels
	 * the new-range dialog.
	 */
	private boolean fixRange()
	{
		boolean invoiceModuleActive = Configuration.getInstance().isActivated("invoice");
	
		// The CLOSED=0 filter selects only ranges not yet closed. Both checks below read the
		// closed and sample fields of these same objects.
		List<InvoiceRange> invoiceRanges = InvoiceRange.loadList("CLOSED=0");
		
		/* close non-closed ranges from the past */
		YearCloser.autoCloseYear(invoiceRanges);
		
		/* with invoice module active, offer to close sample ranges */
		if (invoiceModuleActive && hasNonclosedInvoiceRange(invoiceRanges, true))
		{
			if (Io.showQuestionDialog(InvoiceBundle.getString("INVOICE_CLOSE_SAMPLE_RANGE"), InvoiceBundle.getString("INVOICE_CLOSE_SAMPLE_RANGE_QUESTION")))
				InvoiceRange.closeSampleRanges();
		}
	
		/* if applicable range not exists, create new range */
		if (!hasNonclosedInvoiceRange(invoiceRanges, !invoiceModuleActive)) 
		{
			if (invoiceModuleActive)
			{
				InvoiceRange r = new InvoiceRange();
			
				InvoiceRangeEditorDialog d = new InvoiceRangeEditorDialog();
				SuperDialog sd = new SuperDialog(d);
				sd.setTitle(InvoiceBundle.getString("INVOICE_CREATE_NEW_INVOICE_RANGE"));
    			if (sd.showDialog())
    			{
    				r.set(d);
    				
    				Database.getInstance().getEntityHandler().store(r);
    				
    				// The new range's id becomes the editor's default range setting.
    				Settings.getInstance().set("invoice.editor.range", r.getId());
    			}
    			else
			    	return false;
			}
			else
				InvoiceRange.autoCreate();
		}
		return true;
	}
	
	/**
	 * Returns silently when either invoice is unsaved, or when the new invoice is connected to a
	 * different invoice than the old one (a warning is logged). For a cancellation it cancels
	 * every item connected to the old invoice. Other types need no follow-up here.
	 */
	private void finalizeInvoice(Invoice oldInvoice, Invoice newInvoice) throws ItemException
	{
		if (oldInvoice == null || oldInvoice.getId() == null)
			return;
		
		if (newInvoice == null || newInvoice.getId() == null)
			return;
		
		if (newInvoice.getConnectedInvoiceId() != null 
			&& !newInvoice.getConnectedInvoiceId().equals(oldInvoice.getId()))
		{
			/* this is an error! invoices are not exactly connected */
			Log.warning("Invoice connectivity error.");
			return;
		}
		
		/* Cancellation invoice: cancel the items of the old invoice. */
		if (InvoiceType.CANCELLATION.equals(newInvoice.getType()))
		{
			/* cancel connected items */
			RecordConnection connection = new RecordConnection("INVOICE", oldInvoice.getId());
			List<Item> items = ItemLogic.loadList(connection);
			for (Item p : items)
				ItemLogic.cancel(p);
		}
	}

	/**
	 * True as soon as any range is not closed and has the given sample flag. An empty list gives
	 * false.
	 */
	private boolean hasNonclosedInvoiceRange(List<InvoiceRange> invoiceRanges, boolean sample)
	{
		for (InvoiceRange range : invoiceRanges)
		    if (!range.closed && range.sample == sample)
		      return true;
		return false;
	}
	
	/**
	 * A null or unsaved invoice logs an error and returns an empty report. Incoming invoices go to
	 * the incoming editor and every other type to the outgoing editor.
	 */
	@Override
	public UserEntityReport edit(Invoice invoice, Object... parameters)
	{
		if (invoice == null || invoice.getId() == null)
		{
			Log.error("Invoice is null.");
			return new UserEntityReport();
		}

		InvoiceType type = invoice.getType();
		if (type == InvoiceType.INCOMMING_INVOICE)
			return editIncommingInvoice(invoice);
		
		return editOutgoingInvoice(invoice);
	}	

	/**
	 * Builds a CANCELLATION InvoiceData that mirrors the invoice and is connected to it, then runs
	 * it through outgoing creation. The original invoice is marked cancelled only in the commit
	 * overload of print, once the cancellation is stored. A null invoice fails inside the try and
	 * ends as an empty report.
	 */
	@Override
	public UserEntityReport cancel(Invoice invoice, Object... parameters)
	{
		try 
		{
			if (!Database.getInstance().getAuthorizationHandler()
				.authorizeInsertData().authorize(InvoicePrivilege.CREATE_INVOICE).isAuthorized())
				return new UserEntityReport();
			
			InvoiceData data = new InvoiceData(InvoiceType.CANCELLATION);

			data.setRange(invoice.getRange());
			data.setPaymentMethod(invoice.getPaymentType());
			
			data.setCustomerId(invoice.getCustomerId());
			if (invoice.getCustomerId() != null)
			{
				Customer c = new Customer();
				c.setId(invoice.getCustomerId());
				Database.getInstance().getEntityHandler().load((AbstractDatabaseObject)c);
				data.setSelectedBuyer(c);
			}
			
			List<InvoiceItem> items = new ArrayList<>();
			for (InvoiceItem p : invoice.getItems())
			{
				InvoiceItem p1 = new InvoiceItem(p);
				items.add(p1);
			}
			data.setItems(items);
			
			// Keeping the original connection is required: without it the cancellation is not
			// linked to the same record as the original.
			data.setConnection(invoice.getConnection());
			
			data.setBlocks(invoice.getBlocks() == null ? null : new ArrayList<>(invoice.getBlocks()));
			
			if (invoice.getBuyerId() != null)
			{
				InvoiceCustomer buyer = new InvoiceCustomer(InvoiceCustomerType.BUYER);
				buyer.setId(invoice.getBuyerId());
				
				Database.getInstance().getEntityHandler().load(buyer);
				
				data.setBuyer(buyer);
			}
			else
				data.setBuyer(null);

			if (invoice.getSellerId() != null)
			{
				InvoiceCustomer seller = new InvoiceCustomer(InvoiceCustomerType.SELLER);
				seller.setId(invoice.getSellerId());

				Database.getInstance().getEntityHandler().load(seller);
				
				Company company = new Company();
				company.load();

				seller.company = company;
				
				data.setSeller(seller);
			}
			else
				data.setSeller(null);
			
			data.setConnectedInvoice(invoice);
			data.setDeliverTime(invoice.getDeliverTime());
			data.setDeadline(invoice.getDeadline());
			data.setBilingual(invoice.isBilingual());
			data.setForeign(invoice.isForeign());
			// The cancellation is created as paid, with today as the payment time.
			data.setPaymentTime(new Date());
			data.setPaid(true);
			// The editor fields are locked so the cancellation matches the original. The item list
			// editability keeps the data's default.
			data.setEditorEditable(false);
			data.setCashAccounting(invoice.isCashAccounting());
	
			return createOutgoingInvoice(data);
		} 
		catch(Exception e)
		{
			Log.error("Cancel invoice.", e);
		}
		
		return new UserEntityReport();
	}
	
	/**
	 * Edits incomming invoice.
	 * @param invoice
	 * 	Editable invoice.
	 * @return
	 * 	Report.
	 */
	private UserEntityReport editIncommingInvoice(Invoice invoice)
	{
		if (!Database.getInstance().getAuthorizationHandler().authorizeEditData().isAuthorized())
			return new UserEntityReport();

		final IncommingInvoiceEditorDialog d = new IncommingInvoiceEditorDialog();
		
		try
		{
			d.initialize();
	
			d.set(invoice);
			SuperDialog sd = new SuperDialog(d);
			
			if (sd.showDialog())
			{
				// The previous buyer and seller records are deleted before the dialog values are
				// copied in, so those old records do not remain after the edit.
				deleteCustomersForIncommingInvoice(invoice);

				invoice.set(d);
				
				Database.getInstance().getEntityHandler().store(invoice);
				
				d.store(invoice);
				return new UserEntityReport(invoice, true);
			}
		} 
		finally
		{
			// The dialog is deinitialized on every path here, whether the user confirms, cancels
			// or an exception is thrown.
			d.deinitialize();
		}
		
		return new UserEntityReport();
	}
	
	/**
	 * Edits outgoing invoice.
	 * @param invoice
	 * 	Editable invoice.
	 * @return
	 * 	Report.
	 */
	private UserEntityReport editOutgoingInvoice(Invoice invoice)
	{
		if (!Database.getInstance().getAuthorizationHandler().authorizeEditData().isAuthorized())
			return new UserEntityReport();
		
		final OutgoingInvoiceEditorDialog d = new OutgoingInvoiceEditorDialog();
		
		try
		{
			d.initialize();
	
			d.set(invoice);
			SuperDialog sd = new SuperDialog(d);
			// Unlike the incoming editor, a confirmed outgoing edit only copies the dialog into
			// the invoice and stores it. There is no d.store call and no deletion of customer
			// records.
			if (sd.showDialog())
			{
				invoice.set(d);

				Database.getInstance().getEntityHandler().store(invoice);
				
				return new UserEntityReport(invoice, true);
			}
		} 
		finally
		{
			d.deinitialize();
		}

		return new UserEntityReport();
	}
	
	/**
	 * One InvoiceCustomer object is reused for both deletes: its id is first set to the buyer id,
	 * then to the seller id.
	 */
	private static void deleteCustomersForIncommingInvoice(Invoice invoice)
	{
		InvoiceCustomer customer = new InvoiceCustomer();
		
		customer.setId(invoice.getBuyerId());
		customer.delete();

		customer.setId(invoice.getSellerId());
		customer.delete();
	}
	
	/**
	 * Only incoming invoices are deleted by this method. Any other type returns an empty report,
	 * so outgoing invoices are never deleted here.
	 */
	@Override
	public UserEntityReport delete(boolean ask, Invoice invoice)
	{
		if (invoice == null || invoice.getId() == null)
		{
			Log.error("Invoice is null.");
			return new UserEntityReport();
		}
		
		if (invoice.type == InvoiceType.INCOMMING_INVOICE)
			return deleteIncommingInvoice(invoice, ask);
		
		return new UserEntityReport();
	}
	
	/**
	 * Deletes database entity.
	 * @param invoice
	 * 	Invoice that will be deleted.
	 * @param ask
	 * 	If ask before delete is required then <code>true</code>.
	 * @return
	 * 	Returns with report.
	 */
	private UserEntityReport deleteIncommingInvoice(Invoice invoice, boolean ask)
	{
		if (!Database.getInstance().getAuthorizationHandler().authorizeDeleteData().isAuthorized())
			return new UserEntityReport();
		
		if (ask)
		{
			if (!Io.showQuestionDialog(InvoiceBundle.getString("INVOICE_DELETE_INVOICE"), InvoiceBundle.getString("INVOICE_DELETE_INVOICE_QUESTION")))
				return new UserEntityReport();
		}
		
		try
		{
			// Items go first, then the invoice lines and row, then its attachments. A failing item
			// delete leaves the invoice row in place.
			RecordConnection recordConnection = new RecordConnection(invoice);
			
			ItemLogic.deleteAll(recordConnection);
			
			invoice.deleteItemsForIncommingInvoice();
			Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM INVOICE WHERE INVOICE_ID = "+invoice.id);
			
			/* Delete attachements connected to the invoice. */
			Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM INVOICE_ATTACHEMENT WHERE CONNECTION_ID = "+invoice.id);
			
			// The id is cleared so the caller's object reads as unsaved, and the report is marked
			// as performed.
			invoice.id = null;
			return new UserEntityReport(true);
		}
		catch (ItemException e)
		{
			Log.error("Delete incomming invoice.", e);
		}
		
		return new UserEntityReport();
	}
	
	/**
	 * The "new invoice" item is always present. The remaining items appear only when an invoice is
	 * selected, in this order: edit, clone, cancel or delete, paid, print, save, open in window,
	 * copy, email and attachment. The actions that change data call doAction only when the
	 * returned report says something was performed or the data structure changed.
	 */
	public List<JComponent> getPopupItems(final AutoCloseableIteratorProvider<Invoice> objects, final ActionListener listener, final int iconSize)
	{
		ArrayList<JComponent> items = new ArrayList<>();
		
		JMenuItem menuItem = new JMenuItem(InvoiceBundle.getString("INVOICE_NEW_INVOICE")); 
		menuItem.setMnemonic(KeyStroke.getKeyStroke("S").getKeyCode());
		menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
		menuItem.setIcon(Invoice.getIcon(iconSize));
		menuItem.addActionListener(new AbstractAction()
    	{
			@Override
		    public void actionPerformed(ActionEvent e)
		    {
				UserEntityReport report = Database.getInstance().getUserEntityHandler().create(Invoice.class, InvoiceType.NORMAL);
				if (report.performed || report.dataStructureChanged)
					doAction(listener, e);
		    }
    	});
		items.add(menuItem);
		
		final Invoice invoice = objects.getSelectedObject();
		if (invoice == null)
			return items;
		
		menuItem = new JMenuItem(InvoiceBundle.getString("INVOICE_EDIT_INVOICE")); 
		menuItem.setMnemonic(KeyStroke.getKeyStroke("T").getKeyCode());
		menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
		menuItem.setIcon(OnebitIcon.get("onebit_20", iconSize));
		menuItem.addActionListener(new AbstractAction()
    	{
			@Override
		    public void actionPerformed(ActionEvent e)
		    {
				UserEntityReport report = Database.getInstance().getUserEntityHandler().edit(invoice);
				if (report.performed || report.dataStructureChanged)
					doAction(listener, e);
		    }
    	});
		items.add(menuItem);

		// Cloning is offered only when the invoice allows it, which matches the canBeCloned check
		// in clone().
		if (invoice.canBeCloned())
		{
			menuItem = new JMenuItem(InvoiceBundle.getString("CLONE")); 
			menuItem.setMnemonic(KeyStroke.getKeyStroke("C").getKeyCode());
			menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
			menuItem.setIcon(TangoIcon.get("actions/clone", 32));
			menuItem.addActionListener(new AbstractAction()
	    	{
				@Override
			    public void actionPerformed(ActionEvent e)
			    {
					UserEntityReport report = Database.getInstance().getUserEntityHandler().clone(invoice);
					if (report.performed || report.dataStructureChanged)
						doAction(listener, e);
			    }
	    	});
			items.add(menuItem);
		}
    	
    	if (invoice.canBeCancelled() || invoice.canBeDeleted())
    	{
    		// Cancelling is preferred over deleting when both are allowed. The choice is made
    		// again at click time, so a state change between building the menu and clicking is
    		// honoured.
    		menuItem = new JMenuItem(invoice.canBeCancelled() ? InvoiceBundle.getString("INVOICE_CANCEL_INVOICE") : InvoiceBundle.getString("INVOICE_DELETE_INVOICE")); 
    		menuItem.setMnemonic(KeyStroke.getKeyStroke("T").getKeyCode());
    		menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
    		menuItem.setIcon(OnebitIcon.get("onebit_33", iconSize));
    		menuItem.addActionListener(new AbstractAction()
        	{
        		@Override
        		public void actionPerformed(ActionEvent e)
        		{
        			UserEntityReport report = invoice.canBeCancelled() ? 
        				Database.getInstance().getUserEntityHandler().cancel(invoice) :
        				Database.getInstance().getUserEntityHandler().delete(true, invoice);
        			if (report.performed || report.dataStructureChanged)
    					doAction(listener, e);
        		}
        	});
    		items.add(menuItem);
    	}
    			
		// A paid invoice gets a single item that calls changePaid(null). An unpaid invoice gets a
		// submenu to mark it paid either today or without a date.
		if (invoice.isPaid())
		{
			menuItem = new JMenuItem(InvoiceBundle.getString("INVOICE_PAYED")); 
			menuItem.setSelected(invoice.isPaid());
			menuItem.setMnemonic(KeyStroke.getKeyStroke("I").getKeyCode());
			menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
			menuItem.setIcon(invoice.isPaid() ? OnebitIcon.get("onebit_34", iconSize) : OnebitIcon.get("onebit_55", iconSize));
			menuItem.addActionListener(new AbstractAction()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					invoice.changePaid(null);
	    			doAction(listener, e);
				}
			});
			items.add(menuItem);
		}
		else
		{
			JMenu subMenu = new JMenu(InvoiceBundle.getString("INVOICE_PAYED"));
			subMenu.setMnemonic(KeyStroke.getKeyStroke("I").getKeyCode());
			subMenu.setToolTipText(MnemonicUtils.getTooltip(subMenu));
			subMenu.setIcon(TangoIcon.get("actions/edit-copy",iconSize));
			subMenu.setSelected(invoice.isPaid());
			subMenu.setIcon(invoice.isPaid() ? OnebitIcon.get("onebit_34", iconSize) : OnebitIcon.get("onebit_55", iconSize));
			
			menuItem = new JMenuItem(InvoiceBundle.getString("INVOICE_PAYED_TODAY"));
			menuItem.addActionListener(new AbstractAction()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					invoice.changePaid(new Date());
	    			doAction(listener, e);
				}
			});
			subMenu.add(menuItem);
			
			menuItem = new JMenuItem(InvoiceBundle.getString("INVOICE_PAYED_NO_DATE"));
			menuItem.addActionListener(new AbstractAction()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					invoice.changePaid(null);
	    			doAction(listener, e);
				}
			});
			subMenu.add(menuItem);
			
			items.add(subMenu);
		}
		
		menuItem = new JMenuItem(InvoiceBundle.getString("INVOICE_PRINT")); 
		menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
		menuItem.setIcon(TangoIcon.get("actions/print", iconSize));
		menuItem.addActionListener(new AbstractAction()
    	{
			@Override
		    public void actionPerformed(ActionEvent e)
		    {
				// The print result is ignored and the listener is not notified, because printing
				// does not change the data.
				Database.getInstance().getUserEntityHandler().print(invoice);
		    }
    	});
		items.add(menuItem);
		
		items.add(new JSeparator());
		
		// Saving to file is offered only for non-incoming invoices, since only those are shown and
		// printed from the stored PDF archive.
		if (invoice.getType() != InvoiceType.INCOMMING_INVOICE)
		{
			menuItem = new JMenuItem(InvoiceBundle.getString("INVOICE_SAVE_TO_FILE")); 
			menuItem.setMnemonic(KeyStroke.getKeyStroke("P").getKeyCode());
			menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
			menuItem.setIcon(TangoIcon.get("actions/document-save",iconSize));
			menuItem.addActionListener(new AbstractAction()
	    	{
				@Override
			    public void actionPerformed(ActionEvent e)
			    {
					invoice.saveAsPDF();
	    			doAction(listener, e);
			    }
	    	});
			items.add(menuItem);
		}
		
		items.add(new JSeparator());
		
		menuItem = new JMenuItem(InvoiceBundle.getString("INVOICE_OPEN_IN_NEW_WINDOW")); 
		menuItem.setMnemonic(KeyStroke.getKeyStroke("A").getKeyCode());
		menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
		menuItem.setIcon(TangoIcon.get("actions/window-new", iconSize));
		menuItem.addActionListener(new AbstractAction()
    	{
			@Override
		    public void actionPerformed(ActionEvent e)
		    {
				JComponent c = getDisplayComponent(invoice);
				DisplayerFrame d = new DisplayerFrame(c, InvoiceBundle.getString("INVOICE")+": "+invoice.getId(), Invoice.getIcon(22));
				d.setVisible(true);
				
				doAction(listener, e);
		    }
    	});
		items.add(menuItem);
		
		JMenu subMenu = new JMenu(InvoiceBundle.getString("INVOICE_COPY_TO_CLIPBOARD"));
		subMenu.setMnemonic(KeyStroke.getKeyStroke(InvoiceBundle.getString("INVOICE_COPY_TO_CLIPBOARD_KEY")).getKeyCode());
		subMenu.setToolTipText(MnemonicUtils.getTooltip(subMenu));
		subMenu.setIcon(TangoIcon.get("actions/edit-copy", iconSize));
		// The clipboard submenu reuses the same items that getCopyItems builds.
		getCopyItems(objects, listener, iconSize).forEach(subMenu::add);
		items.add(subMenu);
		
		// One factory feeds both the email and the attachment submenus. It is created with false
		// here, whereas getCopyItems creates its own factory with true.
		EmailMenuFactory factory = new EmailMenuFactory("invoice", new InvoiceHTMLPage(), objects, false, listener);
    	
		menuItem = new JMenu(EmailBundle.getString("EMAIL_EMAIL"));
		menuItem.setMnemonic(KeyStroke.getKeyStroke(EmailBundle.getString("EMAIL_KEY")).getKeyCode());
		menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
		menuItem.setIcon(Email.getSentIcon(iconSize));
		factory.addEmailPopupMenuItems(menuItem, iconSize);
		items.add(menuItem);
		
		menuItem = new JMenu(EmailBundle.getString("EMAIL_SEND_VIA_EMAIL"));
		menuItem.setMnemonic(KeyStroke.getKeyStroke(EmailBundle.getString("EMAIL_SEND_KEY")).getKeyCode());
		menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
		menuItem.setIcon(Attachement.getIcon(iconSize));
		factory.addAttachePopupMenuItems(menuItem, iconSize);
		items.add(menuItem);
		
		return items;
	}	

	/**
	 * Returns an empty list when nothing is selected or the invoice is unsaved. The single print
	 * item repeats the logic of print(Invoice): HTML for incoming invoices, and the stored PDF
	 * printed on a background thread for the rest.
	 */
	public List<JComponent> getPrintItems(final AutoCloseableIteratorProvider<Invoice> objects, final ActionListener listener, final int iconSize)
	{
		List<JComponent> items = new ArrayList<>();
		
		final Invoice invoice = objects.getSelectedObject();
		if (invoice == null || invoice.id == null)
			return items;

		JMenuItem menuItem = new JMenuItem(InvoiceBundle.getString("INVOICE_PRINT")); 
		menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
		menuItem.setIcon(TangoIcon.get("mimetypes/text-html", iconSize));
		menuItem.addActionListener(new ActionListener()
    	{
			@Override
		    public void actionPerformed(ActionEvent e)
		    {
				try
				{
					if (invoice.type == InvoiceType.INCOMMING_INVOICE)
						Invoice.printHtmlInvoice(invoice, 2);
					else
					{
						ByteBuffer buffer = ByteBuffer.wrap(invoice.getArchive());
						PDFFile file = new PDFFile(buffer);  
						final PDFPrintPage p = new PDFPrintPage(file);   
			
						Thread t = new Thread()
						{
							@Override
							public void run()
							{
								try
								{
									PrintSettings settings = new PrintSettings("invoice.printout.simpleInvoice");
									settings.load();
										
									ProgressInterface progress = StatusBar.getInstance().progress();
			
									progress.setIndeterminate(true);
									progress.setMessage(InvoiceBundle.getString("INVOICE_PRINTING_IN_PROGRESS")+ "..."); 
			
									PrinterJob job = PrinterJob.getPrinterJob();
									job.setJobName(InvoiceBundle.getString("INVOICE") +" ("+invoice.referenceNumber+")");
									job.setPrintable(p);
									if (job.printDialog()) job.print();
			
									progress.clear();
								}
								catch(Exception e)
								{
									Log.error("Printing invoice.", e);
								}
							}
						};
						t.start();
					}
				}
				catch(Exception ex)
				{
					Log.error("Print invoice page.", ex);
				}
				
		    }
    	});
		items.add(menuItem);
		
		return items;
	}
	
	/**
	 * The text copy item is always present for a saved invoice. Postal address items are added
	 * only when the invoice has a customer, followed by the email copy items.
	 */
	public List<JComponent> getCopyItems(final AutoCloseableIteratorProvider<Invoice> objects, final ActionListener listener, final int iconSize)
	{
		ArrayList<JComponent> items = new ArrayList<>();
		
		final Invoice invoice = objects.getSelectedObject();
		if (invoice == null || invoice.id == null)
			return items;		
		
		JMenuItem menuItem = new JMenuItem(InvoiceBundle.getString("INVOICE_COPY_AS_TEXT"));
		menuItem.setMnemonic(KeyStroke.getKeyStroke(InvoiceBundle.getString("INVOICE_COPY_AS_TEXT_KEY")).getKeyCode());
		menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
		menuItem.setIcon(TangoIcon.get("mimetypes/text-x-generic", iconSize));
		menuItem.addActionListener(new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				copyToClipboardAsText(invoice);
			}
		});
		items.add(menuItem);
		
		if (invoice.customerId != null)
		{
			Customer customer = new Customer();
			customer.id = invoice.customerId;
			// The customer is loaded while the menu is built, not when an item is clicked.
			Database.getInstance().getEntityHandler().load((AbstractDatabaseObject)customer);
			
			CustomerUserEntityHandler.getCopyPostalAddressPopupItems(customer, iconSize).forEach(items::add);
		}
		
		new EmailMenuFactory("invoice", new InvoiceHTMLPage(), objects, true, listener).createCopyPopupMenuItems(iconSize).forEach(items::add);
		
		return items;
	}
	
	/**
	 * Builds CRLF-separated lines, each added only when its field is non-null, then puts the text
	 * on the clipboard and shows a status message. Any exception is logged and nothing is copied.
	 */
	public void copyToClipboardAsText(Invoice invoice)
	{
		try
		{
			String moneySuffix = Format.getCurrencySuffix();
			StringBuilder b = new StringBuilder();
			if (invoice.type != null) 
			{
				b.append(invoice.type.getName());
				b.append("\r\n");
			}
			if (invoice.referenceNumber != null)
				b.append(InvoiceBundle.getString("INVOICE_REFERENCE_NUMBER")).append(": ").append(invoice.referenceNumber).append("\r\n");
			if (invoice.sellerId != null)
			{
				InvoiceCustomer seller = new InvoiceCustomer(InvoiceCustomerType.SELLER);
				seller.setId(invoice.sellerId);
				Database.getInstance().getEntityHandler().load(seller);
				b.append(InvoiceBundle.getString("INVOICE_SELLER")).append(": ").append(seller.toString()).append("\r\n");
			}
			if (invoice.buyerId != null)
			{
				InvoiceCustomer buyer = new InvoiceCustomer(InvoiceCustomerType.BUYER);
				buyer.setId(invoice.buyerId);
				Database.getInstance().getEntityHandler().load(buyer);
				b.append(InvoiceBundle.getString("INVOICE_BUYER")).append(": ").append(buyer.toString()).append("\r\n");
			}
			if (invoice.invoiceDate != null)
				b.append(InvoiceBundle.getString("INVOICE_CREATION_TIME")).append(": ").append(Format.getDateFormat().format(invoice.invoiceDate)).append("\r\n");
			if (invoice.deliverTime != null)
				b.append(InvoiceBundle.getString("INVOICE_DELIVERY_TIME_SHORT")).append(": ").append(Format.getDateFormat().format(invoice.deliverTime)).append("\r\n");
			if (invoice.deadline != null)
				b.append(InvoiceBundle.getString("INVOICE_DEADLINE")).append(": ").append(Format.getDateFormat().format(invoice.deadline)).append("\r\n");
			if (invoice.paymentTime != null)
				b.append(InvoiceBundle.getString("INVOICE_PAYED")).append(": ").append(Format.getDateFormat().format(invoice.paymentTime)).append("\r\n");
			if (invoice.paymentType != null)
				b.append(InvoiceBundle.getString("INVOICE_PAYMENT_METHOD")).append(": ").append(invoice.paymentType.toString()).append("\r\n");
			if (invoice.netSum != null)
				b.append(InvoiceBundle.getString("INVOICE_NET_SUM")).append(": ").append(Format.getCurrencyFormat().format(invoice.netSum))
					.append(" ").append(moneySuffix).append("\r\n");
			if (invoice.taxSum != null)
				b.append(InvoiceBundle.getString("INVOICE_TAX_RATE")).append(": ").append(Format.getCurrencyFormat().format(invoice.taxSum))
					.append(" ").append(moneySuffix).append("\r\n");
			// The gross line is computed as net plus tax and appears only when both are present.
			// For example, a net sum of 1000 and a tax sum of 270 give a gross line of 1270
			// followed by the currency suffix.
			if (invoice.taxSum != null && invoice.netSum != null)
				b.append(InvoiceBundle.getString("INVOICE_GROSS_SUM")).append(": ").append(Format.getCurrencyFormat().format(invoice.netSum.add(invoice.taxSum)))
					.append(" ").append(moneySuffix).append("\r\n");
			if (invoice.roundedGrossSum != null)
				b.append(InvoiceBundle.getString("INVOICE_ROUNDED_GROSS_SUM")).append(": ").append(Format.getCurrencyFormat().format(invoice.roundedGrossSum))
					.append(" ").append(moneySuffix).append("\r\n");
						
			ClipboardTools.copyText(b.toString());

			StatusBar.getInstance().setInfoMessage(InvoiceBundle.getString("INVOICE_DATA_COPIED_TO_CLIPBOARD"));
		}
		catch (Exception e)
		{
			Log.error("Copy to clipboard as text.", e);
		}
	}
	
	/**
	 * Incoming invoices are shown as an HTML page. Other invoices open their stored PDF archive in
	 * a viewer with an email button and a suggested file name that includes the reference number.
	 * On any error it logs, shows a message and returns null.
	 */
	@Override
	public JComponent getDisplayComponent(Invoice invoice)
	{
		try
		{
			if (invoice.type == InvoiceType.INCOMMING_INVOICE)
			{
				HTMLDisplay display = new HTMLDisplay(new InvoiceHTMLPage());
				display.setObject(invoice);
				return display;
			}
			else
			{
		   		ByteBuffer buffer = ByteBuffer.wrap(invoice.getArchive());
	    		PDFFile file = new PDFFile(buffer);  
			    PDFViewerPanel viewer = new PDFViewerPanel();
			    
			    final JButton emailButton = new JButton(Email.getIcon(22));
			    emailButton.setFocusable(false);
			    emailButton.setFocusPainted(false);
			    emailButton.addActionListener(e1 -> invoice.sendInvoiceInEmail());
				viewer.addTool(emailButton);
				
				viewer.setFileNameForSave(InvoiceBundle.getString("INVOICE_INVOICE")+" ("+invoice.getReferenceNumber()+")");
	  
			    viewer.openFile(file);
			    return viewer;
			}
		}
		catch(Exception e)
		{
			Log.error("Open in window.", e);
			Io.showErrorMessage(InvoiceBundle.getString("INVOICE_OPEN_IN_NEW_WINDOW"), InvoiceBundle.getString("INVOICE_ERROR_BY_OPENING_INVOICE"));
			return null;
		}
	}
}
