/*
 * Creates, updates and deletes cash reports, each of which closes the certificates in its date
 * range. Store takes a reference number, widens the range to whole days, totals income and outcome
 * over it, saves the report and then closes the certificates. Update reopens the report's
 * certificates and closes them again with the new range. Delete reopens them and steps the number
 * range back. The two getNext methods suggest the start date and start value for the next report
 * from the last one.
 */
package net.norvoto.ws3.cashregister.logic;

import icon.tango.TangoIcon;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Icon;

import net.norvoto.commons.DateUtils;
import net.norvoto.commons.TimeUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.Transaction;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.numberrange.logic.NumberRangeLogic;
import net.norvoto.ws.numberrange.structure.NumberRange;
import net.norvoto.ws3.cashregister.database.CashCertificateEntityHandler;
import net.norvoto.ws3.cashregister.database.CashReportEntityHandler;
import net.norvoto.ws3.cashregister.exception.CashException;
import net.norvoto.ws3.cashregister.exception.InternalErrorException;
import net.norvoto.ws3.cashregister.structure.CashReport;

public class CashReportLogic extends CashAbstractLogic {

	/**
	 * All members are static, so the class is never instantiated.
	 */
	private CashReportLogic() {
		super();
	}

	public static Icon getIcon(int size) {
		return TangoIcon.get("actions/cash-report", size);
	}

	/**
	 * The starting date moves to the start of its day and the closing date to the end of its day,
	 * so certificates anywhere on the boundary days fall in range. Index 0 of getIncomeOutcome is
	 * income and index 1 is outcome.
	 */
	public static void store(CashReport report, NumberRange numberRange) throws CashException {
		nullParameterCheck(report);
		nullParameterCheck(numberRange);
		try (Transaction transaction = Database.getInstance().createTransaction()) {
			transaction.addLockForUpdate(new String[] { "CASH_REPORT", "CASH_CERTIFICATE", "NUMBER_RANGE" });
			NumberRangeLogic.increment(numberRange);
			report.referenceId = numberRange.id;
			report.referenceNumber = numberRange.getLastNumber();
			report.startingDate = DateUtils.startOfDay(report.startingDate);
			report.closingDate = DateUtils.endOfDay(report.closingDate);
			BigDecimal[] incomeOutcome = CashCertificateLogic.getIncomeOutcome(report.startingDate, report.closingDate);
			report.income = incomeOutcome[0];
			report.outcome = incomeOutcome[1];
			// Saved before closeCertificates, which requires the report id and a non-empty
			// reference number.
			databaseStore(report, "Cash report store");
			CashCertificateLogic.closeCertificates(report);
			transaction.commit();
		} catch (CashException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new InternalErrorException("Storing cash report.", ex);
		}
	}

	public static void update(CashReport report) throws CashException {
		nullParameterCheck(report);
		nullIdCheck(report);
		try (Transaction transaction = Database.getInstance().createTransaction()) {
			transaction.addLockForUpdate(new String[] { "CASH_REPORT", "CASH_CERTIFICATE" });
			report.startingDate = DateUtils.startOfDay(report.startingDate);
			report.closingDate = DateUtils.endOfDay(report.closingDate);
			BigDecimal[] incomeOutcome = CashCertificateLogic.getIncomeOutcome(report.startingDate, report.closingDate);
			report.income = incomeOutcome[0];
			report.outcome = incomeOutcome[1];
			databaseStore(report, "Cash report update");
			// Reopening first releases certificates that fall outside a narrowed range before the
			// new range is closed.
			CashCertificateLogic.openCertificates(report);
			CashCertificateLogic.closeCertificates(report);
			transaction.commit();
		} catch (CashException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new InternalErrorException("Updating cash report.", ex);
		}
	}

	public static void delete(CashReport report) throws CashException {
		nullParameterCheck(report);
		nullIdCheck(report);
		try (Transaction transaction = Database.getInstance().createTransaction()) {
			transaction.addLockForUpdate(new String[] { "CASH_REPORT", "CASH_CERTIFICATE" });
			// The stored copy supplies referenceId, which the passed report may lack.
			CashReport oldReport = new CashReport();
			oldReport.id = report.id;
			Database.getInstance().getEntityHandler().load(oldReport);
			// Only the most recent report may be deleted.
			lastCheck(report);
			databaseDelete(report, "Cash report delete");
			CashCertificateLogic.openCertificates(report);
			NumberRange numberRange = new NumberRange();
			numberRange.id = oldReport.referenceId;
			if (Database.getInstance().getEntityHandler().load((AbstractDatabaseObject) numberRange)) {
				NumberRangeLogic.decrement(numberRange);
			}
			transaction.commit();
		} catch (CashException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new InternalErrorException("Deleting cash report.", ex);
		}
	}

	protected static void lastCheck(CashReport report) throws InternalErrorException {
		if (!CashReportEntityHandler.isLastReport(report)) {
			throw new InternalErrorException("Report is not the last one.");
		}
	}

	public static CashReport getLastReport() {
		return CashReportEntityHandler.getLastReport();
	}

	public static boolean isLastReport(CashReport report) {
		return CashReportEntityHandler.isLastReport(report);
	}

	/**
	 * Without a usable last report, the start is the oldest certificate date, or the current time
	 * if there are no certificates. Otherwise it starts on the closing day if unreported
	 * certificates remain on it, else on the next day, at the earliest time of that day. A start
	 * in the future is capped to the start of today: if the last report closed today and nothing
	 * remains unreported, today is returned rather than tomorrow.
	 */
	public static Date getNextStartingDate(CashReport lastReport) {
		if ((lastReport == null) || (lastReport.closingDate == null)) {
			Date date = CashCertificateEntityHandler.getOldestCertificateDate();
			return (date == null) ? new Date() : date;
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(lastReport.closingDate);
			if (!CashCertificateEntityHandler.hasUnreportedCertificateAtDate(lastReport.closingDate)) {
				calendar.add(Calendar.DAY_OF_YEAR, 1);
			}
			calendar.setTime(TimeUtils.earliestTime(calendar.getTime()));
			return (calendar.getTime().getTime() > System.currentTimeMillis()) ? TimeUtils.earliestTime(new Date()) : calendar.getTime();
		}
	}

	/**
	 * The last closing value carries forward as the next opening value; zero if there is none.
	 */
	public static BigDecimal getNextStartingValue(CashReport lastReport) {
		if ((lastReport == null) || (lastReport.closingValue == null)) {
			return BigDecimal.ZERO;
		} else {
			return lastReport.closingValue;
		}
	}

}
