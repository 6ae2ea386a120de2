/*
 * Lets the user pick one color for deadlines still ahead and one for expired deadlines, shows each
 * as a swatch icon on its button, and draws a gradient between the two in the middle label.
 * initialize loads both colors from Settings, falling back to blue and orange, and deinitialize
 * writes them back as RGB integers. Button handlers only change the fields and icons and repaint,
 * so a choice is stored only when deinitialize runs. The constructor must run before initialize,
 * because initialize casts the button icons created there to ColorIcon.
 */
package net.norvoto.ws.table.deadline;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ResourceBundle;

import javax.swing.JColorChooser;

import net.norvoto.swings.ButtonBorder;
import net.norvoto.swings.ColorIcon;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.table.TableBundle;

/**
 * Panel to customize the colors for expired and future deadline warnings.
 *
 */
public class DeadlineColorSettings extends javax.swing.JPanel implements Initializer {
	private static final ResourceBundle bundle = TableBundle.getResource();
	private Color pastColor;
	private Color futureColor;
	private javax.swing.JButton def;
	private javax.swing.JButton future;
	private javax.swing.JButton past;
	private javax.swing.JLabel transit;

	public DeadlineColorSettings() {
		initComponents();

		// The swatches start in the panel's background color until initialize sets the real
		// colors.
		future.setIcon(new ColorIcon(16, 16, getBackground(), new Dimension(4, 4)));
		past.setIcon(new ColorIcon(16, 16, getBackground(), new Dimension(4, 4)));
	}

	@Override
	public void initialize() {
		// Settings keeps each color as a packed RGB int, and Color(int) rebuilds it as an opaque
		// color.
		pastColor = new Color(Settings.getInstance().get("deadline.pastColor", Color.orange.getRGB()));
		futureColor = new Color(Settings.getInstance().get("deadline.futureColor", Color.blue.getRGB()));
		((ColorIcon) past.getIcon()).setColor(pastColor);
		((ColorIcon) future.getIcon()).setColor(futureColor);
	}

	@Override
	public void deinitialize() {
		// Both fields are dereferenced here, so initialize must have run first or a
		// NullPointerException follows.
		Settings.getInstance().set("deadline.pastColor", pastColor.getRGB());
		Settings.getInstance().set("deadline.futureColor", futureColor.getRGB());
	}

	/**
	 * Label that blends futureColor on the left into pastColor on the right, on top of its normal
	 * painting.
	 */
	private class TransitLabel extends javax.swing.JLabel {

		@Override
		public void paint(Graphics g) {
			super.paint(g);

			// Painting can happen before initialize has set the colors, so the gradient is skipped
			// until both exist.
			if (futureColor == null || pastColor == null) return;

			Graphics2D g2 = (Graphics2D) g;
			RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2.setRenderingHints(hints);

			Dimension d = getSize();
			// The gradient runs horizontally at mid-height: for a 200 px wide label, x=0 is pure
			// futureColor and x=200 is pure pastColor.
			GradientPaint gp = new GradientPaint(0, d.height / 2,
						futureColor, d.width, d.height / 2, pastColor);

			g2.setPaint(gp);
			// Insets the rounded rectangle by 8 px on every side so the ButtonBorder stays
			// visible; a 200x32 label gets a 184x16 fill at (8,8).
			g2.fillRoundRect(8, 8, d.width - 16, d.height - 16, 4, 4);
		}
	}

	/**
	 * Also toggles the button held by the gradient label's ButtonBorder, because the loop below
	 * only covers the panel's direct children.
	 */
	@Override
	public void setEnabled(boolean b) {
		((ButtonBorder) transit.getBorder()).getButton().setEnabled(b);
		for (Component c : getComponents()) {
			c.setEnabled(b);
		}
	}

	private void initComponents() {
		future = new javax.swing.JButton();
		past = new javax.swing.JButton();
		transit = new TransitLabel();
		def = new javax.swing.JButton();

		// One row: future button in column 0, gradient in column 1, past button in column 2 and
		// the default button in column 3.
		setLayout(new java.awt.GridBagLayout());

		future.setText(bundle.getString("FUTURE"));
		// With the text on the left, the future swatch sits on the side next to the gradient; the
		// past button mirrors this with its text on the right.
		future.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
		future.setMaximumSize(new java.awt.Dimension(150, 32));
		future.setMinimumSize(new java.awt.Dimension(150, 32));
		future.setPreferredSize(new java.awt.Dimension(150, 32));
		future.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				futureActionPerformed(evt);
			}
		});
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		add(future, gridBagConstraints);

		past.setText(bundle.getString("PAST"));
		past.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		past.setMaximumSize(new java.awt.Dimension(150, 32));
		past.setMinimumSize(new java.awt.Dimension(150, 32));
		past.setPreferredSize(new java.awt.Dimension(150, 32));
		past.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				pastActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		add(past, gridBagConstraints);

		transit.setBorder(new net.norvoto.swings.ButtonBorder());
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		// This is the only weighted column, so any extra width goes to the gradient.
		gridBagConstraints.weightx = 0.5;
		add(transit, gridBagConstraints);

		def.setText(bundle.getString("DEFAULT"));
		def.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				defActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
		add(def, gridBagConstraints);
	}

	private void futureActionPerformed(java.awt.event.ActionEvent evt) {
		Color color = JColorChooser.showDialog(this, bundle.getString("SELECT_FUTURE_DEADLINES_COLOR"),
					futureColor);

		// a cancelled dialog keeps the previous color
		if (color != null) {
			futureColor = color;
			((ColorIcon) future.getIcon()).setColor(futureColor);
			future.repaint();
			transit.repaint();
		}
	}

	private void pastActionPerformed(java.awt.event.ActionEvent evt) {
		Color color = JColorChooser.showDialog(this, bundle.getString("SELECT_EXPIRED_DEADLINES_COLOR"),
					pastColor);

		// a cancelled dialog keeps the previous color
		if (color != null) {
			pastColor = color;
			((ColorIcon) past.getIcon()).setColor(pastColor);
			past.repaint();
			transit.repaint();
		}
	}

	private void defActionPerformed(java.awt.event.ActionEvent evt) {
		// Same defaults as initialize uses; they reach Settings only on deinitialize.
		pastColor = Color.orange;
		futureColor = Color.blue;
		((ColorIcon) past.getIcon()).setColor(pastColor);
		((ColorIcon) future.getIcon()).setColor(futureColor);

		past.repaint();
		transit.repaint();
		future.repaint();
	}
}
