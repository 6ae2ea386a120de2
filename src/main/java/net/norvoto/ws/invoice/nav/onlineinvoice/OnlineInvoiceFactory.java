/*
 * Builds an online-invoice InvoiceData tree from a stored Invoice, loading the buyer, the seller
 * and, for cancellations, the connected invoice through the shared Database entity handler.
 * Control runs from createOnlineInvoice through createInvoiceMain into createInvoice, which fills
 * the head (customer, supplier, detail), the lines, the reference to the connected invoice and the
 * summary, in that order. Every amount is passed with an exchange rate of one, so each currency
 * field and its HUF twin hold the same two-decimal value. The class keeps no state of its own, but
 * building a cancellation also stores the connected invoice with its modification index raised by
 * one.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.datatype.DatatypeConfigurationException;

import net.norvoto.commons.Country;
import net.norvoto.commons.StringUtils;
import net.norvoto.commons.XmlUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.invoice.InvoiceCustomer;
import net.norvoto.ws.invoice.InvoiceItem;
import net.norvoto.ws.invoice.InvoiceUtils;
import net.norvoto.ws.nav.onlineinvoice.exception.ClientErrorException;
import net.norvoto.ws.nav.onlineinvoice.logic.OnlineInvoiceUtils;
import net.norvoto.ws.nav.onlineinvoice.structure.InvoiceNote;
import net.norvoto.ws.nav.onlineinvoice.structure.InvoiceUniqueId;
import net.norvoto.ws.nav.onlineinvoice.structure.official.AdditionalDataType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.AddressType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.AdvanceDataType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.CustomerInfoType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.CustomerTaxNumberType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.CustomerVatDataType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.CustomerVatStatusType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.DetailedAddressType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.DetailedReasonType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceAppearanceType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceCategoryType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceData;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceDetailType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceHeadType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceMainType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceReferenceType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.LineAmountsNormalType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.LineGrossAmountDataType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.LineModificationReferenceType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.LineNetAmountDataType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.LineOperationType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.LineType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.LineVatDataType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.LinesType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.MarginSchemeType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.PaymentMethodType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.SimpleAddressType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.SummaryByVatRateType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.SummaryGrossDataType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.SummaryNormalType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.SummaryType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.SupplierInfoType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.TaxNumberType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.UnitOfMeasureType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.VatRateGrossDataType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.VatRateNetDataType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.VatRateType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.VatRateVatDataType;
import net.norvoto.ws.units.PaymentType;
import net.norvoto.ws.units.Price;
import net.norvoto.ws.units.TaxRate;

/**
 * Static-only factory; each call builds a fresh structure from the Invoice it is given.
 */
public class OnlineInvoiceFactory {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private OnlineInvoiceFactory() {
	}

	/**
	 * Entry point: sets the invoice number and issue date, then attaches the main part built from
	 * the same invoice.
	 */
	public static InvoiceData createOnlineInvoice(Invoice invoice)
			throws DatatypeConfigurationException, ClientErrorException {
		// DatatypeConfigurationException is passed through unchanged, while any other exception,
		// including runtime ones from the database loads or from string parsing further down, is
		// wrapped in a ClientErrorException that keeps the cause.
		try {
			InvoiceData invoiceData = new InvoiceData();

			invoiceData.setInvoiceNumber(invoice.referenceNumber);
			// The false flag is passed on to XmlUtils for the issue date, as it is for the
			// delivery and payment dates.
			invoiceData.setInvoiceIssueDate(XmlUtils.createXmlGregorianDate(invoice.invoiceDate, false));
			invoiceData.setInvoiceMain(createInvoiceMain(invoice));

			return invoiceData;
		} catch (DatatypeConfigurationException e) {
			throw e;
		} catch (Exception e) {
			throw new ClientErrorException("Online invoice structure factory", "Rendszerhiba", null, e);
		}
	}

	/**
	 * Wraps the built InvoiceType in the main container and adds nothing else.
	 */
	private static InvoiceMainType createInvoiceMain(Invoice invoice) throws DatatypeConfigurationException {
		InvoiceMainType main = new InvoiceMainType();

		InvoiceType invoiceType = createInvoice(invoice);
		main.setInvoice(invoiceType);

		return main;
	}

	// =============================[ Invoice ]==============================

	private static InvoiceType createInvoice(Invoice invoice) throws DatatypeConfigurationException {
		// The head is built before the lines and the summary, so the buyer and seller loads happen
		// first.
		InvoiceType invoiceData = new InvoiceType();

		invoiceData.setInvoiceHead(createInvoiceHead(invoice));
		// The lines element is left unset for an invoice without items, and the cancellation flag
		// passed in decides whether each line carries a modification reference.
		if (invoice.getItems().size() > 0)
			invoiceData.setInvoiceLines(createInvoiceLines(invoice, BigDecimal.ONE,
					invoice.getType() == net.norvoto.ws.invoice.InvoiceType.CANCELLATION));

		// For a cancellation the connected invoice is loaded by connectedInvoiceId and referenced
		// by its number and current modification index.
		if (invoice.getType() == net.norvoto.ws.invoice.InvoiceType.CANCELLATION) {
			Invoice connectedInvoice = new Invoice();
			connectedInvoice.id = invoice.connectedInvoiceId;
			Database.getInstance().getEntityHandler().load(connectedInvoice);
			// The reference is built before the increment below, so it carries the index as it was
			// before this call; e.g. a stored index of 2 goes into the reference as 2 and is saved
			// back as 3.
			invoiceData.setInvoiceReference(createInvoiceReference(connectedInvoice));

			Invoice storedInvoice = connectedInvoice;
			Integer modificationIndex = storedInvoice.modificationIndex;
			// Building a cancellation writes to the database, so calling this twice for the same
			// cancellation raises the stored index twice.
			storedInvoice.modificationIndex = storedInvoice.modificationIndex + 1;
			Database.getInstance().getEntityHandler().store(connectedInvoice);
		}

		invoiceData.setInvoiceSummary(createInvoiceSummary(invoice));

		return invoiceData;
	}

	/**
	 * Points at the connected invoice by its reference number and modification index, with
	 * modifyWithoutMaster fixed to false.
	 */
	private static InvoiceReferenceType createInvoiceReference(Invoice connectedInvoice)
			throws DatatypeConfigurationException {
		InvoiceReferenceType invoiceReference = new InvoiceReferenceType();

		invoiceReference.setOriginalInvoiceNumber(connectedInvoice.referenceNumber);
		invoiceReference.setModificationIndex(connectedInvoice.modificationIndex);
		invoiceReference.setModifyWithoutMaster(false);

		return invoiceReference;
	}

	/**
	 * Customer info loads the buyer itself; the seller is loaded here once and shared by the
	 * supplier info and the invoice detail.
	 */
	private static InvoiceHeadType createInvoiceHead(Invoice invoice) throws DatatypeConfigurationException {
		InvoiceHeadType invoiceHead = new InvoiceHeadType();

		invoiceHead.setCustomerInfo(createCustomerInfo(invoice));

		InvoiceCustomer seller = new InvoiceCustomer();
		seller.id = invoice.sellerId;
		Database.getInstance().getEntityHandler().load(seller);
		invoiceHead.setSupplierInfo(createSupplierInfo(seller));
		invoiceHead.setInvoiceDetail(createInvoiceDetail(invoice, seller));

		return invoiceHead;
	}

	/**
	 * The seller's domestic VAT number is always split into a tax number, so it must hold at least
	 * eight characters after dashes and spaces are removed.
	 */
	private static SupplierInfoType createSupplierInfo(InvoiceCustomer seller) {
		SupplierInfoType supplierInfo = new SupplierInfoType();
		TaxNumberType taxNumber = createTaxNumber(seller.vatNumber);
		supplierInfo.setSupplierTaxNumber(taxNumber);
		// The community VAT number is set only when the EU number is present and passes
		// OnlineInvoiceChecker, so an invalid one is left out rather than rejected.
		if (!StringUtils.isNullOrEmpty(seller.euVatNumber) && OnlineInvoiceChecker.checkEuVatNumber(seller.euVatNumber))
			supplierInfo.setCommunityVatNumber(seller.euVatNumber);
		supplierInfo.setSupplierName(seller.name);

		supplierInfo.setSupplierAddress(createAddress(seller));
		return supplierInfo;
	}

	/**
	 * Loads the buyer by buyerId and derives status and VAT data from its taxpayer and domestic
	 * flags.
	 */
	private static CustomerInfoType createCustomerInfo(Invoice invoice) {
		InvoiceCustomer buyer = new InvoiceCustomer();
		buyer.id = invoice.buyerId;
		Database.getInstance().getEntityHandler().load(buyer);

		CustomerInfoType customerInfo = new CustomerInfoType();

		customerInfo.setCustomerVatStatus(createCustomerVatStatus(buyer));
		customerInfo.setCustomerVatData(createCustomerVatData(buyer));

		// Name and address are written only for taxpayers; for a private person both stay unset.
		if (buyer.taxpayer) {
			customerInfo.setCustomerName(buyer.name);

			customerInfo.setCustomerAddress(createAddress(buyer));
		}

		return customerInfo;
	}

	/**
	 * Taxpayer and domestic gives DOMESTIC, taxpayer and foreign gives OTHER, and any non-taxpayer
	 * gives PRIVATE_PERSON.
	 */
	private static CustomerVatStatusType createCustomerVatStatus(InvoiceCustomer buyer) {
		if (buyer.taxpayer) {
			if (buyer.domestic)
				return CustomerVatStatusType.DOMESTIC;
			else
				return CustomerVatStatusType.OTHER;
		} else
			return CustomerVatStatusType.PRIVATE_PERSON;
	}

	/**
	 * Tries identifiers from most to least specific and returns on the first match; a
	 * non-taxpayer, or a taxpayer with both numbers empty, yields null.
	 */
	private static CustomerVatDataType createCustomerVatData(InvoiceCustomer buyer) {
		if (buyer.taxpayer) {
			CustomerVatDataType vatData = new CustomerVatDataType();

			if (buyer.domestic) {
				// A domestic buyer whose VAT number fails the check is not rejected; it drops to
				// the third-state branch below with the raw number.
				if (OnlineInvoiceChecker.checkVatNumber(buyer.vatNumber)) {
					vatData.setCustomerTaxNumber(createCustomerTaxNumber(buyer.vatNumber));
					return vatData;
				}
			} else {
				// For an EU country the plain VAT number is tried as a community number before the
				// separate EU number.
				if (Country.isEuMember(buyer.getCountry())) {
					if (OnlineInvoiceChecker.checkEuVatNumber(buyer.vatNumber)) {
						vatData.setCommunityVatNumber(buyer.vatNumber);
						return vatData;
					}

					if (OnlineInvoiceChecker.checkEuVatNumber(buyer.euVatNumber)) {
						vatData.setCommunityVatNumber(buyer.euVatNumber);
						return vatData;
					}
				} else if (StringUtils.isNullOrEmpty(buyer.getCountry())) {
					if (OnlineInvoiceChecker.checkEuVatNumber(buyer.euVatNumber)) {
						vatData.setCommunityVatNumber(buyer.euVatNumber);
						return vatData;
					}
				}
			}

			// Fallback for every case not returned above, including non-EU buyers: the first
			// non-empty number is sent as a third-state tax id without any format check.
			if (!StringUtils.isNullOrEmpty(buyer.vatNumber)) {
				vatData.setThirdStateTaxId(buyer.vatNumber);
				return vatData;
			}
			if (!StringUtils.isNullOrEmpty(buyer.euVatNumber)) {
				vatData.setThirdStateTaxId(buyer.euVatNumber);
				return vatData;
			}
		}

		return null;
	}

	/**
	 * Category, exchange rate of one and paper appearance are fixed; dates, currency, payment
	 * method and cash accounting come from the invoice.
	 */
	private static InvoiceDetailType createInvoiceDetail(Invoice invoice, InvoiceCustomer supplier)
			throws DatatypeConfigurationException {
		InvoiceDetailType invoiceData = new InvoiceDetailType();

		invoiceData.setInvoiceCategory(InvoiceCategoryType.NORMAL);
		invoiceData.setInvoiceDeliveryDate(XmlUtils.createXmlGregorianDate(invoice.deliverTime, false));
		invoiceData.setCurrencyCode(invoice.currencyCode);
		invoiceData.setExchangeRate(BigDecimal.ONE);
		invoiceData.setPaymentMethod(convertPayment(invoice.paymentType));
		invoiceData.setPaymentDate(XmlUtils.createXmlGregorianDate(invoice.deadline, false));
		invoiceData.setCashAccountingIndicator(invoice.cashAccounting);
		invoiceData.setInvoiceAppearance(InvoiceAppearanceType.PAPER);

		// The unique-id entry is added before the note entries, so it is always first in the
		// additional data list.
		invoiceData.getAdditionalInvoiceData().add(createUniqueIdData(invoice));
		invoiceData.getAdditionalInvoiceData().addAll(createNotesData(invoice));

		return invoiceData;
	}

	private static AdditionalDataType createUniqueIdData(Invoice invoice) throws DatatypeConfigurationException {
		return new InvoiceUniqueId(invoice.uniqueId);
	}

	/**
	 * Flattens the notes with cleanString, then cuts them with StringUtils.breakString at 512
	 * characters per piece.
	 */
	private static List<AdditionalDataType> createNotesData(Invoice invoice) throws DatatypeConfigurationException {
		List<AdditionalDataType> data = new ArrayList<>();

		List<String> notes = StringUtils.breakString(cleanString(invoice.notes), 512, false);
		// The loop index is kept as the note index even when blank pieces are skipped, so pieces 0
		// and 2 of three give notes numbered 0 and 2.
		for (int i = 0; i < notes.size(); i++) {
			String s = notes.get(i);
			if (!s.trim().isEmpty())
				data.add(new InvoiceNote(s, i));
		}
		return data;
	}

	/**
	 * WIRE and ADVANCE_WIRE map to TRANSFER, CASH to CASH and CREDIT_CARD to CARD; anything else,
	 * including null, becomes OTHER.
	 */
	private static PaymentMethodType convertPayment(PaymentType type) {
		if (type == PaymentType.WIRE || type == PaymentType.ADVANCE_WIRE)
			return PaymentMethodType.TRANSFER;
		else if (type == PaymentType.CASH)
			return PaymentMethodType.CASH;
		else if (type == PaymentType.CREDIT_CARD)
			return PaymentMethodType.CARD;
		else
			return PaymentMethodType.OTHER;
	}

	/**
	 * Line numbers start at 1 and follow the item order of the invoice.
	 */
	private static LinesType createInvoiceLines(Invoice invoice, BigDecimal exchangeRate, boolean cancellation) {
		LinesType lines = new LinesType();

		List<InvoiceItem> items = invoice.getItems();

		int offset = 0;
		// For a cancellation the connected invoice's item count becomes the offset that
		// modification references start after.
		if (invoice.type == net.norvoto.ws.invoice.InvoiceType.CANCELLATION) {
			Invoice cancelled = new Invoice();
			cancelled.id = invoice.connectedInvoiceId;
			Database.getInstance().getEntityHandler().load(cancelled);

			offset = cancelled.getItems().size();
		}

		for (int i = 0; i < items.size(); i++)
			lines.getLine().add(createInvoiceLine(i + 1, items.get(i), exchangeRate, cancellation, offset));

		return lines;
	}

	/**
	 * Builds one line: number, optional modification reference and advance flag, description,
	 * quantity, unit, unit price, amounts and additional data.
	 */
	private static LineType createInvoiceLine(int id, InvoiceItem item, BigDecimal exchangeRate, boolean cancellation,
			int offset) {
		LineType line = new LineType();

		line.setLineNumber(BigInteger.valueOf(id));
		if (cancellation)
			line.setLineModificationReference(createLineModificationReference(id + offset));

		line.setAdvanceData(createLineAdvanceData(item));

		line.setLineExpressionIndicator(true);
		// Description is the item name with the description in parentheses when present, e.g.
		// "Widget" and "blue" give "Widget (blue)", flattened and limited to 512 characters.
		line.setLineDescription(cleanString(item.itemName + (StringUtils.isNullOrEmpty(item.description) ? ""
				: " (" + item.description + ")"), 512));

		// setScale without a rounding mode throws ArithmeticException when the quantity has more
		// than six decimal places.
		line.setQuantity(item.quantity.setScale(6));
		UnitOfMeasureType measureType = OnlineInvoiceUtils.unitFromString(item.unit);
		line.setUnitOfMeasure(measureType);
		// The item's own unit text is sent only when OnlineInvoiceUtils could not match it to a
		// listed unit.
		if (measureType == UnitOfMeasureType.OWN)
			line.setUnitOfMeasureOwn(item.unit);
		// The reduced net unit price gets four decimals, half-up, after division by the exchange
		// rate.
		line.setUnitPrice(item.getReducedNetPrice().divide(exchangeRate, 4, BigDecimal.ROUND_HALF_UP));
		line.setIntermediatedService(item.intermediated);

		line.setLineAmountsNormal(createLineAmounts(item, exchangeRate, cancellation));

		addAdditionalLineData(item, line.getAdditionalLineData());

		return line;
	}

	/**
	 * Adds a single named entry holding the item's erasing code, and only when that code is
	 * non-empty.
	 */
	private static void addAdditionalLineData(InvoiceItem item, List<AdditionalDataType> additionalLineData) {
		if (!StringUtils.isNullOrEmpty(item.erasingCode)) {
			AdditionalDataType erasingCode = new AdditionalDataType();
			erasingCode.setDataName("A10000_VEGLEGES_ADATTORLO_KOD");
			erasingCode.setDataDescription("Adattörlő kód");
			erasingCode.setDataValue(item.erasingCode);

			additionalLineData.add(erasingCode);
		}
	}

	/**
	 * Returns an advance indicator only for deposit items; otherwise null leaves the line's
	 * advance data unset.
	 */
	private static AdvanceDataType createLineAdvanceData(InvoiceItem item) {
		if (item.deposit) {
			AdvanceDataType advanceData = new AdvanceDataType();
			advanceData.setAdvanceIndicator(true);

			return advanceData;
		} else
			return null;
	}

	/**
	 * The operation is always CREATE, adding the line as a new line on the referenced invoice.
	 */
	private static LineModificationReferenceType createLineModificationReference(int lineReference) {
		LineModificationReferenceType reference = new LineModificationReferenceType();

		reference.setLineNumberReference(BigInteger.valueOf(lineReference));
		reference.setLineOperation(LineOperationType.CREATE);

		return reference;
	}

	/**
	 * All three amounts use the item's reduced sums, and the VAT rate element is built from the
	 * item's own tax rate.
	 */
	private static LineAmountsNormalType createLineAmounts(InvoiceItem item, BigDecimal exchangeRate,
			boolean cancellation) {
		LineAmountsNormalType amounts = new LineAmountsNormalType();

		amounts.setLineVatRate(createVatRate(item.taxRate, cancellation));
		amounts.setLineNetAmountData(createLineNetAmountData(item.getReducedNetSum(), exchangeRate));
		amounts.setLineVatData(createLineVatData(item.getReducedTaxSum(), exchangeRate));
		amounts.setLineGrossAmountData(createLineGrossAmountData(item.getReducedGrossSum(), exchangeRate));

		return amounts;
	}

	/**
	 * With a rate of one both fields come out equal; e.g. a reduced net sum of 1234.565 gives
	 * 1234.57 in each.
	 */
	private static LineNetAmountDataType createLineNetAmountData(BigDecimal value, BigDecimal exchangeRate) {
		LineNetAmountDataType vatData = new LineNetAmountDataType();

		vatData.setLineNetAmount(value.divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP));
		vatData.setLineNetAmountHUF(value.setScale(2, RoundingMode.HALF_UP));

		return vatData;
	}

	/**
	 * Same rounding as the net amount: divided by the exchange rate and scaled to two decimals
	 * half-up, with the HUF field scaled only.
	 */
	private static LineVatDataType createLineVatData(BigDecimal value, BigDecimal exchangeRate) {
		LineVatDataType vatData = new LineVatDataType();

		vatData.setLineVatAmount(value.divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP));
		vatData.setLineVatAmountHUF(value.setScale(2, RoundingMode.HALF_UP));

		return vatData;
	}

	/**
	 * Same two-decimal half-up rounding applied to the reduced gross sum.
	 */
	private static LineGrossAmountDataType createLineGrossAmountData(BigDecimal value, BigDecimal exchangeRate) {
		LineGrossAmountDataType vatData = new LineGrossAmountDataType();

		vatData.setLineGrossAmountNormal(value.divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP));
		vatData.setLineGrossAmountNormalHUF(value.setScale(2, RoundingMode.HALF_UP));

		return vatData;
	}

	/**
	 * Per-rate and invoice-level totals come from createSummaryNormal, and the gross total from
	 * the invoice's gross sum.
	 */
	private static SummaryType createInvoiceSummary(Invoice invoice) {
		SummaryType summary = new SummaryType();

		summary.setSummaryNormal(createSummaryNormal(invoice));
		summary.setSummaryGrossData(createSummaryGrossData(invoice.getGrossSum(), BigDecimal.ONE));

		return summary;
	}

	/**
	 * Invoice gross total, rounded to two decimals half-up in both fields.
	 */
	private static SummaryGrossDataType createSummaryGrossData(BigDecimal value, BigDecimal exchangeRate) {
		SummaryGrossDataType vatData = new SummaryGrossDataType();

		vatData.setInvoiceGrossAmount(value.divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP));
		vatData.setInvoiceGrossAmountHUF(value.setScale(2, RoundingMode.HALF_UP));

		return vatData;
	}

	/**
	 * Invoice-level net and VAT totals come from the invoice's own sums, not from adding up the
	 * per-rate entries.
	 */
	private static SummaryNormalType createSummaryNormal(Invoice invoice) {
		SummaryNormalType summary = new SummaryNormalType();

		List<Price> taxRateList = InvoiceUtils.createVatRateSummary(invoice.getItems());

		for (Price price : taxRateList) {
			summary.getSummaryByVatRate().add(createSummaryByVatRate(price, BigDecimal.ONE,
					invoice.type == net.norvoto.ws.invoice.InvoiceType.CANCELLATION));
		}

		// Dividing by ONE at scale 2 rounds half-up exactly as the setScale in the HUF twin on the
		// next line.
		summary.setInvoiceNetAmount(invoice.getNetSum().divide(BigDecimal.ONE, 2, BigDecimal.ROUND_HALF_UP));
		summary.setInvoiceNetAmountHUF(invoice.getNetSum().setScale(2, RoundingMode.HALF_UP));
		summary.setInvoiceVatAmount(invoice.getTaxSum().divide(BigDecimal.ONE, 2, BigDecimal.ROUND_HALF_UP));
		summary.setInvoiceVatAmountHUF(invoice.getTaxSum().setScale(2, BigDecimal.ROUND_HALF_UP));

		// The per-rate list filled from InvoiceUtils above is cleared here, so the entries that
		// reach the output are the ones createSummaryByTaxRate builds from the items.
		summary.getSummaryByVatRate().clear();
		createSummaryByTaxRate(summary.getSummaryByVatRate(), invoice.items, BigDecimal.ONE,
				invoice.type == net.norvoto.ws.invoice.InvoiceType.CANCELLATION);

		return summary;
	}

	/**
	 * Rounds each per-rate amount to two decimals before handing it to the helpers, which round
	 * again to the same scale.
	 */
	private static SummaryByVatRateType createSummaryByVatRate(Price price, BigDecimal exchangeRate,
			boolean cancellation) {
		SummaryByVatRateType summaryByVatRate = new SummaryByVatRateType();

		summaryByVatRate.setVatRate(createVatRate(price.taxRate, cancellation));
		summaryByVatRate.setVatRateNetData(
				createVatRateNetData(price.getNetPrice().setScale(2, RoundingMode.HALF_UP), exchangeRate));
		summaryByVatRate
				.setVatRateVatData(createVatRateVatData(price.getTax().setScale(2, RoundingMode.HALF_UP), exchangeRate));
		summaryByVatRate.setVatRateGrossData(
				createVatRateGrossData(price.getGrossPrice().setScale(2, RoundingMode.HALF_UP), exchangeRate));

		return summaryByVatRate;
	}

	/**
	 * Per-rate net amount, two decimals half-up in both fields.
	 */
	private static VatRateNetDataType createVatRateNetData(BigDecimal value, BigDecimal exchangeRate) {
		VatRateNetDataType vatData = new VatRateNetDataType();

		vatData.setVatRateNetAmount(value.divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP));
		vatData.setVatRateNetAmountHUF(value.setScale(2, RoundingMode.HALF_UP));

		return vatData;
	}

	/**
	 * Per-rate VAT amount, two decimals half-up in both fields.
	 */
	private static VatRateVatDataType createVatRateVatData(BigDecimal value, BigDecimal exchangeRate) {
		VatRateVatDataType vatData = new VatRateVatDataType();

		vatData.setVatRateVatAmount(value.divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP));
		vatData.setVatRateVatAmountHUF(value.setScale(2, RoundingMode.HALF_UP));

		return vatData;
	}

	/**
	 * Per-rate gross amount; ROUND_HALF_UP here gives the same result as RoundingMode.HALF_UP.
	 */
	private static VatRateGrossDataType createVatRateGrossData(BigDecimal value, BigDecimal exchangeRate) {
		VatRateGrossDataType vatData = new VatRateGrossDataType();

		vatData.setVatRateGrossAmount(value.divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP));
		vatData.setVatRateGrossAmountHUF(value.setScale(2, BigDecimal.ROUND_HALF_UP));

		return vatData;
	}

	/**
	 * Groups item sums by tax rate, then emits one summary per distinct rate in the TreeSet's
	 * natural TaxRate order.
	 */
	private static void createSummaryByTaxRate(List<SummaryByVatRateType> summaryByVatRate, List<InvoiceItem> items,
			BigDecimal exchangeRate, boolean cancellation) {
		Set<TaxRate> taxes = new TreeSet<>();
		Map<TaxRate, BigDecimal> netSums = new HashMap<>();
		Map<TaxRate, BigDecimal> taxSums = new HashMap<>();
		Map<TaxRate, BigDecimal> grossSums = new HashMap<>();
		BigDecimal netSum = BigDecimal.ZERO;
		BigDecimal taxSum = BigDecimal.ZERO;
		BigDecimal grossSum = BigDecimal.ZERO;
		// netSum, taxSum and grossSum hold only the current item's values; the running totals live
		// in the three maps.
		for (InvoiceItem item : items) {
			netSum = item.getReducedNetSum();
			taxSum = item.getReducedTaxSum();
			grossSum = item.getReducedGrossSum();

			TaxRate taxRate = item.getTaxRate();
			// An item without a tax rate is counted under the zero rate, so it also gets a
			// zero-rate VAT element below.
			taxRate = taxRate == null ? TaxRate.getInstance(BigDecimal.ZERO) : taxRate;

			taxes.add(taxRate);

			// First item of a rate stores its sum, later ones add to it; e.g. nets of 100 and 50
			// at one rate total 150.
			BigDecimal x = netSums.get(taxRate);
			netSums.put(taxRate, x == null ? netSum : x.add(netSum));

			x = taxSums.get(taxRate);
			taxSums.put(taxRate, x == null ? taxSum : x.add(taxSum));

			x = grossSums.get(taxRate);
			grossSums.put(taxRate, x == null ? grossSum : x.add(grossSum));
		}

		// Totals are not rounded here; the createVatRate*Data helpers round them to two decimals.
		for (TaxRate t : taxes) {
			SummaryByVatRateType summary = new SummaryByVatRateType();

			summary.setVatRate(createVatRate(t, cancellation));
			summary.setVatRateNetData(createVatRateNetData(netSums.get(t), exchangeRate));
			BigDecimal tax = taxSums.get(t);
			summary.setVatRateVatData(createVatRateVatData(tax, exchangeRate));
			summary.setVatRateGrossData(createVatRateGrossData(grossSums.get(t), exchangeRate));

			summaryByVatRate.add(summary);
		}
	}

	/**
	 * A non-zero rate becomes a percentage at four decimals, e.g. 5 becomes 5.0000; a zero rate is
	 * classified by its acronym.
	 */
	private static VatRateType createVatRate(TaxRate taxRate, boolean cancellation) {
		VatRateType vatRate = new VatRateType();
		if (taxRate.getValue().compareTo(BigDecimal.ZERO) == 0) {
			// A zero rate without an acronym gets the UNKNOWN reason on a cancellation, otherwise
			// an exemption built from the parsed ATK rate.
			if (StringUtils.isNullOrEmpty(taxRate.getAcronym())) {
				if (cancellation)
					vatRate.setVatExemption(createUnknownReason());
				else
					vatRate.setVatExemption(createDetailedReason(TaxRate.parse("ATK")));
			} else {
				// Exemption acronyms carry the rate's acronym and name as the reason; out-of-scope
				// acronyms go in the out-of-scope element.
				switch (taxRate.getAcronym()) {
				case "AAM":
				case "TAM":
				case "KBAET":
				case "KBAUK":
				case "EAM":
				case "NAM":
					vatRate.setVatExemption(createDetailedReason(taxRate));
					break;
				case "ATK":
				case "EUFAD37":
				case "EUFADE":
				case "EUE":
				case "HO":
					vatRate.setVatOutOfScope(createDetailedReason(taxRate));
					break;
				// Domestic reverse charge and the margin schemes are flags only, with no reason
				// text.
				case "FOA":
					vatRate.setVatDomesticReverseCharge(true);
					break;
				case "KSZU":
					vatRate.setMarginSchemeIndicator(MarginSchemeType.TRAVEL_AGENCY);
					break;
				case "KSZH":
					vatRate.setMarginSchemeIndicator(MarginSchemeType.SECOND_HAND);
					break;
				case "KSZM":
					vatRate.setMarginSchemeIndicator(MarginSchemeType.ARTWORK);
					break;
				case "KSZR":
					vatRate.setMarginSchemeIndicator(MarginSchemeType.ANTIQUES);
					break;
				case "APP":
					vatRate.setNoVatCharge(true);
					break;
				// Unlisted acronyms fall back exactly like an empty acronym: UNKNOWN on a
				// cancellation, ATK otherwise.
				default:
					if (cancellation)
						vatRate.setVatExemption(createUnknownReason());
					else
						vatRate.setVatExemption(createDetailedReason(TaxRate.parse("ATK")));
					break;
				}
			}
		} else
			vatRate.setVatPercentage(taxRate.getValue().setScale(4, BigDecimal.ROUND_HALF_UP));

		return vatRate;
	}

	/**
	 * Uses the rate's acronym as the case and its name as the reason text.
	 */
	private static DetailedReasonType createDetailedReason(TaxRate taxRate) {
		DetailedReasonType reason = new DetailedReasonType();

		reason.setCase(taxRate.getAcronym());
		reason.setReason(taxRate.getName());

		return reason;
	}

	/**
	 * Fixed UNKNOWN case with a fixed reason text, used only for cancellations whose zero rate has
	 * no recognised acronym.
	 */
	private static DetailedReasonType createUnknownReason() {
		DetailedReasonType reason = new DetailedReasonType();

		reason.setCase("UNKNOWN");
		reason.setReason("Nem megállapítható az érték");

		return reason;
	}

	/**
	 * Strips dashes and spaces, then splits: "12345678-2-42" becomes "12345678242", giving
	 * taxpayer id 12345678, VAT code 2 and county code 42.
	 */
	private static TaxNumberType createTaxNumber(String taxNumberString) {
		taxNumberString = taxNumberString.replaceAll("-", "");
		taxNumberString = taxNumberString.replaceAll(" ", "");

		TaxNumberType taxNumber = new TaxNumberType();
		taxNumber.setTaxpayerId(taxNumberString.substring(0, 8));
		// Only an eleven-character result is split further; an eight-character one sets the
		// taxpayer id alone, and fewer than eight characters makes substring throw.
		if (taxNumberString.length() == 11) {
			taxNumber.setVatCode(taxNumberString.substring(8, 9));
			taxNumber.setCountyCode(taxNumberString.substring(9, 11));
		}
		return taxNumber;
	}

	/**
	 * Same parsing as createTaxNumber, but into the customer tax number type.
	 */
	private static CustomerTaxNumberType createCustomerTaxNumber(String taxNumberString) {
		taxNumberString = taxNumberString.replaceAll("-", "");
		taxNumberString = taxNumberString.replaceAll(" ", "");

		CustomerTaxNumberType taxNumber = new CustomerTaxNumberType();
		taxNumber.setTaxpayerId(taxNumberString.substring(0, 8));
		if (taxNumberString.length() == 11) {
			taxNumber.setVatCode(taxNumberString.substring(8, 9));
			taxNumber.setCountyCode(taxNumberString.substring(9, 11));
		}
		return taxNumber;
	}

	/**
	 * A simple address is used only when space type, house, building, staircase, floor and door
	 * are all empty; any one of them selects the detailed form.
	 */
	private static AddressType createAddress(InvoiceCustomer customer) {
		AddressType address = new AddressType();

		if (StringUtils.isNullOrEmpty(customer.spaceType) && StringUtils.isNullOrEmpty(customer.house)
				&& StringUtils.isNullOrEmpty(customer.building) && StringUtils.isNullOrEmpty(customer.staircase)
				&& StringUtils.isNullOrEmpty(customer.floor) && StringUtils.isNullOrEmpty(customer.door))
			address.setSimpleAddress(createSimpleAddress(customer));
		else
			address.setDetailedAddress(createDetailedAddress(customer));

		return address;
	}

	private static SimpleAddressType createSimpleAddress(InvoiceCustomer customer) {
		SimpleAddressType address = new SimpleAddressType();

		// An empty country defaults to HU, and any other value is upper-cased.
		address.setCountryCode(StringUtils.isNullOrEmpty(customer.country) ? "HU" : customer.country.toUpperCase());
		// The postcode is replaced by "0000" for a country other than HU, compared
		// case-insensitively, or when OnlineInvoiceChecker rejects it.
		if (((!StringUtils.isNullOrEmpty(customer.country) && !customer.country.equalsIgnoreCase("HU"))
				|| !OnlineInvoiceChecker.checkPostcode(customer.postcode)))
			address.setPostalCode("0000");
		else
			address.setPostalCode(customer.postcode);
		// An empty city or street is written as "-".
		address.setCity(StringUtils.isNullOrEmpty(customer.cityName) ? "-" : customer.cityName);
		address.setAdditionalAddressDetail(StringUtils.isNullOrEmpty(customer.street) ? "-" : customer.street);

		return address;
	}

	/**
	 * Applies the same country, postcode, city and street rules as the simple address, plus a "-"
	 * default for the space type.
	 */
	private static DetailedAddressType createDetailedAddress(InvoiceCustomer customer) {
		DetailedAddressType address = new DetailedAddressType();

		address.setCountryCode(StringUtils.isNullOrEmpty(customer.country) ? "HU" : customer.country.toUpperCase());
		if (((!StringUtils.isNullOrEmpty(customer.country) && !customer.country.equalsIgnoreCase("HU"))
				|| !OnlineInvoiceChecker.checkPostcode(customer.postcode)))
			address.setPostalCode("0000");
		else
			address.setPostalCode(customer.postcode);
		address.setCity(StringUtils.isNullOrEmpty(customer.cityName) ? "-" : customer.cityName);
		address.setStreetName(StringUtils.isNullOrEmpty(customer.street) ? "-" : customer.street);
		address.setPublicPlaceCategory(StringUtils.isNullOrEmpty(customer.spaceType) ? "-" : customer.spaceType);
		// House, building, staircase, floor and door are copied as they are, empty values
		// included.
		address.setNumber(customer.house);
		address.setBuilding(customer.building);
		address.setStaircase(customer.staircase);
		address.setFloor(customer.floor);
		address.setDoor(customer.door);

		return address;
	}

	/**
	 * Flattens line breaks and tabs, then cuts to max characters via StringUtils.maximizeString;
	 * null stays null.
	 */
	private static String cleanString(String s, int max) {
		if (s == null)
			return null;

		// Carriage returns are removed rather than replaced, so "a\r\nb" becomes "a b" and not "a
		// b", and any run of whitespace collapses to one space.
		return StringUtils.maximizeString(s.replaceAll("\\n|\\t", " ").replaceAll("\\r", "").replaceAll("\\s+", " "),
				max, true);
	}

	/**
	 * Same flattening as above without a length limit; createNotesData leaves splitting to
	 * breakString.
	 */
	private static String cleanString(String s) {
		if (s == null)
			return null;

		return s.replaceAll("\\n|\\t", " ").replaceAll("\\r", "").replaceAll("\\s+", " ");
	}
}
