/*
 * Creates, changes, deletes and cancels cash certificates inside database transactions that lock
 * the cash tables, and passes read-only queries on to CashCertificateEntityHandler. Before
 * writing, each operation checks its input; update and delete also load the stored copy and allow
 * changes only to the last certificate that no report has closed yet. Store and update set the
 * amount to the sum of the item values and move the running balance by it. Store and delete also
 * move the linked number range forward or back. CashException passes through unchanged; any other
 * failure is wrapped in InternalErrorException.
 */
package net.norvoto.ws3.cashregister.logic;

import icon.tango.TangoIcon;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;

import net.norvoto.commons.StringUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.Transaction;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.numberrange.logic.NumberRangeLogic;
import net.norvoto.ws.numberrange.structure.NumberRange;
import net.norvoto.ws3.cashregister.database.CashCertificateEntityHandler;
import net.norvoto.ws3.cashregister.database.CashTitleEntityHandler;
import net.norvoto.ws3.cashregister.exception.CashException;
import net.norvoto.ws3.cashregister.exception.InternalErrorException;
import net.norvoto.ws3.cashregister.structure.CashCertificate;
import net.norvoto.ws3.cashregister.structure.CashCertificateState;
import net.norvoto.ws3.cashregister.structure.CashItem;
import net.norvoto.ws3.cashregister.structure.CashReport;
import net.norvoto.ws3.cashregister.structure.CashTitle;

public class CashCertificateLogic extends CashAbstractLogic {

	/**
	 * All members are static, so the class is never instantiated.
	 */
	private CashCertificateLogic() {
		super();
	}

	public static Icon getIcon(int size) {
		return TangoIcon.get("actions/cash-certificate", size);
	}

	/**
	 * The certificate's reference number is the number range's next value. Its balance is the
	 * current overall balance plus its own amount: with a balance of 100 and items of 30 and -10,
	 * the amount is 20 and the stored balance is 120.
	 */
	public static void store(CashCertificate certificate, NumberRange numberRange) throws CashException {
		nullParameterCheck(certificate);
		nullParameterCheck(numberRange);
		// Must run before oldDateCheck, because isCertificateDateOld calls compareTo on the date.
		nullDateCheck(certificate);
		oldDateCheck(certificate, null); // can't insert a new certificate which it's not the newest
		try (Transaction transaction = Database.getInstance().createTransaction()) {
			// The locks are taken before the number range, the balance and the titles are read, so
			// these stay tied to this transaction until commit.
			transaction.addLockForUpdate(new String[] { "CASH_CERTIFICATE", "CASH_ITEM", "CASH_TITLE" });
			NumberRangeLogic.increment(numberRange);
			certificate.referenceId = numberRange.id;
			certificate.referenceNumber = numberRange.getLastNumber();
			certificate.amount = calculateAmount(certificate);
			// getBalance yields zero when no certificate exists yet, so the first certificate's
			// balance equals its amount.
			certificate.balance = getBalance().add(certificate.amount);
			// Runs before the item loop, which copies certificate.id into every item.
			databaseStore(certificate, "Cash certificate store");
			if (certificate.items != null) {
				for (CashItem item : certificate.items) {
					item.id = null; // new item
					// An item without a title reuses an existing title with the same type and
					// description, or else gets a new title built from the item.
					if (item.titleId == null) {
						CashTitle title = CashTitleEntityHandler.findTitleForTypeAndDescription(item.titleType, item.description);
						if (title != null) { // title found
							item.titleId = title.id;
						} else { // title not found
							title = CashMapper.createTitle(item);
							CashTitleLogic.store(title);
							item.titleId = title.id;
						}
					}
					item.certificateId = certificate.id;
					CashItemLogic.store(item);
				}
			}
			transaction.commit();
		} catch (CashException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new InternalErrorException("Storing cash certificate.", ex);
		}
	}

	/**
	 * Items are sorted by List.removeAll and retainAll, so CashItem.equals decides matching:
	 * deleted items exist only in the stored copy, common items exist in both, and new items exist
	 * only in the incoming certificate. The balance here comes from the passed certificate. It
	 * drops the old amount and adds the new one: with a balance of 120, an old amount of 20 and
	 * new items summing to 50, the result is 150.
	 */
	public static void update(CashCertificate certificate) throws CashException {
		nullParameterCheck(certificate);
		nullIdCheck(certificate);
		nullDateCheck(certificate);
		oldDateCheck(certificate, certificate.id); // can't update a certificate to be older than another
		try (Transaction transaction = Database.getInstance().createTransaction()) {
			transaction.addLockForUpdate(new String[] { "CASH_CERTIFICATE", "CASH_ITEM", "CASH_TITLE" });
			CashCertificate oldCertificate = new CashCertificate();
			oldCertificate.id = certificate.id;
			Database.getInstance().getEntityHandler().load(oldCertificate);
			// A certificate closed by a report, or one that is not the last, cannot be edited.
			closedCheck(oldCertificate);
			lastCheck(certificate);
			// split items
			List<CashItem> deletedItems = new ArrayList<CashItem>(oldCertificate.items);
			deletedItems.removeAll(certificate.items);
			// The list is built from certificate.items, so the incoming versions of shared items
			// are the ones written.
			List<CashItem> commonItems = new ArrayList<CashItem>(certificate.items);
			commonItems.retainAll(oldCertificate.items);
			List<CashItem> newItems = new ArrayList<CashItem>(certificate.items);
			newItems.removeAll(oldCertificate.items);
			certificate.amount = calculateAmount(certificate);
			certificate.balance = certificate.balance.subtract(oldCertificate.amount); // subtracting old amount from balance
			certificate.balance = certificate.balance.add(certificate.amount); // adding new amount to balance
			databaseStore(certificate, "Cash certificate store");
			for (CashItem item : newItems) {
				item.certificateId = certificate.id;
				CashItemLogic.store(item);
			}
			for (CashItem item : commonItems) {
				CashItemLogic.update(item);
			}
			for (CashItem item : deletedItems) {
				CashItemLogic.delete(item);
			}
			transaction.commit();
		} catch (CashException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new InternalErrorException("Updating cash certificate.", ex);
		}
	}

	/**
	 * The stored copy supplies the items and the reference id, because the passed certificate may
	 * not carry them. Items are deleted before the certificate itself.
	 */
	public static void delete(CashCertificate certificate) throws CashException {
		nullParameterCheck(certificate);
		nullIdCheck(certificate);
		try (Transaction transaction = Database.getInstance().createTransaction()) {
			transaction.addLockForUpdate(new String[] { "CASH_CERTIFICATE", "CASH_ITEM" });
			CashCertificate oldCertificate = new CashCertificate();
			oldCertificate.id = certificate.id;
			Database.getInstance().getEntityHandler().load(oldCertificate);
			lastCheck(certificate);
			closedCheck(oldCertificate);
			for (CashItem item : oldCertificate.items) {
				CashItemLogic.delete(item);
			}
			databaseDelete(certificate, "Cash certificate delete.");
			NumberRange numberRange = new NumberRange();
			numberRange.id = oldCertificate.referenceId;
			// The number range is stepped back only if it can still be loaded.
			if (Database.getInstance().getEntityHandler().load((AbstractDatabaseObject) numberRange)) {
				NumberRangeLogic.decrement(numberRange);
			}
			transaction.commit();
		} catch (CashException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new InternalErrorException("Deleting cash certificate.", ex);
		}
	}

	/**
	 * Only certificates that are not already cancelled are accepted; there is no last or closed
	 * check here. The caller's object gets the new state too. Balances are then recalculated
	 * starting from the cancelled certificate.
	 */
	public static void cancel(CashCertificate certificate) throws CashException {
		nullParameterCheck(certificate);
		nullIdCheck(certificate);
		try (Transaction transaction = Database.getInstance().createTransaction()) {
			transaction.addLockForUpdate(new String[] { "CASH_CERTIFICATE" });
			CashCertificate oldCertificate = new CashCertificate();
			oldCertificate.id = certificate.id;
			Database.getInstance().getEntityHandler().load(oldCertificate);
			cancelledCheck(oldCertificate);
			databaseCancel(oldCertificate);
			certificate.state = CashCertificateState.CANCELLED;
			CashCertificateEntityHandler.recalculateBalanceFrom(oldCertificate);
			transaction.commit();
		} catch (CashException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new InternalErrorException("Cancelling cash certificate.", ex);
		}
	}

	/**
	 * A null sum, as when no certificates exist, becomes zero.
	 */
	public static BigDecimal getBalance() {
		BigDecimal balance = CashCertificateEntityHandler.getBalance();
		return (balance == null) ? BigDecimal.ZERO : balance;
	}

	public static boolean isLastCertificate(CashCertificate certificate) throws CashException {
		nullParameterCheck(certificate);
		nullIdCheck(certificate);
		return CashCertificateEntityHandler.isLastCertificate(certificate);
	}

	public static Date getOldestCertificateDate() {
		return CashCertificateEntityHandler.getOldestCertificateDate();
	}

	public static void openCertificates(CashReport report) throws InternalErrorException {
		nullParameterCheck(report);
		nullIdCheck(report);
		nullOrEmptyReferenceCheck(report);
		CashCertificateEntityHandler.openCertificates(report.id);
	}

	public static void closeCertificates(CashReport report) throws InternalErrorException {
		nullParameterCheck(report);
		nullIdCheck(report);
		nullOrEmptyReferenceCheck(report);
		CashCertificateEntityHandler.closeCertificates(report.startingDate, report.closingDate, report.id, report.referenceNumber);
	}

	/**
	 * A null connection returns null without querying.
	 */
	public static CashCertificate getCertificateForConnection(RecordConnection connection) {
		if (connection == null) {
			return null;
		} else {
			return CashCertificateEntityHandler.getCertificateForConnection(connection);
		}
	}

	public static BigDecimal[] getIncomeOutcome(Date startingDate, Date closingDate) throws InternalErrorException {
		return CashCertificateEntityHandler.getIncomeOutcome(startingDate, closingDate);
	}

	/**
	 * Sums the item values; an empty item list gives zero. Items of 30 and -10 give 20.
	 */
	private static BigDecimal calculateAmount(CashCertificate certificate) {
		BigDecimal amount = BigDecimal.ZERO;
		for (CashItem item : certificate.items) {
			amount = amount.add(item.value);
		}
		return amount;
	}

	private static void nullDateCheck(CashCertificate certificate) throws InternalErrorException {
		if (certificate.date == null) {
			throw new InternalErrorException("Certificate date is null.");
		}
	}

	private static void oldDateCheck(CashCertificate certificate, Integer id) throws InternalErrorException {
		if (isCertificateDateOld(certificate.date, id)) {
			throw new InternalErrorException("Certificate date is older than the last date.");
		}
	}

	private static void nullOrEmptyReferenceCheck(CashReport report) throws InternalErrorException {
		if (StringUtils.isNullOrEmpty(report.referenceNumber)) {
			throw new InternalErrorException("Report reference number is null or empty.");
		}
	}

	protected static void lastCheck(CashCertificate certificate) throws InternalErrorException {
		if (!CashCertificateEntityHandler.isLastCertificate(certificate)) {
			throw new InternalErrorException("Certificate is not the last one.");
		}
	}

	/**
	 * A certificate counts as closed once it carries a report id.
	 */
	protected static void closedCheck(CashCertificate certificate) throws InternalErrorException {
		if (certificate.reportId != null) {
			throw new InternalErrorException("Certificate is closed.");
		}
	}

	protected static void cancelledCheck(CashCertificate certificate) throws InternalErrorException {
		if (certificate.state == CashCertificateState.CANCELLED) {
			throw new InternalErrorException("Certificate is cancelled.");
		}
	}

	/**
	 * A null report yields a new empty list instead of a query.
	 */
	public static List<CashCertificate> getCertificatesForReport(CashReport report) {
		if (report == null) {
			return new ArrayList<CashCertificate>();
		} else {
			return CashCertificateEntityHandler.getCertificatesForReport(report.id);
		}
	}

	public static boolean hasUnreportedCertificate() {
		return CashCertificateEntityHandler.hasUnreportedCertificate();
	}

	/**
	 * Returns false when there is no last date. Only a date strictly earlier than the last date
	 * counts as old, so an equal date is accepted. The date must not be null.
	 */
	public static boolean isCertificateDateOld(Date date, Integer id) {
		Date lastDate = CashCertificateEntityHandler.getLastCertificateDate(id);
		return (lastDate == null) ? false : (date.compareTo(lastDate) < 0);
	}

	public static Date getLastCertificateDate(Integer id) {
		return CashCertificateEntityHandler.getLastCertificateDate(id);
	}

	public static boolean hasValidCertificateWithConnection(RecordConnection connection) {
		return CashCertificateEntityHandler.hasValidCertificateWithConnection(connection);
	}

}
