/*
 * Drives the user-facing create, clone, edit, cancel, delete and print actions for cash
 * certificates, and builds their popup menu. Each dialog-based action checks authorization, fills
 * a CashCertificateEditorDialog, shows it in a SuperDialog and, on confirmation, copies the
 * editor's values into a certificate and passes it to CashCertificateLogic. The editor's
 * attachments are then stored under that certificate's id, and a PDF is printed if the editor's
 * print option is set. Failures are logged and shown as a warning, and the method returns a
 * no-argument UserEntityReport. The popup items route their clicks through the database's user
 * entity handler and call doAction on the listener when the returned report is performed or its
 * data structure changed.
 */
package net.norvoto.ws3.cashregister.surface.user;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.commons.MnemonicUtils;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.customer.address.AddressType;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.authorization.RecordLock;
import net.norvoto.ws.database.entity.UserEntityLogic;
import net.norvoto.ws.database.entity.UserEntityReport;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws3.cashregister.CashRegisterBundle;
import net.norvoto.ws3.cashregister.exception.CashException;
import net.norvoto.ws3.cashregister.logic.CashCertificateLogic;
import net.norvoto.ws3.cashregister.logic.CashItemLogic;
import net.norvoto.ws3.cashregister.logic.CashTitleLogic;
import net.norvoto.ws3.cashregister.structure.CashCertificate;
import net.norvoto.ws3.cashregister.structure.CashCertificateState;
import net.norvoto.ws3.cashregister.structure.CashCertificateType;

public class CashCertificateUserEntityHandler extends UserEntityLogic<CashCertificate> {
	
	@Override
	public UserEntityReport create(Object... parameters) {
		try {
			CashCertificateType type = (CashCertificateType) parameters[0];
			if (!Database.getInstance().getAuthorizationHandler().authorizeInsertData().isAuthorized()) return new UserEntityReport();
			if (!Configuration.getInstance().isActivated("cashRegister") && Database.getInstance().getRecordCount("CASH_CERTIFICATE", null) > 25) {
				Io.showInfoMessage(CashRegisterBundle.getString("CASH_NEW_CERTIFICATE"), CashRegisterBundle.getString("CASH_NEW_ACTIVATE_WARNING"));
				return new UserEntityReport();
			}
			CashCertificateEditorDialog editor = new CashCertificateEditorDialog();
			editor.setPrintSelected(Settings.getInstance().get("cash.certificate.editor.print", true));
			editor.setType(type);
			// The editor receives the current balance from CashCertificateLogic before initialize
			// runs.
			editor.setOldBalance(CashCertificateLogic.getBalance());
			editor.initialize();
			editor.setCashier(Database.getInstance().getUserHandler().getUser());
			SuperDialog sd = new SuperDialog(editor);
			if (sd.showDialog()) {
				CashCertificate certificate = new CashCertificate();
				certificate.type = type;
				certificate.date = editor.getDate();
				Customer customer = editor.getCustomer();
				certificate.customerId = customer.getId();
				// The stored customer name is a copy of the addressName from the address that
				// getAddress returns for the invoice and central address types, so a later rename
				// of the customer does not change this certificate.
				certificate.customerName = customer.getAddresses().getAddress(AddressType.INVOICE_ADDRESS, AddressType.CENTRAL_ADDRESS).addressName;
				certificate.notes = editor.getNotes();
				certificate.data = editor.getData();
				certificate.items = editor.getItems();
				User cashier = editor.getCashier();
				// Without a cashier in the editor, the cashier fields of the new certificate stay
				// unset.
				if (cashier != null) {
					certificate.cashierId = cashier.getId();
					certificate.cashierName = cashier.getPublicName();
				}
				// The chosen number range goes to store together with the certificate. Attachments
				// are saved by certificate.id, so they must come after this call.
				CashCertificateLogic.store(certificate, editor.getNumberRange());
				editor.storeAttachements(certificate.id);
				Settings.getInstance().set("cash.certificate.editor.print", editor.isPrintSelected());
				if (editor.isPrintSelected()) CashPrintPdf.printCertificatePdf(certificate);
				// The report carries the stored certificate, true, and whether the editor changed
				// the data structure. The popup actions use that last flag to refresh even when
				// nothing was stored.
				return new UserEntityReport(certificate, true, editor.isDataStructureChanged());
			}
			editor.deinitialize();
		} catch (CashException e) {
			// CashException carries a userDescription that is shown as-is, while any other
			// exception falls through to the generic message below.
			Log.error("Create cash certificate.", e);
			Io.showWarningMessage(CashRegisterBundle.getString("CASH_NEW_CERTIFICATE"), e.userDescription);
		} catch (Exception e) {
			Log.error("Create cash certificate.", e);
			Io.showWarningMessage(CashRegisterBundle.getString("CASH_NEW_CERTIFICATE"), CashRegisterBundle.getString("PROGRAM_ERROR_MESSAGE"));
		}
		return new UserEntityReport();
	}

	@Override
	public UserEntityReport clone(CashCertificate certificate, Object... parameters) {
		try {
			if (!Database.getInstance().getAuthorizationHandler().authorizeInsertData().isAuthorized()) return new UserEntityReport();
			if (!Configuration.getInstance().isActivated("cashRegister") && Database.getInstance().getRecordCount("CASH_CERTIFICATE", null) > 25) {
				Io.showInfoMessage(CashRegisterBundle.getString("CASH_NEW_CERTIFICATE"), CashRegisterBundle.getString("CASH_NEW_ACTIVATE_WARNING"));
				return new UserEntityReport();
			}
			CashCertificateEditorDialog editor = new CashCertificateEditorDialog();
			editor.setId(certificate.id);
			editor.setType(certificate.type);
			editor.initialize();
			Customer customer = new Customer();
			customer.id = certificate.customerId;
			// Only the id is set before loading, so the customer's addresses and other fields come
			// from the database, not from the name copied into the certificate.
			Database.getInstance().getEntityHandler().load((AbstractDatabaseObject) customer);
			editor.setCustomer(customer);
			editor.setNotes(certificate.notes);
			editor.setData(certificate.data);
			// The editor receives the result of CashItemLogic.clone instead of the source list,
			// whereas edit hands over certificate.items directly.
			editor.setItems(CashItemLogic.clone(certificate.items));
			if (certificate.cashierId != null) editor.setCashier(Database.getInstance().getUserHandler().getUser(certificate.cashierId));
			editor.loadAttachements(certificate.id);
			SuperDialog sd = new SuperDialog(editor);
			if (sd.showDialog()) {
				CashCertificate newCertificate = new CashCertificate();
				newCertificate.type = certificate.type;
				newCertificate.date = editor.getDate();
				Customer newCustomer = editor.getCustomer();
				newCertificate.customerId = newCustomer.getId();
				newCertificate.customerName = newCustomer.getAddresses().getAddress(AddressType.INVOICE_ADDRESS, AddressType.CENTRAL_ADDRESS).addressName;
				newCertificate.notes = editor.getNotes();
				newCertificate.data = editor.getData();
				newCertificate.items = editor.getItems();
				User cashier = editor.getCashier();
				if (cashier != null) {
					newCertificate.cashierId = cashier.getId();
					newCertificate.cashierName = cashier.getPublicName();
				}
				CashCertificateLogic.store(newCertificate, editor.getNumberRange());
				editor.storeAttachements(newCertificate.id);
				// Unlike create, the stored print preference is only written here and never read,
				// so the checkbox keeps whatever default the editor has.
				Settings.getInstance().set("cash.certificate.editor.print", editor.isPrintSelected());
				if (editor.isPrintSelected()) CashPrintPdf.printCertificatePdf(newCertificate);
				return new UserEntityReport(newCertificate, true, editor.isDataStructureChanged());
			}
			editor.deinitialize();
		} catch (CashException e) {
			Log.error("Clone cash certificate.", e);
			Io.showWarningMessage(CashRegisterBundle.getString("CASH_NEW_CERTIFICATE"), e.userDescription);
		} catch (Exception e) {
			Log.error("Clone cash certificate.", e);
			Io.showWarningMessage(CashRegisterBundle.getString("CASH_NEW_CERTIFICATE"), CashRegisterBundle.getString("PROGRAM_ERROR_MESSAGE"));
		}
		return new UserEntityReport();
	}

	@Override
	public UserEntityReport edit(CashCertificate certificate, Object... parameters) {
		try {
			if (!Database.getInstance().getAuthorizationHandler().authorizeEditData().isAuthorized()) return new UserEntityReport();
			try (RecordLock lock = Database.getInstance().getLockHandler().createLock(certificate)) {
				if (!CashCertificateLogic.isLastCertificate(certificate)) {
					Io.showWarningMessage(CashRegisterBundle.getString("CASH_EDIT_CERTIFICATE"), CashRegisterBundle.getString("CASH_EDIT_CASH_CERTIFICATE_NOT_LAST"));
					return new UserEntityReport();
				}
				CashCertificateEditorDialog editor = new CashCertificateEditorDialog();
				editor.setId(certificate.id);
				editor.setType(certificate.type);
				editor.initialize();
				// Edit is the only path that preloads the stored date, so confirming without
				// changes keeps the original date.
				editor.setDate(certificate.date);
				Customer customer = new Customer();
				customer.id = certificate.customerId;
				Database.getInstance().getEntityHandler().load((AbstractDatabaseObject) customer);
				editor.setCustomer(customer);
				editor.setNotes(certificate.notes);
				editor.setData(certificate.data);
				editor.setItems(certificate.items);
				if (certificate.cashierId != null) editor.setCashier(Database.getInstance().getUserHandler().getUser(certificate.cashierId));
				editor.loadAttachements(certificate.id);
				SuperDialog sd = new SuperDialog(editor);
				if (sd.showDialog()) {
					certificate.date = editor.getDate();
					customer = editor.getCustomer();
					certificate.customerId = customer.getId();
					certificate.customerName = customer.getAddresses().getAddress(AddressType.INVOICE_ADDRESS, AddressType.CENTRAL_ADDRESS).addressName;
					User cashier = editor.getCashier();
					// Unlike create and clone, clearing the cashier in the editor also clears both
					// stored cashier fields, so an edited certificate can lose its cashier.
					if (cashier != null) {
						certificate.cashierId = cashier.getId();
						certificate.cashierName = cashier.getPublicName();
					} else {
						certificate.cashierId = null;
						certificate.cashierName = null;
					}
					certificate.notes = editor.getNotes();
					certificate.data = editor.getData();
					certificate.items = editor.getItems();
					// The certificate passed in is modified in place before update, so the
					// caller's object already shows the new values even if update then throws.
					CashCertificateLogic.update(certificate);
					editor.storeAttachements(certificate.id);
					// Printing here follows only the editor's current checkbox and does not read
					// or save the stored print preference.
					if (editor.isPrintSelected()) CashPrintPdf.printCertificatePdf(certificate);
					return new UserEntityReport(certificate, true, editor.isDataStructureChanged());
				}
				editor.deinitialize();
			}
		} catch (CashException e) {
			Log.error("Edit cash certificate.", e);
			Io.showWarningMessage(CashRegisterBundle.getString("CASH_EDIT_CERTIFICATE"), e.userDescription);
		} catch (Exception e) {
			Log.error("Edit cash certificate.", e);
			Io.showWarningMessage(CashRegisterBundle.getString("CASH_EDIT_CERTIFICATE"), CashRegisterBundle.getString("PROGRAM_ERROR_MESSAGE"));
		}
		return new UserEntityReport();
	}

	@Override
	public UserEntityReport cancel(CashCertificate certificate, Object... parameters) {
		try {
			if (!Database.getInstance().getAuthorizationHandler().authorizeEditData().isAuthorized()) return new UserEntityReport();
			if (Io.showQuestionDialog(CashRegisterBundle.getString("CASH_CANCEL_CASH_CERTIFICATE"), CashRegisterBundle.getString("CASH_CANCEL_CASH_CERTIFICATE_QUESTION"))) {
				try (RecordLock lock = Database.getInstance().getLockHandler().createLock(certificate)) {
					CashCertificateLogic.cancel(certificate);
					return new UserEntityReport(true);
				}
			}
		} catch (CashException e) {
			Log.error("Cancel cash certificate.", e);
			Io.showWarningMessage(CashRegisterBundle.getString("CASH_CANCEL_CASH_CERTIFICATE"), e.userDescription);
		} catch (Exception e) {
			Log.error("Cancel cash certificate.", e);
			Io.showWarningMessage(CashRegisterBundle.getString("CASH_CANCEL_CASH_CERTIFICATE"), CashRegisterBundle.getString("PROGRAM_ERROR_MESSAGE"));
		}
		return new UserEntityReport();
	}

	@Override
	public boolean print(CashCertificate certificate) {
		CashPrintPdf.printCertificatePdf(certificate);
		return true;
	}

	@Override
	public UserEntityReport delete(boolean ask, CashCertificate certificate) {
		try {
			if (!Database.getInstance().getAuthorizationHandler().authorizeDeleteData().isAuthorized()) return new UserEntityReport();
			try (RecordLock lock = Database.getInstance().getLockHandler().createLock(certificate)) {
				// Deletion follows the same rule as editing: any certificate other than the most
				// recent one is refused with a warning.
				if (!CashCertificateLogic.isLastCertificate(certificate)) {
					Io.showWarningMessage(CashRegisterBundle.getString("CASH_DELETE_CASH_CERTIFICATE"), CashRegisterBundle.getString("CASH_DELETE_CASH_CERTIFICATE_NOT_LAST"));
					return new UserEntityReport();
				}
				if (!ask || Io.showQuestionDialog(CashRegisterBundle.getString("CASH_DELETE_CASH_CERTIFICATE"), CashRegisterBundle.getString("CASH_DELETE_CASH_CERTIFICATE_QUESTION"))) {
					CashCertificateLogic.delete(certificate);
					return new UserEntityReport(true);
				}
			}
		} catch (CashException e) {
			Log.error("Delete cash certificate.", e);
			Io.showWarningMessage(CashRegisterBundle.getString("CASH_DELETE_CASH_CERTIFICATE"), e.userDescription);
		} catch (Exception e) {
			Log.error("Delete cash certificate.", e);
			Io.showWarningMessage(CashRegisterBundle.getString("CASH_DELETE_CASH_CERTIFICATE"), CashRegisterBundle.getString("PROGRAM_ERROR_MESSAGE"));
		}
		return new UserEntityReport();
	}

	@Override
	public List<JComponent> getPopupItems(AutoCloseableIteratorProvider<CashCertificate> objects, ActionListener listener, int iconSize) {
		ArrayList<JComponent> items = new ArrayList<>();
		JMenuItem menuItem = new JMenuItem(CashRegisterBundle.getString("CASH_NEW"));
		menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
		menuItem.setIcon(CashTitleLogic.getIcon(iconSize));
		menuItem.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				UserEntityReport report = Database.getInstance().getUserEntityHandler().create(CashCertificate.class);
				if (report.performed || report.dataStructureChanged) doAction(listener, e);
			}
		});
		
		// With no provider or no selected certificate, the method returns right here, before any
		// selection-dependent item is built.
		if (objects == null) return items;
		CashCertificate certificate = objects.getSelectedObject();
		if (certificate == null) return items;

		menuItem = new JMenuItem(CashRegisterBundle.getString("CASH_EDIT"));
		menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
		menuItem.setIcon(OnebitIcon.get("onebit_20", iconSize));
		menuItem.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				UserEntityReport report = Database.getInstance().getUserEntityHandler().edit(certificate);
				if (report.performed || report.dataStructureChanged) doAction(listener, e);
			}
		});
		items.add(menuItem);
		menuItem = new JMenuItem(CashRegisterBundle.getString("CASH_CLONE"));
		menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
		menuItem.setIcon(TangoIcon.get("actions/clone", iconSize));
		menuItem.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				UserEntityReport report = Database.getInstance().getUserEntityHandler().clone(certificate);
				if (report.performed || report.dataStructureChanged) doAction(listener, e);
			}
		});
		items.add(menuItem);
		// Cancel is offered only for certificates in the NORMAL state, so other states get edit,
		// clone and delete only.
		if (certificate.state == CashCertificateState.NORMAL) {
			menuItem = new JMenuItem(CashRegisterBundle.getString("CASH_CANCEL"));
			menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
			menuItem.setIcon(OnebitIcon.get("onebit_33", iconSize));
			menuItem.addActionListener(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					UserEntityReport report = Database.getInstance().getUserEntityHandler().cancel(certificate);
					if (report.performed || report.dataStructureChanged) doAction(listener, e);
				}
			});
			items.add(menuItem);
		}
		menuItem = new JMenuItem(CashRegisterBundle.getString("CASH_DELETE"));
		menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
		menuItem.setIcon(TangoIcon.get("actions/edit-delete", iconSize));
		menuItem.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The true argument asks massDelete to confirm with the user, in the same way as
				// the ask flag of delete.
				UserEntityReport report = Database.getInstance().getUserEntityHandler().massDelete(true, objects);
				if (report.performed || report.dataStructureChanged) doAction(listener, e);
			}
		});
		items.add(menuItem);
		return items;
	}

	@Override
	public List<JComponent> getPrintItems(AutoCloseableIteratorProvider<CashCertificate> objects, ActionListener listener, int iconSize) {
		return new ArrayList<>();
	}

	@Override
	public List<JComponent> getCopyItems(AutoCloseableIteratorProvider<CashCertificate> objects, ActionListener listener, int iconSize) {
		return new ArrayList<>();
	}

	@Override
	public JComponent getDisplayComponent(CashCertificate object) {
		return null;
	}

	/**
	 * Gives the current cash balance by delegating to CashCertificateLogic.getBalance, the same
	 * value the create editor receives as its old balance.
	 */
	public static BigDecimal getBalance() {
		return CashCertificateLogic.getBalance();
	}
	
}
