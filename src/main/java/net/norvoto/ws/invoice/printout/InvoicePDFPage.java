/*
 * Lays out a printable invoice page from an Invoice and its seller and buyer data. It returns
 * layout elements for each part of the page: a header with the title, copy and page labels, an
 * optional paid stamp, the invoice number, a logo and a barcode; the seller and buyer blocks; a
 * dates line; the items table; a tax summary with the payable amount; and text, signature and
 * footer blocks. Visibility and look choices are read from database settings under the inherited
 * page key. Bilingual mode adds English labels throughout. Amounts are summed as unrounded
 * BigDecimal values and rounded only when totals are formatted.
 */
package net.norvoto.ws.invoice.printout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

import net.norvoto.commons.Country;
import net.norvoto.lpdf.LAbstract;
import net.norvoto.lpdf.LBlock;
import net.norvoto.lpdf.LBox;
import net.norvoto.lpdf.LDirection;
import net.norvoto.lpdf.LImage;
import net.norvoto.lpdf.LInterface;
import net.norvoto.lpdf.LLine;
import net.norvoto.lpdf.LLineBorder;
import net.norvoto.lpdf.LSizing;
import net.norvoto.lpdf.LTable;
import net.norvoto.lpdf.LText;
import net.norvoto.lpdf.LTextBlock;
import net.norvoto.ws.barcode.QrCodeBox;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.image.ImageSizing;
import net.norvoto.ws.image.logo.Logo;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.invoice.InvoiceBlock;
import net.norvoto.ws.invoice.InvoiceBlockType;
import net.norvoto.ws.invoice.InvoiceBundle;
import net.norvoto.ws.invoice.InvoiceCustomer;
import net.norvoto.ws.invoice.InvoiceItem;
import net.norvoto.ws.invoice.InvoiceRange;
import net.norvoto.ws.invoice.InvoiceTitle;
import net.norvoto.ws.invoice.InvoiceType;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.print.AbstractPDFPage;
import net.norvoto.ws.print.PrintoutSettingsDialog;
import net.norvoto.ws.system.GeneralSettings;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.WsConfig;
import net.norvoto.ws.texttable.TextRow;
import net.norvoto.ws.units.PaymentType;
import net.norvoto.ws.units.TaxRate;

/**
 * Relies on the inherited key, object and pageCount fields. Setting names are built as key plus a
 * suffix, such as key + ".items.code".
 */
public class InvoicePDFPage extends AbstractPDFPage
{
	/**
	 * Width and height given to the header barcode box. headerBlock also subtracts the width from
	 * the logo width whenever a barcode is shown, so the logo and barcode share the row.
	 */
	protected final int BARCODE_WIDTH = 75;
	protected final int BARCODE_HEIGHT = 60;

	/**
	 * fractionFormat prints item amounts and per-rate sums, and its maximum fraction digits set
	 * the scale the item totals are rounded to. roundedFormat is built from a bundle pattern and
	 * prints the total and payable rows of the tax summary. The constructor sets HALF_UP on both.
	 */
	private final DecimalFormat fractionFormat;
	private final DecimalFormat roundedFormat;
	/**
	 * Read once when the page is created, so a later change to invoice.showCopy does not affect an
	 * existing page. When false, neither copy label is added to the header or updated per page.
	 */
	private final boolean showCopy = Database.getInstance().getSettings().get("invoice.showCopy", false);
	protected Invoice invoice;
	protected InvoiceCustomer seller;
	protected InvoiceCustomer buyer;
	/**
	 * Bit mask of Font.BOLD and Font.ITALIC used for titles, header rows and highlighted values.
	 * setLook rebuilds it, and every accentuated font built afterwards picks up the new value.
	 */
	protected int accentuatedFontStyle;
	protected int actualPage;
	/**
	 * A single label instance that headerBlock places in the header and doBeforeConstruction
	 * rewrites for each page. It stays empty when the document has only one page.
	 */
	private final LText pageNumber = newText("", newFont(), WEST, new LSizing(0, 10));
	protected boolean bilingual;
	protected boolean foreign;
	protected boolean foreignCurrency;
	/**
	 * moneySuffix is printed in the currency columns in monolingual mode. Bilingual pages print
	 * standardMoneySuffix in every currency column instead.
	 */
	protected final String moneySuffix;
	protected final String standardMoneySuffix;
	protected final InvoiceRange range;
	protected final SimpleDateFormat dateFormat = new SimpleDateFormat(Format.DEFAULT_DATE_FORMAT);
	/**
	 * When true, copy number 0 is labeled as the original and later copies as copies. It defaults
	 * to false, so every copy gets the copy label unless the setter is called before printing.
	 */
	private boolean originalAtFirstCopy;
	/**
	 * Copy labels in the default language and in English. They are only added to the header when
	 * showCopy is on, and the English one only on bilingual pages.
	 */
	private final LText copy = newText("", newFont(), WEST, new LSizing(0, 10));
	private final LText foreignCopy = newText("", newFont(), WEST, new LSizing(0, 10));
	private final DecimalFormat unitFormat;

	/**
	 * Caches the range and the bilingual and foreign flags from the invoice, then builds the
	 * number formats. The invoice is also passed to the base class as its object, which
	 * headerBlock reads for the barcode id and code.
	 */
	public InvoicePDFPage(String key, Class<? extends PrintoutSettingsDialog> settingsDialogClass, Invoice invoice, InvoiceCustomer seller, InvoiceCustomer buyer){
		super(key, (Class) settingsDialogClass, InvoiceBundle.getString("INVOICE_INVOICE"), invoice);

		this.invoice = invoice;
		this.seller = seller;
		this.buyer = buyer;
		this.range = invoice.getRange();
		this.fractionFormat = Format.getPrintoutCurrencyFormat();
		this.roundedFormat = new DecimalFormat(InvoiceBundle.getString("INVOICE_ROUNDED_FORMAT"));
		this.moneySuffix = Format.getCurrencySuffix();
		this.standardMoneySuffix = Format.getStandardCurrencySuffix();
		this.bilingual = invoice.isBilingual();
		this.foreign = invoice.isForeign();
		// With HALF_UP, an exact half such as 2.345 printed at two digits becomes 2.35.
		// DecimalFormat's default HALF_EVEN would print 2.34.
		this.fractionFormat.setRoundingMode(RoundingMode.HALF_UP);
		this.roundedFormat.setRoundingMode(RoundingMode.HALF_UP);
		this.unitFormat = Format.getDecimalFormat("printoutItemQuantity");

		// Must run before any block is built, because every accentuated font depends on
		// accentuatedFontStyle.
		setLook();
	}

	/**
	 * Re-reads the bold and italic settings so that a changed look applies to the next layout. It
	 * then rebuilds the page-number font with the new style, since that label object was created
	 * with the old one.
	 */
	public synchronized void resetPage(PageFormat pageFormat){
		setLook();
		pageNumber.setFont(newFont(accentuatedFontStyle, 0f));
	}

	/**
	 * Starts from a plain style and ORs in each enabled bit. Both settings default to true, so
	 * with nothing stored the style is BOLD | ITALIC, which is 3.
	 */
	private void setLook(){
		accentuatedFontStyle = 0;

		if(Database.getInstance().getSettings().get(key + ".look.bold", true))
			accentuatedFontStyle |= Font.BOLD;

		if(Database.getInstance().getSettings().get(key + ".look.italic", true))
			accentuatedFontStyle |= Font.ITALIC;
	}

	/**
	 * Builds one main header line from four parts: a west block with the copy and page labels, a
	 * centered title block, an optional paid stamp and a right-aligned invoice number block. When
	 * a logo or barcode is enabled, a logo row is stacked above that line.
	 */
	public LAbstract headerBlock(PageFormat pageFormat){
		LLine mainHeaderLine = newLine(CENTER, new LSizing(100, 12));

		LBlock westBlock = newBlock(CENTER, new LSizing(36, 12));

		// The copy label objects are only placed here. Their text is filled in per copy by
		// doBeforeConstruction.
		if(showCopy){
			westBlock.add(copy);
			if(bilingual)
				westBlock.add(foreignCopy);
		}

		westBlock.add(pageNumber);

		LBlock centerBlock = newBlock(CENTER, new LSizing(28, 12));

		// The sample prefix uses the translated word in upper case for the main title and a fixed
		// English word for the bilingual line. Both are empty for a non-sample range.
		final String samplePrefix = range.isSample() ? InvoiceBundle.getString("INVOICE_SAMPLE").toUpperCase() + " " : "";
		final String samplePrefixEn = range.isSample() ? "SAMPLE " : "";
		// Sample titles start from size step 0 instead of 2, so the longer prefixed title is drawn
		// smaller. Each title then adds 2 for a normal invoice and 1 for cancellations and
		// corrections.
		final int baseTitleSize = range.isSample() ? 0 : 2;

		// The DEVIZA line is shown only for foreign invoices when the default locale is Hungarian.
		if(foreign)
			if(Language.HU.equals(Language.getDefaultLocale()))
				centerBlock.add(newText("DEVIZA", newFont(baseTitleSize), CENTER, new LSizing(0, 10)));

		// The stored title setting defaults to INVOICE, which always leads to the plain titles in
		// the else branch.
		InvoiceTitle title = InvoiceTitle.valueofName(Database.getInstance().getSettings().get("invoice.title", InvoiceTitle.INVOICE.name()));

		// Tax-invoice wording is used only when the default locale's language is English and a
		// title other than INVOICE is stored. Within that branch, a stored title other than
		// TAX_INVOICE adds no title line at all.
		if(Language.getDefaultLocale().getLocale().getLanguage().equals("en") && title != InvoiceTitle.INVOICE){
			if(title == InvoiceTitle.TAX_INVOICE){
				if(invoice.getType() == InvoiceType.NORMAL){
					centerBlock.add(newText(samplePrefix + InvoiceBundle.getString("TAX_INVOICE").toUpperCase(), newFont(accentuatedFontStyle, baseTitleSize + 2), CENTER, new LSizing(0, 10)));
					if(bilingual)
						centerBlock.add(newText(samplePrefixEn + "TAX INVOICE", newFont(accentuatedFontStyle, baseTitleSize + 2), CENTER, new LSizing(0, 10)));
				}
				else
				if(invoice.getType() == InvoiceType.CANCELLATION){
					centerBlock.add(newText(samplePrefix + InvoiceBundle.getString("INVOICE_REVERSE_TAX_INVOICE").toUpperCase(), newFont(accentuatedFontStyle, baseTitleSize + 1), CENTER, new LSizing(0, 10)));
					if(bilingual)
						centerBlock.add(newText(samplePrefixEn + "REVERSE TAX INVOICE", newFont(accentuatedFontStyle, baseTitleSize + 1), CENTER, new LSizing(0, 10)));
				}
				else
				if(invoice.getType() == InvoiceType.CORRECTION){
					centerBlock.add(newText(samplePrefix + InvoiceBundle.getString("INVOICE_CORRECTIVE_TAX_INVOICE").toUpperCase(), newFont(accentuatedFontStyle, baseTitleSize + 1), CENTER, new LSizing(0, 10)));
					if(bilingual)
						centerBlock.add(newText(samplePrefixEn + "CORRECTIVE TAX INVOICE", newFont(accentuatedFontStyle, baseTitleSize + 1), CENTER, new LSizing(0, 10)));
				}
			}
		}
		else{
			// Each invoice type uses its own bundle key. A type other than NORMAL, CANCELLATION or
			// CORRECTION gets no title line, and the English line under each title is added only
			// in bilingual mode.
			if(invoice.getType() == InvoiceType.NORMAL){
				centerBlock.add(newText(samplePrefix + InvoiceBundle.getString("INVOICE").toUpperCase(), newFont(accentuatedFontStyle, baseTitleSize + 2), CENTER, new LSizing(0, 10)));
				if(bilingual)
					centerBlock.add(newText(samplePrefixEn + "INVOICE", newFont(accentuatedFontStyle, baseTitleSize + 2), CENTER, new LSizing(0, 10)));
			}
			else
				if(invoice.getType() == InvoiceType.CANCELLATION){
				centerBlock.add(newText(samplePrefix + InvoiceBundle.getString("INVOICE_REVERSE_INVOICE").toUpperCase(), newFont(accentuatedFontStyle, baseTitleSize + 1), CENTER, new LSizing(0, 10)));
				if(bilingual)
					centerBlock.add(newText(samplePrefixEn + "REVERSE INVOICE", newFont(accentuatedFontStyle, baseTitleSize + 1), CENTER, new LSizing(0, 10)));
			}
			else
				if(invoice.getType() == InvoiceType.CORRECTION){
				centerBlock.add(newText(samplePrefix + InvoiceBundle.getString("INVOICE_CORRECTIVE_INVOICE").toUpperCase(), newFont(accentuatedFontStyle, baseTitleSize + 1), CENTER, new LSizing(0, 10)));
				if(bilingual)
					centerBlock.add(newText(samplePrefixEn + "CORRECTIVE INVOICE", newFont(accentuatedFontStyle, baseTitleSize + 1), CENTER, new LSizing(0, 10)));
			}
		}

		mainHeaderLine.add(westBlock);
		mainHeaderLine.add(centerBlock);

		final LSizing invoiceNumberBlockSize;
		// The paid stamp takes 13 of the width and shrinks the number block from 36 to 23. The
		// parts therefore add up to 100 either way: 36+28+13+23 with the stamp, or 36+28+36
		// without it.
		if(invoice.isPaid()){
			LBox b = newBox(CENTER, new LSizing(13, 12));
			// The stamp border is 2 thick when the accentuated style includes bold, and 1
			// otherwise.
			b.setBorder(new LLineBorder((accentuatedFontStyle & Font.BOLD) > 0 ? 2 : 1));
			b.setObject(newText(InvoiceBundle.getString("INVOICE_PAYED").toUpperCase() + (bilingual ? "\nPAID" : ""), newFont(accentuatedFontStyle, 1f), CENTER));
			mainHeaderLine.add(b);
			invoiceNumberBlockSize = new LSizing(23, 12);
		}
		else{
			invoiceNumberBlockSize = new LSizing(36, 12);
		}

		LBlock eastBlock = newBlock(CENTER, invoiceNumberBlockSize);
		eastBlock.add(newText(InvoiceBundle.getString("INVOICE_INVOICE_NUMBER") + (bilingual ? "\nInvoice number" : ""), newFont(-1), EAST, new LSizing(0, 10)));
		// The reference number is printed in the accentuated style, two size steps up, under its
		// label.
		eastBlock.add(newText(invoice.getReferenceNumber(), newFont(accentuatedFontStyle, 2f), EAST, new LSizing(0, 14)));
		mainHeaderLine.add(eastBlock);

		boolean logoOn = Database.getInstance().getSettings().get(key + ".header.logo", true);
		LBox barcode = null;
		// When the object has no id, a random integer from 0 to 999 is used as the id for the
		// barcode.
		Integer objectId = object.getId() == null ? (int) (Math.random() * 1000) : object.getId().intValue();
		// The barcode needs the non-simple configuration, its header setting switched on (default
		// true) and an object code.
		boolean barcodeEnabled = !WsConfig.simple && Database.getInstance().getSettings().get(key + ".header.barcode", true)
				&& object != null && object.getObjectCode() != null;

		if(barcodeEnabled)
			barcode = createBarcodeBox(objectId);

		// With a logo or barcode, the result wraps a logo row above the main header line.
		// Otherwise the main line is returned on its own.
		if(logoOn || barcodeEnabled){
			LBlock outerBlock = LBlock.newBlock();
			LLine logoRow = new LLine();
			logoRow.setSizing(new LSizing(100, 12));
			logoRow.setHorizontalAlignment(5);

			if(logoOn){
				Logo headerLogo = Logo.getHeaderLogo();
				if(headerLogo != null){
					// The barcode width is reserved only when a barcode will actually be added, so
					// without one the logo can use the full imageable width.
					int barcodeWidth = barcodeEnabled ? BARCODE_WIDTH : 0;

					LLine logoLine = new LLine();
					logoLine.setSizing(new LSizing((int) pageFormat.getImageableWidth() - barcodeWidth, 11));
					logoLine.setHorizontalAlignment(SwingConstants.RIGHT);

					ImageSizing logoSizing = headerLogo.getSizing();
					LImage lImage = new LImage(headerLogo);
					int imageWidth;
					// In sizing mode 0, the width is a percentage of the imageable width less the
					// barcode. For example, 500 wide at 40 percent gives 200, minus 75 for the
					// barcode, so 125.
					if(logoSizing.getSizing() == 0){
						imageWidth = (int) (pageFormat.getImageableWidth() * logoSizing.getPercentWidth() / 100) - barcodeWidth;
					}
					else{
						// In any other mode, the height is a percentage of the imageable height
						// and the width follows the logo's aspect ratio. For example, 700 high at
						// 10 percent gives h = 70, and a 300 by 100 logo gets width 210. The width
						// is cut back only when less than 75 would remain for the barcode.
						int h = (int) (pageFormat.getImageableHeight() * logoSizing.getPercentHeight() / 100);
						imageWidth = (int) ((double) h / headerLogo.getHeight() * headerLogo.getWidth());
						if(pageFormat.getImageableWidth() - imageWidth < barcodeWidth)
							imageWidth = (int) pageFormat.getImageableWidth() - barcodeWidth;
					}

					lImage.setSizing(new LSizing(imageWidth, 11));
					logoLine.add(lImage);
					logoRow.add(logoLine);
				}
			}

			if(barcodeEnabled){
				logoRow.setSizing(new LSizing(100, 12));
				logoRow.setHorizontalAlignment(5);
				// The barcode gets fixed dimensions and is anchored south-east, so it sits at the
				// right end of the logo row.
				barcode.setSizing(new LSizing(BARCODE_WIDTH, 11, BARCODE_HEIGHT, 11));
				barcode.setDirection(LDirection.SOUTH_EAST);
				logoRow.add(barcode);
			}

			outerBlock.add(logoRow);
			outerBlock.add(mainHeaderLine);

			return outerBlock;
		}

		return mainHeaderLine;
	}

	/**
	 * Szolgáltató (elárusító)
	 */
	public LBlock sellerBlock(InvoiceCustomer seller){
		// Two-column table: label and value pairs go in with addRow, and single elements such as
		// the name and address go in with add. The label column gets a right margin of 2, and the
		// value column is not chopped.
		LTable table = new LTable(2, newFont());
		table.setBorder(null);
		table.getSettings().setBorder(null);
		table.setSizing(0, 0, 14);
		table.getColumnSettings(0).setMargin(new Insets(0, 0, 0, 2));
		table.getColumnSettings(0).setDirection(NORTH_WEST);
		table.getColumnSettings(1).setChopped(false);
		table.getColumnSettings(1).setDirection(NORTH_WEST);

		if(seller != null){
			// Each line is added only when isset accepts its value, so missing seller data leaves
			// no empty row.
			if(isset(seller.getName()))
				table.add(newText(seller.getName(), newFont(accentuatedFontStyle, 1f), WEST));
			
			if(isset(seller.getAddress()))
				table.add(newText(seller.getAddress(), newFont(1f), WEST).setMargin(new Insets(0, 0, 2, 0)));

			// self-employed status line (Hungarian locale only)
			if(Language.HU.equals(Language.getDefaultLocale())
					&& Objects.equals(seller.getSelfEmployed(), Boolean.TRUE)){
				// Builds the self-employed status text. The outer condition already limits this
				// block to a Hungarian default locale and a seller flagged self-employed.
				StringBuilder sb = new StringBuilder();
				
				if(Objects.equals(seller.getSelfEmployed(), Boolean.TRUE)) // SELF EMPLOYED
					sb.append(InvoiceBundle.getString("INVOICE_SELF_EMPLOYED"));

				if(sb.length() > 0)
					table.add(newText(sb.toString(), newFont(), WEST));
			}

			// In bilingual mode, the English abbreviation is appended to the label after a slash,
			// for example "<label>/VAT num.:".
			if(isset(seller.getVatNumber()))
				table.addRow(new String[] { InvoiceBundle.getString("INVOICE_VAT_NUMBER") + (bilingual ? "/VAT num." : "") + ":", seller.getVatNumber() });

			// The EU VAT number row is shown only under the Hungarian default locale.
			if(Language.HU.equals(Language.getDefaultLocale()))
				if(isset(seller.getEuVatNumber()))
					table.addRow(new String[] { InvoiceBundle.getString("INVOICE_EU_VAT_NUMBER_SHORT") + (bilingual ? "/EU VAT n." : "") + ":", seller.getEuVatNumber() });

			// The self-employed name needs the seller flag, a value and its own setting, which
			// defaults to false. The registration number below needs only the flag and a value.
			if(Objects.equals(seller.getSelfEmployed(), Boolean.TRUE) && isset(seller.getSelfEmployedName()))
				if(Database.getInstance().getSettings().get(key + ".company.selfEmployedName", false))
					table.addRow(new String[] { InvoiceBundle.getString("INVOICE_SELF_EMPLOYED_NAME") + ":", seller.getSelfEmployedName() });

			if(Objects.equals(seller.getSelfEmployed(), Boolean.TRUE) && isset(seller.getSelfEmployedNumber()))
				table.addRow(new String[] { InvoiceBundle.getString("INVOICE_SELF_EMPLOYED_NUMBER") + (bilingual ? "/Reg.num." : "") + ":", seller.getSelfEmployedNumber() });

			// Shown only when authentication is enabled and the worker setting is on. It prints
			// the public name of the user currently logged in, not a name stored on the invoice.
			if(DatabaseConfiguration.isAuthenticationEnabled()
					&& Database.getInstance().getSettings().get(key + ".company.worker", false))
				table.addRow(new String[] { InvoiceBundle.getString("INVOICE_WORKER") + ":", Database.getInstance().getUserHandler().getUser().getPublicName() });

			// PÉNZFORGALMI ELSZÁMOLÁS
			if(invoice.isCashAccounting())
				table.addRow(new String[] { InvoiceBundle.getString("ACCOUNTING") + ":", InvoiceBundle.getString("CASH_ACCOUNTING") + (bilingual ? "/Cash accounting" : "") });

			// Each company data row with a non-empty name and value is printed unless its own
			// setting is switched off; that setting defaults to true. For example, a row named
			// Bank is controlled by key + ".company.data.Bank".
			if(seller.company != null)
				for(TextRow row: seller.company.getData().getRows())
					if(row.getName() != null
							&& !row.getName().isEmpty()
							&& row.getValue() != null
							&& !row.getValue().isEmpty())
						if(Database.getInstance().getSettings().get(key + ".company.data." + row.getName(), true))
							table.addRow(new String[] {
								row.getName() != null && !row.getName().trim().isEmpty() ? row.getName() + ":" : "",
										row.getValue()
							});
		}

		return table;
	}

	/**
	 * Vevő (vásárló)
	 */
	public LBlock buyerBlock(InvoiceCustomer buyer){
		// Uses the same two-column layout as sellerBlock. Empty boxes before the name and after
		// the address act as vertical spacers.
		LTable table = new LTable(2, newFont());
		table.setBorder(null);
		table.getSettings().setBorder(null);
		table.setSizing(0, 0, 14);
		table.getColumnSettings(0).setMargin(new Insets(0, 0, 0, 2));
		table.getColumnSettings(0).setDirection(NORTH_WEST);
		table.getColumnSettings(1).setChopped(false);
		table.getColumnSettings(1).setDirection(NORTH_WEST);

		if(buyer != null){
			// [empty space/rectangle]
			table.add(newBox(CENTER, new LSizing(0, 10, 4, 11)));

			if(isset(buyer.getName()))
				table.add(newText(buyer.getName(), newFont(accentuatedFontStyle, 1f), WEST));

			// The address is printed as city, then street, then postcode. The postcode is two size
			// steps up.
			String s = buyer.getCityName();
			
			if(isset(s))
				table.add(newText(s, newFont(1f), WEST));
			
			s = buyer.getStreetAddressString();
			
			if(isset(s))
				table.add(newText(s, newFont(1f), WEST));
			
			s = buyer.getPostcode();
			
			if(isset(s))
				table.add(newText(s, newFont(2f), WEST));
			
			s = buyer.getCountry();
			
			// The country is printed only when it differs, ignoring case, from the default
			// locale's country code. For example, "de" under a Hungarian locale prints the
			// upper-cased country name for "de".
			if(isset(s) && !s.equalsIgnoreCase(Language.getDefaultLocale().getLocale().getCountry()))
				table.add(newText(Country.getNameForCode(s).toUpperCase(), newFont(), WEST));

			// [empty space/rectangle]
			table.add(newBox(CENTER, new LSizing(0, 10, 4, 11)));

			if(isset(buyer.getVatNumber()))
				table.addRow(new String[] { InvoiceBundle.getString("INVOICE_VAT_NUMBER") + (bilingual ? "/VAT num." : "") + ":", buyer.getVatNumber() });

			if(Language.HU.equals(Language.getDefaultLocale()))
				if(isset(buyer.getEuVatNumber()))
					table.addRow(new String[] { InvoiceBundle.getString("INVOICE_EU_VAT_NUMBER_SHORT") + (bilingual ? "/EU VAT n." : "") + ":", buyer.getEuVatNumber() });
			
			// Unlike the other buyer settings, the property switches use the fixed prefix
			// "invoice.printout.simpleInvoice.customer.data." rather than the page key, and each
			// defaults to false.
			if(buyer.properties != null){
				LinkedHashMap<String, String> properties = buyer.getPropertiesMap();
				
				if(properties != null && !properties.isEmpty()){
					LinkedHashMap<String, String> printedProperties = new LinkedHashMap<String, String>();
					String dataKey = "invoice.printout.simpleInvoice.customer.data.";
					
					for(Map.Entry<String, String> property: properties.entrySet())
						if(Database.getInstance().getSettings().get(dataKey + property.getKey(), false)
								&& isset(property.getValue())){
							printedProperties.put(property.getKey(), property.getValue());
							table.addRow(new String[] {
									isset(property.getKey()) ? property.getKey() + ":" : "", 
											property.getValue()
							});
						}
					
					// Records on the buyer exactly the properties that were printed, in the order
					// of the properties map. It is replaced each time the block is built and only
					// set when the map is non-empty.
					buyer.setPrintedProperties(printedProperties);
				}
			}

			// The customer id row needs its setting (default false) and a customer object with an
			// id.
			if(Database.getInstance().getSettings().get(key + ".customer.id", false))
				if(buyer.getCustomer() != null && buyer.getCustomer().getId() != null)
					table.addRow(new String[] { InvoiceBundle.getString("INVOICE_ID") + ":", String.valueOf(buyer.getCustomer().getId()) });

			// domestic taxpayer status (Hungarian locale only)
			if(Language.HU.equals(Language.getDefaultLocale())){
				// Under the Hungarian default locale, the status row is added for every buyer
				// without any setting check.
				table.addRow(new String[] { "Státusz:", buyer.getDomesticTaxpayerStatus() });
			}
		}

		return table;
	}

	public LBox qrCode(Invoice invoice, InvoiceCustomer seller){
		// Builds the payment code from the invoice and seller, and wraps it in a box captioned
		// with the upper-case fast-pay label.
		InvoicePaymentQrCode qrCode = new InvoicePaymentQrCode(invoice, seller);
		return new QrCodeBox(InvoiceBundle.getString("FAST_PAY").toUpperCase(), qrCode.getCode(), newFont(1));
	}

	/**
	 * Fizetési és teljesítési dátum
	 */
	public LLine datesBlock(boolean borders){
		// Lines up boxes in this order: payment method, invoice date, delivery date and deadline,
		// then any BOX-type invoice blocks and the optional cash-accounting box.
		LLine line = newLine(7);

		// The payment method box is always passed border=false, whatever the caller asks for. A
		// missing payment type prints "-", and the English name is added only on bilingual pages
		// when a type exists.
		line.add(paymentMethodBlock(

		InvoiceBundle.getString("INVOICE_PAYMENT_METHOD_SHORT") + (bilingual ? " / Payment m." : ""),
				invoice.getPaymentType() == null ? "-" : invoice.getPaymentType().getTypeName(),
				bilingual && invoice.getPaymentType() != null ? invoice.getPaymentType().getEnglishName() : null, false));

		// A missing date prints "-" instead of calling the formatter.
		line.add(block(InvoiceBundle.getString("INVOICE_CREATION_TIME"), bilingual ? "Invoice date" : "",
				invoice.getInvoiceDate() == null ? "-" : dateFormat.format(invoice.getInvoiceDate()), borders));

		line.add(block(InvoiceBundle.getString("INVOICE_DUE_DATE"), bilingual ? "Delivery date" : "",
				invoice.getDeliverTime() == null ? "-" : dateFormat.format(invoice.getDeliverTime()), borders));

		line.add(block(InvoiceBundle.getString("INVOICE_PAYMENT_DEADLINE"), bilingual ? "Payment deadline" : "",
				invoice.getDeadline() == null ? "-" : dateFormat.format(invoice.getDeadline()), borders));

		// Extra invoice blocks of type BOX become further boxes on the same line, with their own
		// titles and English titles.
		if(invoice.getBlocks() != null)
			for(InvoiceBlock block: invoice.getBlocks())
				if(block.getType().equals(InvoiceBlockType.BOX))
						line.add(block(block.getTitle(), block.getEnglishTitle(), block.getBody(), borders));

		// cash accounting box (Hungarian locale only)
		if(invoice.cashAccounting && Language.HU.equals(Language.getDefaultLocale()))
			line.add(simpleBlock("Pénzforgalmi", "elszámolás", borders));

		return line;
	}

	/**
	 * Fizetési és kiállítási dátum. Segédfüggvény.
	 */
	private LBox block(String title, String englishTitle, String value, boolean border){
		// Stacks a title, an English title in bilingual mode, and the value. Without bilingual
		// mode the title gets 1-point padding; in bilingual mode it gets none, and the English
		// line below carries the padding. When border is true, the right edge gets a black line.
		LBlock block = LBlock.newBlock();
		block.add(newText(title, newFont(accentuatedFontStyle, -1f), CENTER, AUTO_SIZING,
				bilingual ? null : BorderFactory.createEmptyBorder(1, 1, 1, 1)));

		if(bilingual)
			block.add(newText(englishTitle, newFont(accentuatedFontStyle, -1f), CENTER, AUTO_SIZING,
					BorderFactory.createEmptyBorder(0, 1, 1, 1)));

		if(value != null)
			block.add(newText(value, newFont(1f), CENTER, AUTO_SIZING,
					BorderFactory.createEmptyBorder(0, 1, 1, 1)));

		return newBox(block, NORTH, new LSizing(0, 10, 100, 12),
				border ? new LLineBorder(0, 1, 0, 0, Color.black) : null);
	}

	/**
	 * Box with a title and a value, both in the accentuated font.
	 */
	private LBox simpleBlock(String title, String value, boolean border){
		// Like block, except that the second line is also in the accentuated style and the padding
		// is 2 instead of 1. It has no English line.
		LBlock block = LBlock.newBlock();
		block.add(newText(title, newFont(accentuatedFontStyle, -1f), CENTER, AUTO_SIZING,
				bilingual ? null : BorderFactory.createEmptyBorder(2, 2, 2, 2)));

		if(value != null)
			block.add(newText(value, newFont(accentuatedFontStyle, -1f), CENTER, AUTO_SIZING,
					BorderFactory.createEmptyBorder(0, 2, 2, 2)));

		return newBox(block, NORTH, new LSizing(0, 10, 100, 12),
				border ? new LLineBorder(0, 1, 0, 0, Color.black) : null);
	}

	/**
	 * Fizetési mód. Segédfüggvény.
	 */
	private LBox paymentMethodBlock(String title, String value, String englishValue, boolean border){
		// The title is followed by the value and an optional English value. Both values use size
		// step 0 in bilingual mode and 1 otherwise, so two stacked values are drawn smaller than a
		// single one.
		LBlock block = LBlock.newBlock();
		block.add(newText(title, newFont(accentuatedFontStyle, -1f), CENTER, AUTO_SIZING,
				bilingual ? null : BorderFactory.createEmptyBorder(1, 1, 1, 1)));

		float s = bilingual ? 0f : 1f;

		if(value != null)
			block.add(newText(value, newFont(s), CENTER, AUTO_SIZING, BorderFactory.createEmptyBorder(0, 1, 1, 1)));

		if(englishValue != null)
			block.add(newText(englishValue, newFont(s), CENTER, AUTO_SIZING, BorderFactory.createEmptyBorder(0, 1, 1, 1)));

		return newBox(block, NORTH, new LSizing(0, 10, 100, 12),
				border ? new LLineBorder(0, 1, 0, 0, Color.black) : null);
	}

	/**
	 * Joins the item's properties into "name: value" pairs separated by ", ". A pair is kept only
	 * if its value is non-empty and key + ".item.data." + name is switched on (default false). For
	 * example, entries Color=red and Size=M with only Color enabled give "Color: red". Properties
	 * is a Hashtable, so the pair order is not guaranteed.
	 */
	public void createPropertiesString(InvoiceItem item){
		StringBuilder string = null;
		Properties properties = item.getProperties();

		if(properties != null && properties.size() > 0){
			string = new StringBuilder();
			Set<Map.Entry<Object, Object>> p = properties.entrySet();
			Iterator<Map.Entry<Object, Object>> it = p.iterator();
			String prefix = key + ".item.data.";
			Map.Entry<Object, Object> me;

			while(it.hasNext()){
				me = it.next();

				if(me.getValue() != null && !String.valueOf(me.getValue()).isEmpty())
					if(Database.getInstance().getSettings().get(prefix + me.getKey(), false)){
						if(string.length() > 0)
							string.append(", ");
						string.append(me.getKey()).append(": ").append(me.getValue());
					}
			}

			// Reached only when the item has properties, so an item without any keeps its previous
			// string. If every entry is filtered out, the result is an empty string rather than
			// null.
			item.setPropertiesString(string == null ? null : string.toString());
		}
	}

	/**
	 * Termékek / szolgáltatások blokk
	 */
	public LBlock invoiceItemsBlock(Collection<InvoiceItem> items, boolean sum){
		// Builds a header row and then, for each item, a main row, an optional discounted row, and
		// optional description, erasing-code and intermediated rows. A total row follows when sum
		// is true. An empty collection returns an empty block. Automatic page breaks are enabled
		// on both the block and the table.
		LBlock block = newBlock();
		block.setAutoPageBreak(true);
		boolean sorszam = Database.getInstance().getSettings().get(key + ".items.serialNumber", false);
		boolean leiras = Database.getInstance().getSettings().get(key + ".items.description", true);
		boolean kod = Database.getInstance().getSettings().get(key + ".items.code", false);
		boolean termekszam = Database.getInstance().getSettings().get(key + ".items.itemNumber", false);
		boolean lokiszam = Database.getInstance().getSettings().get(key + ".items.classificationNumber", true);
		boolean gyariszam = Database.getInstance().getSettings().get(key + ".items.factoryNumber", false);
		boolean bruttoar = Database.getInstance().getSettings().get(key + ".items.grossPrice", false);
		// Counts the table columns: 9 are always present (name, quantity, unit, tax rate, net unit
		// price, net, tax, gross, currency), plus one for each enabled optional column. With
		// default settings only the classification column is added, giving 10.
		int termekszolgdb = sorszam ? 10 : 9;
		termekszolgdb += kod ? 1 : 0;
		termekszolgdb += termekszam ? 1 : 0;
		termekszolgdb += lokiszam ? 1 : 0;
		termekszolgdb += gyariszam ? 1 : 0;
		termekszolgdb += bruttoar ? 1 : 0;

		BigDecimal netPrice,
				grossPrice,
				netSum,
				taxSum,
				grossSum,
				finalNetSum = BigDecimal.ZERO,
				finalTaxSum = BigDecimal.ZERO,
				finalGrossSum = BigDecimal.ZERO,
				reducedNetPrice,
				reducedGrossPrice,
				reducedNetSum,
				reducedTaxSum,
				reducedGrossSum,
				value;

		BigDecimal discountMultiplier = BigDecimal.ONE;

		Set<TaxRate> taxes = new TreeSet<TaxRate>();
		Map<TaxRate, BigDecimal> netSums = new HashMap<TaxRate, BigDecimal>(), // sums per tax rate
				taxSums = new HashMap<TaxRate, BigDecimal>(),
				grossSums = new HashMap<TaxRate, BigDecimal>();
		// Set when any item has a taxable rate. If none has, the total row prints "-" for the tax.
		boolean adoalanyos = false; // whether any item is taxable
		boolean reduced = false;
		DecimalFormat format = fractionFormat;
		// The totals are rounded to this number of digits, so the printed total matches the
		// precision of the item amounts.
		int digits = format.getMaximumFractionDigits();

		// for naming cells
		int i;
		ArrayList<String> headers;

		if(items.size() > 0){
			LTable table = newTable(termekszolgdb, newFont(), CENTER, new LSizing(100, 12));
			table.setAutoPageBreak(true);
			table.setHeaderBorder(new LLineBorder(0, 0, 1, 0, Color.black));
			table.setBorder(null);
			table.setMargin(new Insets(0, 0, 2, 0)); // End margin of the table

			LTable.Settings tableSettings = table.getSettings();
			tableSettings.setBorder(null);
			tableSettings.setMargin(new Insets(1, 2, 1, 2));
			tableSettings.setChopped(false);
			table.getHeaderSettings().setFont(newFont(accentuatedFontStyle, -1f));

			// i starts at -1 and is pre-incremented, so each enabled column takes the next index.
			// This column order must match the order in which values are appended to every row
			// below.
			i = -1;

			headers = new ArrayList<String>();

			if(sorszam){
				table.setSizing(++i, 0, 14);
				table.getColumnSettings(i).setDirection(NORTH_EAST);
				table.getHeaderColumnSettings(i).setDirection(NORTH_EAST);
				headers.add(InvoiceBundle.getString("INVOICE_ID") + (bilingual ? "\nId" : ""));
			}

			if(kod){
				table.setSizing(++i, 0, 14);
				table.getColumnSettings(i).setDirection(NORTH_WEST);
				table.getHeaderColumnSettings(i).setDirection(NORTH_WEST);
				headers.add(InvoiceBundle.getString("INVOICE_CODE") + (bilingual ? "\nCode" : ""));
			}

			if(termekszam){
				table.setSizing(++i, 0, 14);
				table.getColumnSettings(i).setDirection(NORTH_WEST);
				table.getHeaderColumnSettings(i).setDirection(NORTH_WEST);
				headers.add(InvoiceBundle.getString("INVOICE_ITEM_NUMBER") + (bilingual ? "\nItem n." : ""));
			}

			if(lokiszam){
				table.setSizing(++i, 0, 14);
				table.getColumnSettings(i).setDirection(NORTH_WEST);
				table.getHeaderColumnSettings(i).setDirection(NORTH_WEST);
				headers.add(InvoiceBundle.getString("INVOICE_CLASSIFICATION_NUMBER_SHORT") + (bilingual ? "\nClass" : ""));
			}

			if(gyariszam){
				table.setSizing(++i, 0, 14);
				table.getColumnSettings(i).setDirection(NORTH_WEST);
				table.getHeaderColumnSettings(i).setDirection(NORTH_WEST);
				headers.add(InvoiceBundle.getString("INVOICE_FACTORY_NUMBER_SHORT") + (bilingual ? "\nFact.n." : ""));
			}

			table.setSizing(++i, 0, 10);
			table.getColumnSettings(i).setDirection(NORTH_WEST);
			table.getHeaderColumnSettings(i).setDirection(NORTH_WEST);
			headers.add(InvoiceBundle.getString("INVOICE_DENOMINATION") + (bilingual ? "\nName" : ""));

			// The index of the name column. Label cells in discount and total rows are
			// right-aligned by this index.
			int cidl = i; // index of the denomination column

			table.setSizing(++i, 0, 14);
			table.getColumnSettings(i).setDirection(NORTH_EAST);
			table.getHeaderColumnSettings(i).setDirection(NORTH_EAST);
			headers.add(InvoiceBundle.getString("INVOICE_QUANTITY_SHORT") + (bilingual ? "\nQty." : ""));

			table.setSizing(++i, 0, 14);
			table.getColumnSettings(i).setDirection(NORTH_WEST);
			table.getHeaderColumnSettings(i).setDirection(NORTH_WEST);
			table.getColumnSettings(i).setChopped(false);
			headers.add(InvoiceBundle.getString("INVOICE_UNIT_SHORT") + (bilingual ? "\nUnit" : ""));

			table.setSizing(++i, 0, 14);
			table.getColumnSettings(i).setDirection(NORTH_EAST);
			table.getHeaderColumnSettings(i).setDirection(NORTH_EAST);
			headers.add(InvoiceBundle.getString("INVOICE_TAX_RATE") + (bilingual ? "\nTax r." : ""));

			table.setSizing(++i, 0, 14);
			table.getColumnSettings(i).setDirection(NORTH_EAST);
			table.getHeaderColumnSettings(i).setDirection(NORTH_EAST);
			headers.add(InvoiceBundle.getString("INVOICE_NET_UNIT_PRICE_SHORT") + (bilingual ? "\nNet u.p." : ""));

			if(bruttoar){
				table.setSizing(++i, 0, 14);
				table.getColumnSettings(i).setDirection(NORTH_EAST);
				table.getHeaderColumnSettings(i).setDirection(NORTH_EAST);
				headers.add(InvoiceBundle.getString("INVOICE_GROSS_UNIT_PRICE_SHORT") + (bilingual ? "\nGross u.p." : ""));
			}

			table.setSizing(++i, 0, 14);
			table.getColumnSettings(i).setDirection(NORTH_EAST);
			table.getHeaderColumnSettings(i).setDirection(NORTH_EAST);
			headers.add(InvoiceBundle.getString("INVOICE_NET_SUM_SHORT") + (bilingual ? "\nNet sum" : ""));

			table.setSizing(++i, 0, 14);
			table.getColumnSettings(i).setDirection(NORTH_EAST);
			table.getHeaderColumnSettings(i).setDirection(NORTH_EAST);
			headers.add(InvoiceBundle.getString("INVOICE_TAX_SUM_SHORT") + (bilingual ? "\nTax" : ""));

			table.setSizing(++i, 0, 14);
			table.getColumnSettings(i).setDirection(NORTH_EAST);
			table.getHeaderColumnSettings(i).setDirection(NORTH_EAST);
			headers.add(InvoiceBundle.getString("INVOICE_GROSS_SUM_SHORT") + (bilingual ? "\nGross sum" : ""));

			table.setSizing(++i, 0, 14);
			table.getColumnSettings(i).setDirection(NORTH_WEST);
			table.getHeaderColumnSettings(i).setDirection(NORTH_WEST);
			headers.add(InvoiceBundle.getString("INVOICE_CURRECY_SHORT") + (bilingual ? "\nCur." : ""));

			table.addHeaderRow(headers.toArray());

			netPrice = BigDecimal.ZERO;
			grossPrice = BigDecimal.ZERO;
			netSum = BigDecimal.ZERO;
			taxSum = BigDecimal.ZERO;
			grossSum = BigDecimal.ZERO;
			reducedNetPrice = BigDecimal.ZERO;
			reducedGrossPrice = BigDecimal.ZERO;
			reducedNetSum = BigDecimal.ZERO;
			reducedTaxSum = BigDecimal.ZERO;
			reducedGrossSum = BigDecimal.ZERO;

			int siorsz = 1;

			Iterator<InvoiceItem> itItem = items.iterator();
			InvoiceItem item;
			ArrayList<String> row;

			while(itItem.hasNext()){
				item = itItem.next();
				TaxRate taxRate = item.getTaxRate();
				// A missing tax rate is treated as rate zero for both the totals and the printed
				// rate.
				taxRate = taxRate == null ? TaxRate.getInstance(BigDecimal.ZERO) : taxRate;
				
				if(taxRate.isTaxEnabled())
					adoalanyos = true;
				
				taxes.add(taxRate);

				// Values are not rounded here. For example, net price 1000, quantity 2 and a rate
				// value of 0.27 give gross unit price 1270, net sum 2000, a tax taken from
				// getTaxValue(2000) and a gross sum of net plus tax.
				netPrice = insert(item.getNetPrice());
				grossPrice = netPrice.multiply(BigDecimal.ONE.add(taxRate.getTaxRateValue()));
				netSum = netPrice.multiply(insert(item.getQuantity()));
				taxSum = taxRate.getTaxValue(netSum);
				grossSum = netSum.add(taxSum);

				// Only a discount rate that is non-null and non-zero counts. A negative rate
				// lowers the price.
				reduced = item.getDiscountRate() != null && BigDecimal.ZERO.compareTo(item.getDiscountRate()) != 0;

				// A discounted item adds its reduced sums, not its list sums, to the totals. For
				// example, rate -0.15 gives multiplier 0.85, so a net price of 200 becomes 170 and
				// quantity 3 gives a reduced net sum of 510.
				if(reduced){
					discountMultiplier = BigDecimal.ONE.add(item.getDiscountRate());
					reducedNetPrice = netPrice.multiply(discountMultiplier);
					reducedGrossPrice = reducedNetPrice.multiply(BigDecimal.ONE.add(taxRate.getTaxRateValue()));
					reducedNetSum = reducedNetPrice.multiply(insert(item.getQuantity()));
					reducedTaxSum = taxRate.getTaxValue(reducedNetSum);
					reducedGrossSum = reducedNetSum.add(reducedTaxSum);
					finalGrossSum = finalGrossSum.add(reducedGrossSum);
					finalTaxSum = finalTaxSum.add(reducedTaxSum);
					finalNetSum = finalNetSum.add(reducedNetSum);
					value = netSums.get(taxRate);
					netSums.put(taxRate, value == null ? reducedNetSum : value.add(reducedNetSum));
					value = taxSums.get(taxRate);
					taxSums.put(taxRate, value == null ? reducedTaxSum : value.add(reducedTaxSum));
					value = grossSums.get(taxRate);
					grossSums.put(taxRate, value == null ? reducedGrossSum : value.add(reducedGrossSum));
				}
				else{
					finalGrossSum = finalGrossSum.add(grossSum);
					finalTaxSum = finalTaxSum.add(taxSum);
					finalNetSum = finalNetSum.add(netSum);
					value = netSums.get(taxRate);
					netSums.put(taxRate, value == null ? netSum : value.add(netSum));
					value = taxSums.get(taxRate);
					taxSums.put(taxRate, value == null ? taxSum : value.add(taxSum));
					value = grossSums.get(taxRate);
					grossSums.put(taxRate, value == null ? grossSum : value.add(grossSum));
				}

				i = 0;

				row = new ArrayList<String>();

				// The row values must follow the same column order as the headers. The serial
				// number counts only main item rows, starting at 1.
				if(sorszam)
					row.add(String.valueOf(siorsz++));

				if(kod)
					row.add(insert(item.getCode()));

				if(termekszam)
					row.add(insert(item.getItemNumber()));

				if(lokiszam)
					row.add(insert(item.getClassificationNumber()));

				if(gyariszam)
					row.add(insert(item.getFactoryNumber()));

				row.add(insert(item.getDenominationWithPropertiesAndInvoiceData()));

				// printing the items amount and unit
				row.add(unitFormat.format(insert(item.getQuantity())));
				row.add(insert(item.getUnit()));

				// printing the tax percentage
				row.add(taxRate.toString());

				// printing values without consideration of discounts
				row.add(format.format(netPrice));

				if(bruttoar)
					row.add(format.format(grossPrice));

				row.add(format.format(netSum));

				if(taxRate.isTaxEnabled())
					row.add(format.format(taxSum));
				else
					row.add("-");

				row.add(format.format(grossSum));

				// The currency cell uses the standard suffix on bilingual pages.
				row.add(bilingual ? standardMoneySuffix : moneySuffix);

				// adding row to table
				table.addRow(row.toArray());

				// taking into consideration the discounts for the items
				if(reduced){
					// filling up the prices of the discounted prices
					row = new ArrayList<String>();

					if(sorszam)
						row.add("");

					if(kod)
						row.add("");

					if(termekszam)
						row.add("");

					if(lokiszam)
						row.add("");

					if(gyariszam)
						row.add("");

					// Shows the discount as a positive whole percentage. For example, rate -0.125
					// becomes 12.5, which HALF_UP rounds to 13.
					String discountString = item.getDiscountRate().negate().multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();

					row.add(new MessageFormat(InvoiceBundle.getString("INVOICE_VALUES_WITH_DISCOUNT")).format(new Object[] { discountString })
							+ (bilingual ? " / discount" : "")
							+ ":");

					// Blank cells for the quantity, unit and tax rate columns, so the discounted
					// price lines up under the net unit price.
					row.add("");
					row.add("");
					row.add("");

					// the font is set on the cell index the next value will take
					table.getCellSettings(row.size(), table.getRowCount()).setFont(newFont(accentuatedFontStyle));
					row.add(format.format(reducedNetPrice));

					if(bruttoar){
						table.getCellSettings(row.size(), table.getRowCount()).setFont(newFont(accentuatedFontStyle));
						row.add(format.format(reducedGrossPrice));
					}

					table.getCellSettings(row.size(), table.getRowCount()).setFont(newFont(accentuatedFontStyle));
					row.add(format.format(reducedNetSum));

					// A rate without tax gets a plain dash, and that cell keeps the normal font.
					if(taxRate.isTaxEnabled()){
						table.getCellSettings(row.size(), table.getRowCount()).setFont(newFont(accentuatedFontStyle));
						row.add(format.format(reducedTaxSum));
					}
					else
						row.add("-");

					table.getCellSettings(row.size(), table.getRowCount()).setFont(newFont(accentuatedFontStyle));
					row.add(format.format(reducedGrossSum));

					row.add(bilingual ? standardMoneySuffix : moneySuffix);

					// Right-aligns the discount label in the name column. Like the font calls, it
					// must be set before addRow creates the row.
					table.getCellSettings(cidl, table.getRowCount()).setDirection(NORTH_EAST);

					table.addRow(row.toArray());
				} // line of discount

				// item description
				if(leiras && isset(item.getDescription())){
					// The description, erasing-code and intermediated rows fill only the enabled
					// leading columns with blanks. Their text therefore lands in the name column,
					// and no further values are given.
					row = new ArrayList<String>();

					if(sorszam)
						row.add("");

					if(kod)
						row.add("");

					if(termekszam)
						row.add("");

					if(lokiszam)
						row.add("");

					if(gyariszam)
						row.add("");

					row.add(item.getDescription());

					table.addRow(row.toArray());
				}

				// data erasing code (Hungarian locale only)
				if(isset(item.getErasingCode()) && Language.getDefaultLocale() == Language.HU){
					row = new ArrayList<String>();

					if(sorszam)
						row.add("");

					if(kod)
						row.add("");

					if(termekszam)
						row.add("");

					if(lokiszam)
						row.add("");

					if(gyariszam)
						row.add("");

					row.add("Adattörlő kód: " + item.getErasingCode());

					table.addRow(row.toArray());
				}

				// intermediated service
				if(item.intermediated){
					row = new ArrayList<String>();

					if(sorszam)
						row.add("");

					if(kod)
						row.add("");

					if(termekszam)
						row.add("");

					if(lokiszam)
						row.add("");

					if(gyariszam)
						row.add("");

					row.add("(" + InvoiceBundle.getString("INTERMEDIATED_SERVICE") + ")");

					table.addRow(row.toArray());
				}

				i++;
			}

			// Only the totals are rounded, HALF_UP. For example, with two digits, items of 10.004
			// and 10.004 each print as 10.00, but the total 20.008 prints as 20.01.
			finalNetSum = finalNetSum.setScale(digits, BigDecimal.ROUND_HALF_UP);
			finalTaxSum = finalTaxSum.setScale(digits, BigDecimal.ROUND_HALF_UP);
			finalGrossSum = finalGrossSum.setScale(digits, BigDecimal.ROUND_HALF_UP);

			// Külön sorként megjelenő összesítés
			if(sum){
				// Adds a line across the table before the total row, then right-aligns the total
				// label for the row about to be added.
				table.add(newBox(CENTER, new LSizing(100, 12)).setBorder(new LLineBorder(0, 0, 1, 0, Color.black)));

				table.getCellSettings(cidl, table.getRowCount()).setDirection(NORTH_EAST);

				row = new ArrayList<String>();

				if(sorszam)
					row.add("");

				if(kod)
					row.add("");

				if(termekszam)
					row.add("");

				if(lokiszam)
					row.add("");

				if(gyariszam)
					row.add("");

				// After the label come blanks for quantity, unit, tax rate and net unit price,
				// plus the gross unit price when shown. The net, tax and gross totals then fall
				// under their own columns.
				row.add(InvoiceBundle.getString("INVOICE_TOTAL") + (bilingual ? " / Total" : "") + ":");
				row.add("");
				row.add("");
				row.add("");
				row.add("");

				if(bruttoar)
					row.add("");

				row.add(format.format(finalNetSum));
				row.add(adoalanyos ? format.format(finalTaxSum) : "-");
				row.add(format.format(finalGrossSum));
				row.add(bilingual ? standardMoneySuffix : moneySuffix);

				table.addRow(row.toArray());
			}

			block.add(table);
		}

		return block;
	}

	/**
	 * Adóösszesítés, fizetendő, kerekítve fizetendő
	 */
	public LBlock invoiceBodyBlock(String subKey, Collection<InvoiceItem> items){
		// Repeats the per-item net, tax, gross and discount arithmetic of invoiceItemsBlock,
		// summed per tax rate and overall. It then builds a five-column summary: one row per rate,
		// a separator, the total, and the payable amount.
		BigDecimal netPrice,
				netSum,
				taxSum,
				grossSum,
				finalNetSum = BigDecimal.ZERO,
				finalTaxSum = BigDecimal.ZERO,
				finalGrossSum = BigDecimal.ZERO,
				reducedNetPrice,
				reducedNetSum,
				reducedTaxSum,
				reducedGrossSum,
				value;
		BigDecimal discountMultiplier = BigDecimal.ONE;
		// A TreeSet, so the rate rows are printed in TaxRate's natural order and each rate appears
		// only once, however many items share it.
		Set<TaxRate> taxes = new TreeSet<TaxRate>();
		Map<TaxRate, BigDecimal> netSums = new HashMap<TaxRate, BigDecimal>(), // sums per tax rate
				taxSums = new HashMap<TaxRate, BigDecimal>(),
				grossSums = new HashMap<TaxRate, BigDecimal>();
		boolean adoalanyos = false;
		DecimalFormat format = fractionFormat;
		int digits = format.getMaximumFractionDigits();

		// With null or empty items, no rate rows are printed, all totals stay zero, and the
		// separator below has no line.
		if(items != null && items.size() > 0){
			netPrice = BigDecimal.ZERO;
			netSum = BigDecimal.ZERO;
			taxSum = BigDecimal.ZERO;
			grossSum = BigDecimal.ZERO;
			reducedNetPrice = BigDecimal.ZERO;
			reducedNetSum = BigDecimal.ZERO;
			reducedTaxSum = BigDecimal.ZERO;
			reducedGrossSum = BigDecimal.ZERO;

			// calculating the sums of invoice items for each tax percentage
			Iterator<InvoiceItem> itItem = items.iterator();
			InvoiceItem item;
			TaxRate taxRate;
			boolean reduced = false;

			while(itItem.hasNext()){
				item = itItem.next();
				taxRate = item.getTaxRate();
				taxRate = taxRate == null ? TaxRate.getInstance(BigDecimal.ZERO) : taxRate;
				
				if(taxRate.isTaxEnabled())
					adoalanyos = true;

				taxes.add(taxRate);
				netPrice = insert(item.getNetPrice());
				netSum = netPrice.multiply(insert(item.getQuantity()));
				taxSum = taxRate.getTaxValue(netSum);
				grossSum = netSum.add(taxSum);
				reduced = item.getDiscountRate() != null && BigDecimal.ZERO.compareTo(item.getDiscountRate()) != 0;

				if(reduced){
					discountMultiplier = BigDecimal.ONE.add(item.getDiscountRate());
					reducedNetPrice = netPrice.multiply(discountMultiplier);
					reducedNetSum = reducedNetPrice.multiply(insert(item.getQuantity()));
					reducedTaxSum = taxRate.getTaxValue(reducedNetSum);
					reducedGrossSum = reducedNetSum.add(reducedTaxSum);
					finalGrossSum = finalGrossSum.add(reducedGrossSum);
					finalTaxSum = finalTaxSum.add(reducedTaxSum);
					finalNetSum = finalNetSum.add(reducedNetSum);
					value = netSums.get(taxRate);
					netSums.put(taxRate, value == null ? reducedNetSum : value.add(reducedNetSum));
					value = taxSums.get(taxRate);
					taxSums.put(taxRate, value == null ? reducedTaxSum : value.add(reducedTaxSum));
					value = grossSums.get(taxRate);
					grossSums.put(taxRate, value == null ? reducedGrossSum : value.add(reducedGrossSum));
				}
				else{
					finalGrossSum = finalGrossSum.add(grossSum);
					finalTaxSum = finalTaxSum.add(taxSum);
					finalNetSum = finalNetSum.add(netSum);
					value = netSums.get(taxRate);
					netSums.put(taxRate, value == null ? netSum : value.add(netSum));
					value = taxSums.get(taxRate);
					taxSums.put(taxRate, value == null ? taxSum : value.add(taxSum));
					value = grossSums.get(taxRate);
					grossSums.put(taxRate, value == null ? grossSum : value.add(grossSum));
				}
			}
		}

		// The summary has five columns: rate, net, tax, gross and currency. Automatic page breaks
		// are off. Every cell aligns north-east except the currency column, which aligns
		// north-west.
		LTable table = newTable(5, newFont(), CENTER, new LSizing(100, 12));
		table.setAutoPageBreak(false);
		table.setHeaderBorder(new LLineBorder(0, 0, 1, 0, Color.black));
		table.setBorder(null);
		table.setSizing(0, 0, 10);

		LTable.Settings tableSettings = table.getSettings();
		tableSettings.setBorder(null);
		tableSettings.setMargin(new Insets(1, 2, 1, 2));
		tableSettings.setChopped(false);
		tableSettings.setDirection(NORTH_EAST);
		table.getHeaderSettings().setFont(newFont(accentuatedFontStyle, -1f));
		table.getHeaderSettings().setDirection(NORTH_EAST);
		table.getColumnSettings(4).setDirection(NORTH_WEST);
		table.getHeaderColumnSettings(4).setDirection(NORTH_WEST);

		table.setSizing(0, 0, 10);
		table.setSizing(1, 0, 14);
		table.setSizing(2, 0, 14);
		table.setSizing(3, 0, 14);
		table.setSizing(4, 0, 14);

		// Counts from 1, plus one per rate row and one for the total row. The font calls further
		// down use this index, so adding or removing a row above changes which row gets the larger
		// font.
		int rowIndex = 1;

		table
				.addHeaderRow(
						new Object[] { InvoiceBundle.getString("INVOICE_TAX_RATE") + (bilingual ? "\nTax rate" : ""),
								InvoiceBundle.getString("INVOICE_NET_SUM") + (bilingual ? "\nNet sum" : ""),
								InvoiceBundle.getString("INVOICE_TAX_SUM") + (bilingual ? "\nTax sum" : ""),
								InvoiceBundle.getString("INVOICE_GROSS_SUM") + (bilingual ? "\nGross sum" : ""),
								InvoiceBundle.getString("INVOICE_CURRECY_SHORT") + (bilingual ? "\nCur." : "") });

		Iterator<TaxRate> itTaxes = taxes.iterator();

		while(itTaxes.hasNext()){
			TaxRate taxRate = itTaxes.next();

			rowIndex++;

			// The full rate text is used here, unlike the short text in the item table. Rates
			// without tax print "-" instead of a tax sum.
			table.addRow(
					new Object[] { taxRate.toFullString(), format.format(netSums.get(taxRate)),
							taxRate.isTaxEnabled() ? format.format(taxSums.get(taxRate)) : "-", format.format(grossSums.get(taxRate)),
							bilingual ? standardMoneySuffix : moneySuffix });
		}

		// adding the line separating the total sum from the tax amounts
		LBox box;

		// The separator line is drawn only when there were items to sum.
		if(items != null && items.size() > 0)
			box = newBox(CENTER, new LSizing(100, 12), new LLineBorder(0, 0, 1, 0, Color.black));
		else
			box = newBox(CENTER, new LSizing(100, 12));

		table.add(box);

		// Összesen
		rowIndex++;

		// Unlike invoiceItemsBlock, the totals are not setScale'd first. roundedFormat rounds them
		// HALF_UP as it prints them.
		table.addRow(
				new Object[] { InvoiceBundle.getString("INVOICE_TOTAL") + (bilingual ? " / Total" : "") + ":", roundedFormat.format(finalNetSum),
						adoalanyos ? roundedFormat.format(finalTaxSum) : "-",
						roundedFormat.format(finalGrossSum),
						bilingual ? standardMoneySuffix : moneySuffix });

		// Fizetendő összeg (amount payable)
		BigDecimal finalSum = (invoice.getPaymentType() != null ? invoice.getPaymentType() : PaymentType.WIRE).round(finalGrossSum);

		// The label and amount cells get the accentuated style two steps up, and the currency cell
		// only the size increase.
		table.getCellSettings(0, rowIndex).setFont(newFont(accentuatedFontStyle, 2f));
		table.getCellSettings(1, rowIndex).setFont(newFont(accentuatedFontStyle, 2f));
		table.getCellSettings(2, rowIndex).setFont(newFont(accentuatedFontStyle, 2f));
		table.getCellSettings(3, rowIndex).setFont(newFont(accentuatedFontStyle, 2f));
		table.getCellSettings(4, rowIndex).setFont(newFont(2f));

		table.addRow(new Object[] { InvoiceBundle.getString("INVOICE_TOTAL_PAYABLE") + (bilingual ? " / Total payable" : "") + ":", "", "", roundedFormat.format(finalSum),
				bilingual ? standardMoneySuffix : moneySuffix });

		return table;
	}

	/**
	 * Szöveges mező blokk
	 */
	public LBlock generalTextBlock(String header, String text, int boxCount){
		// Stacks an optional header, an optional text and boxCount empty boxes, each with a top
		// margin of 12.
		LBlock block = newBlock();
		block.setHeaderBorder(new LLineBorder(0, 0, 1, 0, Color.black));

		// The header gets a bottom line only when a text follows it.
		boolean megjegyzesOk = isset(text);

		if(isset(header)){
			LTextBlock b = new LTextBlock(header, newFont(-1f), NORTH_WEST);
			b.setMargin(new Insets(1, 2, 1, 2));

			if(megjegyzesOk)
				b.setBorder(new LLineBorder(0, 0, 1, 0, Color.black));

			block.add(b);
		}

		if(megjegyzesOk){
			LTextBlock b = new LTextBlock(text, newFont(-1f), NORTH_WEST);
			b.setMargin(new Insets(1, 2, 1, 2));
			block.add(b);
		}

		for(int i = 0; i < boxCount; i++)
			block.add(newBox().setMargin(new Insets(12, 0, 0, 0)));

		return block;
	}

	/**
	 * Stacks the notes (when not blank), boxCount spacer boxes, one fixed spacer and the signature
	 * block. Automatic page breaks are disabled.
	 */
	public LBlock signsBlock(String notes, int boxCount, String seller, String buyer){
		LBlock block = newBlock();
		block.setAutoPageBreak(false);
		block.setHeaderBorder(new LLineBorder(0, 0, 1, 0, Color.black));

		// Notes that are only whitespace are left out.
		if(notes != null && notes.trim().length() > 0){
			LTextBlock b = new LTextBlock(notes, newFont(-1f), WEST);
			b.setMargin(new Insets(1, 2, 1, 2));
			block.add(b);
		}

		for(int i = 0; i < boxCount; i++)
			block.add(newBox(CENTER, new LSizing(0, 10, 12, 11)));

		block.add(newBox(CENTER, new LSizing(0, 10, 10, 11)));

		block.add(signBlock(seller, buyer).setMargin(new Insets(0, 0, 2, 0)));

		return block;
	}

	/**
	 * Starts with the place and date line. The signature area follows when the seller or buyer
	 * signature setting is on (both default true).
	 */
	public LBlock signBlock(String seller, String buyer){
		LBlock block = newBlock();
		block.setAutoPageBreak(false);
		block.add(dateBlock().setDirection(WEST).setSizing(AUTO_SIZING).setMargin(new Insets(0, 2, 2, 0)));

		boolean buyerSign = Database.getInstance().getSettings().get(key + ".signs.buyerSign", true);
		boolean sellerSign = Database.getInstance().getSettings().get(key + ".signs.sellerSign", true);

		if(sellerSign || buyerSign){
			LBlock b = newBlock();
			b.add(newBox(CENTER, new LSizing(0, 10, 5, 11)));

			// The stamp place labels need the signets setting (default true). A side whose
			// signature is off gets an empty label, so the other side keeps its position.
			if(Database.getInstance().getSettings().get(key + ".signs.signets", true)){
				b.add(newBox(CENTER, new LSizing(0, 10, 20, 11)));

				b.add(newLine(7).add(
						newText(sellerSign
								? InvoiceBundle.getString("INVOICE_STAMP_PLACE") + (bilingual ? " / Stamp" : "")
								: "",
								newFont(), CENTER, new LSizing(30, 12)))
						.add(newText(buyerSign ? InvoiceBundle.getString("INVOICE_STAMP_PLACE") + (bilingual ? " / Stamp" : "") : "", newFont(), CENTER, new LSizing(30, 12))));
			}

			b.add(newBox(CENTER, new LSizing(0, 10, 20, 11)));

			// Signature lines are bottom borders on boxes of equal width. A disabled side still
			// gets an unbordered box.
			b.add(newLine(7).add(
					newBox(CENTER, new LSizing(30, 12),
							sellerSign ? new LLineBorder(0, 0, 1, 0, Color.black) : null)).add(
					newBox(CENTER, new LSizing(30, 12),
							buyerSign ? new LLineBorder(0, 0, 1, 0, Color.black) : null)));

			b.add(newBox(CENTER, new LSizing(0, 10, 5, 11)));

			// The names passed in are printed under the lines. When a name is not set, the
			// supplier or customer label is used instead.
			b.add(newLine(7)
					.add(newText(sellerSign
							? isset(seller) ? seller
									: InvoiceBundle.getString("INVOICE_SERVICE_PROVIDER") + (bilingual ? " / Supplier" : "")
							: "",
							newFont(), CENTER, new LSizing(30, 12)))
					.add(newText(buyerSign
							? isset(buyer) ? buyer
									: InvoiceBundle.getString("INVOICE_CUSTOMER") + (bilingual ? " / Customer" : "")
							: "", newFont(), CENTER, new LSizing(30, 12))));

			block.add(b);
		}

		return block;
	}

	/**
	 * Kiállítás településének és dátumának blokkja
	 */
	public LLine dateBlock(){
		// Prints "<city>, <invoice date>", or just the date when no dateline city is configured.
		LLine line = newLine(4);
		String city = GeneralSettings.getDatelineCity();
		line.add(newBox(newText((city != null && !city.isEmpty() ? city + ", " : "") + dateFormat.format(invoice.getInvoiceDate()), newFont(), WEST)));

		return line;
	}

	/**
	 * The footer holds the regulation notice, the software line with optional print time and the
	 * invoice UID, and an optional logo line below it.
	 */
	public LBlock footerBlock(PageFormat pageFormat){
		LBlock mainFooterBlock = newBlock();
		mainFooterBlock.setAutoPageBreak(false);

		LInterface b = newText(
				range.isSample()
						? InvoiceBundle.getString("INVOICE_SAMPLE_REGULATIONS")
						: InvoiceBundle.getString("INVOICE_COMPLIANCE_REGULATIONS"),
				newFont(-1f), CENTER, new LSizing(100, 12));

		// In bilingual mode, the separating line and margin move from the localized notice to the
		// English notice below it.
		if(!bilingual)
			b.setMargin(new Insets(0, 0, 2, 0)).setBorder(new LLineBorder(0, 0, 1, 0, Color.black));

		mainFooterBlock.add(b);

		if(bilingual)
			mainFooterBlock.add(newText(
					range.isSample()
							? "This is a sample invoice."
							: "The invoice and the software the bill produced by is complianced with statutory regulations.",
					newFont(-1f), CENTER, new LSizing(100, 12)).setMargin(new Insets(0, 0, 2, 0)).setBorder(new LLineBorder(0, 0, 1, 0, Color.black)));

		// writing the name of the producing software, the version and the webpage
		mainFooterBlock.add(newText(
				MessageFormat.format(InvoiceBundle.getString("INVOICE_PDF_FOOTER"),
						Info.getInstance().getName(),
						Info.getInstance().getPublicVersion(),
						Info.getInstance().getHomePage())
						+ (Database.getInstance().getSettings().get(key + ".footer.time", true)
								? " | "
										+ InvoiceBundle.getString("INVOICE_TIME_OF_PRINTING") + ": "
										+ Format.getDateTimeFormat().format(Calendar.getInstance().getTime())
								: "")
						+ " | UID: " + invoice.uniqueId,
				newFont(-1f), CENTER, new LSizing(100, 12)).setMargin(new Insets(2, 0, 0, 0)));

		// In bilingual mode, an English credit line repeats the software name, version and home
		// page.
		if(bilingual)
			mainFooterBlock.add(
					newText("Created with " + Info.getInstance().getName() + " " + Info.getInstance().getPublicVersion()
							+ " software | Home page: " + Info.getInstance().getHomePage(), newFont(-1f), CENTER,
							new LSizing(100, 12)).setMargin(new Insets(2, 0, 0, 0)));

		// In sizing mode 0, the logo width comes from the percentage directly. Otherwise its
		// height is a percentage of the full page height, unlike the header logo, which uses the
		// imageable height.
		if(Database.getInstance().getSettings().get(key + ".footer.logo", true)){
			Logo footerLogo = Logo.getFooterLogo();

			if(footerLogo != null){
				LBlock footerWithLogo = LBlock.newBlock();
				footerWithLogo.add(mainFooterBlock);

				LLine line = new LLine();

				ImageSizing logoSizing = footerLogo.getSizing();
				LImage lImage = new LImage(footerLogo);
				if(logoSizing.getSizing() == 0)
					lImage.setSizing(new LSizing(logoSizing.getPercentWidth(), 12));
				else
					lImage.setSizing(new LSizing(
							0, 10,
							(int) (pageFormat.getHeight() * logoSizing.getPercentHeight() / 100), 11));

				line.add(lImage);
				line.setHorizontalAlignment(SwingConstants.RIGHT);

				footerWithLogo.add(line);

				return footerWithLogo;
			}
		}

		return mainFooterBlock;
	}

	/**
	 * Runs before each page is laid out. The header holds these same label objects, so setting
	 * their text here changes the page and copy labels without rebuilding the header.
	 */
	@Override
	public void doBeforeConstruction(Graphics g, PageFormat pageFormat, int pageIndex, int copyNumber){
		super.doBeforeConstruction(g, pageFormat, pageIndex, copyNumber);
		// Stored as a 1-based page number.
		actualPage = pageIndex + 1;

		// Numbering is shown only for documents with more than one page. For example, page index 0
		// of 3 prints "<label>: 1 / 3", with "/ Page" added to the label in bilingual mode.
		if(pageCount.intValue() > 1){
			pageNumber.setFont(newFont(accentuatedFontStyle, 0f));
			pageNumber.setString(InvoiceBundle.getString("INVOICE_PAGE") + (bilingual ? " / Page" : "") + ": " + (pageIndex + 1)
					+ " / "
					+ pageCount);
		}
		else
			pageNumber.setString("");

		if(showCopy){
			// The copy label is two size steps up in monolingual mode and one when the English
			// line sits below it.
			copy.setFont(newFont(accentuatedFontStyle, bilingual ? 1f : 2f));
			copy.setString(originalAtFirstCopy && copyNumber == 0 ? InvoiceBundle.getString("INVOICE_ORIGINAL_COPY").toUpperCase() : InvoiceBundle.getString("INVOICE_COPY").toUpperCase());

			if(bilingual){
				foreignCopy.setFont(newFont(accentuatedFontStyle, 1f));
				foreignCopy.setString(originalAtFirstCopy && copyNumber == 0 ? "ORIGINAL COPY" : "COPY");
			}
		}
	}

	public boolean isBilingual(){
		return bilingual;
	}

	/**
	 * Affects only blocks built after the call. The constructor sets the initial value from the
	 * invoice.
	 */
	public void setBilingual(boolean bilingual){
		this.bilingual = bilingual;
	}

	/**
	 * Read by doBeforeConstruction, so it must be set before the copies are printed to affect the
	 * first copy's label.
	 */
	public void setOriginalAtFirstCopy(boolean originalAtFirstCopy){
		this.originalAtFirstCopy = originalAtFirstCopy;
	}
}
