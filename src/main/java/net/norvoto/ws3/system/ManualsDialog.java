/*
 * A dialog panel that lists manuals as a vertical stack of toolbar rows. Each row has a wide
 * button that opens the manual and a floppy button that saves it. The list constructor adds one
 * row per Manual, in the order given. The no-argument constructor leaves the list empty. Each row
 * listens to its own two buttons and forwards a click to Manual.open or Manual.save.
 */
package net.norvoto.ws3.system;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Info;
import net.norvoto.ws3.Ws3Bundle;

public class ManualsDialog extends DialogPanel {

	//
	// Constants
	//

	private final Icon OPEN_ICON = TangoIcon.get("mimetypes/x-office-document", 22); //NOI18N
	/**
	 * These icons are instance fields, and every row reads them through the enclosing dialog.
	 */
	private final Icon SAVE_ICON = TangoIcon.get("devices/media-floppy", 22); //NOI18N

	//
	// Instance
	//

	private JPanel manualsPanel;
	private JScrollPane scrollPane;

	//
	// Construct
	//

	@SuppressWarnings("LeakingThisInConstructor")
	public ManualsDialog() {
		initComponents();
	}

	@SuppressWarnings("LeakingThisInConstructor")
	public ManualsDialog(List<Manual> manuals) {
		initComponents();
		// initComponents must run first because it creates manualsPanel.
		for (Manual manual : manuals) {
			manualsPanel.add(new ManualComponent(manual));
		}
	}

	//
	// Overrided from DialogPanel
	//

	@Override
	public String getTitle() {
		return Ws3Bundle.getString("MAIN_MENU_MANUAL");
	}

	@Override
	public Icon getLogo() {
		return TangoIcon.get("mimetypes/book", 32); //NOI18N
	}

	private class ManualComponent extends JToolBar implements ActionListener {

		//
		// Instance
		//

		private final Manual manual;
		private final JButton openButton;
		private final JButton saveButton = new JButton(SAVE_ICON);

		//
		// Construct
		//

		@SuppressWarnings("LeakingThisInConstructor")
		public ManualComponent(Manual manual) {
			this.manual = manual;
			// Rollover and floating are turned off, so each row stays fixed in the list.
			setRollover(false);
			setFloatable(false);
			setOrientation(JToolBar.HORIZONTAL);
			openButton = new JButton(Info.getInstance().getName() + " " + manual.getName(), OPEN_ICON);
			// Bolds the row whose folder name equals the application's public version, so that
			// manual stands out.
			if (manual.getName().equals(Info.getInstance().getPublicVersion())) {
				openButton.setFont(openButton.getFont().deriveFont(Font.BOLD));
			}
			openButton.setHorizontalAlignment(SwingConstants.LEFT);
			openButton.setHorizontalTextPosition(SwingConstants.RIGHT);
			openButton.setVerticalTextPosition(SwingConstants.CENTER);
			// Preferred, minimum and maximum sizes are all fixed at 190x32, so BoxLayout gives
			// every open button the same width whatever the label length.
			openButton.setPreferredSize(new Dimension(190, 32));
			openButton.setMinimumSize(new Dimension(190, 32));
			openButton.setMaximumSize(new Dimension(190, 32));
			openButton.addActionListener(this);
			add(openButton);
			saveButton.addActionListener(this);
			add(saveButton);
		}

		//
		// Getting
		//

		public Manual getManual() {
			return manual;
		}

		//
		// ActionListener
		//

		@Override
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			// One listener serves both buttons, and the buttons are told apart by identity.
			if (source == openButton) {
				manual.open();
			}
			else if (source == saveButton) {
				manual.save();
			}
		}

	}

	//
	// Init
	//

	private void initComponents() {

		scrollPane = new JScrollPane();
		manualsPanel = new JPanel();

		setMinimumSize(new Dimension(270, 300));
		setPreferredSize(new Dimension(270, 300));
		setLayout(new BorderLayout());

		scrollPane.setBorder(null);
		manualsPanel.setOpaque(false);
		// PAGE_AXIS stacks the rows top to bottom; the scroll pane scrolls once they exceed the
		// 300 px height.
		manualsPanel.setLayout(new BoxLayout(manualsPanel, BoxLayout.PAGE_AXIS));
		scrollPane.setViewportView(manualsPanel);

		add(scrollPane, BorderLayout.CENTER);

	}

}
