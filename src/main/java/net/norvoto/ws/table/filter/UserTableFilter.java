package net.norvoto.ws.table.filter;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.user.User;

/**
 * Filtr pro sloupce s uživatelem tabulky.
 *
 */
public class UserTableFilter extends ColoredTypeTableFilter
{

	// General
    private static final long serialVersionUID = 6483020569427191495L;
    private JPopupMenu popup;

    /**
     * Vrátí část dotazu pro vybraný uživatelem filtr.
     *
     * @return část dotazu pro vybraný uživatelem filtr
     */
    @Override
	public String getFilter()
	{
		if (min != null)
		{
			// min holds a user id, which is appended as a plain number.
			return column.getFilterField() + "=" + (Integer) min;
		}
		else
		{
			return "";
		}
	}

    /**
     * Vrátí nastavený textový filtr.
     *
     * @return nastavený textový filtr
     */
    @Override
	public String getFilterText()
	{
		// Returns null, not an empty string, when nothing is set or the id matches no user.
		if (min == null) return null;
		User u = Database.getInstance().getUserHandler().getUser((Integer) min);
		if (u == null) return null;
		return u.getPublicName();
	}

    /**
     * Řeší akci na komponentě.
     *
     * @param e událost akce
     */
    @Override
    public void actionPerformed(ActionEvent e)
	{
		if (popup != null)
		{
			popup.setVisible(false);
            // Only UserMenuItem instances get this listener here, so the cast holds for events
            // from the menu.
            min = ( (UserMenuItem) e.getSource() ).getUserObject().getId();
            isSet = true;
		}
		if (listener != null)
		{
			e.setSource(this);
			listener.actionPerformed(e);
		}
	}

    /**
     * Zobrazí menu v pozici X, Y s velikostí width, height.
     *  @param x pozice X
     * @param y pozice Y
     *
     */
    @Override
	public void showPopup(int x, int y, int width, int height)
	{
		List items = getItemList();
		if (items.size() > 0)
		{
			// A new menu is built on every show. Ids with no matching user are skipped, so the
			// menu can be shown empty.
			popup = new JPopupMenu();
			for (Object o : items)
			{
				User u = Database.getInstance().getUserHandler().getUser((Integer) o);
				if (u != null)
				{
					UserMenuItem menuItem = new UserMenuItem(u);
					menuItem.addActionListener(this);
					popup.add(menuItem);
				}
			}
			popup.show(parent, x, y + parent.getHeight());
		}
	}

    /**
     * A menu item that keeps the User it was built from and is labelled with that user's public
     * name.
     */
    private static class UserMenuItem extends JMenuItem
	{

		private User userObject;

		UserMenuItem(User user)
		{
			super(user.getPublicName(), user.getIcon(16));
			this.userObject = user;
		}

		public User getUserObject()
		{
			return userObject;
		}

		public void setUserObject(User userObject)
		{
			this.userObject = userObject;
		}

	}

}
