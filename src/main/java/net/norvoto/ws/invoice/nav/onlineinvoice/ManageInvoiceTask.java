/*
 * Reports one invoice to the online invoice service on a background thread and records the outcome
 * in the invoice's onlineInvoice data. run loads the invoice by id and decides reportability from
 * its creation time, type and buyer. It then either polls a transaction from an earlier run or
 * submits the invoice as a create or storno operation, maps the returned status to an
 * OnlineInvoiceState and stores the invoice. Service exceptions go through handleError, which
 * saves messages and stack traces, may clear the transaction id, and for duplicate-number errors
 * may adopt the transaction already on the service and queue the invoice again. The status bar
 * progress is cleared on every exit.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.general.ProgressInterface;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.invoice.InvoiceCustomer;
import net.norvoto.ws.invoice.InvoiceType;
import net.norvoto.ws.nav.onlineinvoice.exception.ClientErrorException;
import net.norvoto.ws.nav.onlineinvoice.exception.ConnectionErrorException;
import net.norvoto.ws.nav.onlineinvoice.exception.OnlineInvoiceException;
import net.norvoto.ws.nav.onlineinvoice.exception.ServerErrorException;
import net.norvoto.ws.nav.onlineinvoice.exception.SettingsErrorException;
import net.norvoto.ws.nav.onlineinvoice.logic.OnlineInvoiceLogic;
import net.norvoto.ws.nav.onlineinvoice.structure.OnlineInvoiceConstants;
import net.norvoto.ws.nav.onlineinvoice.structure.official.AdditionalDataType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceData;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceDataResultType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceDirectionType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceNumberQueryType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceStatusType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.ManageInvoiceOperationType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.ProcessingResultType;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;

/**
 * Each instance handles the single invoice it was built with; run, handleError and fixDoubleReport
 * all read and write that invoice's onlineInvoice object.
 */
public class ManageInvoiceTask implements Runnable {
	
	private final Invoice invoice;

	
	public ManageInvoiceTask(Invoice invoice) {
		this.invoice = invoice;
	}
	
	@Override
	public void run() {
		// Taken before the try so the finally block can clear the progress on every path,
		// including the early returns below.
		ProgressInterface progress = StatusBar.getInstance().progress();
		try{
			progress.setIndeterminate(true);
			progress.setMessage("Számla feltöltése az Online Számla rendszerbe: "+invoice.referenceNumber+"...");
			if(Info.getInstance().isDebug())
				System.out.println("Manage invoice task start.");
			// Priority 3 is below Thread.NORM_PRIORITY (5), so this upload yields to
			// normal-priority threads.
			Thread.currentThread().setPriority(3);
			if(invoice==null){
				Log.error("Manage null invoice.");
				return;
			}
			if(invoice.id==null){
				Log.error("Manage null id invoice.");
				return;
			}
			// Loads the invoice by its id, which is why a null id is rejected above; onlineInvoice
			// is read only after this load.
			Database.getInstance().getEntityHandler().load(invoice);
			OnlineInvoiceData onlineData = invoice.onlineInvoice;
			try{
				if(onlineData==null){
					Log.error("Manage invoice with null online invoice data.");
					return;
				}
				// An invoice already marked UNREPORTABLE is left as it is and is not stored again.
				if(onlineData.state==OnlineInvoiceState.UNREPORTABLE){
					Log.error("Report not reportable invoice.");
					return;
				}
				if(isInvoiceReportable(invoice)){
					// Declared outside the try so the catch blocks can pass it to handleError; it
					// stays null if createLogic throws, and handleError then skips reading
					// messages from it.
					OnlineInvoiceLogic logic = null;
					try {
						InvoiceStatusType invoiceStatus = null;
						logic = OnlineInvoiceUserLogic.createLogic();
						// A saved transaction id means the invoice was already submitted, so only
						// its status is queried and no second submission is made. A null response
						// leaves invoiceStatus null.
						if(onlineData.transactionId!=null){
							ProcessingResultType invoiceStatusResponse = logic.queryTransactionStatus(onlineData.transactionId);
							invoiceStatus = invoiceStatusResponse==null?null:invoiceStatusResponse.getInvoiceStatus();
						}else{
							// Cancellation invoices are sent as STORNO; every other type is sent
							// as CREATE.
							if(invoice.type==InvoiceType.CANCELLATION)
								invoiceStatus = logic.manageInvoice(OnlineInvoiceFactory.createOnlineInvoice(invoice),ManageInvoiceOperationType.STORNO);
							else
								invoiceStatus = logic.manageInvoice(OnlineInvoiceFactory.createOnlineInvoice(invoice),ManageInvoiceOperationType.CREATE);
							// Saved straight after submission so the next run takes the query
							// branch above instead of submitting again.
							onlineData.transactionId = logic.getTransactionId();
							onlineData.request = logic.getManageRequest();
						}
						// A null status keeps the previous state. DONE becomes REPORTED; RECEIVED,
						// PROCESSING and SAVED become IN_PROGRESS so later runs poll again; any
						// other status becomes CLIENT_ERROR.
						if(null!=invoiceStatus)
							switch (invoiceStatus) {
								case DONE:
									onlineData.state = OnlineInvoiceState.REPORTED;
									break;
								case RECEIVED:
								case PROCESSING:
								case SAVED:
									onlineData.state = OnlineInvoiceState.IN_PROGRESS;
									break;
								default:
									onlineData.state = OnlineInvoiceState.CLIENT_ERROR;
									break;
							}
						// Messages and the response replace those of earlier runs. Exceptions are
						// cleared because this run raised none, and registration records when this
						// outcome was reached.
						onlineData.technicalMessages = logic.getTechnicalErrors();
						onlineData.errorMessages = logic.getBusinessErrors();
						onlineData.warningMessages = logic.getBusinessWarnings();
						onlineData.response = logic.getResponse();
						onlineData.exceptions = null;
						onlineData.registration = new Date();
						Database.getInstance().getEntityHandler().store(invoice);
						if(Info.getInstance().isDebug())
							System.out.println("Invoice set to "+onlineData.state+": "+invoice.referenceNumber);
					}catch (ConnectionErrorException e) {
						// Each service exception type maps to its own state; handleError logs it,
						// stores the invoice and, for duplicate-number errors, may resubmit.
						handleError(OnlineInvoiceState.CONNECTION_ERROR, e, logic);
					}catch (ClientErrorException e) {
						handleError(OnlineInvoiceState.CLIENT_ERROR, e, logic);
					}catch (SettingsErrorException e) {
						handleError(OnlineInvoiceState.SETTINGS_ERROR, e, logic);
					}catch (ServerErrorException e) {
						handleError(OnlineInvoiceState.SERVER_ERROR, e, logic);
					}
				}else{
					// Non-reportable invoices are marked permanently, and the batch task skips
					// them from then on.
					onlineData.state = OnlineInvoiceState.UNREPORTABLE;
					onlineData.registration = new Date();
					Database.getInstance().getEntityHandler().store(invoice);
					if(Info.getInstance().isDebug())
						System.out.println("Invoice set to "+onlineData.state+": "+invoice.referenceNumber);
				}
			}catch (Exception e) {
				// Any other exception in this block, for example from the reportability checks or
				// the invoice factory, is stored as CLIENT_ERROR without a logic object, so only
				// the state and stack traces are saved.
				handleError(OnlineInvoiceState.CLIENT_ERROR, e, null);
			}
		}catch (Exception e) {
			// Reached when the invoice is null or when handleError itself fails; the error is only
			// logged.
			Log.error("Manage invoice.", e);
		}finally{
			progress.clear();
		}
	}

	/**
	 * Incoming invoices and invoices created before the starting-date constant are never reported.
	 * Otherwise the first expiry threshold the creation time falls before picks the rule set.
	 * Example: an invoice created after the first threshold but before the second uses the second
	 * rule set, which has no minimal tax sum check.
	 */
	private boolean isInvoiceReportable(Invoice invoice) {
		if(invoice.getType()==InvoiceType.INCOMMING_INVOICE)
			return false;
		if(invoice.creationTime.getTime()<OnlineInvoiceConstants.ONLINE_STARTING_DATE_2018_06_01.getTime())
			return false;
		// The comparisons are strict, so an invoice created exactly at a threshold uses the later
		// rule set.
		if(invoice.creationTime.getTime()<OnlineInvoiceConstants.EXPIRY_OF_TRESHOLD_2020_07_01.getTime())
			return isInvoiceReportable_2018_07_01(invoice);
		if(invoice.creationTime.getTime()<OnlineInvoiceConstants.EXPIRY_OF_TRESHOLD_2021_01_01.getTime())
			return isInvoiceReportable_2020_07_01(invoice);
		return isInvoiceReportable_2021_01_01(invoice);
	}

	/**
	 * csalado = null, true: vizsgaljuk a minimal invoice tax sum
	 * csalado = false: nem vizsgaljuk a minimal invoice tax sum
	 */
	private boolean isInvoiceReportable_2018_07_01(Invoice invoice) {
		// A cancellation follows the invoice it cancels: if that one was marked UNREPORTABLE, so
		// is the cancellation. Otherwise the checks below decide.
		if(invoice.getType()==InvoiceType.CANCELLATION){
			Invoice cancelledInvoice = loadCancelledInvoice(invoice);
			if(cancelledInvoice.onlineInvoice!=null && cancelledInvoice.onlineInvoice.state == OnlineInvoiceState.UNREPORTABLE)
				return false;
		}
		// The buyer is loaded into a fresh InvoiceCustomer by buyerId.
		InvoiceCustomer customer = new InvoiceCustomer();
		customer.id = invoice.buyerId;
		Database.getInstance().getEntityHandler().load(customer);
		// Requires a non-sample range, a non-incoming type, a buyer that is domestic and a
		// taxpayer (null counts as yes), and an absolute tax sum of at least
		// MINIMAL_INVOICE_TAX_SUM. abs() lets a negative tax sum pass by its magnitude.
		return !invoice.getRange().sample && invoice.type != InvoiceType.INCOMMING_INVOICE && (customer.domestic==null || customer.domestic) &&  (customer.taxpayer==null || customer.taxpayer) && OnlineInvoiceConstants.MINIMAL_INVOICE_TAX_SUM.compareTo(invoice.getTaxSum().abs())<=0;
	}

	/**
	 * csalado = null, true: nem vizsgaljuk a minimal invoice tax sum
	 */
	private boolean isInvoiceReportable_2020_07_01(Invoice invoice) {
		if(invoice.getType()==InvoiceType.CANCELLATION){
			Invoice cancelledInvoice = loadCancelledInvoice(invoice);
			if(cancelledInvoice.onlineInvoice!=null && cancelledInvoice.onlineInvoice.state == OnlineInvoiceState.UNREPORTABLE)
				return false;
		}
		InvoiceCustomer customer = new InvoiceCustomer();
		customer.id = invoice.buyerId;
		Database.getInstance().getEntityHandler().load(customer);
		// Same checks as the first rule set, without the minimal tax sum.
		return !invoice.getRange().sample && invoice.type != InvoiceType.INCOMMING_INVOICE && (customer.domestic==null || customer.domestic) &&  (customer.taxpayer==null || customer.taxpayer);
	}
	
	/**
	 * csalado = null, true: nem vizsgaljuk a minimal invoice tax sum
	 */
	private boolean isInvoiceReportable_2021_01_01(Invoice invoice) {
		if(invoice.getType()==InvoiceType.CANCELLATION){
			Invoice cancelledInvoice = loadCancelledInvoice(invoice);
			if(cancelledInvoice.onlineInvoice!=null && cancelledInvoice.onlineInvoice.state == OnlineInvoiceState.UNREPORTABLE)
				return false;
		}
		// Only the range and the type are checked; the buyer is not loaded at all.
		return !invoice.getRange().sample && invoice.type != InvoiceType.INCOMMING_INVOICE;
	}

	/**
	 * Builds an empty Invoice holding only the connected invoice id and loads it, so callers can
	 * read its onlineInvoice state.
	 */
	private Invoice loadCancelledInvoice(Invoice invoice) {
		Invoice cancelledInvoice = new Invoice();
		cancelledInvoice.id = invoice.getConnectedInvoiceId();
		Database.getInstance().getEntityHandler().load(cancelledInvoice);
		return cancelledInvoice;
	}

	/**
	 * The state is set before anything else, so it is what gets stored unless the duplicate branch
	 * below changes it.
	 */
	private void handleError(OnlineInvoiceState state, Exception e, OnlineInvoiceLogic logic){
		OnlineInvoiceData onlineData = invoice.onlineInvoice;
		Log.error("Manage online invoice.", e);
		onlineData.state = state;
		if(e instanceof OnlineInvoiceException && logic!=null){
			OnlineInvoiceException onlineInvoiceException = (OnlineInvoiceException)e;
			// These four technical messages mean the service already holds this invoice number or
			// its lines, so the existing entry is looked up.
			if(Objects.equals(onlineInvoiceException.technicalMessage, "INVOICE_NUMBER_NOT_UNIQUE") || 
			   Objects.equals(onlineInvoiceException.technicalMessage, "LINE_NUMBER_NOT_SEQUENTIAL") ||
			   Objects.equals(onlineInvoiceException.technicalMessage, "INVOICE_LINE_ALREADY_EXISTS") ||
			   Objects.equals(onlineInvoiceException.technicalMessage, "LINE_NUMBER_REFERENCE_NOT_UNIQUE")){
				// If the service's copy carries our unique id, its transaction id is adopted, the
				// invoice is stored as IN_PROGRESS and managed again. The method returns here, so
				// exceptions and registration are not updated.
				if(fixDoubleReport(logic, onlineData)){
					onlineData.state = OnlineInvoiceState.IN_PROGRESS;
					onlineData.technicalMessages = null;
					onlineData.errorMessages = null;
					Database.getInstance().getEntityHandler().store(invoice);
					OnlineInvoiceManager.manageInvoice(invoice, false, true);
					return;
				}else{
					// Otherwise the invoice is DUPLICATED. Any saved transaction is queried so the
					// messages copied below come from that query; a failed query is only logged.
					onlineData.state = OnlineInvoiceState.DUPLICATED;
					if(onlineData.transactionId!=null){
						try {
							logic.queryTransactionStatus(onlineData.transactionId);
						} catch (Exception ex) {
							Log.error("Check online invoice.", ex);
						}
					}
				}
			}
			onlineData.technicalMessages = logic.getTechnicalErrors();
			onlineData.errorMessages = logic.getBusinessErrors();
			onlineData.warningMessages = logic.getBusinessWarnings();
			// The request from an earlier submission is kept when this logic has none.
			onlineData.request = logic.getRequest()==null?onlineData.request:logic.getRequest();
			onlineData.response = logic.getResponse();
		}else if(state == OnlineInvoiceState.SETTINGS_ERROR){
			// A settings error raised without a service exception gets a fixed error message.
			onlineData.errorMessages = new String[]{"Beállításhiba."};
		}
		onlineData.exceptions = getStackTraces(e);
		// These states drop the transaction id so the next run submits afresh. CONNECTION_ERROR
		// and DUPLICATED keep it, so the next run polls the saved transaction.
		if(state == OnlineInvoiceState.CLIENT_ERROR || state == OnlineInvoiceState.SETTINGS_ERROR || state == OnlineInvoiceState.SERVER_ERROR){
			onlineData.transactionId = null;
		}
		onlineData.registration = new Date();
		Database.getInstance().getEntityHandler().store(invoice);
		if(Info.getInstance().isDebug())
			System.out.println("Invoice set to "+onlineData.state+": "+invoice.referenceNumber);
	}

	/**
	 * Looks up the outbound invoice by reference number and, when its unique id equals ours, adopts
	 * its transaction id and returns true. Any exception, including a missing audit part,
	 * gives false.
	 */
	private boolean fixDoubleReport(OnlineInvoiceLogic logic, OnlineInvoiceData onlineData) {
		try {
			InvoiceNumberQueryType numberType = new InvoiceNumberQueryType();
			numberType.setInvoiceNumber(invoice.referenceNumber);
			numberType.setInvoiceDirection(InvoiceDirectionType.OUTBOUND);
			// Queries the outbound invoice by our reference number; the result's audit data gives
			// the service's transaction id.
			InvoiceDataResultType invoiceResult = logic.queryInvoiceResult(numberType);
			InvoiceData invoiceData = OnlineInvoiceTools.getInvoiceFromResult(invoiceResult);
			if(invoiceData!=null && uniqueIdEquals(invoiceData, invoice)){
				onlineData.transactionId = invoiceResult.getAuditData().getTransactionId();
				return true;
			}else
				return false;
		} catch (Exception e) {
			Log.error("Fix double report error.", e);
			return false;
		}
	}

	/**
	 * Walks main, invoice, head and detail down to the additional data list; if any step is null,
	 * the exception is caught in fixDoubleReport and the result is false.
	 */
	private boolean uniqueIdEquals(InvoiceData onlineInvoiceData, Invoice invoice) {
		List<AdditionalDataType> additionalInvoiceData = onlineInvoiceData.getInvoiceMain().getInvoice().getInvoiceHead().getInvoiceDetail().getAdditionalInvoiceData();
		AdditionalDataType uniqueIdData = OnlineInvoiceTools.findUniqueIdData(additionalInvoiceData);
		if(uniqueIdData==null){
			Log.warning("Double report error: no uniqe id in online invoice.");
			return false;
		}else{
			// Objects.equals also treats a null value on both sides as equal.
			boolean uniqueIdEquals = Objects.equals(uniqueIdData.getDataValue(), invoice.uniqueId);
			if(!uniqueIdEquals){
				Log.warning("Double report error. Online invoice uniqe id mismatch: "+invoice.uniqueId+" <> "+uniqueIdData.getDataValue()+".");
			}
			return uniqueIdEquals;
		}
	}

	/**
	 * Flattens the exception and at most two levels of cause. Example: A caused by B caused by C
	 * caused by D yields the lines for A, B and C; D is dropped.
	 */
	private String[] getStackTraces(Throwable e) {
		List<String> traces = new ArrayList<String>();
		traces.addAll(getStackTrace(e));
		if(e.getCause()!=null){
			e = e.getCause();
			traces.addAll(getStackTrace(e));
		}
		if(e.getCause()!=null){
			e = e.getCause();
			traces.addAll(getStackTrace(e));
		}
		return traces.toArray(new String[traces.size()]);
	}

	private List<String> getStackTrace(Throwable e) {
		List<String> traces = new ArrayList<String>();
		// Each block starts with the exception class and message, followed by one "at " line per
		// stack frame.
		traces.add(e.getClass().toString()+": "+e.getMessage());
		StackTraceElement[] st = e.getStackTrace();
		for (int i = 0; i < st.length; i++) {
			traces.add("at "+st[i].toString());
		}
		return traces;
	}
}
