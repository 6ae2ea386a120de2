package net.norvoto.ws.table.filter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.norvoto.commons.StringUtils;
import net.norvoto.ws.swings.SearchTextField;
import net.norvoto.ws.system.FontProperties;
import net.norvoto.ws.table.TableBundle;
import net.norvoto.ws.table.TableFilter;

/**
 * Filtrování pro textové sloupce tabulky. Možnost vybrat jeden záznam.
 *
 */
public class StringTableFilter extends TableFilter implements MouseListener, MouseMotionListener, DocumentListener, KeyListener
{

    private static final long serialVersionUID = -5509901515345605560L;
    private JPopupMenu popup;
	private JList list;
	private SearchTextField textField;
	private List itemList;
	JScrollPane scrollPane;
	
	/**
	 * Vrátí část dotazu pro vybraný uživatelem filtr.
	 * @return část dotazu pro vybraný uživatelem filtr
	 */
	@Override
	public String getFilter()
	{
		if (min == null) return "(" + column.getFilterField() + " IS NULL OR " + column.getFilterField() + "='')";
		// "-" is the label fillList shows for null or empty items, so choosing it gives the same
		// null-or-empty condition as a null value.
		if ((((String) min).isEmpty()) || ((String) min).equals("-")) return "(" + column.getFilterField() + " IS NULL OR " + column.getFilterField() + "='')";
		// Both sides are uppercased, so the match ignores case. Apostrophes are doubled so the
		// value stays one SQL string literal. For example, O'Brien becomes
		// UPPER(field)='O''BRIEN'.
		return "UPPER(" + column.getFilterField() + ")='" + min.toString().replace("'", "''").toUpperCase() + "'";
	}
	
	/**
	 * Zobrazí menu s možnependovaný parametrem X, Y
	 * @param x X-ová souřadnice menu
	 * @param y Y-ová souřadnice menu
	 * @param width šířka menu
	 * @param height výška menu
	 */
	@Override
	public void showPopup(int x, int y, int width, int height)
	{
		JPopupMenu filterComponent = getFilterComponent(width, height);
		if (filterComponent == null) return;
		filterComponent.show(parent, x, y + parent.getHeight());
		// Focus goes to the search field, if there is one, so typing filters the list at once.
		// Enter and the arrow keys reach keyReleased through the listener on that field.
		if (textField != null) textField.requestFocusInWindow();
	}
	
	/**
	 * Vrátí popup menu, které se zobrazí po zmáčknutí tlačítka v hlavičce sloupce.
	 * @param width šířka popup menu
	 * @param height výška popup menu
	 */
	@Override
	public JPopupMenu getFilterComponent(int width, int height)
	{
		// The popup is built once and then reused. itemList is read only on that first build.
		if (popup != null) return popup;
		
		// General options
		itemList = getItemList();
		// With no items there is no popup, and showPopup then shows nothing.
		if (itemList.isEmpty()) return null;
		
		int itemListSize = itemList.size();

		// Menu
		popup = new JPopupMenu();
		
		// TextField
		if (itemListSize > 7)
		{
			// TextField
			textField = new SearchTextField();
			textField.setTextShownWhenFocusedAndEmpty(true);
			textField.setTextWhenNotFocused(TableBundle.getString("TABLE_COMBO_SEARCHING"));
			int h = 24 + FontProperties.getDeltaSize();
			textField.setMinimumSize(new Dimension(0, h));
			textField.setPreferredSize(new Dimension(0, h));
			textField.addKeyListener(this);
			textField.getDocument().addDocumentListener(this);
			popup.add(textField);
		}
		else
		{
			textField = null;
		}
		
		// List
		list = new JList();
		list.setFixedCellHeight(20 + FontProperties.getDeltaSize());
		list.setLayoutOrientation(JList.VERTICAL);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setBorder(null);
		list.addMouseListener(this);
		list.addMouseMotionListener(this);
		// scrollPane is still null here, so selectItem calls made during this first fill return
		// without selecting anything.
		fillList();
		
		// ScrollPane
		scrollPane = new JScrollPane(list);
		int popupWith = width + 10;
		// The height is capped at the space the items need. For example, 3 items with a cell
		// height of 20 give 60 px, even when height is 200.
		int popupHeight = Math.min(height, itemListSize * list.getFixedCellHeight());
		scrollPane.setMinimumSize(new Dimension(popupWith, popupHeight));
		scrollPane.setPreferredSize(new Dimension(popupWith, popupHeight));
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		popup.add(scrollPane);
		
		return popup;
		
	}
	
	/**
	 * Slouží pro zvolení položky.
	 * @param e event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {}
	
	/**
	 * Vrátí nastavený textový filtr.
	 * @return nastavený textový filtr
	 */
	@Override
	public String getFilterText()
	{
		if ((isSet) && (min != null)) return (String) min;
		return "";
	}
	
	/**
	 * Vrátí, zda je zobrazené popup menu.
	 * @return true, pokud je zobrazené popup menu, jinak false
	 */
	@Override
	public boolean isPopupShowing()
	{
		return ((popup != null) && popup.isVisible());
	}

// --- INTERFACE MOUSELISTENER -------------------------------------------------------------------

	/**
	 * Mouse clicked 
	 */
	@Override
	public void mouseClicked(MouseEvent e)
	{
		action();
	}
	
	/**
	 * Akce po kliku na objekt v menu popup.
	 */
	private void action()
	{
		isSet = !isSet;
		if (popup != null)
		{
			popup.setVisible(false);
			Object selected = list.getSelectedValue();
			// The selected value may be the "-" placeholder, which getFilter maps back to
			// null-or-empty.
			min = selected;
			max = selected;
		}
		if (listener != null) listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "action"));
	}

	/**
	 * Mouse pressed 
	 */
	@Override
	public void mousePressed(MouseEvent e) {}
	
	/**
	 * Mouse released 
	 */
	@Override
	public void mouseReleased(MouseEvent e) {}
	
	/**
	 * Mouse entered 
	 */
	@Override
	public void mouseEntered(MouseEvent e) {}
	
	/**
	 * Mouse exited 
	 */
	@Override
	public void mouseExited(MouseEvent e) {}

// --- INTERFACE KEYLISTENER ---------------------------------------------------------------------

	/**
	 * Key typed 
	 */
	@Override
	public void keyTyped(KeyEvent e) {}
	
	/**
	 * Key pressed 
	 */
	@Override
	public void keyPressed(KeyEvent e) {}
	
	/**
	 * Key released 
	 */
	@Override
	public void keyReleased(KeyEvent e)
	{
		int selectedIndex = list.getSelectedIndex();
		int size = list.getModel().getSize();
		switch (e.getKeyCode())
		{
			case KeyEvent.VK_ENTER:
			{
				Object selectedValue = list.getSelectedValue();
				// Enter acts only when a row is selected.
				if (selectedValue != null) action();
				break;
			}
			case KeyEvent.VK_UP:
			{
				selectedIndex--;
				if (selectedIndex < 0) selectedIndex = 0;
				selectItem(selectedIndex);
				break;
			}
			case KeyEvent.VK_DOWN:
			{
				selectedIndex++;
				// With an empty list this gives -1, and selectItem(-1) clears the selection.
				if (selectedIndex > size - 1) selectedIndex = size - 1;
				selectItem(selectedIndex);
				break;
			}
		}
	}

// --- INTERFACE MOUSEMOTIONLISTENER -------------------------------------------------------------
	
	/**
	 * Mouse dragged 
	 */
	@Override
	public void mouseDragged(MouseEvent e) {}
	
	/**
	 * Mouse moved 
	 */
	@Override
	public void mouseMoved(MouseEvent e)
	{
		int index = list.locationToIndex(e.getPoint());
		// Hovering selects the row under the pointer, so a click acts on that row. locationToIndex
		// returns -1 when the list is empty.
		if (index != -1) list.setSelectedIndex(index);
	}
	
// --- INTERFACE DOCUMENTLISTENER ----------------------------------------------------------------
	
	/**
	 * Metoda volaná při změně obsahu v poli editovatelného textu.
	 */
	private void documentChange()
	{
		fillList();
	}
	
	/**
	 * Naplní list daty.
	 */
	private void fillList()
	{
		DefaultListModel listModel = new DefaultListModel();
		if (textField != null)
		{
			String text = textField.getText().toLowerCase();
			boolean noText = StringUtils.isNullOrEmpty(text);
			for (Object item : itemList)
			{
				if (noText || (String.valueOf(item).toLowerCase().contains(text)))
				{
					listModel.addElement((item != null) && (!String.valueOf(item).isEmpty()) ? String.valueOf(item) : "-");
				}
			}
			list.setModel(listModel);
			if (listModel.size() > 0)
			{
				Object[] array = listModel.toArray();
				for (int i = 0; i < array.length; i++)
				{
					// The first entry that starts with the typed text is preselected, otherwise
					// the first entry. For example, "an" over Banana and Anna shows both and
					// selects Anna.
					if (noText || String.valueOf(array[i]).toLowerCase().startsWith(text))
					{
						selectItem(i);
						return;
					}
				}
				selectItem(0);
			}
		}
		else
		{
			for (Object item : itemList)
			{
				listModel.addElement((item != null) && (!String.valueOf(item).isEmpty()) ? String.valueOf(item) : "-");
			}
			list.setModel(listModel);
		}
	}
	
	/**
	 * Označí, scrolluje s položkou.
	 * @param i index
	 */
	private void selectItem(final int i)
	{
		if (scrollPane == null) return;
		list.setSelectedIndex(i);
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// This centres the row in the viewport: minimum + cellHeight*i - barHeight/2. For
				// example, cell 20, i=10 and bar height 100 give 150. It runs later on the event
				// thread, after the events already queued, including those from the model change.
				scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMinimum() + (list.getFixedCellHeight() * i) - scrollPane.getVerticalScrollBar().getHeight() / 2);
			}
		});
	}
	
	/**
	 * V případě změny.
	 *
	 * @param e the e
	 */
	@Override
	public void insertUpdate(DocumentEvent e)
	{
		documentChange();
	}
	
	/**
	 * V případě odebrání.
	 *
	 * @param e the e
	 */
	@Override
	public void removeUpdate(DocumentEvent e)
	{
		documentChange();
	}
	
	/**
	 * V případě jiné změny.
	 *
	 * @param e the e
	 */
	@Override
	public void changedUpdate(DocumentEvent e)
	{
		documentChange();
	}
	
}
