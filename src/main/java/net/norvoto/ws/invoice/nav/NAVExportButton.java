/*
 * Shows a button that, when its action runs, opens a popup menu of three export commands directly
 * below it. Each item calls export() on a new NavAdatszolg, PTGSZLAH or PdfExport, then sends a
 * SuccessActionEvent to the listener if one was given. The menu is rebuilt on every call.
 */
package net.norvoto.ws.invoice.nav;

import icon.general.GeneralIcon;
import icon.tango.TangoIcon;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import net.norvoto.swings.SuccessActionEvent;
import net.norvoto.ws.integration.AbstractEmbeddedButton;
import net.norvoto.ws.system.Log;

public class NAVExportButton extends AbstractEmbeddedButton
{
	public NAVExportButton()
	{
		super("NAV", false);

		// Not focusable, so clicking it leaves keyboard focus where it was.
		setFocusable(false);
		setIcon(GeneralIcon.get("hungarian_crest", 32));
		setToolTipText("NAV adatszolgáltatások");

		getAccessibleContext().setAccessibleName("NAV");
	}

	public void action(final ActionListener listener)
	{
		JPopupMenu popup = new JPopupMenu();

		JMenuItem item = new JMenuItem("Adóhatósági ellenőrzési adatszolgáltatás");
		item.setIcon(TangoIcon.get("actions/go-next", 22));
		item.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Only this item catches failures: an exception is logged and the listener gets no
				// success event.
				try
				{
					new NavAdatszolg().export();

					if (listener != null)
					{
						// The event's source is this anonymous listener, not the button.
						listener.actionPerformed(new SuccessActionEvent(this));
					}
				}
				catch (Exception ex)
				{
					Log.error("NAV export.", ex);
				}
			}
		});
		popup.add(item);

		item = new JMenuItem("Havi adatszolgáltatás pénztárgép kiváltására");
		item.setFont(item.getFont().deriveFont(Font.BOLD));
		item.setIcon(TangoIcon.get("actions/go-next", 22));
		item.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				new PTGSZLAH().export();

				if (listener != null)
				{
					listener.actionPerformed(new SuccessActionEvent(this));
				}
			}
		});
		popup.add(item);

		item = new JMenuItem("Számlák exportálása PDF formátumban");
		item.setIcon(TangoIcon.get("actions/go-next", 22));
		item.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				new PdfExport().export();

				if (listener != null)
				{
					listener.actionPerformed(new SuccessActionEvent(this));
				}
			}
		});
		popup.add(item);

		// Placed at the button's left edge and its height, so the menu opens just under it.
		popup.show(this, 0, getHeight());
	}
}
