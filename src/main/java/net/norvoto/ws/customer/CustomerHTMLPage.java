/*
 * Builds an HTML printout of a customer from sections in fixed order: main header, a table of
 * category, VAT number and discount, the address table, the extra data table and the notes. Each
 * section method returns its own HTML string, or an empty string when there is nothing to show.
 * getSource joins these sections; the section methods are public and can also be called one by
 * one.
 */
package net.norvoto.ws.customer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.norvoto.ws.customer.address.Address;
import net.norvoto.ws.customer.address.AddressType;
import net.norvoto.ws.print.HTMLPage;

public class CustomerHTMLPage extends HTMLPage<Customer> {
	@Override
	public String getSource(Customer c) {
		final StringBuilder b = new StringBuilder();

		if (c != null) {
			b.append(getMainHeader(CustomerBundle.getString("CUSTOMER"), c.getId()));
			// The header is suppressed here because getMainHeader above already titles the page.
			b.append(getCustomerData(c, false));
			b.append(getData(c, true));
			b.append(getNotes(c, true));
		}

		return b.toString();
	}

	public String getCustomerData(Customer c, boolean showHeader) {
		return getCustomerData(c, showHeader, CustomerBundle.getString("CUSTOMER"));
	}

	public String getCustomerData(Customer c, boolean showHeader, String header) {
		final StringBuilder b = new StringBuilder();

		if (c != null) {
			if (showHeader) {
				b.append(getGeneralHeader(header, c.getId()));
			}

			b.append("<table style=\"text-align: left;\" ");
			b.append("border=\"0\" cellpadding=\"2\" cellspacing=\"0\">");
			b.append("<tbody>");

			// The category row is padded with three empty cells after its label and value.
			if (c.getCategory() != null) {
				b.append("<tr>");
				b.append("<td style=\"vertical-align: top; text-align: right;\">");
				b.append("<span style=\"font-weight: bold;\">\t");
				b.append(insert(CustomerBundle.getString("CUSTOMER_CATEGORY") + ":"));
				b.append("</span>");
				b.append("</td>");
				b.append("<td style=\"vertical-align: top;\">");
				b.append(insert(c.getCategory()));
				b.append("</td>");
				b.append("<td>&nbsp;</td>");
				b.append("<td>&nbsp;</td>");
				b.append("<td>&nbsp;</td>");
				b.append("</tr>");
			}

			final List<String[]> data = new ArrayList<>();

			// Rows are collected only for fields that are set, so a customer with neither field
			// gets an empty table body.
			if (c.getVatNumber() != null) {
				data.add(
						new String[] { CustomerBundle.getString("CUSTOMER_VAT_NUMBER") + ":",
								c.getVatNumber() });
			}

			// The rate is negated, scaled by 100 and truncated toward zero: a stored -0.125 is
			// printed as 12%.
			if (c.getDiscountRate() != null) {
				data.add(
						new String[] { CustomerBundle.getString("CUSTOMER_DISCOUNT") + ":",
								c.getDiscountRate().negate().multiply(BigDecimal.valueOf(100.0)).intValue() + "%" });
			}

			for (int i = 0; i < data.size(); i++) {
				b.append("<tr>");

				final String[] element = data.get(i);

				b.append("<td style=\"vertical-align: top; text-align: right;\">");
				b.append("<span style=\"font-weight: bold;\">\t");
				b.append(insert(element[0]));
				b.append("</span>");
				b.append("</td>");
				b.append("<td style=\"vertical-align: top;\">");
				b.append(insert(element[1]));
				b.append("</td>");
				b.append("</tr>");
			}

			b.append("</tbody>");
			b.append("</table>");

			b.append(getAddresses(c));
		}

		return b.toString();
	}

	public String getAddresses(Customer c) {
		final StringBuilder b = new StringBuilder();

		if (c != null && c.getAddresses() != null) {
			final Set<Address> set = c.getAddresses().getAddresses();

			b.append("<table style=\"text-align: left; vertical-align: top;\" ");
			b.append("border=\"0\" cellpadding=\"2\" cellspacing=\"0\">");
			b.append("<tbody>");

			// The central address is printed in a first pass and other types in a second, so it
			// comes first whatever the set's iteration order. Other types appear only when
			// MORE_ADDRESSES_ENABLED is set.
			for (Address a : set) {
				if (a.getType() == AddressType.CENTRAL_ADDRESS) {
					b.append("<tr>");
					b.append("<td style=\"text-align: right;\">");
					b.append("<span style=\"font-weight: bold;\">");
					b.append(insert(a.getType().getName() + ":"));
					b.append("</span>");
					b.append("</td>");
					b.append("<td>");
					b.append(insert(a.toString()));
					b.append("</td>");
					b.append("</tr>");
				}
			}

			if (CustomerConfiguration.MORE_ADDRESSES_ENABLED) {
				for (Address a : set) {
					if (a.getType() != AddressType.CENTRAL_ADDRESS) {
						b.append("<tr>");
						b.append("<td style=\"text-align: right;\">");
						b.append("<span style=\"font-weight: bold;\">");
						b.append(insert(a.getType().getName() + ":"));
						b.append("</span>");
						b.append("</td>");
						b.append("<td>");
						b.append(insert(a.toString()));
						b.append("</td>");
						b.append("</tr>");
					}
				}
			}

			b.append("</tbody>");
			b.append("</table>");
		}

		return b.toString();
	}

	public String getData(Customer c, boolean header) {
		final StringBuilder b = new StringBuilder();

		if (c != null && c.getData() != null) {
			// An empty table string means there is no data, so the header is left out as well.
			final String data = c.getData().getHTMLTable(2, fontSize);
			if (data.length() > 0) {
				if (header)
					b.append(getGeneralHeader(CustomerBundle.getString("CUSTOMER_DATA")));

				b.append(data);
			}
		}

		return b.toString();
	}

	public String getNotes(Customer c, boolean header) {
		// When isset rejects the notes, the whole section, header included, becomes an empty
		// string.
		if (isset(c.getNotes())) {
			final StringBuilder b = new StringBuilder();

			if (header)
				b.append(getGeneralHeader(CustomerBundle.getString("CUSTOMER_NOTES")));

			b.append("<table style=\"text-align: left;\" border=\"0\" cellpadding=\"2\" cellspacing=\"0\" >");
			b.append("<tbody>");
			b.append("<tr>");
			b.append("<td>");
			b.append(insertText(c.getNotes()));
			b.append("<br>");
			b.append("</td>");
			b.append("</tr>");
			b.append("</tbody>");
			b.append("</table>");

			return b.toString();
		}

		return "";
	}
}
