/*
 * Implements the user operations on e-mail templates. create, clone and edit each check the user's
 * right, fill an e-mail editor dialog and pass it to showEditor, which stores the template and
 * then its attachments only when the dialog ends with save. delete removes the linked attachments
 * before the template, under a record lock. The popup, print and copy menus offer items for the
 * selected template; their listeners call back through the database's user entity handler and end
 * with doAction. The datasheet view, printing and HTML copy all render through EmailHTMLPage.
 */
package net.norvoto.ws.email;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.ws.attachement.Attachement;
import net.norvoto.ws.attachement.AttachementEntityHandler;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.authorization.RecordLock;
import net.norvoto.ws.database.entity.UserEntityLogic;
import net.norvoto.ws.database.entity.UserEntityReport;
import net.norvoto.ws.database.error.LockException;
import net.norvoto.ws.database.error.RecordNotFoundException;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.general.ClipboardTools;
import net.norvoto.ws.print.HTMLDisplay;
import net.norvoto.ws.print.HTMLPagePrinter;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

/**
 * User operations on e-mail templates. Templates are written in the e-mail editor.
 */
public class EmailTemplateUserEntityHandler extends UserEntityLogic<EmailTemplate> {

	/**
	 * This table links attachments to a template id; EmailLogic reads the same table name when it
	 * copies a template's attachments into an e-mail.
	 */
	private static final String ATTACHEMENT_TABLE = "EMAIL_TEMPLATE_ATTACHEMENT";

	@Override
	public UserEntityReport create(Object... parameters) {
		// Only the first argument is used, and it must be a CreateEmailParameters or the cast
		// fails. With no arguments, the template starts with no object, subject or content.
		CreateEmailParameters params = parameters.length == 0 ? new CreateEmailParameters() : (CreateEmailParameters) parameters[0];
		// Without insert rights an empty report is returned before any settings are loaded or a
		// dialog is shown.
		if (!Database.getInstance().getAuthorizationHandler().authorizeInsertData().isAuthorized()) return new UserEntityReport();
		EmailSettings settings = new EmailSettings();
		settings.load();
		EmailTemplate template = new EmailTemplate();
		// If the sender text fails to parse, the reply address is not tried either; the error is
		// only logged and the editor opens with whatever fields were set.
		try {
			template.sender = new EmailAddressSet(settings.getFrom());
			template.replyTo = new EmailAddressSet(settings.getReplyTo());
		} catch (Exception e) {
			Log.warning("E-mail addresses of the settings.", e);
		}
		template.object = params.object;
		template.subject = params.subject;
		template.content = params.content;
		EmailEditorDialog dialog = new EmailEditorDialog();
		dialog.setHeaderTitle(EmailBundle.getString("EMAIL_NEW_TEMPLATE"));
		dialog.set(template);
		dialog.setDefaultRecord(params.defaultRecord);
		// false: a new template has no source template whose attachments could be copied.
		return showEditor(dialog, false);
	}

	@Override
	public UserEntityReport clone(EmailTemplate template, Object... parameters) {
		if (!Database.getInstance().getAuthorizationHandler().authorizeInsertData().isAuthorized()) return new UserEntityReport();
		EmailEditorDialog dialog = new EmailEditorDialog();
		dialog.setHeaderTitle(EmailBundle.getString("EMAIL_NEW_TEMPLATE"));
		// The editor is filled from the source template and its id is then cleared, so saving
		// inserts a new row; showEditor then copies the source's attachments.
		dialog.set(template);
		dialog.setId(null);
		return showEditor(dialog, true);
	}

	@Override
	public UserEntityReport edit(EmailTemplate template, Object... parameters) {
		// A template without an id has no row to lock or update, so an empty report is returned.
		if ((template == null) || (template.getId() == null)) return new UserEntityReport();
		if (!Database.getInstance().getAuthorizationHandler().authorizeEditData().isAuthorized()) return new UserEntityReport();
		// The record stays locked while the editor is open.
		try (RecordLock lock = Database.getInstance().getLockHandler().createLock(template)) {
			EmailEditorDialog dialog = new EmailEditorDialog();
			dialog.setHeaderTitle(EmailBundle.getString("EMAIL_EDIT_TEMPLATE"));
			dialog.set(template);
			return showEditor(dialog, false);
		} catch (RecordNotFoundException | LockException e) {
			// A missing record or a lock held elsewhere is logged as a warning, other failures as
			// errors; both end in the empty report below.
			Log.warning("Edit", e);
		} catch (Exception e) {
			Log.error("Edit", e);
		}
		return new UserEntityReport();
	}

	/**
	 * Stores the template and its attachments when the editor is closed with save.
	 *
	 * @param storeAsNew the attachments of the template the editor was filled from are copied
	 */
	private static UserEntityReport showEditor(EmailEditorDialog dialog, boolean storeAsNew) {
		// deinitialize sits in the finally block, so the dialog is released even when storing
		// throws.
		dialog.initialize();
		SuperDialog sd = new SuperDialog(dialog);
		// The generic OK and cancel buttons are hidden; the editor's own action decides, and
		// anything other than SAVE gives an empty report.
		sd.setButtonsVisible(false);
		try {
			if (sd.showDialog() && dialog.getAction() == EmailEditorDialog.EditorAction.SAVE) {
				// A fresh object is filled from the dialog, so the template passed to edit or
				// clone is not changed by this save.
				EmailTemplate result = new EmailTemplate();
				result.set(dialog);
				// If the template can't be stored, no attachments are written.
				if (!Database.getInstance().getEntityHandler().store(result)) return new UserEntityReport();
				// The stored id is given back to the dialog before the attachments are stored, so
				// that they are saved for that id, which is new after a create or a clone.
				dialog.setId(result.getId());
				if (storeAsNew) {
					dialog.storeAttachementsAsNew();
				} else {
					dialog.storeAttachements();
				}
				// The report's flag is true only when the template got an id.
				return new UserEntityReport(result, result.id != null);
			}
		} finally {
			dialog.deinitialize();
		}
		return new UserEntityReport();
	}

	@Override
	public UserEntityReport cancel(EmailTemplate o, Object... parameters) {
		// Templates have nothing to cancel.
		return new UserEntityReport();
	}

	@Override
	public UserEntityReport delete(boolean ask, EmailTemplate template) {
		// A template that was never stored has nothing to delete.
		if (template.getId() == null) return new UserEntityReport();
		if (!Database.getInstance().getAuthorizationHandler().authorizeDeleteData().isAuthorized()) return new UserEntityReport();
		// With ask false, deletion goes ahead without a confirmation.
		if (ask && !Io.showQuestionDialog(EmailBundle.getString("EMAIL_DELETE_TEMPLATE"), EmailBundle.getString("EMAIL_DELETE_TEMPLATE_QUESTION"))) return new UserEntityReport();
		try (RecordLock lock = Database.getInstance().getLockHandler().createLock(template)) {
			// The attachments are removed first, while the template row still exists and the lock
			// is held.
			for (Attachement a : new AttachementEntityHandler().getSet(ATTACHEMENT_TABLE, template.getId())) {
				Database.getInstance().getEntityHandler().delete(a);
			}
			Database.getInstance().getEntityHandler().delete(template);
			// The id is cleared so that later calls treat the object as unsaved; a second delete,
			// for example, returns at once.
			template.setId(null);
			return new UserEntityReport(true);
		} catch (RecordNotFoundException | LockException e) {
			Log.warning("Delete", e);
		} catch (Exception e) {
			Log.error("Delete", e);
		}
		return new UserEntityReport();
	}

	@Override
	public boolean print(EmailTemplate o) {
		// Templates are printed through their datasheet.
		return false;
	}

	@Override
	public List<JComponent> getPopupItems(AutoCloseableIteratorProvider<EmailTemplate> objects, ActionListener listener, int iconSize) {
		List<JComponent> items = new ArrayList<>();
		EmailTemplate template = objects.getSelectedObject();
		// The new-template item is always offered, even with nothing selected.
		JMenuItem m = new JMenuItem(EmailBundle.getString("EMAIL_NEW_TEMPLATE"));
		m.setIcon(Email.getTemplateIcon(iconSize));
		m.addActionListener(e -> {
			Database.getInstance().getUserEntityHandler().create(EmailTemplate.class);
			// Each listener ends with doAction, so the caller's listener gets the event after the
			// operation has run.
			doAction(listener, e);
		});
		items.add(m);
		// Without a saved selected template, only the new-template item is returned.
		if ((template == null) || (template.getId() == null)) return items;
		m = new JMenuItem(EmailBundle.getString("EMAIL_CLONE"));
		m.setIcon(TangoIcon.get("actions/clone", iconSize));
		m.addActionListener(e -> {
			Database.getInstance().getUserEntityHandler().clone(template);
			doAction(listener, e);
		});
		items.add(m);
		m = new JMenuItem(EmailBundle.getString("EMAIL_EDIT"));
		m.setIcon(OnebitIcon.get("onebit_20", iconSize));
		m.addActionListener(e -> {
			Database.getInstance().getUserEntityHandler().edit(template);
			doAction(listener, e);
		});
		items.add(m);
		m = new JMenuItem(EmailBundle.getString("EMAIL_SEND"));
		m.setIcon(TangoIcon.get("actions/mail-send-receive", iconSize));
		m.addActionListener(e -> {
			// A new e-mail is filled from the template, and the template is passed along as well,
			// so EmailLogic copies its attachments and asks before sending.
			Email email = new Email();
			email.set(template);
			EmailLogic.send(email, template);
			doAction(listener, e);
		});
		items.add(m);
		m = new JMenuItem(EmailBundle.getString("EMAIL_DELETE"));
		m.setIcon(TangoIcon.get("actions/edit-delete", iconSize));
		m.addActionListener(e -> {
			// Hands the whole provider to massDelete with ask set, not just the selected template.
			Database.getInstance().getUserEntityHandler().massDelete(true, objects);
			doAction(listener, e);
		});
		items.add(m);
		return items;
	}

	@Override
	public List<JComponent> getPrintItems(AutoCloseableIteratorProvider<EmailTemplate> objects, ActionListener listener, int iconSize) {
		List<JComponent> items = new ArrayList<>();
		EmailTemplate template = objects.getSelectedObject();
		// Printing needs a saved template, because its id goes into the file name.
		if ((template == null) || (template.getId() == null)) return items;
		JMenuItem m = new JMenuItem(EmailBundle.getString("EMAIL_DATASHEET"));
		m.setIcon(TangoIcon.get("mimetypes/text-html", iconSize));
		m.addActionListener(e -> {
			HTMLPagePrinter printer = new HTMLPagePrinter(EmailBundle.getString("EMAIL_PRINT_EMAIL"));
			// For template id 12 the file name is the template label followed by " (12)".
			printer.setFileName(EmailBundle.getString("EMAIL_TEMPLATE") + " (" + template.getId() + ")");
			// The cast holds because getDisplayComponent below returns an HTMLDisplay, so the
			// printer shows the same datasheet as the footer view.
			printer.setCore((HTMLDisplay) getDisplayComponent(template));
			printer.initialize();
			SuperDialog sd = new SuperDialog(printer);
			sd.setLogoVisible(false);
			sd.setButtonsVisible(false);
			sd.showDialog();
			// Runs after the dialog has closed, so the printer is released whether or not anything
			// was printed.
			printer.deinitialize();
			doAction(listener, e);
		});
		items.add(m);
		return items;
	}

	@Override
	public List<JComponent> getCopyItems(AutoCloseableIteratorProvider<EmailTemplate> objects, ActionListener listener, int iconSize) {
		List<JComponent> items = new ArrayList<>();
		EmailTemplate template = objects.getSelectedObject();
		if ((template == null) || (template.getId() == null)) return items;
		JMenuItem m = new JMenuItem(EmailBundle.getString("EMAIL_COPY_AS_HTML"));
		m.setIcon(TangoIcon.get("mimetypes/text-html", iconSize));
		m.addActionListener(e -> {
			// The datasheet source is wrapped in HTML tags before it goes to the clipboard as
			// HTML.
			ClipboardTools.copyHtml("<HTML>" + new EmailHTMLPage().getSource(template) + "</HTML>");
			StatusBar.getInstance().setInfoMessage(EmailBundle.getString("EMAIL_DATA_COPIED_TO_CLIPBOARD"));
			doAction(listener, e);
		});
		items.add(m);
		return items;
	}

	@Override
	public JComponent getDisplayComponent(EmailTemplate template) {
		// Each call builds its own page and display for the given template.
		HTMLDisplay display = new HTMLDisplay(new EmailHTMLPage());
		display.setObject(template);
		return display;
	}
}
