/*
 * Maps rows of the CASH_CERTIFICATE table to CashCertificate objects and back, and answers the
 * register's queries about them: reporting, cancellation, running balances and income/outcome
 * totals. Every database call runs as a lambda passed to Database.getInstance().queryWithRetry or
 * updateWithRetry, and most callers turn a null result from those into false, an empty list or
 * zeros. The BALANCE column holds a running total ordered by CASH_CERTIFICATE_ID, which
 * getBalance, cancelCertificate and recalculateBalanceFrom all rely on. A certificate is tied to a
 * report through REPORT_ID and REPORT_NUMBER, which closeCertificates sets and openCertificates
 * clears.
 */
package net.norvoto.ws3.cashregister.database;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.StringUtils;
import net.norvoto.commons.TimeUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.EntityLogic;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws3.cashregister.exception.InternalErrorException;
import net.norvoto.ws3.cashregister.structure.CashCertificate;
import net.norvoto.ws3.cashregister.structure.CashCertificateState;
import net.norvoto.ws3.cashregister.structure.CashCertificateType;

public class CashCertificateEntityHandler extends EntityLogic<CashCertificate>
{
	/**
	 * The column order here is the order in which store sets its parameters, sixteen in all, so a
	 * column added or moved must be matched there.
	 */
	private static final String INSERTION_STATEMENT =
			"INSERT INTO CASH_CERTIFICATE " +
			"(TYPE,STATE,REFERENCE_ID,REFERENCE_NUMBER,REPORT_ID," +
			"REPORT_NUMBER,CONNECTION_ID,CONNECTION_KEY,DATE,AMOUNT," +
			"BALANCE,CUSTOMER_ID,CUSTOMER_NAME,CASHIER_ID,CASHIER_NAME,NOTES) " +
			"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Same sixteen columns in the same order as the insert, with the certificate id as the
	 * seventeenth parameter for the WHERE clause.
	 */
	private static final String UPDATE_STATEMENT =
			"UPDATE CASH_CERTIFICATE SET " +
			"TYPE=?,STATE=?,REFERENCE_ID=?," +
			"REFERENCE_NUMBER=?,REPORT_ID=?," +
			"REPORT_NUMBER=?,CONNECTION_ID=?," +
			"CONNECTION_KEY=?,DATE=?,AMOUNT=?," +
			"BALANCE=?,CUSTOMER_ID=?,CUSTOMER_NAME=?," +
			"CASHIER_ID=?,CASHIER_NAME=?,NOTES=? " +
			"WHERE CASH_CERTIFICATE_ID=?";

	/**
	 * Fills the scalar fields from the current row first, because the data table and the item list
	 * that follow are looked up by the id read here; the parent load runs last.
	 */
	@Override
	public void load (ResultSet results, CashCertificate certificate) throws Exception
	{
		// Casting getObject keeps an SQL NULL as null, whereas getInt would turn it into 0.
		certificate.id = (Integer) results.getObject("CASH_CERTIFICATE_ID");
		certificate.type = CashCertificateType.valueOf(
				(Integer) results.getObject("TYPE") );
		// STATE is read with getShort, so a NULL in that column arrives as 0 rather than null.
		certificate.state = CashCertificateState.valueOf(
				results.getShort("STATE") );
		certificate.referenceId = (Integer) results.getObject("REFERENCE_ID");
		certificate.referenceNumber = results.getString("REFERENCE_NUMBER");
		certificate.reportId = (Integer) results.getObject("REPORT_ID");
		certificate.reportNumber = results.getString("REPORT_NUMBER");
		// The connection is rebuilt from the same result row.
		certificate.connection = RecordConnection.load(results);
		certificate.date = results.getTimestamp("DATE");
		certificate.amount = results.getBigDecimal("AMOUNT");
		certificate.balance = results.getBigDecimal("BALANCE");
		certificate.customerId = (Integer) results.getObject("CUSTOMER_ID");
		certificate.customerName = results.getString("CUSTOMER_NAME");
		certificate.cashierId = (Integer) results.getObject("CASHIER_ID");
		certificate.cashierName = results.getString("CASHIER_NAME");
		certificate.notes = results.getString("NOTES");

		// Data
		certificate.data = new DataTable("CASH_CERTIFICATE");
		// The data table is keyed by the certificate id, so the id must already be set before load
		// is called.
		certificate.data.setRecordId(certificate.id);
		certificate.data.load();

		// Items
		certificate.items = CashItemEntityHandler.loadListForCertificate(certificate);

		// Parent
		super.load(results, certificate);
	}

	/**
	 * Inserts when the id is null and updates otherwise; the insert asks the driver for generated
	 * keys so the new id can be written back into the object. The result is whatever
	 * updateWithRetry returns for the lambda.
	 */
	@Override
	public boolean store (CashCertificate certificate)
	{
		return Database.getInstance().updateWithRetry(
				"Insert / Update cash certificate.",
				() ->
				{
					try(PreparedStatement statement =
							Database.getInstance().prepareStatement(
									certificate.id == null
											? INSERTION_STATEMENT
											: UPDATE_STATEMENT,
									certificate.id != null
											? PreparedStatement.NO_GENERATED_KEYS
											: PreparedStatement.RETURN_GENERATED_KEYS) )
					{
						// Set values
						PreparedStatementExtension statementExtension = new PreparedStatementExtension(statement);

						// Parameters are set without indexes, one after another, so each setter
						// here must stay in the same order as the columns in the insert and update
						// statements.
						statementExtension.setInt(certificate.type == null ? null : certificate.type.getId());
						// Unlike type, state is dereferenced without a null check, so a
						// certificate must have a state before it is stored.
						statementExtension.setShort(certificate.state.id.shortValue());
						statementExtension.setInt(certificate.referenceId);
						statementExtension.setString(StringUtils.maximizeString(certificate.referenceNumber, 32, true), true);
						statementExtension.setInt(certificate.reportId);
						statementExtension.setString(StringUtils.maximizeString(certificate.reportNumber, 32, true), true);
						// A missing connection stores NULL for both the connection id and the
						// connection key.
						statementExtension.setInt(certificate.connection == null ? null : certificate.connection.getId());
						statementExtension.setString(certificate.connection == null ? null : certificate.connection.getKey(), false);
						statementExtension.setDate(certificate.date);
						statementExtension.setBigDecimal(certificate.amount);
						statementExtension.setBigDecimal(certificate.balance);
						statementExtension.setInt(certificate.customerId);
						statementExtension.setString(StringUtils.maximizeString(certificate.customerName, 128, true), true);
						statementExtension.setInt(certificate.cashierId);
						statementExtension.setString(StringUtils.maximizeString(certificate.cashierName, 128, true), false);
						statementExtension.setString(StringUtils.maximizeString(certificate.notes, 256, true), true);
						// Only the update statement has the seventeenth parameter, the WHERE id.
						if (certificate.id != null)
						{
							statementExtension.setInt(certificate.id);
						}

						// Execute
						statement.executeUpdate();

						// Get the ID
						if (certificate.id == null)
						{
							// If the driver returns no key, the id stays null and the data table
							// below is not stored.
							try(ResultSet ids = statement.getGeneratedKeys())
							{
								if (ids != null && ids.next())
								{
									certificate.id = ids.getInt(1);
								}
							}
						}

						// Close statement
						statement.close();

						// Store system data
						if (certificate.id != null)
						{
							// A certificate built in memory and never loaded has no data table
							// yet; its record id is set to the id, possibly just generated, before
							// it is stored.
							if (certificate.data == null)
							{
								certificate.data = new DataTable("CASH_CERTIFICATE");
							}
							certificate.data.setRecordId(certificate.id);
							certificate.data.store();

							// Runs only once the row has an id, after the data table has been
							// written.
							loadSystemData(certificate);
						}
					}

					return true;
				});
	}

	/**
	 * Only unreported rows count. MIN over no rows still yields one row holding NULL, so the
	 * result is null when every certificate is reported. getDate drops the time of day.
	 */
	public static Date getOldestCertificateDate ()
	{
		return Database.getInstance().queryWithRetry(
				"Get oldest unclosed certificate.",
				() -> {
					try (Statement statement  = Database.getInstance().createStatement())
					{
						ResultSet results = statement.executeQuery(
								"SELECT MIN(DATE) FROM CASH_CERTIFICATE " +
								"WHERE REPORT_ID IS NULL");
						if (results.next())
						{
							return results.getDate(1);
						}
					}

					return null;
				});
	}

	/**
	 * Counts unreported rows from the earliest to the latest time of the given day, both ends
	 * inclusive. The two timestamps are written into the SQL as text through Timestamp.toString. A
	 * null result from the retry wrapper becomes false.
	 */
	public static boolean hasUnreportedCertificateAtDate (final Date date)
	{
		final Boolean certificate = Database.getInstance().queryWithRetry(
				"Get oldest unclosed certificate.",
				() ->
				{
					final Timestamp startingTime = new Timestamp(TimeUtils.earliestTime(date).getTime());
					final Timestamp endingTime = new Timestamp(TimeUtils.latestTime(date).getTime());

					try (Statement statement  = Database.getInstance().createStatement())
					{
						ResultSet results = statement.executeQuery(
								"SELECT COUNT(*) FROM CASH_CERTIFICATE " +
								"WHERE DATE>=TIMESTAMP('" + startingTime + "') AND " +
								"DATE<=TIMESTAMP('" + endingTime + "') AND " +
								"REPORT_ID IS NULL");
						if (results.next())
						{
							return 0 < results.getInt(1);
						}
					}

					return null;
				});

		return certificate != null ? certificate : false;
	}

	/**
	 * "Last" means the highest CASH_CERTIFICATE_ID, not the latest DATE. A non-null excludingId
	 * leaves that one row out. An empty table gives null.
	 */
	public static Date getLastCertificateDate (Integer excludingId)
	{
		return Database.getInstance().queryWithRetry(
				"Get last certificate date.",
				() -> {
					try (Statement statement  = Database.getInstance().createStatement())
					{
						ResultSet results = statement.executeQuery(
								"SELECT DATE FROM CASH_CERTIFICATE" +
								(excludingId == null ? "" : (" WHERE CASH_CERTIFICATE_ID<>" + excludingId)) +
								" ORDER BY CASH_CERTIFICATE_ID DESC FETCH FIRST ROW ONLY");
						if (results.next())
						{
							return results.getDate(1);
						}
					}

					return null;
				});
	}

	/**
	 * Assigns the report to every row whose DATE lies in the inclusive range. Rows are matched by
	 * date alone, so rows in the range that already carry a report id are reassigned too.
	 */
	public static boolean closeCertificates (Date startingDate, Date closingDate, Integer reportId, String reportNumber)
	{
		return Database.getInstance().updateWithRetry(
				"Close cash certificates.",
				() -> {
					try(PreparedStatement statement = Database.getInstance().prepareStatement(
							"UPDATE CASH_CERTIFICATE SET REPORT_ID=?, REPORT_NUMBER=? " +
							"WHERE DATE>=? AND DATE<=?"))
					{
						// Set values
						PreparedStatementExtension statementExtension = new PreparedStatementExtension(statement);
						statementExtension.setInt(reportId);
						statementExtension.setString(reportNumber, true);
						statementExtension.setDate(startingDate);
						statementExtension.setDate(closingDate);

						// Execute
						statement.executeUpdate();
					}

					return true;
				});
	}

	/**
	 * Undoes closeCertificates for one report by clearing both report columns on its rows, so they
	 * count as unreported again.
	 */
	public static boolean openCertificates (Integer reportId)
	{
		return Database.getInstance().updateWithRetry(
				"Open cash certificates.",
				() -> {
					try(PreparedStatement statement = Database.getInstance().prepareStatement(
							"UPDATE CASH_CERTIFICATE SET REPORT_ID=NULL, REPORT_NUMBER=NULL " +
							"WHERE REPORT_ID=?"))
					{
						// Set values
						PreparedStatementExtension statementExtension = new PreparedStatementExtension(statement);
						statementExtension.setInt(reportId);

						// Execute
						statement.executeUpdate();
					}

					return true;
				});
	}

	/**
	 * In one statement the state becomes CANCELLED, the amount becomes 0 and the row's own balance
	 * drops by the old amount, since the right-hand side uses the values from before the update.
	 * For example, a balance of 300 with an amount of 50 becomes 250. Later rows keep their
	 * balances until recalculateBalanceFrom rewrites them. In memory only the state field changes,
	 * and only after the update succeeds.
	 */
	public static boolean cancelCertificate (CashCertificate certificate)
	{
		return Database.getInstance().updateWithRetry(
				"Cancel cash certificates.",
				() -> {
					try(PreparedStatement statement = Database.getInstance().prepareStatement(
							"UPDATE CASH_CERTIFICATE " +
							"SET STATE=?, AMOUNT=0, BALANCE=BALANCE-AMOUNT " +
							"WHERE CASH_CERTIFICATE_ID=?"))
					{
						// Set values
						PreparedStatementExtension statementExtension = new PreparedStatementExtension(statement);
						statementExtension.setShort(CashCertificateState.CANCELLED.id.shortValue());
						statementExtension.setInt(certificate.id);

						// Execute
						statement.executeUpdate();

						// Update state
						certificate.state = CashCertificateState.CANCELLED;
					}

					return true;
				});
	}

	/**
	 * True only when the certificate's id equals the highest id in the table. An empty table or a
	 * null id gives false.
	 */
	public static boolean isLastCertificate (CashCertificate certificate)
	{
		final Boolean result = Database.getInstance().queryWithRetry(
				"Check if certificate is last.",
				() ->
				{
					try (Statement statement  = Database.getInstance().createStatement())
					{
						ResultSet results = statement.executeQuery(
								"SELECT CASH_CERTIFICATE_ID FROM CASH_CERTIFICATE " +
								"ORDER BY CASH_CERTIFICATE_ID DESC FETCH FIRST ROW ONLY");
						if(results.next())
						{
							return Objects.equals(results.getInt(1), certificate.id);
						}
					}

					return null;
				});

		return result != null ? result : false;
	}

	/**
	 * The balance of the row with the highest id, which is the current running total. It is null
	 * when the table is empty.
	 */
	public static BigDecimal getBalance ()
	{
		return Database.getInstance().queryWithRetry(
				"Get balance.",
				() ->
				{
					try (Statement statement  = Database.getInstance().createStatement())
					{
						ResultSet results = statement.executeQuery(
								"SELECT BALANCE FROM CASH_CERTIFICATE " +
								"ORDER BY CASH_CERTIFICATE_ID DESC FETCH FIRST ROW ONLY");
						if(results.next())
						{
							return results.getBigDecimal(1);
						}
					}

					return null;
				});
	}

	/**
	 * Takes the balance of the nearest earlier row, or zero when there is none, then walks every
	 * row from the given certificate onward in id order, adding each amount and writing the new
	 * balance. Example: an earlier balance of 100 and amounts 20 and -5 give balances of 120 and
	 * 115. With no earlier row the bound -1 takes in every row.
	 */
	public static boolean recalculateBalanceFrom (CashCertificate certificate)
	{
		return Database.getInstance().updateWithRetry(
				"Recalculate balances from.",
				() ->
				{
					final CashCertificate lastCertificate = getLastCertificateBefore(certificate);
					BigDecimal balance = lastCertificate == null ? BigDecimal.ZERO : lastCertificate.balance;

					try (Statement selectStatement = Database.getInstance().createStatement())
					{
						String sql =
								"SELECT CASH_CERTIFICATE_ID, AMOUNT " +
								"FROM CASH_CERTIFICATE " +
								"WHERE CASH_CERTIFICATE_ID>" + (lastCertificate == null ? -1 : lastCertificate.id) + " " +
								"ORDER BY CASH_CERTIFICATE_ID";
						try (PreparedStatement updateStatement = Database.getInstance().prepareStatement(
								"UPDATE CASH_CERTIFICATE " +
								"SET BALANCE = ? WHERE CASH_CERTIFICATE_ID = ?"))
						{
							PreparedStatementExtension statementExtension = new PreparedStatementExtension(updateStatement);

							// The select and the update use separate statements, so each row can
							// be updated while the result set is still being read.
							ResultSet results = selectStatement.executeQuery(sql);
							while(results.next())
							{
								Integer id = results.getInt(1);
								BigDecimal amount = results.getBigDecimal(2);

								balance = balance.add(amount);

								// Called before each row so that the two setters fill the balance
								// first and then the id.
								statementExtension.reset();
								statementExtension.setBigDecimal(balance);
								statementExtension.setInt(id);
								updateStatement.executeUpdate();
							}
						}
					}

					return true;
				});
	}

	/**
	 * Loads the complete row with the nearest lower id through the database's entity handler, so
	 * it arrives as a fully loaded certificate. Returns null when the certificate has the lowest
	 * id.
	 */
	public static CashCertificate getLastCertificateBefore (CashCertificate certificate)
	{
		return Database.getInstance().queryWithRetry(
				"Get last certificate before.",
				() -> {
					try (Statement statement  = Database.getInstance().createStatement())
					{
						ResultSet results = statement.executeQuery(
								"SELECT * FROM CASH_CERTIFICATE " +
								"WHERE CASH_CERTIFICATE_ID<" + certificate.id + " " +
								"ORDER BY CASH_CERTIFICATE_ID DESC FETCH FIRST ROW ONLY");
						if (results.next())
						{
							CashCertificate lastCertificate = new CashCertificate();
							Database.getInstance().getEntityHandler().load(results, lastCertificate);
							return lastCertificate;
						}
					}

					return null;
				});
	}

	/**
	 * Loads a list of cash certificates for a report.
	 * @param reportId The report ID. If null, an empty list is returned.
	 * @return The loaded cash certificates.
	 */
	public static List<CashCertificate> getCertificatesForReport (Integer reportId)
	{
		if(reportId == null)
		{
			return new ArrayList<CashCertificate>();
		}

		// Rows come back ordered by DATE, not by id.
		final List<CashCertificate> result = Database.getInstance().queryWithRetry(
				"Load cash certificates for report.",
				() -> {
					List<CashCertificate> cashCertificates = new ArrayList<CashCertificate>();
					try (Statement statement  = Database.getInstance().createStatement())
					{
						try(ResultSet results =
								statement.executeQuery(
										"SELECT * FROM CASH_CERTIFICATE " +
										"WHERE REPORT_ID=" + reportId + " " +
										"ORDER BY DATE"))
						{
							while(results.next())
							{
								CashCertificate certificate = new CashCertificate();
								Database.getInstance().getEntityHandler().load(results, certificate);
								cashCertificates.add(certificate);
							}
						}
					}

					return cashCertificates;
				});

		return result != null ? result : new ArrayList<>();
	}

	/**
	 * Loads a cash certificate with a given connection.
	 * @param connection The connection that the certificate must have.
	 * @return The cash certificate.
	 */
	public static CashCertificate getCertificateForConnection (RecordConnection connection)
	{
		// The connection supplies its own SQL condition, which is used as the WHERE clause. Only
		// the first matching id is read, and the certificate is then loaded by that id through the
		// entity handler.
		if(connection == null || !connection.isValid())
		{
			return null;
		}

		final CashCertificate result = Database.getInstance().queryWithRetry(
				"Get certificate with connection",
				() -> {
					try (Statement statement  = Database.getInstance().createStatement())
					{
						try(ResultSet results =
								statement.executeQuery(
										"SELECT CASH_CERTIFICATE_ID FROM CASH_CERTIFICATE " +
												"WHERE " + connection.getCondition()))
						{
							if(results.next())
							{
								CashCertificate certificate = new CashCertificate();
								certificate.id = results.getInt(1);
								Database.getInstance().getEntityHandler().load(certificate);
								return certificate;
							}
						}
					}

					return null;
				});

		return result;
	}

	/**
	 * Checks whether a certificate in normal state has a given connection.
	 * @param connection The connection that the certificate must have.
	 * @return True, if such a certificate exists, false if otherwise.
	 */
	public static boolean hasValidCertificateWithConnection (RecordConnection connection)
	{
		if(connection == null || !connection.isValid())
		{
			return false;
		}

		// Cancelled or otherwise non-NORMAL rows are ignored. FETCH FIRST ROW ONLY suffices
		// because only existence matters.
		final Boolean result = Database.getInstance().queryWithRetry(
				"Check certificate with connection",
				() ->
				{
					try (Statement statement  = Database.getInstance().createStatement())
					{
						try(ResultSet results =
								statement.executeQuery(
										"SELECT CASH_CERTIFICATE_ID FROM CASH_CERTIFICATE " +
												"WHERE STATE=" + CashCertificateState.NORMAL.id + " AND " +
												"(" + connection.getCondition() + ") " +
												"FETCH FIRST ROW ONLY"))
						{
							return results.next();
						}
					}
				});

		return result != null ? result : false;
	}

	/**
	 * Sums the amounts of cash certificates with dates between the starting date and the closing date.
	 * @param startingDate The starting date of the interval.
	 * @param closingDate The ending date of the interval.
	 * @return A tuple containing income, outcome in this order.
	 */
	public static BigDecimal[] getIncomeOutcome(Date startingDate, Date closingDate)
			throws InternalErrorException
	{
		// Positive amounts add to income at index 0. Every other amount is negated and added to
		// outcome at index 1, so a zero adds nothing. Example: amounts 50, -20 and 0 give {50,
		// 20}. Both dates must be non-null. Unlike hasUnreportedCertificateAtDate, the bounds are
		// the exact timestamps given, not widened to whole days.
		final BigDecimal[] result = Database.getInstance().queryWithRetry(
				"Load cash certificates for report.",
				() -> {
					BigDecimal[] incomeOutcome = new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO };

					try(Statement statement  = Database.getInstance().createStatement())
					{
						try(ResultSet results =
								statement.executeQuery("SELECT AMOUNT FROM CASH_CERTIFICATE " +
										"WHERE DATE>=TIMESTAMP('" + new Timestamp(startingDate.getTime()) + "') AND " +
										"DATE<=TIMESTAMP('" + new Timestamp(closingDate.getTime()) + "')"))
						{
							while(results.next())
							{
								BigDecimal amount = results.getBigDecimal(1);
								if(amount.compareTo(BigDecimal.ZERO) > 0)
								{
									incomeOutcome[0] = incomeOutcome[0].add(amount);
								}
								else
								{
									incomeOutcome[1] = incomeOutcome[1].add(amount.negate());
								}
							}
						}
					}

					return incomeOutcome;
				});

		return result != null ? result : new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO };
	}


	/**
	 * Finds out if any certificate has not been added to any report yet.
	 * @return True, if there is any unreported certificate, false if otherwise.
	 */
	public static boolean hasUnreportedCertificate ()
	{
		// Any row with a null REPORT_ID is enough; only the first match is fetched.
		final Boolean result = Database.getInstance().queryWithRetry(
				"Has unreported certificate.",
				() ->
				{
					try (Statement statement  = Database.getInstance().createStatement())
					{
						try(ResultSet results =
								statement.executeQuery(
										"SELECT CASH_CERTIFICATE_ID FROM CASH_CERTIFICATE " +
												"WHERE REPORT_ID IS NULL "+
												"FETCH FIRST ROW ONLY"))
						{
							return results.next();
						}
					}
				});

		return result != null ? result : false;
	}
}
