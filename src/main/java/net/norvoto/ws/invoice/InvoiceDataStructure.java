/*
 * Defines the invoice database schema (number ranges, invoices, items, text blocks and customer
 * records), creates its indexes after a repair, and migrates stored data from older schema
 * versions up to VERSION. convert runs, in ascending threshold order, every step whose threshold
 * is above the stored version, and runs none when the stored version is zero. A failing step is
 * logged, and most also clear the returned flag, but later steps still run. Two more entry points
 * check a customer's monthly cash invoice total against a limit and delete transactional rows by a
 * caller-supplied SQL condition, then drop invoice ranges that no invoice uses.
 */
package net.norvoto.ws.invoice;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.StringUtils;
import net.norvoto.ws.company.Company;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.query.DatabaseQueryExecutor;
import net.norvoto.ws.database.structure.AbstractDataStructure;
import net.norvoto.ws.database.structure.Field;
import net.norvoto.ws.database.structure.Table;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.datatable.DataTableStructure;
import net.norvoto.ws.dialog.WorkingDialog;
import net.norvoto.ws.email.Email;
import net.norvoto.ws.email.EmailTemplate;
import net.norvoto.ws.email.template.EmailTemplateObjects;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.invoice.nav.onlineinvoice.OnlineInvoiceState;
import net.norvoto.ws.item.structure.ItemDataStructure;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.nav.onlineinvoice.structure.OnlineInvoiceConstants;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.units.PaymentType;

/**
 * getKey returns "invoice" and getVersion returns VERSION; convert passes VERSION only to its log
 * messages, and never compares the stored version against it.
 */
public final class InvoiceDataStructure extends AbstractDataStructure {

	/**
	 * Must stay above the highest threshold in convert, which is 3.987. A database already at
	 * 3.987 or later therefore runs no conversion step.
	 */
	public static final BigDecimal VERSION = new BigDecimal("3.989");

	public static final long MAX_ARCHIVE_SIZE = 3000000L;

	/**
	 * The two substructures are registered before this structure's own tables are added. Each
	 * anonymous Table adds its fields in initialize, in the listed order. Field takes a name, a
	 * type and optional constraints, though some fields put the constraint inside the type string.
	 */
	@Override
	public void build() {

		registerSubStructure(InvoiceAttachementDataStructure.class);
		registerSubStructure(ItemDataStructure.class);

		// INVOICE.RANGE_ID refers to INVOICE_RANGE_ID here; clearInvoiceRanges counts invoices by
		// that column. PREFIX is UNIQUE, so no two ranges can share a non-null prefix.
		addTable(new Table("INVOICE_RANGE", null, InvoiceBundle.getString("INVOICE_RANGE")) {
			@Override
			public void initialize() {
				addField(new Field("INVOICE_RANGE_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
				addField(new Field("SAMPLE", "SMALLINT", "NOT NULL DEFAULT 1"));
				addField(new Field("PREFIX", "VARCHAR(32)", "UNIQUE"));
				addField(new Field("DIGITS", "INTEGER NOT NULL DEFAULT 8"));
				addField(new Field("START", "INTEGER NOT NULL DEFAULT 0"));
				addField(new Field("USED", "INTEGER NOT NULL DEFAULT 0"));
				addField(new Field("CLOSED", "SMALLINT NOT NULL DEFAULT 0"));
				addField(new Field("LANGUAGE", "VARCHAR(16)"));
				addField(new Field("CURRENCY", "VARCHAR(3)"));
			}
		});

		// SELLER_ID and BUYER_ID hold INVOICE_CUSTOMER_ID values, as the join in the 3.982
		// conversion step shows. CUSTOMER_NAME, CUSTOMER_ADDRESS and CUSTOMER_VAT_NUMBER are
		// per-invoice copies that the same step fills from the joined customer.
		addTable(new Table("INVOICE", null, InvoiceBundle.getString("INVOICE")) {
			@Override
			public void initialize() {
				addField(new Field("INVOICE_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
				addField(new Field("UNIQUE_ID", "VARCHAR(64)"));
				addField(new Field("MODIFICATION_INDEX", "INTEGER"));
				addField(new Field("CONNECTED_INVOICE_ID", "INTEGER"));
				addField(new Field("RANGE_ID", "INTEGER"));
				addField(new Field("DIRECTION", "SMALLINT NOT NULL DEFAULT 1"));
				addField(new Field("TYPE", "SMALLINT"));
				addField(new Field("DEPOSIT", "SMALLINT", "NOT NULL DEFAULT 0"));
				addField(new Field("CASH_ACCOUNTING", "SMALLINT", "NOT NULL DEFAULT 0"));
				addField(new Field("BILINGUAL", "SMALLINT", "NOT NULL DEFAULT 0"));
				addField(new Field("FOREIGN_CURRENCY", "SMALLINT", "NOT NULL DEFAULT 0"));
				addField(new Field("CURRENCY_CODE", "VARCHAR(3)", "NOT NULL DEFAULT 'HUF'"));
				addField(new Field("COPY_NUMBER", "INTEGER"));
				addField(new Field("REFERENCE_NUMBER", "VARCHAR(32)"));
				addField(new Field("CUSTOMER_ID", "INTEGER"));
				addField(new Field("SELLER_ID", "INTEGER"));
				addField(new Field("BUYER_ID", "INTEGER"));
				addField(new Field("CUSTOMER_NAME", "VARCHAR(128)"));
				addField(new Field("CUSTOMER_ADDRESS", "VARCHAR(256)"));
				addField(new Field("CUSTOMER_VAT_NUMBER", "VARCHAR(32)"));
				addField(new Field("CONNECTION_ID", "INTEGER"));
				addField(new Field("CONNECTION_KEY", "VARCHAR(64)"));
				// New databases get 5M directly. Older ones reach the same size through the 3.96
				// step, which sets 3M, and then the 3.962 step, which sets 5M.
				addField(new Field("ARCHIVE", "BLOB(5M)"));
				addField(new Field("CREATION_TIME", "TIMESTAMP"));
				addField(new Field("DELIVERY_TIME", "TIMESTAMP"));
				addField(new Field("DEADLINE", "TIMESTAMP"));
				// PAYED is the flag the 3.92 step derives from PAYED_SUM. PAYED_SUM itself was
				// filled by the 3.5 step from ROUNDED_GROSS_SUM.
				addField(new Field("PAYED", "SMALLINT NOT NULL DEFAULT 0"));
				addField(new Field("PAYED_SUM", "DECIMAL(13,4)"));
				addField(new Field("PAYMENT_TIME", "TIMESTAMP"));
				addField(new Field("PAYMENT_TYPE", "VARCHAR(32)"));
				addField(new Field("CANCELLATION_TIME", "TIMESTAMP"));
				addField(new Field("CANCELLER", "INTEGER"));
				addField(new Field("NET_SUM", "DECIMAL(13,4)"));
				addField(new Field("TAX_SUM", "DECIMAL(13,4)"));
				addField(new Field("ROUNDED_GROSS_SUM", "DECIMAL(13,4)"));
				addField(new Field("NOTES", "VARCHAR(2048)"));
				// Holds an OnlineInvoiceState id. The 3.965 step resets existing rows to
				// UNPROCESSED, or to UNREPORTABLE when they were created before the online
				// starting date.
				addField(new Field("NAV_STATE", "SMALLINT", "NOT NULL DEFAULT 0"));
				addField(new Field("NAV_TRANSACTION_ID", "VARCHAR(32)"));
				addField(new Field("NAV_TIME", "TIMESTAMP"));
				addField(new Field("NAV_REQUEST", "VARCHAR(8192)"));
				addField(new Field("NAV_RESPONSE", "VARCHAR(4096)"));
				addField(new Field("NAV_TECHNICAL", "VARCHAR(1024)"));
				addField(new Field("NAV_WARNINGS", "VARCHAR(1024)"));
				addField(new Field("NAV_ERRORS", "VARCHAR(1024)"));
				addField(new Field("NAV_EXCEPTIONS", "VARCHAR(2048)"));
			}
		});

		// Items belong to an invoice through INVOICE_ID, which afterRepair indexes in both
		// directions. DISCOUNT_RATE is DECIMAL(5,4), so it can hold at most 9.9999.
		addTable(new Table("INVOICE_ITEM", null, InvoiceBundle.getString("INVOICE_ITEM")) {
			@Override
			public void initialize() {
				addField(new Field("INVOICE_ITEM_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
				addField(new Field("INVOICE_ID", "INTEGER"));
				addField(new Field("ITEM_ID", "INTEGER"));
				addField(new Field("MASTER_ITEM_ID", "INTEGER"));
				addField(new Field("DEPOSIT", "SMALLINT", "NOT NULL DEFAULT 0"));
				addField(new Field("NAME", "VARCHAR(128)"));
				addField(new Field("DESCRIPTION", "VARCHAR(1024)"));
				addField(new Field("TYPE", "SMALLINT"));
				addField(new Field("CODE", "VARCHAR(32)"));
				addField(new Field("ITEM_NUMBER", "VARCHAR(32)"));
				addField(new Field("CLASSIFICATION_NUMBER", "VARCHAR(32)"));
				addField(new Field("FACTORY_NUMBER", "VARCHAR(32)"));
				addField(new Field("ERASING_CODE", "VARCHAR(32)"));
				addField(new Field("QUANTITY", "DECIMAL(13,4)"));
				addField(new Field("UNIT", "VARCHAR(32)"));
				addField(new Field("PRICE", "DECIMAL(13,4)"));
				addField(new Field("TAX_RATE_TYPE", "INTEGER", "NOT NULL DEFAULT 0"));
				addField(new Field("TAX_RATE", "DECIMAL(13,4)"));
				addField(new Field("DISCOUNT_RATE", "DECIMAL(5,4)", "NOT NULL DEFAULT 0"));
				addField(new Field("INTERMEDIATED", "SMALLINT", "NOT NULL DEFAULT 0"));
			}
		});

		// Text blocks belong to an invoice through INVOICE_ID, which afterRepair also indexes.
		addTable(new Table("INVOICE_BLOCK", null, InvoiceBundle.getString("INVOICE_BLOCK")) {
			@Override
			public void initialize() {
				addField(new Field("INVOICE_BLOCK_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
				addField(new Field("INVOICE_ID", "INTEGER"));
				addField(new Field("TYPE", "SMALLINT"));
				addField(new Field("TITLE", "VARCHAR(256)"));
				addField(new Field("ENGLISH_TITLE", "VARCHAR(256)"));
				addField(new Field("BODY", "VARCHAR(2048)"));
			}
		});

		// This table has no invoice column of its own; an invoice points at a row here through
		// SELLER_ID or BUYER_ID. The 3.966 step widens NAME to 128 characters on databases that
		// had a shorter column.
		addTable(new Table("INVOICE_CUSTOMER", null, InvoiceBundle.getString("INVOICE_CUSTOMER")) {
			@Override
			public void initialize() {
				addField(new Field("INVOICE_CUSTOMER_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
				addField(new Field("TYPE", "SMALLINT"));
				addField(new Field("NAME", "VARCHAR(128)"));
				addField(new Field("ADDRESS", "VARCHAR(96)"));
				addField(new Field("DOMESTIC", "SMALLINT"));
				addField(new Field("TAXPAYER", "SMALLINT"));
				addField(new Field("VAT_NUMBER", "VARCHAR(32)"));
				addField(new Field("EU_VAT_NUMBER", "VARCHAR(32)"));
				addField(new Field("SMALL_TAX_PAYER", "SMALLINT"));
				addField(new Field("SELF_EMPLOYED", "SMALLINT"));
				addField(new Field("SELF_EMPLOYED_NAME", "VARCHAR(96)"));
				addField(new Field("SELF_EMPLOYED_NUMBER", "VARCHAR(32)"));
				addField(new Field("CITY_NAME", "VARCHAR(32)"));
				addField(new Field("POSTCODE", "VARCHAR(16)"));
				addField(new Field("STATE_NAME", "VARCHAR(2)"));
				addField(new Field("STREET_ADDRESS", "VARCHAR(96)"));
				addField(new Field("SPACE_TYPE", "VARCHAR(32)"));
				addField(new Field("HOUSE", "VARCHAR(16)"));
				addField(new Field("BUILDING", "VARCHAR(16)"));
				addField(new Field("STAIRCASE", "VARCHAR(16)"));
				addField(new Field("FLOOR", "VARCHAR(16)"));
				addField(new Field("DOOR", "VARCHAR(16)"));
				addField(new Field("COUNTRY", "VARCHAR(2)"));
				addField(new Field("PROPERTIES", "VARCHAR(2048)"));
			}
		});

		// This table holds only a customer id and reuses the INVOICE_CUSTOMER label from the
		// bundle. The 3.987 step empties it.
		addTable(new Table("INVOICE_CUSTOMER_PROPERTY", null, InvoiceBundle.getString("INVOICE_CUSTOMER")) {
			@Override
			public void initialize() {
				addField(new Field("INVOICE_CUSTOMER_ID", "INTEGER"));
			}
		});

	}

	/**
	 * Each index is built in ascending and in descending order over the columns that joins and
	 * filters use. If any executeUpdate call throws, the exception leaves the method and the
	 * indexes after it are not created.
	 */
	@Override
	public void afterRepair() throws Exception {

		DatabaseQueryExecutor queryExecutor = Database.getInstance().getQueryExecutor();

		queryExecutor.executeUpdate("CREATE INDEX INVOICE_CUSTOMER_INDEX ON INVOICE (CUSTOMER_ID)");
		queryExecutor.executeUpdate("CREATE INDEX INVOICE_CUSTOMER_INDEX_DESC ON INVOICE (CUSTOMER_ID DESC)");
		queryExecutor.executeUpdate("CREATE INDEX INVOICE_CONNECTION_ID_INDEX ON INVOICE (CONNECTION_ID)");
		queryExecutor.executeUpdate("CREATE INDEX INVOICE_CONNECTION_ID_INDEX_DESC ON INVOICE (CONNECTION_ID DESC)");
		queryExecutor.executeUpdate("CREATE INDEX INVOICE_CONNECTION_KEY_INDEX ON INVOICE (CONNECTION_KEY)");
		queryExecutor.executeUpdate("CREATE INDEX INVOICE_CONNECTION_KEY_INDEX_DESC ON INVOICE (CONNECTION_KEY DESC)");
		queryExecutor.executeUpdate("CREATE INDEX INVOICE_SELLER_INDEX ON INVOICE (SELLER_ID)");
		queryExecutor.executeUpdate("CREATE INDEX INVOICE_SELLER_INDEX_DESC ON INVOICE (SELLER_ID DESC)");
		queryExecutor.executeUpdate("CREATE INDEX INVOICE_BUYER_INDEX ON INVOICE (BUYER_ID)");
		queryExecutor.executeUpdate("CREATE INDEX INVOICE_BUYER_INDEX_DESC ON INVOICE (BUYER_ID DESC)");
		queryExecutor.executeUpdate("CREATE INDEX INVOICE_TYPE_INDEX ON INVOICE (TYPE)");
		queryExecutor.executeUpdate("CREATE INDEX INVOICE_TYPE_INDEX_DESC ON INVOICE (TYPE DESC)");

		queryExecutor.executeUpdate("CREATE INDEX INVOICE_ITEM_INVOICE_INDEX ON INVOICE_ITEM (INVOICE_ID)");
		queryExecutor.executeUpdate("CREATE INDEX INVOICE_ITEM_INVOICE_INDEX_DESC ON INVOICE_ITEM (INVOICE_ID DESC)");

		queryExecutor.executeUpdate("CREATE INDEX INVOICE_BLOCK_INVOICE_INDEX ON INVOICE_BLOCK (INVOICE_ID)");
		queryExecutor.executeUpdate("CREATE INDEX INVOICE_BLOCK_INVOICE_INDEX_DESC ON INVOICE_BLOCK (INVOICE_ID DESC)");

	}

	/**
	 * Every block requires fromVersion to be non-zero, so a version of zero skips them all, and
	 * below its threshold. Because the thresholds ascend, an older database runs the steps in
	 * order. For example, fromVersion 3.9 skips the steps up to 3.9 and runs every step from 3.92
	 * on.
	 */
	@Override
	public boolean convert(Connection connection, BigDecimal fromVersion) {

		// Cleared by the catch of most steps and combined with the result of the 3.963 step. The
		// 3.7 step has no catch, and the 3.983, 3.984 and 3.987 steps, like the per-invoice loop
		// of 3.982, only log, so none of them changes this flag.
		boolean result = true;

		// calculate invoice rounded sum
		if (fromVersion.compareTo(BigDecimal.ZERO) != 0 && fromVersion.compareTo(new BigDecimal("3.02")) < 0) {
			// All rows are read into maps first, and the ResultSet is closed before the same
			// Statement runs the updates. Running a new statement while the ResultSet is open
			// would close it. A null NET_SUM or TAX_SUM makes add throw, which ends the whole step
			// with result false.
			try (Statement statement = connection.createStatement()) {

				Map<Integer, String> paymentTypes = new HashMap<>();
				Map<Integer, BigDecimal> grossSums = new HashMap<>();

				try (ResultSet resultSet = statement.executeQuery("SELECT INVOICE_ID, PAYMENT_TYPE, NET_SUM, TAX_SUM FROM INVOICE")) {
					while (resultSet.next()) {
						paymentTypes.put(resultSet.getInt(1), resultSet.getString(2));
						grossSums.put(resultSet.getInt(1), resultSet.getBigDecimal(3).add(resultSet.getBigDecimal(4)));
					}
				}

				Set<Map.Entry<Integer, String>> paymentTypeSet = paymentTypes.entrySet();
				Set<PaymentType> availablePaymentTypes = PaymentType.getPaymentTypes();

				for (Map.Entry<Integer, String> entry : paymentTypeSet) {
					// The stored payment type name is matched against the known types. Unknown
					// names and null both give null and take the else branch.
					PaymentType paymentType = getTypeForName(availablePaymentTypes, entry.getValue());
					if (paymentType != null && paymentType.isCash()) {
						// Only cash types are rounded, through PaymentType.round. Every other
						// invoice gets the unrounded sum, computed in SQL.
						BigDecimal roundedSum = paymentType.round(grossSums.get(entry.getKey()));
						statement.executeUpdate("UPDATE INVOICE SET ROUNDED_GROSS_SUM=" + roundedSum.toPlainString() + " WHERE INVOICE_ID=" + entry.getKey());
					} else {
						statement.executeUpdate("UPDATE INVOICE SET ROUNDED_GROSS_SUM=NET_SUM+TAX_SUM WHERE INVOICE_ID=" + entry.getKey());
					}
				}
			} catch (Exception e) {
				logError(e, fromVersion, VERSION, "Calc rounded gross sum.");
				result = false;
			}
		}

		if (fromVersion.compareTo(BigDecimal.ZERO) != 0 && fromVersion.compareTo(new BigDecimal("3.03")) < 0) {

			// rename PAYEMENT_TIME column
			try (Statement statement = connection.createStatement()) {
				// Adding the column may fail because it already exists. That failure is only
				// logged as a warning, so the copy and the drop still run.
				try {
					statement.executeUpdate("ALTER TABLE INVOICE ADD COLUMN PAYMENT_TIME TIMESTAMP");
				} catch (Exception e) {
					Log.warning("Convert invoice data structure " + fromVersion.toPlainString() + " >> " + VERSION.toPlainString() + " - create PAYMENT_TIME column: already exists.", e);
				}
				// Values are copied into the new column before the old one is dropped, so no
				// payment time is lost. If the copy fails, the drop is skipped and result becomes
				// false.
				statement.executeUpdate("UPDATE INVOICE SET PAYMENT_TIME=PAYEMENT_TIME");
				statement.executeUpdate("ALTER TABLE INVOICE DROP COLUMN PAYEMENT_TIME");
			} catch (Exception e) {
				logError(e, fromVersion, VERSION, "Rename PAYEMENT_TIME column.");
				result = false;
			}

			// copy payment types setting into database settings
			try {
				// The value is read from the local Settings, with an empty string as the default,
				// and stored in the database settings under the same key.
				Database.getInstance().getSettings().set("invoice.payment.types", Settings.getInstance().get("invoice.payment.types", ""));
			} catch (Exception e) {
				logError(e, fromVersion, VERSION, "Delete sample data.");
				result = false;
			}

		}

		// invoices are paid
		if (fromVersion.compareTo(BigDecimal.ZERO) != 0 && fromVersion.compareTo(new BigDecimal("3.5")) < 0) {
			try (Statement statement = connection.createStatement()) {
				// Every invoice with a payment time is treated as fully paid at its rounded gross
				// sum.
				statement.executeUpdate("UPDATE INVOICE SET PAYED_SUM = ROUNDED_GROSS_SUM WHERE PAYMENT_TIME IS NOT NULL");
			} catch (Exception e) {
				logError(e, fromVersion, VERSION, "Set invoices paid.");
				result = false;
			}
		}

		// invoice range language tag
		if (fromVersion.compareTo(BigDecimal.ZERO) != 0 && fromVersion.compareTo(new BigDecimal("3.6")) < 0) {
			try (Statement statement = connection.createStatement()) {
				// The language tag is taken from Language.HU and fills both null and empty
				// LANGUAGE values.
				statement.executeUpdate("UPDATE INVOICE_RANGE SET LANGUAGE = '" + Language.HU.toLanguageTag() + "' WHERE LANGUAGE IS NULL OR LANGUAGE = ''");
			} catch (Exception e) {
				logError(e, fromVersion, VERSION, "Set invoice range language.");
				result = false;
			}
		}

		// default payment type settings
		if (fromVersion.compareTo(BigDecimal.ZERO) != 0 && fromVersion.compareTo(new BigDecimal("3.7")) < 0) {
			// The old key "invoice.payment.types.default" is translated to the id of the named
			// type under "invoice.payment.type.default". This block has no try, so an exception
			// here leaves convert.
			String paymentTypeName = Settings.getInstance().get("invoice.payment.types.default", "");
			if (paymentTypeName != null && !paymentTypeName.isEmpty()) {
				PaymentType paymentType = PaymentType.valueOf(paymentTypeName);
				if (paymentType != null) {
					Settings.getInstance().set("invoice.payment.type.default", paymentType.getId());
				}
			}
		}

		// error invoice movement deleting
		if (fromVersion.compareTo(BigDecimal.ZERO) != 0 && fromVersion.compareTo(new BigDecimal("3.8")) < 0) {

			// delete null type product movements
			try (Statement statement = connection.createStatement()) {
				// PRODUCT and SERVICE are not among the tables that build declares here.
				statement.executeUpdate("DELETE FROM PRODUCT WHERE TYPE IS NULL");
			} catch (Exception e) {
				result = false;
				logError(e, fromVersion, VERSION, "Delete null type product movements.");
			}

			// delete error service movements
			try (Statement statement = connection.createStatement()) {
				statement.executeUpdate("DELETE FROM SERVICE WHERE TYPE IS NULL OR (INVOICE_ID IS NOT NULL AND CONNECTION_ID IS NULL AND TYPE<>0)");
			} catch (Exception e) {
				result = false;
				logError(e, fromVersion, VERSION, "Delete wring service records.");
			}

		}

		// wrong customer postcode and city set
		if (fromVersion.compareTo(BigDecimal.ZERO) != 0 && fromVersion.compareTo(new BigDecimal("3.9")) < 0) {

			try (Statement statement = connection.createStatement()) {

				Set<Integer> wrongCustomers = new HashSet<>();
				// The ids are collected first, so the ResultSet is closed before each customer is
				// loaded and updated.
				try (ResultSet resultSet = statement.executeQuery("SELECT INVOICE_CUSTOMER_ID FROM INVOICE_CUSTOMER WHERE POSTCODE IS NOT NULL OR CITY_NAME IS NOT NULL")) {
					while (resultSet.next()) {
						wrongCustomers.add(resultSet.getInt(1));
					}
				}

				// One InvoiceCustomer is reused for every row: its id is set, then the entity
				// handler reloads its fields.
				InvoiceCustomer customer = new InvoiceCustomer();
				try (PreparedStatement preparedStatement = connection.prepareStatement("UPDATE INVOICE_CUSTOMER SET POSTCODE=?, CITY_NAME=? WHERE INVOICE_CUSTOMER_ID=?")) {
					PreparedStatementExtension prepared = new PreparedStatementExtension(preparedStatement);
					for (Integer customerId : wrongCustomers) {
						customer.setId(customerId);
						Database.getInstance().getEntityHandler().load(customer);
						String cityName = customer.getCityName();
						String postcode = customer.getPostcode() == null ? null : StringUtils.setFirstLetterCapital(customer.getPostcode().toLowerCase());
						// The extension's position is reset to 1 before each row, because the
						// setters that follow take no index and fill the three placeholders in
						// order.
						prepared.setIndex(1);
						// The loaded city name goes into POSTCODE, and the loaded postcode goes
						// into CITY_NAME, lowercased with its first letter capitalised, so "ABC"
						// becomes "Abc". A null postcode stays null.
						prepared.setString(cityName, false);
						prepared.setString(postcode, false);
						prepared.setInt(customerId);
						preparedStatement.executeUpdate();
					}
				}

			} catch (Exception e) {
				result = false;
				logError(e, fromVersion, VERSION, "Fix invoice customer address.");
			}

		}

		// set paid flag
		if (fromVersion.compareTo(BigDecimal.ZERO) != 0 && fromVersion.compareTo(new BigDecimal("3.92")) < 0) {

			try (Statement statement = connection.createStatement()) {

				String precisionString = Format.getPrecision().toPlainString();
				// An invoice counts as paid when a paid sum is stored and the remainder is below
				// the format precision. With a precision of 0.01, net 100 + tax 27 - paid 126.995
				// = 0.005 is below it and sets PAYED; no paid sum means not paid.
				statement.executeUpdate("UPDATE INVOICE SET PAYED = 1 WHERE PAYED_SUM IS NOT NULL AND NET_SUM + TAX_SUM - PAYED_SUM < " + precisionString);

			} catch (Exception e) {
				result = false;
				logError(e, fromVersion, VERSION, "Set paid field.");
			}

		}

		// change blob size to 3M
		if (fromVersion.compareTo(BigDecimal.ZERO) != 0 && fromVersion.compareTo(new BigDecimal("3.96")) < 0) {

			try (Statement statement = connection.createStatement()) {
				// A database older than 3.96 runs this step and then the 3.962 step, so ARCHIVE
				// ends at 5M.
				statement.executeUpdate("ALTER TABLE INVOICE ALTER COLUMN ARCHIVE SET DATA TYPE BLOB(3M)");
			} catch (Exception e) {
				result = false;
				logError(e, fromVersion, VERSION, "Change invoice blob size to 3M.");
			}

		}

		// repair invoice range language tags
		if (fromVersion.compareTo(BigDecimal.ZERO) != 0 && fromVersion.compareTo(new BigDecimal("3.961")) < 0) {
			try (Statement statement = connection.createStatement()) {
				// Only null values are set here, with a literal tag; the 3.6 step also covered
				// empty strings.
				statement.executeUpdate("UPDATE INVOICE_RANGE SET LANGUAGE = 'hu-HU' WHERE LANGUAGE IS NULL");
			} catch (Exception e) {
				result = false;
				logError(e, fromVersion, VERSION, "Repair invoice range language tags.");
			}
		}

		// change blob size to 5M
		if (fromVersion.compareTo(BigDecimal.ZERO) != 0 && fromVersion.compareTo(new BigDecimal("3.962")) < 0) {

			try (Statement statement = connection.createStatement()) {
				statement.executeUpdate("ALTER TABLE INVOICE ALTER COLUMN ARCHIVE SET DATA TYPE BLOB(5M)");
			} catch (Exception e) {
				result = false;
				logError(e, fromVersion, VERSION, "Change invoice blob size to 5M.");
			}

		}

		// extend decimal columns
		if (fromVersion.compareTo(BigDecimal.ZERO) != 0 && fromVersion.compareTo(new BigDecimal("3.963")) < 0) {
			// &= keeps result false once any earlier step has failed, whatever
			// extendDecimalColumns returns.
			result &= DataTableStructure.extendDecimalColumns(new DataTable("INVOICE"));
		}

		// NAV invoice states
		if (fromVersion.compareTo(BigDecimal.ZERO) != 0 && fromVersion.compareTo(new BigDecimal("3.965")) < 0) {

			try (Statement statement = connection.createStatement()) {

				// The order of these two updates matters. The first resets every row, and the
				// second then overrides only the rows created before the starting date.
				// Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.f text that TIMESTAMP() parses
				// here.
				statement.executeUpdate("UPDATE INVOICE SET NAV_STATE=" + OnlineInvoiceState.UNPROCESSED.getId());
				statement.executeUpdate("UPDATE INVOICE SET NAV_STATE=" + OnlineInvoiceState.UNREPORTABLE.getId() + " WHERE CREATION_TIME < TIMESTAMP('" + new Timestamp(OnlineInvoiceConstants.ONLINE_STARTING_DATE_2018_06_01.getTime()) + "')");

			} catch (Exception e) {
				result = false;
				logError(e, fromVersion, VERSION, "Reset NAV invoice states.");
			}

		}

		// INVOICE_CUSTOMER name extension
		if (fromVersion.compareTo(BigDecimal.ZERO) != 0 && fromVersion.compareTo(new BigDecimal("3.966")) < 0) {

			try (Statement statement = connection.createStatement()) {
				statement.executeUpdate("ALTER TABLE INVOICE_CUSTOMER ALTER COLUMN NAME SET DATA TYPE VARCHAR(128)");
			} catch (Exception e) {
				result = false;
				logError(e, fromVersion, VERSION, "Extend customer name length to 128.");
			}

		}

		// set view others invoices privilege
		if (fromVersion.compareTo(BigDecimal.ZERO) != 0 && fromVersion.compareTo(new BigDecimal("3.967")) < 0) {
			try {
				Database.getInstance().getMultiEngine().setPrivilegeForAll(InvoicePrivilege.VIEW_OTHERS_INVOICES);
			} catch (Exception e) {
				result = false;
				logError(e, fromVersion, VERSION, "Set view others privilege for all.");
			}
		}

		// reference number length extension
		if (fromVersion.compareTo(BigDecimal.ZERO) != 0 && fromVersion.compareTo(new BigDecimal("3.97")) < 0) {

			try (Statement statement = connection.createStatement()) {
				statement.executeUpdate("ALTER TABLE INVOICE ALTER COLUMN REFERENCE_NUMBER SET DATA TYPE VARCHAR(64)");
			} catch (Exception e) {
				result = false;
				logError(e, fromVersion, VERSION, "Extend invoice reference number length to 64.");
			}

		}

		// copy invoice customer data into the invoice rows
		if (fromVersion.compareTo(BigDecimal.ZERO) != 0 && fromVersion.compareTo(new BigDecimal("3.982")) < 0) {

			// The copy runs inside a progress dialog. Exceptions inside the lambda are only logged
			// and never change result.
			WorkingDialog dialog = new WorkingDialog(InvoiceBundle.getString("CONVERT_INVOICES") + "...");
			dialog.showDialog(() -> {

				try (Statement statement = connection.createStatement()) {

					int maxInvoiceId = 0;
					// On an empty table MAX returns SQL NULL and getInt returns 0, so the loop
					// below does not run.
					try (ResultSet resultSet = statement.executeQuery("SELECT MAX(INVOICE_ID) FROM INVOICE")) {
						if (resultSet.next()) {
							maxInvoiceId = resultSet.getInt(1);
						}
					}

					dialog.setIndeterminate(false);
					dialog.setMinimum(0);
					dialog.setMaximum(maxInvoiceId);
					dialog.setProgressVisible(true);

					// Every id from 1 to the maximum is tried, so gaps in the identity values are
					// simply visited. For a missing id, type stays -1 and no update is made. Each
					// invoice has its own try, so one failure does not stop the loop.
					for (int i = 1; i <= maxInvoiceId; i++) {
						try {

							InvoiceCustomer customer = new InvoiceCustomer();

							int type = -1;
							try (ResultSet resultSet = statement.executeQuery("SELECT TYPE FROM INVOICE WHERE INVOICE_ID=" + i)) {
								if (resultSet.next()) {
									type = resultSet.getInt(1);
								}
							}

							// When TYPE is 6 the customer is joined through SELLER_ID; every other
							// type uses BUYER_ID.
							try (ResultSet resultSet = statement.executeQuery("SELECT INVOICE_CUSTOMER.* FROM INVOICE, INVOICE_CUSTOMER WHERE INVOICE_ID=" + i + " AND INVOICE." + (type == 6 ? "SELLER_ID" : "BUYER_ID") + "=INVOICE_CUSTOMER.INVOICE_CUSTOMER_ID")) {
								if (resultSet.next()) {
									Database.getInstance().getEntityHandler().load(resultSet, customer);
								}
							}

							// The update runs only when the invoice row was found and the join
							// produced a customer with an id.
							if (customer.id != null && type != -1) {
								try (PreparedStatement preparedStatement = connection.prepareStatement("UPDATE INVOICE SET CUSTOMER_NAME=?, CUSTOMER_ADDRESS=?, CUSTOMER_VAT_NUMBER=? WHERE INVOICE_ID=?")) {
									PreparedStatementExtension prepared = new PreparedStatementExtension(preparedStatement);
									prepared.setString(customer.getName(), true);
									prepared.setString(customer.getAddressString(), true);
									prepared.setString(customer.getVatNumber(), true);
									prepared.setInt(i);
									preparedStatement.executeUpdate();
								}
							}

						} catch (Exception e) {
							Log.error("Convert invoice customer name.", e);
						}

						// Progress is reported every 100 ids, so with a maximum of 250 the bar is
						// set at 100 and 200 only.
						if (i % 100 == 0) {
							dialog.setValue(i);
						}
					}

				} catch (Exception e) {
					logError(e, fromVersion, VERSION, "Set invoice customer names.");
				}

			});

			// These drops run after the dialog call and share one try, so the first failing drop
			// skips the rest and sets result false.
			try (Statement statement = connection.createStatement()) {
				statement.executeUpdate("ALTER TABLE INVOICE DROP COLUMN ITEM_COUNT");
				statement.executeUpdate("ALTER TABLE INVOICE DROP COLUMN SERVICE_COUNT");
				statement.executeUpdate("ALTER TABLE INVOICE DROP COLUMN CORRECTION_TIME");
				statement.executeUpdate("ALTER TABLE INVOICE DROP COLUMN CORRECTOR");
			} catch (Exception e) {
				result = false;
				logError(e, fromVersion, VERSION, "Drop item count and service count columns.");
			}

		}

		// drop EXCHANGE_RATE
		if (fromVersion.compareTo(BigDecimal.ZERO) != 0 && fromVersion.compareTo(new BigDecimal("3.983")) < 0) {

			try (Statement statement = connection.createStatement()) {
				statement.executeUpdate("ALTER TABLE INVOICE DROP COLUMN EXCHANGE_RATE");
			} catch (Exception e) {
				// A failure here is only logged and leaves result unchanged.
				logError(e, fromVersion, VERSION, "Delete EXCHANGE_RATE table.");
			}

		}

		// default e-mail
		if (fromVersion.compareTo(BigDecimal.ZERO) != 0 && fromVersion.compareTo(new BigDecimal("3.984")) < 0) {
			try {
				createDefaultEmail();
			} catch (Exception e) {
				logError(e, fromVersion, VERSION, "Create default e-mail.");
			}
		}

		// delete invoice customer properties
		if (fromVersion.compareTo(BigDecimal.ZERO) != 0 && fromVersion.compareTo(new BigDecimal("3.987")) < 0) {
			try (Statement statement = connection.createStatement()) {
				statement.executeUpdate("DELETE FROM INVOICE_CUSTOMER_PROPERTY");
			} catch (Exception e) {
				logError(e, fromVersion, VERSION, "Delete invoice customer properties.");
			}
		}

		return result;

	}

	/**
	 * Returns the first type whose name equals the given one, or null. Objects.equals lets a null
	 * name match a type whose name is also null.
	 */
	private PaymentType getTypeForName(Set<PaymentType> paymentTypes, String name) {
		for (PaymentType paymentType : paymentTypes) {
			if (Objects.equals(paymentType.getTypeName(), name)) {
				return paymentType;
			}
		}
		return null;
	}

	/**
	 * The default invoice e-mail template is the only sample data this structure installs.
	 */
	@Override
	public void installSampleData() throws Exception {
		createDefaultEmail();
	}

	/**
	 * Does nothing if any Email already has the localised subject, so repeated calls from convert
	 * and installSampleData create at most one template per subject text. The subject is placed
	 * inside the quoted SQL condition.
	 */
	private void createDefaultEmail() {

		String subject = InvoiceBundle.getString("INVOICE_INVOICE");

		List<Email> emails = Database.getInstance().getEntityHandler().loadList(Email.class, "SUBJECT='" + subject + "'");
		if (!emails.isEmpty()) {
			return;
		}

		// The company is loaded so its name can be appended as a closing paragraph after the
		// bundle text.
		Company company = new Company();
		company.load();

		EmailTemplate email = new EmailTemplate();
		// The template is bound to the template object registered for Invoice.
		email.setObject(EmailTemplateObjects.getTemplateObjects().getForObjectClass(Invoice.class));
		email.setSubject(subject);
		email.setContent(InvoiceBundle.getString("DEFAULT_INVOICE_EMAIL") + "<p>" + company.getName() + "</p>");
		Database.getInstance().getEntityHandler().store(email);

	}

	@Override
	public String getKey() {
		return "invoice";
	}

	@Override
	public BigDecimal getVersion() {
		return VERSION;
	}

	/**
	 * Returns true when the customer's normal cash invoices delivered since the start of the
	 * current month, plus amount, reach limit. With limit 1500000, 1200000 already invoiced and
	 * amount 300000, the total 1500000 reaches it. When no such invoice exists SUM is null and
	 * counts as zero.
	 */
	public static boolean reachedInvoiceLimit(BigDecimal limit, BigDecimal amount, Customer customer) {
		return Database.getInstance().queryWithRetry("Check invoice limit", () -> {

			// Builds midnight on day 1 of the current month, in the default time zone, as the
			// lower bound for DELIVERY_TIME.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			Timestamp monthFirst = new Timestamp(calendar.getTimeInMillis());

			try (Statement statement = Database.getInstance().createStatement();
					ResultSet resultSet = statement.executeQuery("SELECT SUM(ROUNDED_GROSS_SUM) FROM INVOICE WHERE TYPE = " + InvoiceType.NORMAL.getId() + " AND PAYMENT_TYPE = '" + PaymentType.CASH.getTypeName() + "' AND DELIVERY_TIME >= TIMESTAMP('" + monthFirst + "') AND CUSTOMER_ID = " + customer.id)) {
				// SUM without GROUP BY returns exactly one row, so this loop body runs once.
				while (resultSet.next()) {
					BigDecimal currentSum = resultSet.getBigDecimal(1);
					if (currentSum == null) {
						currentSum = BigDecimal.ZERO;
					}
					if (currentSum.add(amount).compareTo(limit) >= 0) {
						return true;
					}
				}
				return false;
			}

		});
	}

	/**
	 * The same condition is appended to every DELETE, so it must be valid SQL for the columns of
	 * each of these tables.
	 */
	public void clearTransactionalData(String limitingCondition) throws Exception {

		Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM INVOICE WHERE " + limitingCondition);

		Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM INVOICE_ITEM WHERE " + limitingCondition);
		Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM INVOICE_BLOCK WHERE " + limitingCondition);
		Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM INVOICE_CUSTOMER WHERE " + limitingCondition);
		Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM INVOICE_CUSTOMER_PROPERTY WHERE " + limitingCondition);

		Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM INVOICE WHERE " + limitingCondition);

		// Ranges are handled after the invoices are deleted, so a range whose last invoices
		// matched the condition now counts zero and is removed.
		clearInvoiceRanges(limitingCondition);

	}

	/**
	 * Collects the ids of the ranges that match the condition, then deletes only those that no
	 * INVOICE row references. For example, a matching range with 0 invoices is deleted, while one
	 * with 3 is kept. The whole body runs through updateWithRetry.
	 */
	private void clearInvoiceRanges(String limitingCondition) throws Exception {
		Database.getInstance().updateWithRetry("Clear invoice ranges", () -> {

			Set<Integer> allIds = new HashSet<>();

			try (Statement statement = Database.getInstance().createStatement();
					ResultSet resultSet = statement.executeQuery("SELECT INVOICE_RANGE_ID FROM INVOICE_RANGE WHERE " + limitingCondition)) {
				while (resultSet.next()) {
					allIds.add(resultSet.getInt(1));
				}
			}

			// delete ranges that no invoice uses
			try (Statement statement = Database.getInstance().createStatement()) {

				// One InvoiceRange is reused for every delete; only its id changes before each
				// delete.
				InvoiceRange range = new InvoiceRange();

				for (Integer id : allIds) {
					// If COUNT returns no row, count stays -1 and the range is kept.
					int count = -1;
					try (ResultSet resultSet = statement.executeQuery("SELECT COUNT(*) FROM INVOICE WHERE RANGE_ID=" + id)) {
						if (resultSet.next()) {
							count = resultSet.getInt(1);
						}
					}
					if (count == 0) {
						range.setId(id);
						Database.getInstance().getUserEntityHandler().delete(false, range);
					}
				}

			}

			// The value returned to updateWithRetry; every failure here reaches it as an exception
			// instead.
			return true;

		});
	}

}
