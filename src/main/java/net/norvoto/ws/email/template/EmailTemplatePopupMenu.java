/*
 * Builds a popup menu with one submenu per template object, each listing that object's fields as
 * items wired to the shared listener. When a selection is given, exclusive objects other than it
 * are left out.
 */
package net.norvoto.ws.email.template;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import net.norvoto.ws.system.Log;

public class EmailTemplatePopupMenu extends JPopupMenu
{
	public EmailTemplatePopupMenu(Component inwoker, EmailTemplateObjects objects, EmailTemplateObjectInterface selected, ActionListener listener)
	{
		addMenuItems(objects, selected, listener);
	}
	
	private void addMenuItems(EmailTemplateObjects objects, EmailTemplateObjectInterface selected, ActionListener listener)
	{
		for(EmailTemplateObjectInterface o : objects)
		{
			//if it's exclusive and not the selected one, leave it out of the
			//list.
			if(selected == null || ! o.isExclusive() || o.equals(selected))
			{
				JMenu item = new EmailTemplateModuleMenu(o, 22);
				addSubmenuItems(item, o, listener);
				add(item);
			}
		}
	}
	
	private void addSubmenuItems(JComponent parent, EmailTemplateObjectInterface selected, ActionListener listener)
	{
		try
		{
			int MAX_ROW_COUNT = 20;
			List<EmailTemplateFieldInterface> list = selected.getFields();
			// Past 20 fields, the submenu's popup becomes a grid of 20 rows.
			if(list.size() > 20)
			{
				// For example, 45 fields give 45 / 20 + 1 = 3 columns.
				int cols = list.size() / MAX_ROW_COUNT + 1;
				if(parent instanceof JPopupMenu)
					parent.setLayout(new GridLayout(MAX_ROW_COUNT, cols));
				else if(parent instanceof JMenu)
					((JMenu)parent).getPopupMenu().setLayout(new GridLayout(MAX_ROW_COUNT, cols));
				// GridLayout fills across each row, so taking index col * 20 + row makes each
				// column read downward: row 2 of column 1 holds field 22.
				for(int row = 0; row < MAX_ROW_COUNT; row++)
				{
					for(int col = 0; col < cols; col++)
					{
						int i = MAX_ROW_COUNT * col + row;
						// Empty labels fill the cells past the last field, so every grid cell is
						// occupied.
						if(i < list.size())
						{
							EmailTemplateModuleMenuItem item = new EmailTemplateModuleMenuItem(list.get(i));
							item.addActionListener(listener);
							parent.add(item);
						}
						else
							parent.add(new JLabel(""));
					}
				}
			}
			else
			{
				parent.setLayout(null);
				for(EmailTemplateFieldInterface col : list)
				{
					EmailTemplateModuleMenuItem item = new EmailTemplateModuleMenuItem(col);
					item.addActionListener(listener);
					parent.add(item);
				}
			}
		}
		catch(Exception e)
		{
			// On any failure the error is logged, and the submenu keeps whatever items were
			// already added.
			Log.error("Add submenu items for '" + selected + "'.", e);
		}
	}

}
