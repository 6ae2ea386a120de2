/*
 * Saves Customer records to the CUSTOMER table and finds existing customers by address, name or
 * VAT number. load fills a Customer from a result row, then loads its category, addresses and
 * extra data table through their own loaders. store inserts or updates the row inside a retried
 * database update, then saves the addresses and the data table under the customer id. The static
 * finders build parameterized queries whose placeholders must be bound in the same order the
 * conditions were appended. Each finder loads the first matching customer and returns null when
 * nothing matches.
 */
package net.norvoto.ws.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Objects;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.StringUtils;
import net.norvoto.ws.customer.address.Address;
import net.norvoto.ws.customer.address.Addresses;
import net.norvoto.ws.customer.city.City;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.EntityLogic;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.module.category.Category;

public class CustomerEntityHandler extends EntityLogic<Customer> {

	private final static String INSERT_STATEMENT =
			"INSERT INTO CUSTOMER ( CUSTOMER_CATEGORY_ID,DISCOUNT_RATE,VAT_NUMBER,TAXPAYER,DOMESTIC,NOTES) VALUES (?,?,?,?,?,?)";
	/**
	 * Holds the same six columns in the same order as INSERT_STATEMENT, so store binds both alike;
	 * CUSTOMER_ID is the seventh placeholder and is bound only for updates.
	 */
	private final static String UPDATE_STATEMENT =
			"UPDATE CUSTOMER SET CUSTOMER_CATEGORY_ID=?,DISCOUNT_RATE=?,VAT_NUMBER=?,TAXPAYER=?,DOMESTIC=?,NOTES=? WHERE CUSTOMER_ID = ?";

	@Override
	public void load(ResultSet r, Customer x) throws Exception {
		// The id is read first because the addresses and the data table loaded below are keyed on
		// it.
		x.id = (Integer) r.getObject("CUSTOMER_ID");

		// A null category id leaves the customer without a category; otherwise a Category tied to
		// CUSTOMER_CATEGORY is filled by id through the shared entity handler.
		final Integer cid = (Integer) r.getObject("CUSTOMER_CATEGORY_ID");
		if (cid == null) {
			x.category = null;
		} else {
			x.category = new Category("CUSTOMER_CATEGORY");
			x.category.setId(cid);
			Database.getInstance().getEntityHandler().load((AbstractDatabaseObject) x.category);
		}

		x.addresses = new Addresses();
		x.addresses.setCustomerId(x.id);
		x.addresses.load();

		x.discountRate = r.getBigDecimal("DISCOUNT_RATE");

		x.data = new DataTable("CUSTOMER");
		x.data.setRecordId(x.id);
		x.data.load(r);

		x.vatNumber = r.getString("VAT_NUMBER");

		// Flags are stored as integers and read as three states: null stays null, 1 becomes true,
		// and any other value (0, 2, ...) becomes false.
		final Integer taxpayer = (Integer) r.getObject("TAXPAYER");
		x.taxpayer = taxpayer == null ? null : taxpayer == 1;

		final Integer domestic = (Integer) r.getObject("DOMESTIC");
		x.domestic = domestic == null ? null : domestic == 1;

		x.notes = (String) r.getObject("NOTES");

		super.load(r, x);
	}

	@Override
	public boolean store(Customer x) {
		// An empty customer is never written; store returns false without touching the database.
		if (x.isEmpty())
			return false;

		return Database.getInstance().updateWithRetry("Insert / Update customer.", () -> {
			// A null id selects INSERT and asks for generated keys; a set id selects UPDATE
			// without keys.
			try (PreparedStatement p = Database.getInstance().prepareStatement(
					x.id == null ? INSERT_STATEMENT : UPDATE_STATEMENT, x.id == null ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS)) {
				final PreparedStatementExtension pse = new PreparedStatementExtension(p);
				// The extension's calls carry no index, so the values go in call order and must
				// follow the column order of both statements.
				pse.setInt(x.category == null ? null : x.category.getId());
				pse.setBigDecimal(x.discountRate);
				// VAT number and notes are cut to their column limits before binding.
				pse.setString(StringUtils.maximizeString(x.vatNumber, Customer.VAT_NUMBER_LENGTH, false), false);
				// The Boolean flags are written as 1 or 0, with null kept as SQL null, mirroring
				// how load reads them back.
				pse.setShort(x.taxpayer == null ? null : (short) (x.taxpayer ? 1 : 0));
				pse.setShort(x.domestic == null ? null : (short) (x.domestic ? 1 : 0));
				pse.setString(StringUtils.maximizeString(x.notes, Customer.NOTES_LENGTH, true), false);

				// Only UPDATE has a seventh placeholder for the WHERE clause, so the id is bound
				// only when it is already set.
				if (x.id != null)
					pse.setInt(x.id);

				p.executeUpdate();

				// After an insert, the first generated key becomes the customer id; if no key
				// comes back the id stays null and the data-table step below is skipped.
				if (x.id == null) {
					try (ResultSet keys = p.getGeneratedKeys()) {
						if (keys != null)
							if (keys.next())
								x.id = keys.getInt(1);
					}
				}

				// This runs after key retrieval so a new customer's addresses get its new id; a
				// customer without addresses gets an empty set stored.
				if (x.addresses == null)
					x.addresses = new Addresses();

				x.addresses.setCustomerId(x.id);
				x.addresses.store();

				p.close();

				// The extra data table and system data are saved only once an id exists, since the
				// table is keyed on it.
				if (x.id != null) {
					if (x.data == null)
						x.data = new DataTable("CUSTOMER");

					x.data.setRecordId(x.id);
					x.data.store();
					loadSystemData(x);
				}

				return true;
			}
		});
	}

	/**
	 * Try to find existing customer using exact address.data as a filter.
	 */
	public static Customer findExact(CustomerInterface customer) throws Exception {
		// Matching needs a central address; a missing customer, address set or central address
		// yields null.
		if (customer == null)
			return null;

		final Addresses addresses = customer.getAddresses();
		if (addresses == null)
			return null;

		final Address a = addresses.getCentralAddress();
		if (a == null)
			return null;

		final City city = a.getCity();

		// Each condition either requires the stored column to be empty or null when the input
		// field is blank, or adds a placeholder. Name, street and city name match as substrings;
		// postcode and state match exactly. For example, name "North", blank street and city
		// "Lake" with no postcode or state gives NAME LIKE ?, empty street, CITY.NAME LIKE ?,
		// POSTCODE IS NULL, STATE_NAME IS NULL, with two bound values.
		final String query =
				"SELECT CUSTOMER_ID FROM ADDRESS" +
						" LEFT OUTER JOIN CITY ON ADDRESS.CITY_ID = CITY.CITY_ID" +
						" WHERE " + (a.getAddressName() == null || a.getAddressName().isEmpty() ? "(ADDRESS.NAME IS NULL OR ADDRESS.NAME='')" : "ADDRESS.NAME LIKE ?") +
						" AND " + (a.getStreet() == null || a.getStreet().isEmpty() ? "(STREET_ADDRESS IS NULL OR STREET_ADDRESS='')" : "STREET_ADDRESS LIKE ?") +
						" AND " + (a.getCity() == null || a.getCity().getCityName() == null || a.getCity().getCityName().isEmpty() ? "CITY.NAME IS NULL" : "CITY.NAME LIKE ?") +
						" AND " + (a.getCity() == null || a.getCity().getPostcode() == null || a.getCity().getPostcode().isEmpty() ? "CITY.POSTCODE IS NULL" : "CITY.POSTCODE=?") +
						" AND " + (a.getCity() == null || a.getCity().getState() == null || a.getCity().getState().isEmpty() ? "CITY.STATE_NAME IS NULL" : "CITY.STATE_NAME=?");

		return Database.getInstance().queryWithRetry("Find exact customer.", () -> {
			try (PreparedStatement ps = Database.getInstance().prepareStatement(query)) {
				final PreparedStatementExtension pse = new PreparedStatementExtension(ps);

				// These tests mirror the query builder field by field, so the number and order of
				// bound values match its placeholders.
				if (a.getAddressName() != null && !a.getAddressName().isEmpty())
					pse.setString("%" + a.getAddressName() + "%", true);

				if (a.getStreet() != null && !a.getStreet().isEmpty())
					pse.setString("%" + a.getStreet() + "%", true);

				if (city != null && city.getCityName() != null && !city.getCityName().isEmpty())
					pse.setString("%" + city.getCityName() + "%", true);

				if (city != null && city.getPostcode() != null && !city.getPostcode().isEmpty())
					pse.setString(city.getPostcode(), true);

				if (city != null && city.getState() != null && !city.getState().isEmpty())
					pse.setString(city.getState(), true);

				final ResultSet r = ps.executeQuery();

				// Only the first matching row is used.
				if (!r.next())
					return null;

				// The match is loaded by id through the shared handler; a null id afterwards is
				// treated as no match.
				final Customer c = new Customer();
				c.setId(r.getInt(1));
				Database.getInstance().getEntityHandler().load(c);
				if (c.getId() == null)
					return null;
				return c;
			}
		});
	}

	public static Customer findSimilar(CustomerInterface customer) {
		// Only customers whose taxpayer flag is exactly true are matched by name alone; false or
		// null uses name plus city data.
		return Objects.equals(customer.isTaxpayer(), true) ? findSimilarName(customer) : findSimilarAddress(customer);
	}

	/**
	 * Try to find existing customer using similar address.data filter.
	 */
	public static Customer findSimilarAddress(CustomerInterface customer) {
		if (customer == null)
			return null;

		final Addresses addresses = customer.getAddresses();
		if (addresses == null)
			return null;

		final Address a = addresses.getCentralAddress();
		if (a == null)
			return null;

		// A blank name returns null here, so the NAME IS NULL branch below never applies in this
		// method. Both sides are uppercased to compare without case, and the street is ignored.
		if (StringUtils.isNullOrEmpty(a.getAddressName()))
			return null;

		final City city = a.getCity();

		final String query =
				"SELECT CUSTOMER_ID FROM ADDRESS" +
						" LEFT OUTER JOIN CITY ON ADDRESS.CITY_ID = CITY.CITY_ID" +
						" WHERE " + (a.getAddressName() == null || a.getAddressName().isEmpty() ? "(ADDRESS.NAME IS NULL OR ADDRESS.NAME='')" : "UPPER(ADDRESS.NAME) LIKE ?") +
						" AND " + (a.getCity() == null || a.getCity().getCityName() == null || a.getCity().getCityName().isEmpty() ? "CITY.NAME IS NULL" : "UPPER(CITY.NAME) LIKE ?") +
						" AND " + (a.getCity() == null || a.getCity().getPostcode() == null || a.getCity().getPostcode().isEmpty() ? "CITY.POSTCODE IS NULL" : "UPPER(CITY.POSTCODE)=?") +
						" AND " + (a.getCity() == null || a.getCity().getState() == null || a.getCity().getState().isEmpty() ? "CITY.STATE_NAME IS NULL" : "UPPER(CITY.STATE_NAME)=?");

		return Database.getInstance().queryWithRetry("Find similar address.", () -> {
			try (PreparedStatement ps = Database.getInstance().prepareStatement(query)) {
				final PreparedStatementExtension pse = new PreparedStatementExtension(ps);

				if (a.getAddressName() != null && !a.getAddressName().isEmpty())
					pse.setString("%" + a.getAddressName().toUpperCase() + "%", true);

				if (city != null && city.getCityName() != null && !city.getCityName().isEmpty())
					pse.setString("%" + city.getCityName().toUpperCase() + "%", true);

				if (city != null && city.getPostcode() != null && !city.getPostcode().isEmpty())
					pse.setString(city.getPostcode().toUpperCase(), true);

				if (city != null && city.getState() != null && !city.getState().isEmpty())
					pse.setString(city.getState().toUpperCase(), true);

				final ResultSet r = ps.executeQuery();

				if (!r.next())
					return null;

				final Customer c = new Customer();
				c.setId(r.getInt(1));
				Database.getInstance().getEntityHandler().load(c);
				if (c.getId() == null)
					return null;
				return c;
			}
		});
	}

	/**
	 * Try to find existing customer using similar name filter.
	 */
	public static Customer findSimilarName(CustomerInterface customer) {
		if (customer == null)
			return null;

		final Addresses addresses = customer.getAddresses();
		if (addresses == null)
			return null;

		final Address a = addresses.getCentralAddress();
		if (a == null)
			return null;

		if (StringUtils.isNullOrEmpty(a.getAddressName()))
			return null;

		// Only the central address name is filtered, as an uppercase substring; the CITY join adds
		// no condition.
		final String query =
				"SELECT CUSTOMER_ID FROM ADDRESS" +
						" LEFT OUTER JOIN CITY ON ADDRESS.CITY_ID = CITY.CITY_ID" +
						" WHERE UPPER(ADDRESS.NAME) LIKE ?";

		return Database.getInstance().queryWithRetry("Find similar name.", () -> {
			try (PreparedStatement ps = Database.getInstance().prepareStatement(query)) {
				final PreparedStatementExtension pse = new PreparedStatementExtension(ps);

				pse.setString("%" + a.getAddressName().toUpperCase() + "%", true);

				final ResultSet r = ps.executeQuery();

				if (!r.next())
					return null;

				final Customer c = new Customer();
				c.setId(r.getInt(1));
				Database.getInstance().getEntityHandler().load(c);
				if (c.getId() == null)
					return null;
				return c;
			}
		});
	}

	public static Customer findSimilarVat(CustomerInterface customer) {
		// The HU default locale uses a prefix match; every other locale uses an exact match that
		// ignores case.
		return Language.getDefaultLocale().equals(Language.HU) ? findSimilarVatHu(customer) : findSimilarVatEx(customer);
	}

	/**
	 * Try to find existing customer using the exact taxpayer number, ignoring case.
	 */
	public static Customer findSimilarVatEx(CustomerInterface customer) {
		if (customer == null) return null;

		final String vatNumber = customer.getVatNumber();

		final boolean hasVat = !StringUtils.isNullOrEmpty(vatNumber);

		if (!hasVat) return null;

		return Database.getInstance().queryWithRetry("Find similar VAT ex.", () -> {
			try (PreparedStatement ps = Database.getInstance().prepareStatement(
					"SELECT * FROM CUSTOMER WHERE UPPER(VAT_NUMBER)=? FETCH FIRST ROW ONLY")) {

				// FETCH FIRST ROW ONLY limits the result to one row, which is loaded straight from
				// this result set rather than reloaded by id.
				ps.setString(1, vatNumber.toUpperCase());

				final ResultSet r = ps.executeQuery();

				if (!r.next())
					return null;

				final Customer c = new Customer();
				Database.getInstance().getEntityHandler().load(r, c);
				return c;
			}
		});
	}

	/**
	 * Try to find existing customer using similar taxpayer number filter.
	 * Hungarian taxpayer numbers:
	 * Should have a prefix of 8 numbers range [0-9] so that to generate a unique result.
	 */
	public static Customer findSimilarVatHu(CustomerInterface customer) {
		if (customer == null)
			return null;

		final String vatNumber = customer.getVatNumber();

		final boolean hasVat = !StringUtils.isNullOrEmpty(vatNumber);

		if (!hasVat)
			return null;

		return Database.getInstance().queryWithRetry("Find similar VAT HU.", () -> {
			try (PreparedStatement ps = Database.getInstance().prepareStatement(
					"SELECT * FROM CUSTOMER WHERE UPPER(VAT_NUMBER) LIKE ? FETCH FIRST ROW ONLY")) {

				// The trailing % turns the input into a prefix: "12345678" matches a stored
				// "12345678-2-41".
				ps.setString(1, vatNumber.toUpperCase() + "%");

				final ResultSet r = ps.executeQuery();

				if (!r.next())
					return null;

				final Customer c = new Customer();
				Database.getInstance().getEntityHandler().load(r, c);
				return c;
			}
		});
	}
}
