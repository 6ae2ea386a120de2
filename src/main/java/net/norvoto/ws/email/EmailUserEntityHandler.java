/*
 * Drives the user-facing actions on e-mail records. Create, clone and edit each check rights, fill
 * an EmailEditorDialog, show it inside a SuperDialog, and pass the chosen action to
 * handleEditorAction, which stores a draft and may send it. Delete removes the record and its
 * attachments under a record lock. getPopupItems builds the context menu: it uses the print and
 * clipboard helpers for the selected e-mail and adds one entry per stored template. Every editor
 * dialog is initialized before it is shown and deinitialized in a finally block.
 */
package net.norvoto.ws.email;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.commons.AutoCloseableIteratorProviderWrapper;
import net.norvoto.commons.MnemonicUtils;
import net.norvoto.commons.html.Html2Text;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.authorization.RecordLock;
import net.norvoto.ws.database.entity.UserEntityLogic;
import net.norvoto.ws.database.entity.UserEntityReport;
import net.norvoto.ws.database.error.LockException;
import net.norvoto.ws.database.error.RecordNotFoundException;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.email.template.EmailTemplateObjectInterface;
import net.norvoto.ws.email.template.EmailTemplateObjects;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.general.ClipboardTools;
import net.norvoto.ws.print.HTMLDisplay;
import net.norvoto.ws.print.HTMLPagePrinter;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

/**
 * Email handler for the generic UserEntityLogic; a report built without arguments is what comes
 * back for denied, cancelled or failed actions.
 */
public class EmailUserEntityHandler extends UserEntityLogic<Email> {

	/**
	 * The first argument, if any, must be a CreateEmailParameters; with none, a default instance
	 * is used. Any exception, including a wrong parameter type, is logged and yields an empty
	 * report.
	 */
	public UserEntityReport create(Object... parameters) {
		try {
			// Params
			CreateEmailParameters params = parameters.length == 0 ? new CreateEmailParameters() : (CreateEmailParameters) parameters[0];
			// Rights
			if (!Database.getInstance().getAuthorizationHandler().authorizeInsertData().isAuthorized()) return new UserEntityReport();
			// Load settings.
			EmailSettings settings = new EmailSettings();
			// Settings are loaded on every call, so changes to sender, reply-to or the blind-copy
			// option apply to the next new e-mail.
			settings.load();
			// Create editor.
			EmailEditorDialog dialog = new EmailEditorDialog();
			dialog.setHeaderTitle(EmailBundle.getString("EMAIL_NEW_EMAIL"));
			dialog.setEditable(params.contentEditable);
			dialog.setDefaultRecord(params.defaultRecord);
			// The header, editable flag and default record are given to the dialog before
			// initialize; the sender, subject, content, attachments and recipients come after it.
			dialog.initialize();
			dialog.setSender(new EmailAddressSet(settings.getFrom()));
			dialog.setReplyTo(new EmailAddressSet(settings.getReplyTo()));
			dialog.setSubject(params.subject);
			dialog.setContent(params.content);
			if ((params.attachements != null) && !params.attachements.isEmpty()) dialog.addAttachements(params.attachements);
			if (params.object != null) {
				// Restricts the editor to the object's class before selecting the object itself.
				dialog.setExclusiveObjectClass(params.object.getObjectClass());
				dialog.setObject(params.object);
			}
			if ((params.addresses != null) && !params.addresses.isEmpty()) {
				// With blind-copy auto set and two or more addresses, all recipients go to BCC so
				// they do not see each other. A single address, or the setting off, fills To
				// instead. For example, three addresses with the setting on go to BCC; one address
				// goes to To either way.
				if (settings.isBlindAddressAutoSet() && (params.addresses.size() > 1)) {
					dialog.setBlindCopy(params.addresses);
				} else {
					dialog.setTo(params.addresses);
				}
			}
			// The wrapper's own buttons are hidden; the outcome is the action the editor records,
			// read later through getAction.
			SuperDialog sd = new SuperDialog(dialog);
			sd.setButtonsVisible(false);
			try {
				// A true result means the editor was accepted. The report marks success only if an
				// e-mail came back and it received an id.
				if (sd.showDialog()) {
					Email result = handleEditorAction(dialog, false);
					return new UserEntityReport(result, (result != null) && (result.id != null));
				}
			} finally {
				// Runs on every exit once the dialog was shown, including exceptions thrown while
				// storing or sending.
				dialog.deinitialize();
			}
		} catch (Exception e) {
			Log.error("Create e-mail.", e);
		}
		return new UserEntityReport();
	}

	/**
	 * Opens a copy of the given e-mail in the editor. Unlike create, no parameters are read and
	 * exceptions are not caught here. storeAsNew is true, so the attachments are stored as new for
	 * the copy.
	 */
	@Override
	public UserEntityReport clone(Email email, Object... parameters) {
		// Rights
		if (!Database.getInstance().getAuthorizationHandler().authorizeInsertData().isAuthorized()) return new UserEntityReport();
		// Create editor.
		EmailEditorDialog dialog = new EmailEditorDialog();
		dialog.setHeaderTitle(EmailBundle.getString("EMAIL_NEW_EMAIL"));
		dialog.set(email);
		// Clone.
		dialog.setType(null);
		dialog.setId(null);
		dialog.initialize();
		SuperDialog sd = new SuperDialog(dialog);
		sd.setButtonsVisible(false);
		try {
			if (sd.showDialog()) {
				Email result = handleEditorAction(dialog, true);
				return new UserEntityReport(result, (result != null) && (result.id != null));
			}
		} finally {
			dialog.deinitialize();
		}
		return new UserEntityReport();
	}

	@Override
	public UserEntityReport edit(Email email, Object... parameters) {
		// Only stored e-mails can be edited; an unsaved or null e-mail returns an empty report at
		// once.
		if ((email == null) || (email.getId() == null)) return new UserEntityReport();
		// Params
		EditEmailParameters params = parameters.length == 0 ? new EditEmailParameters() : (EditEmailParameters) parameters[0];
		// Rights
		if (!Database.getInstance().getAuthorizationHandler().authorizeEditData().isAuthorized()) return new UserEntityReport();
		// The record lock is held for the whole editing session and released by
		// try-with-resources. Lock and missing-record failures are logged as warnings, anything
		// else as an error.
		try (RecordLock lock = Database.getInstance().getLockHandler().createLock(email)) {
			// Create editor.
			EmailEditorDialog dialog = new EmailEditorDialog();
			dialog.setHeaderTitle(EmailBundle.getString("EDIT_EMAIL"));
			dialog.setDefaultRecord(params.defaultRecord);
			dialog.set(email);
			dialog.initialize();
			// A sent e-mail is not changed in place. The editor turns it into a new draft without
			// an id, and handleEditorAction later stores it and its attachments as new. Draft and
			// unsent e-mails keep their id.
			if (email.type == EmailType.SENT_TYPE) {
				dialog.setType(EmailType.DRAFT_TYPE);
				dialog.setId(null);
			}
			if (params.exclusiveObjectClass != null) {
				dialog.setExclusiveObjectClass(params.exclusiveObjectClass);
				// Selects the template object registered for the requested class and limits the
				// editor to that class.
				dialog.setObject(EmailTemplateObjects.getTemplateObjects().getForObjectClass(params.exclusiveObjectClass));
			}
			if ((params.addresses != null) && !params.addresses.isEmpty()) {
				EmailSettings settings = new EmailSettings();
				settings.load();
				// Same blind-copy rule as in create; the settings are only loaded when addresses
				// were passed.
				if (settings.isBlindAddressAutoSet() && (params.addresses.size() > 1)) {
					dialog.setBlindCopy(params.addresses);
				} else {
					dialog.setTo(params.addresses);
				}
			}
			if ((params.attachements != null) && !params.attachements.isEmpty()) {
				dialog.addAttachements(params.attachements);
			}
			SuperDialog sd = new SuperDialog(dialog);
			sd.setButtonsVisible(false);
			try {
				if (sd.showDialog()) {
					// email.type is read from the unchanged original, so this is true exactly when
					// the sent case above turned the e-mail into a new draft.
					Email result = handleEditorAction(dialog, email.type == EmailType.SENT_TYPE);
					return new UserEntityReport(result, (result != null) && (result.id != null));
				}
			} finally {
				dialog.deinitialize();
			}
		} catch (RecordNotFoundException | LockException e) {
			Log.warning("Edit", e);
		} catch (Exception e) {
			Log.error("Edit", e);
		}
		return new UserEntityReport();
	}

	@Override
	public UserEntityReport cancel(Email o, Object... parameters) {
		// There is nothing to undo for an e-mail, so the report is always empty.
		return new UserEntityReport();
	}
	
	/**
	 * Both actions first store the editor content as a draft, so the e-mail has an id before its
	 * attachments are stored. SEND then hands that draft to EmailLogic. Any other action stores
	 * nothing and returns null, as does a failed SAVE.
	 */
	private static Email handleEditorAction(EmailEditorDialog dialog, boolean storeAsNew) {
		switch (dialog.getAction()) {
			case SAVE: {
				Email email = new Email();
				email.set(dialog);
				// The stored type is always draft, whatever type the editor shows.
				email.setType(EmailType.DRAFT_TYPE);
				EmailTools.evaluateIfOneAddress(email);
				if (!Database.getInstance().getEntityHandler().store(email)) return null;
				// The fresh id goes back into the dialog before the attachments are stored.
				// Attachments are linked to the e-mail through this id, and delete removes them by
				// CONNECTION_ID.
				dialog.setId(email.getId());
				// True after clone, or after editing a sent e-mail; the attachments are then
				// stored as new for the new draft instead of staying tied to the source.
				if (storeAsNew) {
					dialog.storeAttachementsAsNew();
				} else {
					dialog.storeAttachements();
				}
				return email;
			}
			case SEND: {
				Email email = new Email();
				email.set(dialog);
				email.setType(EmailType.DRAFT_TYPE);
				Database.getInstance().getEntityHandler().store(email);
				dialog.setId(email.getId());
				if (storeAsNew) {
					dialog.storeAttachementsAsNew();
				} else {
					dialog.storeAttachements();
				}
				// Sending happens only after the draft and its attachments are stored, so the
				// e-mail already exists as a draft when send is called.
				EmailLogic.send(email, false, null, false);
				return email;
			}
			default: return null;
		}
	}

	@Override
	public UserEntityReport delete(boolean ask, Email email) {
		// An e-mail without an id has nothing to delete and returns an empty report.
		if (email.getId() != null) {
			// Rights
			if (!Database.getInstance().getAuthorizationHandler().authorizeDeleteData().isAuthorized()) return new UserEntityReport();
			// Ask, if desired.
			if (ask) {
				if (!Io.showQuestionDialog(EmailBundle.getString("EMAIL_DELETE_EMAIL"), EmailBundle.getString("EMAIL_DELETE_QUESTION"))) return new UserEntityReport();
			}
			// The lock covers both deletions and the clearing of the id. The attachment rows are
			// removed by CONNECTION_ID equal to the e-mail id, and the passed object keeps its
			// data but loses its id.
			try (RecordLock lock = Database.getInstance().getLockHandler().createLock(email)) {
				// Delete e-mail.
				Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM EMAIL WHERE EMAIL_ID = "+email.getId());
				// Delete attachements.
				Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM EMAIL_ATTACHEMENT WHERE CONNECTION_ID = "+email.getId());
				// Set email ID to null.
				email.setId(null); // There is no regular workable object anymore.
				// Return report.
				return new UserEntityReport(true);
			} catch (RecordNotFoundException | LockException e) {
				Log.warning("Delete", e);
			}
		}
		return new UserEntityReport();
	}

	@Override
	public boolean print(Email o) {
		// Always false; printing is offered instead through printHTML in the print submenu.
		return false;
	}

	/**
	 * Builds the context menu. The New submenu is always present. Clone, edit, send, delete, print
	 * and copy appear only for a selected e-mail that has an id. A separator and one entry per
	 * template follow if any templates exist. Each entry runs its action first and then calls
	 * doAction with the listener and the event.
	 */
	public List<JComponent> getPopupItems(AutoCloseableIteratorProvider<Email> objects, ActionListener listener, int iconSize) {
		final ArrayList<JComponent> items = new ArrayList<>();
		Email email = objects.getSelectedObject();
		JMenu subMenu;
		JMenuItem m;
		// New.
		subMenu = new JMenu(EmailBundle.getString("EMAIL_NEW"));
		// The bundle holds a KeyStroke text; only its key code is used as the mnemonic.
		subMenu.setMnemonic(KeyStroke.getKeyStroke(EmailBundle.getString("EMAIL_NEW_KEY")).getKeyCode());
		subMenu.setIcon(TangoIcon.get("actions/list-add", iconSize));
		m = new JMenuItem(EmailBundle.getString("EMAIL_NEW_EMAIL"));
		m.setIcon(Email.getSentIcon(iconSize));
		m.addActionListener((e) -> {
			Database.getInstance().getUserEntityHandler().create(Email.class);
			doAction(listener, e);
		});
		subMenu.add(m);
		m = new JMenuItem(EmailBundle.getString("EMAIL_NEW_TEMPLATE"));
		m.setIcon(Email.getTemplateIcon(iconSize));
		m.addActionListener((e) -> {
			Database.getInstance().getUserEntityHandler().create(EmailTemplate.class);
			doAction(listener, e);
		});
		subMenu.add(m);
		items.add(subMenu);
		// Items for the selected e-mail.
		if ((email != null) && (email.getId() != null)) {
			// Wraps just the selected e-mail for the print and copy helpers, while delete below
			// uses the full objects provider.
			AutoCloseableIteratorProvider<Email> wrapper = new AutoCloseableIteratorProviderWrapper<>(email);
			// Clone.
			m = new JMenuItem(EmailBundle.getString("EMAIL_CLONE"));
			m.setToolTipText(MnemonicUtils.getTooltip(m));
			m.setIcon(TangoIcon.get("actions/clone", iconSize));
			m.addActionListener((e) -> {
				Database.getInstance().getUserEntityHandler().clone(email);
				doAction(listener, e);
			});
			items.add(m);
			// Edit.
			m = new JMenuItem(EmailBundle.getString("EMAIL_EDIT"));
			m.setToolTipText(MnemonicUtils.getTooltip(m));
			m.setIcon(OnebitIcon.get("onebit_20", iconSize));
			m.addActionListener((e) -> {
				Database.getInstance().getUserEntityHandler().edit(email);
				doAction(listener, e);
			});
			items.add(m);
			// Send.
			m = new JMenuItem(EmailBundle.getString("EMAIL_SEND"));
			m.setToolTipText(MnemonicUtils.getTooltip(m));
			m.setIcon(TangoIcon.get("actions/mail-send-receive", iconSize));
			m.addActionListener((e) -> {
				// Sends the stored e-mail as it is, with no template.
				EmailLogic.send(email, null, null, null, null, false);
				doAction(listener, e);
			});
			items.add(m);
			// Delete.
			m = new JMenuItem(EmailBundle.getString("EMAIL_DELETE"));
			m.setToolTipText(MnemonicUtils.getTooltip(m));
			m.setIcon(TangoIcon.get("actions/edit-delete", iconSize));
			m.addActionListener((e) -> {
				// Deletes through the whole objects provider, not the single-e-mail wrapper.
				Database.getInstance().getUserEntityHandler().massDelete(true, objects);
				doAction(listener, e);
			});
			items.add(m);
			// Print.
			subMenu = new JMenu(EmailBundle.getString("EMAIL_PRINT"));
			subMenu.setMnemonic(KeyStroke.getKeyStroke(EmailBundle.getString("EMAIL_PRINT_KEY")).getKeyCode());
			subMenu.setIcon(TangoIcon.get("actions/print", iconSize));
			getPrintItems(wrapper, listener, iconSize).forEach(subMenu::add);
			items.add(subMenu);
			// Clipboard.
			subMenu = new JMenu(EmailBundle.getString("EMAIL_COPY_TO_CLIPBOARD"));
			subMenu.setMnemonic(KeyStroke.getKeyStroke(EmailBundle.getString("EMAIL_COPY_TO_CLIPBOARD_KEY")).getKeyCode());
			subMenu.setIcon(TangoIcon.get("actions/edit-copy", iconSize));
			getCopyItems(wrapper, listener, iconSize).forEach(subMenu::add);
			items.add(subMenu);
		}
		// Templates are loaded each time the menu is built. An empty list ends the menu without a
		// separator.
		List<EmailTemplate> templates = loadTemplates();
		if (templates.isEmpty()) return items;
		items.add(new JSeparator());
		for (EmailTemplate template : templates) {
			m = new JMenuItem(template.getSubject());
			m.setIcon(template.getObjectIcon(iconSize));
			m.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					// Each template entry builds a fresh e-mail from the template and sends it
					// together with that template.
					Email email = new Email();
					email.set(template);
					EmailLogic.send(email, template, null, null, null, false);
					doAction(listener, evt);
				}
			});
			items.add(m);
		}
		return items;
	}
	
	/**
	 * Asks for the template object of a null database object and loads its templates, sorted by
	 * their natural order. On any error it logs and returns the list as far as it was filled,
	 * which may be empty.
	 */
	private List<EmailTemplate> loadTemplates() {
		EmailTemplateEntityHandler emailEntityHandler = new EmailTemplateEntityHandler();
		final List<EmailTemplate> templates = new ArrayList<>();
		try {
			// Add templates for this object.
			EmailTemplateObjectInterface templateObject = EmailTemplateObjects.getTemplateObjects().getForDatabaseObject(null);
			templates.addAll(emailEntityHandler.loadTemplatesForObject(templateObject));
			Collections.sort(templates);
		} catch (Exception e) {
			Log.error("Refresh templates.", e);
		}
		return templates;
	}

	public List<JComponent> getPrintItems(AutoCloseableIteratorProvider<Email> objects, ActionListener listener, int iconSize) {
		final List<JComponent> items = new ArrayList<>();
		Email email = objects.getSelectedObject();
		// Returns no entries unless a stored e-mail is selected; otherwise it returns a single
		// datasheet entry.
		if ((email == null) || (email.id == null)) return items;
		// Datasheet.
		JMenuItem menuItem = new JMenuItem(EmailBundle.getString("EMAIL_DATASHEET"));
		menuItem.setMnemonic(KeyStroke.getKeyStroke(EmailBundle.getString("EMAIL_DATASHEET_KEY")).getKeyCode());
		menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
		menuItem.setIcon(TangoIcon.get("mimetypes/text-html", iconSize));
		menuItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					printHTML(email);
					doAction(listener, e);
				}
			}
		);
		items.add(menuItem);
		return items;
	}
	
	/**
	 * Shows a print dialog for the e-mail's HTML datasheet. The file name is the EMAIL_EMAIL text
	 * followed by the id in brackets; for id 42 it ends in " (42)". The printer is deinitialized
	 * after showDialog returns.
	 */
	@SuppressWarnings("resource")
	public void printHTML(Email email) {
		HTMLPagePrinter printer = new HTMLPagePrinter(EmailBundle.getString("EMAIL_PRINT_EMAIL"));
		printer.setFileName(EmailBundle.getString("EMAIL_EMAIL")+" ("+email.id+")");
		HTMLDisplay display = new HTMLDisplay(new EmailHTMLPage());
		display.setMode(2);
		display.setObject(email);
		printer.setCore(display);
		printer.initialize();
		SuperDialog sd = new SuperDialog(printer);
		sd.setLogoVisible(false);
		sd.setButtonsVisible(false);
		sd.showDialog();
		printer.deinitialize();
	}

	public List<JComponent> getCopyItems(AutoCloseableIteratorProvider<Email> objects, ActionListener listener, int iconSize) {
		final ArrayList<JComponent> items = new ArrayList<>();
		Email email = objects.getSelectedObject();
		// Returns no entries unless a stored e-mail is selected; otherwise it returns one entry
		// for text and one for HTML.
		if ((email == null) || (email.id == null)) return items;
		// As text.
		JMenuItem menuItem = new JMenuItem(EmailBundle.getString("EMAIL_COPY_AS_TEXT"));
		menuItem.setMnemonic(KeyStroke.getKeyStroke(EmailBundle.getString("EMAIL_COPY_AS_TEXT_KEY")).getKeyCode());
		menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
		menuItem.setIcon(TangoIcon.get("mimetypes/text-x-generic", iconSize));
		menuItem.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipboardAsText(email);
				doAction(listener, e);
			}
		});
		items.add(menuItem);
		// As HTML.
		menuItem = new JMenuItem(EmailBundle.getString("EMAIL_COPY_AS_HTML"));
		menuItem.setMnemonic(KeyStroke.getKeyStroke(EmailBundle.getString("EMAIL_COPY_AS_HTML_KEY")).getKeyCode());
		menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
		menuItem.setIcon(TangoIcon.get("mimetypes/text-html", iconSize));
		menuItem.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipboardAsHTML(email);
				doAction(listener, e);
			}
		});
		items.add(menuItem);
		return items;
	}
	
	/**
	 * Builds a heading line, then one "label: value" line for each field that is not null,
	 * skipping null fields. The content comes last, under its own label line. For example, an
	 * e-mail with id 7 and only a subject gives the heading, an id line ending in ": 7" and a
	 * subject line. Errors are logged, and the status message appears only after a successful
	 * copy.
	 */
	public static void copyToClipboardAsText(Email email) {
		if (email.getId() == null) return;
		try {
			// Pack data into string.
			StringBuilder b = new StringBuilder();
			b.append(EmailBundle.getString("EMAIL_EMAIL")).append("\n");
			if (email.getId() != null) b.append(EmailBundle.getString("EMAIL_ID")).append(": ").append(email.getId()).append("\n");
			if (email.getType() != null) b.append(EmailBundle.getString("EMAIL_TYPE")).append(": ").append(email.getType().toString()).append("\n");
			// The sending time uses the application's shared date format.
			if (email.getTransferDate() != null) b.append(EmailBundle.getString("EMAIL_SENDING_TIME")).append(": ").append(Format.getDateFormat().format(email.getTransferDate())).append("\n");
			if (email.getSender() != null) b.append(EmailBundle.getString("EMAIL_SENDER")).append(": ").append(email.getSender()).append("\n");
			if (email.getReplyTo() != null) b.append(EmailBundle.getString("EMAIL_REPLY_ADDRESS")).append(": ").append(email.getReplyTo()).append("\n");
			if (email.getTo() != null) b.append(EmailBundle.getString("EMAIL_RECIPIENTS")).append(": ").append(email.getTo()).append("\n");
			if (email.getCopy() != null) b.append(EmailBundle.getString("EMAIL_COPY")).append(": ").append(email.getCopy()).append("\n");
			if (email.getBlindCopy() != null) b.append(EmailBundle.getString("EMAIL_BLIND_COPY")).append(": ").append(email.getBlindCopy()).append("\n");
			if (email.getSubject() != null) b.append(EmailBundle.getString("EMAIL_OBJECT")).append(": ").append(email.getSubject()).append("\n");
			if (email.getContent() != null) {
				Html2Text parser = new Html2Text();
				// The content is parsed as HTML so that only its plain text reaches the clipboard.
				parser.parse(email.getContent());
				b.append(EmailBundle.getString("EMAIL_CONTENT")).append(":").append("\n").append(parser.getText());
			}
			// Copy to clipboard.
			ClipboardTools.copyText(b.toString());
			StatusBar.getInstance().setInfoMessage(EmailBundle.getString("EMAIL_DATA_COPIED_TO_CLIPBOARD"));
		} catch (Exception e) {
			Log.error("Copy to clipboard as text.", e);
		}
	}

	/**
	 * Nothing is copied for an unsaved e-mail. The page source is wrapped in HTML tags and copied
	 * as HTML; exceptions are not caught here.
	 */
	public static void copyToClipboardAsHTML(Email email) {
		if (email.id == null) return;
		// Pack data into string.
		ClipboardTools.copyHtml("<HTML>"+(new EmailHTMLPage()).getSource(email)+"</HTML>");
		StatusBar.getInstance().setInfoMessage(EmailBundle.getString("EMAIL_DATA_COPIED_TO_CLIPBOARD"));
	}

	@Override
	public JComponent getDisplayComponent(Email o) {
		// Shows the same EmailHTMLPage used for the HTML copy and printing, but leaves the display
		// mode unset.
		HTMLDisplay display = new HTMLDisplay(new EmailHTMLPage());
		display.setObject(o);
		return display;
	}

}
