/*
 * Builds a data protection statement page: a header, a line holding a company block and a customer
 * block, a notes text, an optional signature area and a footer. The company is loaded once in the
 * constructor; the customer comes from setCustomer. Which rows each block shows, and which
 * signature parts appear, are read from boolean settings named by the inherited key plus suffixes
 * such as ".company.taxNumber" and ".customer.data.<column>", the same suffixes the company and
 * customer settings panels write. resetPage rebuilds the whole page from these on every call.
 */
package net.norvoto.ws.customer.printout;

import java.awt.Color;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;

import net.norvoto.lpdf.LBlock;
import net.norvoto.lpdf.LLine;
import net.norvoto.lpdf.LLineBorder;
import net.norvoto.lpdf.LSizing;
import net.norvoto.lpdf.LTable;
import net.norvoto.lpdf.LTextBlock;
import net.norvoto.ws.company.Company;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.customer.CustomerBundle;
import net.norvoto.ws.customer.address.Address;
import net.norvoto.ws.customer.address.AddressType;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.print.SimpleStyledPdfPage;
import net.norvoto.ws.system.GeneralSettings;
import net.norvoto.ws.texttable.TextRow;

public class PDFDataProtectionStatement extends SimpleStyledPdfPage {

	protected Company company = new Company();

	protected Customer customer;

	public PDFDataProtectionStatement() {
		super(
				"customer.printout.dataProtectionStatement",
				PDFDataProtectionStatementSettings.class,
				CustomerBundle.getString("DATA_PROTECTION_STATEMENT"));
		// Loaded only here; resetPage does not reload the company.
		company.load();
	}

	public void setCustomer(Customer customer) {
		// Sets both the inherited object field and the local customer used by customerBlock.
		this.object = this.customer = customer;
	}

	@Override
	public synchronized void resetPage(PageFormat pf) {
		super.resetPage(pf);
		// Drops content from an earlier reset so calling resetPage again does not add the blocks
		// twice.
		removeAll();
		addHeader(headerBlock(
				CustomerBundle.getString("DATA_PROTECTION_STATEMENT")
						.toUpperCase(), null, pf).setBorder(
				new LLineBorder(0, 0, 1, 0, Color.black)).addBorderOutside(
				BorderFactory.createEmptyBorder(0, 0, 10, 0)));
		LBlock companyBlock = companyBlock(company);
		companyBlock.setSizing(new LSizing(50, 12, 100, 12));
		companyBlock.setMargin(new Insets(2, 2, 2, 2));
		companyBlock.addHeader(
			newChoppedText(
				CustomerBundle.getString("DATA_ADMINISTRATOR").toUpperCase(),
				newFont(accentuatedFontStyle),
				NORTH_WEST,
				AUTO_SIZING,
				BorderFactory.createEmptyBorder(0, 0, 2, 2)));
		LBlock customerBlock = customerBlock(customer, AddressType.INVOICE_ADDRESS);
		customerBlock.setSizing(new LSizing(50, 12, 100, 12));
		customerBlock.setMargin(new Insets(2, 2, 2, 2));
		customerBlock.addHeader(
			newChoppedText(
				CustomerBundle.getString("AFFECTED_BY_DATA_MANAGEMENT").toUpperCase(),
				newFont(accentuatedFontStyle),
				NORTH_WEST,
				AUTO_SIZING,
				BorderFactory.createEmptyBorder(0, 0, 2, 2)));
		// Company and customer blocks sit side by side in one line, each headed by its role title.
		LLine line = newLine(3);
		line.add(companyBlock);
		line.add(customerBlock);
		add(line);
		add(newBox(CENTER, new LSizing(100, 12, 0, 10))
			.setMargin(new Insets(0, 0, 10, 0)));
		// Falls back to the bundle's terms text when no notes are stored; an empty stored text
		// means no text block is added.
		String text = Database.getInstance().getSettings().get(
				key + "notes.text",
				CustomerBundle.getString("TERMS_OF_DATA_MANAGEMENT"));
		if (isset(text)) {
			LTextBlock textBlock = new LTextBlock(text, newFont(), NORTH_WEST);
			textBlock.setMargin(new Insets(1, 4, 1, 4));
			add(textBlock);
		}
		// The sign notes default to empty and the extra empty rows to 0; the whole signature area
		// is left out when ".signsBlock" is false.
		text = Database.getInstance().getSettings().get(key + ".signs.text", "");
		if (Database.getInstance().getSettings().get(key + ".signsBlock", true)) {
			add(signsBlock(
					".sign",
					text,
					Database.getInstance().getSettings().get(key + ".signs.emptyRows", 0),
					CustomerBundle.getString("DATA_ADMINISTRATOR"),
					CustomerBundle.getString("AFFECTED_BY_DATA_MANAGEMENT"),
					true));
		}
		addFooter(footerBlock(pf));
	}

	protected LBlock companyBlock(Company c) {
		return companyBlock(c, false);
	}

	/**
	 * With forceInvoiceData true, VAT and EU VAT numbers appear whenever present, whatever the
	 * settings say; data rows still follow their settings, which default to shown. A null company
	 * gives an empty table.
	 */
	protected LBlock companyBlock(Company c, boolean forceInvoiceData) {
		LTable table = new LTable(2, newFont());
		table.setBorder(null);
		table.getSettings().setBorder(null);
		table.setSizing(0, 0, 14);
		table.getColumnSettings(0).setMargin(new Insets(0, 0, 0, 4));
		table.getColumnSettings(1).setChopped(false);
		if (c != null) {
			if (isset(c.getName()))
				table.add(newText(c.getName(), newFont(accentuatedFontStyle, 1f), WEST));
			if (isset(c.getAddress()))
				table.add(newText(c.getAddress(), newFont(), WEST));
			if (isset(c.getVatNumber())
					&& (forceInvoiceData || Database.getInstance().getSettings().get(key + ".company.taxNumber", true)))
				table.addRow(new String[] {
					CustomerBundle.getString("VAT_NUMBER") + ":",
					c.getVatNumber()
				});
			if (isset(c.getEuVatNumber())
					&& (forceInvoiceData || Database.getInstance().getSettings().get(key + ".company.euVatNumber", true)))
				table.addRow(new String[] {
					CustomerBundle.getString("EU_VAT_NUMBER") + ":",
					c.getEuVatNumber()
				});
			for (TextRow row : c.getData().getRows()) {
				// A row needs both a non-empty name and a non-empty value to print.
				if (row.getName() != null && !row.getName().isEmpty()
						&& row.getValue() != null && !row.getValue().isEmpty()
						&& Database.getInstance().getSettings().get(key + ".company.data." + row.getName(), true)) {
					// A name made only of spaces passes the earlier check but gets an empty label
					// here, e.g. name " " prints as "" beside its value.
					table.addRow(new String[]{
						row.getName() != null && !row.getName().trim().isEmpty() ? row.getName() + ":" : "",
						row.getValue()});
				}
			}
		}
		return table;
	}

	protected LBlock customerBlock(Customer c, AddressType addressType) {
		LTable table = new LTable(2, newFont());
		table.setBorder(null);
		table.getSettings().setBorder(null);
		table.setSizing(0, 0, 14);
		table.getColumnSettings(0).setMargin(new Insets(0, 0, 0, 4));
		table.getColumnSettings(1).setChopped(false);
		Address customerAddress = null;
		// A null customer, or no address found for the requested type or CENTRAL_ADDRESS, leaves
		// the table empty.
		customerAddress = c == null ? null : c.getAddresses().getAddress(addressType, AddressType.CENTRAL_ADDRESS);
		if (customerAddress != null) {
			String addressName = customerAddress.getAddressName();
			if (isset(addressName))
				table.add(newText(addressName, newFont(accentuatedFontStyle, 1f), WEST));
			// For the Hungarian locale city, street and postcode go on separate rows; every other
			// locale prints the address as one line from toString(false).
			if (Language.getDefaultLocale().equals(Language.HU)) {
				String city = customerAddress.getCity().getCityName();
				if (isset(city))
					table.add(newText(city, newFont(1f), WEST));
				String streetAddress = customerAddress.getStreet();
				if (isset(streetAddress))
					table.add(newText(streetAddress, newFont(1f), WEST));
				String postalCode = customerAddress.getCity().getPostcode();
				if (isset(postalCode))
					table.add(newText(postalCode, newFont(2f), WEST));
			} else {
				String address = customerAddress.toString(false);
				if (isset(address))
					table.add(newText(address, newFont(), WEST));
			}
			// Customer VAT defaults to shown, while the customer id and data columns default to
			// hidden.
			if (isset(c.getVatNumber()) && Database.getInstance().getSettings().get(key + ".customer.vatNumber", true))
				table.addRow(new String[] {
					CustomerBundle.getString("VAT_NUMBER") + ":",
					String.valueOf(c.getVatNumber())
				});
			if (Database.getInstance().getSettings().get(
					key + ".customer.id", false))
				table.addRow(new String[] {
					CustomerBundle.getString("CUSTOMER_ID") + ":",
					String.valueOf(c.getId())
				});
			// Ensures a single spacer goes in before the first printed data column and none when
			// no column is printed.
			boolean space = false;
			for (DataColumn row : c.getData().getColumns()) {
				String value = row.getRenderedValue();
				if (isset(row.getColumnName()) && isset(value)
						&& Database.getInstance().getSettings().get(
								key + ".customer.data." + row.getColumnName(),
								false)) {
					if (!space) {
						space = true;
						table.add(newBox(CENTER, new LSizing(0, 10, 4, 11)));
					}
					table.addRow(new String[]{
							row.getColumnName() != null && !row.getColumnName().trim().isEmpty() ? row.getColumnName() + ":" : "",
							value});
				}
			}
		}
		return table;
	}

	/**
	 * Stacks the optional notes, n spacer rows (none when n is 0 or less), one fixed spacer, then
	 * the date and signature block; subKey is appended to key, so ".sign" reads names like key +
	 * ".sign.date".
	 */
	public LBlock signsBlock(String subKey, String notes, int n, String companyRole, String customerRole, boolean date) {
		LBlock block = newBlock();
		block.setAutoPageBreak(false);
		block.setHeaderBorder(new LLineBorder(0, 0, 1, 0, Color.black));
		if (notes != null && notes.trim().length() > 0) {
			LTextBlock textBlock = new LTextBlock(notes, newFont(-1f), WEST);
			textBlock.setMargin(new Insets(1, 2, 1, 2));
			block.add(textBlock);
		}
		for (int i = 0; i < n; ++i)
			block.add(newBox(CENTER, new LSizing(0, 10, 12, 11)));
		block.add(newBox(CENTER, new LSizing(0, 10, 10, 11)));
		block.add(dateSignBlock(subKey, companyRole, customerRole, date).setMargin(new Insets(0, 0, 2, 0)));
		return block;
	}

	/**
	 * The customer side needs both its subKey ".customerSign" and key ".customerBlock"; the
	 * company side needs only ".companySign". With neither, only the optional date line is added.
	 * A disabled side still gets empty cells, so the enabled side keeps its column and only it
	 * gets a stamp label, a signature underline and a role caption. Empty role names fall back to
	 * the bundle's data administrator and affected-person titles.
	 */
	public LBlock dateSignBlock(String subKey, String cegSzerep, String ugyfelSzerep, boolean date) {
		LBlock block = newBlock();
		block.setAutoPageBreak(false);
		if (Database.getInstance().getSettings().get(key + subKey + ".date", true))
			block.add(dateBlock(date).setDirection(WEST).setSizing(AUTO_SIZING).setMargin(new Insets(0, 4, 4, 0)));
		boolean ugyfel = Database.getInstance().getSettings().get(key + subKey + ".customerSign", true)
				&& Database.getInstance().getSettings().get(key + ".customerBlock", true);
		boolean ceg = Database.getInstance().getSettings().get(key + subKey + ".companySign", true);
		if (ceg || ugyfel) {
			LBlock b = newBlock();
			b.add(newBox(CENTER, new LSizing(0, 10, 5, 11)));
			if (Database.getInstance().getSettings().get(
					key + subKey + ".customerNameAndNumber", true) && ugyfel) {
				b.add(newLine(7).add(newText("", newFont(), WEST, new LSizing(40, 12)))
					.add(newText(CustomerBundle.getString("CUSTOMER_NAME") + ":", newFont(), WEST, new LSizing(40, 12))));
				b.add(newLine(7).add(newText("", newFont(), WEST, new LSizing(40, 12)))
					.add(newText(CustomerBundle.getString("PIN") + ":", newFont(), WEST, new LSizing(40, 12))));
			}
			if (Database.getInstance().getSettings().get(key + subKey + ".stampPlace", true)) {
				b.add(newBox(CENTER, new LSizing(0, 10, 20, 11)));
				b.add(newLine(7)
					.add(newText(ceg ? CustomerBundle.getString("STAMP_PLACE") : "", newFont(), CENTER, new LSizing(30, 12)))
					.add(newText(ugyfel ? CustomerBundle.getString("STAMP_PLACE") : "", newFont(), CENTER, new LSizing(30, 12))));
			}
			b.add(newBox(CENTER, new LSizing(0, 10, 20, 11)));
			b.add(newLine(7)
				.add(newBox(CENTER, new LSizing(30, 12), ceg ? new LLineBorder(0, 0, 1, 0, Color.black) : null))
				.add(newBox(CENTER, new LSizing(30, 12), ugyfel ? new LLineBorder(0, 0, 1, 0, Color.black) : null)));
			b.add(newBox(CENTER, new LSizing(0, 10, 5, 11)));
			b.add(newLine(7)
				.add(newText(ceg ? (isset(cegSzerep) ? cegSzerep : CustomerBundle.getString("DATA_ADMINISTRATOR")) : "", newFont(), CENTER, new LSizing(30, 12)))
				.add(newText(ugyfel ? (isset(ugyfelSzerep) ? ugyfelSzerep : CustomerBundle.getString("AFFECTED_BY_DATA_MANAGEMENT")) : "", newFont(), CENTER, new LSizing(30, 12))));
			block.add(b);
		}
		return block;
	}

	/**
	 * With a dateline city the text starts "City, ", otherwise a blank underline; date true
	 * appends today's date formatted by Format, false appends a second underline for writing in.
	 * For example, city "Szeged" with date true gives "Szeged, " followed by the current date.
	 */
	public LLine dateBlock(boolean date) {
		LLine line = newLine(4);
		String city = GeneralSettings.getDatelineCity();
		if (date)
			line.add(
				newBox(
					newText(
						(city != null && !city.isEmpty() ? city + ", " : "____________________________") + Format.getDateFormat().format(Calendar.getInstance().getTimeInMillis()),
						newFont(),
						WEST)));
		else
			line.add(
				newBox(
					newText(
						(city != null && !city.isEmpty() ? city + ", " : "____________________________") + "____________________________",
						newFont(),
						WEST)));
		return line;
	}

}
