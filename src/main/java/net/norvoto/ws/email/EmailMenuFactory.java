/*
 * Builds the e-mail popup menu entries for a set of database objects: new e-mail, new template,
 * copy addresses, one entry per stored template, and entries that send the first object as an
 * attachment. The constructor reads the first object from the component's iterator and whether
 * more objects follow, then derives the default record from that object. It loads templates last,
 * because template lookup can fall back to that first object. Addresses are not gathered up front;
 * each action collects them through getEmailAddressSet when it runs, from the selected objects or
 * from all objects when none is selected.
 */
package net.norvoto.ws.email;

import icon.tango.TangoIcon;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.commons.AutoCloseableIteratorProviderWrapper;
import net.norvoto.commons.Tools;
import net.norvoto.ws.attachement.Attachement;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.dialog.WorkingDialog;
import net.norvoto.ws.email.template.EmailTemplateObjects;
import net.norvoto.ws.general.ClipboardTools;
import net.norvoto.ws.print.HTMLPage;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.swings.PriorityMenuList;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.deadline.DeadlineLogic;
import net.norvoto.ws.table.deadline.DeadlineObject;

public class EmailMenuFactory
{
	private final HTMLPage htmlPage;
	/**
	 * Source of the objects. The constructor and the address search cast it to
	 * AutoCloseableIteratorProvider, while template loading also accepts an IntegratedTable.
	 */
	private final Object component;
	private final boolean recursive;
	private final RecordConnection defaultRecord;
	/**
	 * First object of the selection, or of all objects when nothing is selected; null when there
	 * is none or the iterator failed, and then addAttachePopupMenuItems adds nothing.
	 */
	private DatabaseObjectInterface mainObject;
	/**
	 * Passed unchanged to EmailLogic.send by the template entries of the e-mail menu.
	 */
	private boolean hasMoreElements;
	/**
	 * Loaded and sorted once in the constructor; both menu builders reuse this list.
	 */
	private final List<EmailTemplate> templates;
	private final ActionListener listener;
	/**
	 * Prefix of the PriorityMenuList names, which append .email.template or
	 * .email.template.attache so the two menus use separate lists.
	 */
	private final String key;
	private final EmailTemplateEntityHandler emailEntityHandler
		= new EmailTemplateEntityHandler();





	public EmailMenuFactory(String key, HTMLPage htmlPage, Object component, boolean recursive,
		ActionListener listener)
	{
		this.key = key;
		this.htmlPage = htmlPage;
		this.component = component;
		this.recursive = recursive;
		this.listener = listener;

		// The selected objects, or all when none is selected, as for the addresses. A component
		// that is not an AutoCloseableIteratorProvider fails this cast; the exception is logged
		// and mainObject stays null.
		try (var iterator = ((AutoCloseableIteratorProvider<?>)component).iterator(!((AutoCloseableIteratorProvider<?>)component).hasSelection()))
		{
			mainObject = (DatabaseObjectInterface)Tools.getFirstObject(iterator);
		} catch (Exception ex)
		{
			Log.error("Get first object.", ex);
		}

		// Depends on mainObject, so it is resolved only after the first object is known
		this.defaultRecord = getDefaultRecord();

		try (var iterator = ((AutoCloseableIteratorProvider<?>)component).iterator(!((AutoCloseableIteratorProvider<?>)component).hasSelection()))
		{
			hasMoreElements = Tools.hasMoreElements(iterator);
		} catch (Exception ex)
		{
			Log.error("Has more objects", ex);
		}

		templates = loadTemplates();
	}





	/**
	 * Wraps the single object in an iterator provider so a factory can be built for it.
	 */
	public static void addEmailPopupMenuItems(String key, DatabaseObjectInterface object,
		HTMLPage htmlPage, JComponent menu, int iconSize, ActionListener listener)
	{
		var iteratorProvider = new AutoCloseableIteratorProviderWrapper<DatabaseObjectInterface>(object);
		new EmailMenuFactory(key, htmlPage, iteratorProvider, true, listener).addEmailPopupMenuItems(menu, iconSize);
	}





	public static void addAttachePopupMenuItems(String key, DatabaseObjectInterface object,
		HTMLPage htmlPage, JComponent menu, int iconSize, ActionListener listener)
	{
		var iteratorProvider = new AutoCloseableIteratorProviderWrapper<DatabaseObjectInterface>(object);
		new EmailMenuFactory(key, htmlPage, iteratorProvider, true, listener).addAttachePopupMenuItems(menu, iconSize);
	}





	public void addEmailPopupMenuItems(JComponent menu, int iconSize)
	{
		final int MAX_ROW_COUNT = 20;
		var menuItems = new ArrayList<JComponent>();
		JMenuItem m = new JMenuItem(EmailBundle.getString("EMAIL_NEW_EMAIL"));
		m.setIcon(Email.getSentIcon(iconSize));
		m.addActionListener(e ->
		{
			// The listener fires only when the entity handler reports that the e-mail was actually
			// created.
			if (createEmail(true) && listener != null)
			{
				listener.actionPerformed(e);
			}
		});
		menuItems.add(m);
		m = new JMenuItem(EmailBundle.getString("EMAIL_NEW_TEMPLATE"));
		m.setIcon(Email.getTemplateIcon(iconSize));
		m.addActionListener(e ->
		{
			if (createTemplate() && listener != null)
			{
				listener.actionPerformed(e);
			}
		});
		menuItems.add(m);
		menuItems.add(createSeparator());
		menuItems.addAll(createCopyPopupMenuItems(iconSize));
		var items = new PriorityMenuList(key + ".email.template");

		for (var template : templates)
		{
			m = new JMenuItem(template.getSubject());
			m.setIcon(template.getObjectIcon(iconSize));
			m.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					// Addresses and the default record are resolved when the entry is clicked, not
					// when the menu is built, and the listener fires whatever the outcome of the
					// send.
					var email = new Email();
					email.set(template);
					EmailLogic.send(email, template, getEmailAddressSet(), getDefaultRecord(),
						hasMoreElements);
					if (listener != null)
					{
						listener.actionPerformed(evt);
					}
				}
			});
			items.add(m);
		}

		items.updateAppearance();

		if (!items.isEmpty())
		{
			menuItems.add(createSeparator());
			menuItems.addAll(items);
		}

		// Too many entries for a single column: fill a grid column by column
		if (menuItems.size() > MAX_ROW_COUNT)
		{
			// Rounded-up division: 45 entries give 3 columns, and 40 entries give 2,
			// so no column is left empty.
			int cols = (menuItems.size() + MAX_ROW_COUNT - 1)/MAX_ROW_COUNT;

			if (menu instanceof JPopupMenu)
			{
				menu.setLayout(new GridLayout(MAX_ROW_COUNT, cols));
			}
			else if (menu instanceof JMenu)
			{
				((JMenu)menu).getPopupMenu().setLayout(new GridLayout(MAX_ROW_COUNT, cols));
			}

			// GridLayout fills row by row, so index MAX_ROW_COUNT*col+row places entries column by
			// column; with 25 entries and 2 columns, row 0 gets entries 0 and 20, and row 5 gets
			// entry 5 and an empty label because index 25 is past the end.
			for (int row = 0; row < MAX_ROW_COUNT; ++row)
			{
				for (int col = 0; col < cols; ++col)
				{
					int i = MAX_ROW_COUNT*col + row;
					if (i < menuItems.size())
					{
						menu.add(menuItems.get(i));
					}
					else
					{
						menu.add(new JLabel(""));
					}
				}
			}
		}
		else
		{
			// Clears any layout manager on the menu itself before the entries are added in order.
			menu.setLayout(null);

			for (var menuItem : menuItems)
			{
				menu.add(menuItem);
			}
		}
	}






	public void addAttachePopupMenuItems(JComponent menu, int iconSize)
	{
		if (mainObject != null)
		{
			var m = new JMenuItem(EmailBundle.getString("SEND_RECORD_IN_DEFAULT_EMAIL"));
			m.setIcon(Attachement.getIcon(iconSize));
			// A null template makes EmailObjectSender open an editable e-mail with the record
			// attached rather than send a template.
			m.addActionListener(e -> sendFileWithBody(null));
			menu.add(m);

			if (!templates.isEmpty())
			{
				menu.add(createSeparator());

				var items = new PriorityMenuList(key + ".email.template.attache");
				for (var template : templates)
				{
					m = new JMenuItem(template.getSubject());
					m.setIcon(Attachement.getIcon(iconSize));
					m.addActionListener(evt -> sendFileWithBody(template));
					items.add(m);
				}

				items.updateAppearance();
				items.forEach(menu::add);
			}
		}
	}






	public void addCopyPopupMenuItems(JComponent menu, int iconSize, ActionListener listener)
	{
		List<JComponent> items = createCopyPopupMenuItems(iconSize);
		for (JComponent c : items)
		{
			menu.add(c);
		}
	}






	/**
	 * Wraps a JSeparator in a transparent GridBag panel, with fill BOTH and a nonzero weightx, so
	 * it stretches across the width of the menu or grid cell it is placed in.
	 */
	private JPanel createSeparator()
	{
		var panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new GridBagLayout());
		var separator = new JSeparator();
		var c = new GridBagConstraints();
		c.weightx = .5;
		c.fill = GridBagConstraints.BOTH;
		panel.add(separator, c);
		return panel;
	}





	/**
	 * Attaches mainObject, saved as a file or through htmlPage, and uses the addresses collected
	 * at the time of the call.
	 */
	private void sendFileWithBody(EmailTemplate template)
	{
		EmailObjectSender.sendFileWithDefaultBody(mainObject, template,
		getEmailAddressSet(), htmlPage, getDefaultRecord());
	}






	public List<JComponent> createCopyPopupMenuItems(int iconSize)
	{
		List<JComponent> items = new ArrayList<>();
		JMenuItem m = new JMenuItem(EmailBundle.getString("EMAIL_COPY_EMAIL_ADDRESSES"));
		m.setIcon(TangoIcon.get("actions/edit-copy", iconSize));
		m.addActionListener(e -> copy());
		items.add(m);
		return items;
	}






	public void copy()
	{
		try
		{
			// Uses the address set's toString form as the clipboard text; on failure the error is
			// only logged and no status message appears.
			ClipboardTools.copyText(getEmailAddressSet().toString());
			StatusBar.getInstance().setInfoMessage(EmailBundle.getString("EMAIL_ADDRESSES_COPIED_TO_CLIPBOARD"));
		}
		catch (Exception e)
		{
			Log.error("Copy e-mail addresses.", e);
		}
	}





	/**
	 * Picks the template source by component type: the iterator provider, the class of a table's
	 * objects, or the first object. Each result is sorted, and on an exception the error is logged
	 * and the templates gathered so far are returned.
	 */
	private List<EmailTemplate> loadTemplates()
	{
		var templates = new ArrayList<EmailTemplate>();

		try
		{
			templates.clear();

			if (component instanceof AutoCloseableIteratorProvider)
			{
				templates.addAll(emailEntityHandler.loadTemplatesForIterator((AutoCloseableIteratorProvider)component));
				Collections.sort(templates);
			}
			else if (component instanceof IntegratedTable)
			{
				var table = (IntegratedTable)component;

				if (!table.isDatabaseSource())
				{
					var selection = table.getSelectedObjects();
					DatabaseObjectInterface object = null;

					// Templates only apply when all selected objects share one class
					for (var o : selection)
					{
						// Objects that are not database objects are skipped. A second class among
						// the rest resets object to null, so a mixed selection yields no
						// templates, while two objects of one class yield that class's templates.
						if (!(o instanceof DatabaseObjectInterface))continue;
						if (object == null)
						{
							object = (DatabaseObjectInterface)o;
						}
						else
						{
							if (!object.getClass().equals(o.getClass()))
							{
								object = null;
								break;
							}
						}
					}

					if (object != null)
					{
						var templateObject = EmailTemplateObjects.getTemplateObjects().getForDatabaseObject(object);
						templates.addAll(emailEntityHandler.loadTemplatesForObject(templateObject));
						Collections.sort(templates);
					}

					return templates;
				}

				// A table backed by the database looks up templates by the table's object class
				// instead of by its selection.
				Class<?> c = table.getObjectClass();
				templates.addAll(emailEntityHandler.loadTemplatesForObjectClass(c));
				Collections.sort(templates);
			}
			else if (mainObject != null && mainObject instanceof DatabaseObjectInterface)
			{
				var templateObject = EmailTemplateObjects.getTemplateObjects().getForDatabaseObject(mainObject);
				templates.addAll(emailEntityHandler.loadTemplatesForObject(templateObject));
				Collections.sort(templates);
			}
		}
		catch (Exception e)
		{
			Log.error("Refresh templates.", e);
		}

		return templates;
	}






	/**
	 * Returns the entity handler's performed flag, which decides whether the menu notifies the
	 * listener.
	 */
	private boolean createTemplate()
	{
		var params = new CreateEmailParameters();
		params.defaultRecord = defaultRecord;
		var row = Database.getInstance().getUserEntityHandler().create(EmailTemplate.class, new Object[]{params});
		return row.performed;
	}





	/**
	 * When includeAddresses is true, the address search runs before the editor is opened.
	 */
	private boolean createEmail(boolean includeAddresses)
	{
		var params = new CreateEmailParameters();
		params.addresses = includeAddresses ? getEmailAddressSet() : null;
		params.defaultRecord = defaultRecord;
		var row = Database.getInstance().getUserEntityHandler().create(Email.class, new Object[]{params});
		return row.performed;
	}






	/**
	 * Builds a new RecordConnection on each call; null when there is no main object.
	 */
	private RecordConnection getDefaultRecord()
	{
		if (mainObject != null)
		{
			return new RecordConnection(mainObject);
		}

		return null;
	}






	protected EmailAddressSet getEmailAddressSet()
	{
		// The status bar progress stays indeterminate during the search and is closed in the
		// finally block, also on the early return.
		var p = StatusBar.getInstance().progress();

		try
		{
			p.setMessage(EmailBundle.getString("EMAIL_SEARCHING_FOR_EMAIL_ADDRESSES") + "...");
			p.setIndeterminate(true);
			var addressSet = new EmailAddressSet();

			// Components that cannot be iterated yield an empty set.
			if (!(component instanceof AutoCloseableIteratorProvider))
			{
				return addressSet;
			}

			var iteratorProvider = (AutoCloseableIteratorProvider<DatabaseObjectInterface>)component;
			var d = new WorkingDialog(EmailBundle.getString("EMAIL_SEARCHING_FOR_EMAIL_ADDRESSES"));
			// The task fills addressSet, which is returned after showDialog returns. An exception
			// inside the task is logged, and the addresses found until then are kept.
			d.showDialog(() ->
			{
				try (var iterator = iteratorProvider.iterator(!iteratorProvider.hasSelection()))
				{
					while (iterator.hasNext())
					{
						var object = iterator.next();
						if (object instanceof EmailAddressSetProvider)
						{
							addressSet.addAll(((EmailAddressSetProvider)object).getEmailAddressSet(true));
						}
						else if (object instanceof DeadlineObject)
						{
							// Deadline entries carry no addresses themselves; their underlying
							// database object is asked instead.
							var databaseObject = DeadlineLogic.getDatabaseObject((DeadlineObject)object);
							if (databaseObject instanceof EmailAddressSetProvider)
							{
								addressSet.addAll(((EmailAddressSetProvider)databaseObject).getEmailAddressSet(true));
							}
						}
					}
				}
				catch (Exception e)
				{
					Log.error("Searching for e-mail addresses for given indices from objects.", e);
				}
			});
			return addressSet;
		}
		finally
		{
			p.close();
		}
	}
}
