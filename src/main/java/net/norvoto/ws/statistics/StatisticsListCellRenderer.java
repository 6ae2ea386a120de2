/*
 * Shows each statistics entry in a list as its name and 16-pixel icon, drawn in bold when the
 * value is a StatisticsMainComponent. The same panel is returned for every row, so each call
 * resets the text, icon and colours before returning it.
 */
package net.norvoto.ws.statistics;

import icon.tango.TangoIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import net.norvoto.ws.combo.ListCellRendererColors;

public class StatisticsListCellRenderer extends JPanel implements ListCellRenderer {

	/**
	 * One instance serves every renderer, and update is called before each read, so stale colours
	 * from an earlier row are always overwritten.
	 */
	private static final ListCellRendererColors colors = new ListCellRendererColors();
	private JLabel name;

	public StatisticsListCellRenderer() {
		initComponents();
	}

	private void initComponents() {
		name = new JLabel();

		//======== this ========
		setMinimumSize(new Dimension(0, 40));
		setLayout(new GridBagLayout());

		//---- name ----
		name.setIcon(TangoIcon.get("mimetypes/chart", 22));
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		// A fill of 2 is GridBagConstraints.HORIZONTAL, so the label stretches across the row's
		// width.
		gridBagConstraints.fill = 2;
		gridBagConstraints.weightx = 0.5D;
		gridBagConstraints.insets = new Insets(2, 2, 2, 5);
		add(name, gridBagConstraints);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		colors.update(list, value, isSelected, cellHasFocus, index);
		setForeground(colors.getForeground());
		setBackground(colors.getBackground());

		if (value instanceof StatisticsComponent) {
			final StatisticsComponent c = (StatisticsComponent)value;

			name.setText(c.getName());
			name.setIcon(c.getIcon(16));
			// Because one panel is reused for every row, the font must be set in both branches;
			// otherwise bold from a main row would carry over to the rows after it.
			if (c instanceof StatisticsMainComponent) {
				name.setFont(name.getFont().deriveFont(Font.BOLD));
			} else {
				name.setFont(name.getFont().deriveFont(Font.PLAIN));
			}
		} else {
			name.setText("");
			name.setIcon(null);
		}
		return this;
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		// JPanel's constructor can set the foreground through the look and feel before
		// initComponents runs, and at that point name is still null.
		if (name != null) {
			name.setForeground(color);
		}
	}

}
