/*
 * A settings window with a wrapping toolbar of toggle buttons across the top and the selected
 * settings panel in the center. The components map ties each button to its SettingsComponent, and
 * the ButtonGroup keeps only one button selected. A click, initialize (which picks the first
 * toolbar button) and selectComponent (which matches by settings class) all show a panel through
 * setComponent. setComponent swaps the center panel, creating and initializing it on first use or
 * reinitializing a cached one. deinitialize tears down and clears every registered component.
 */
package net.norvoto.ws3.system;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import net.norvoto.cash.settings.PrintoutSettingsPanel;
import net.norvoto.swings.WrapLayout;
import net.norvoto.ws.access.AccessSettingsDialog;
import net.norvoto.ws.database.settings.DatabaseSettingsDialog;
import net.norvoto.ws.database.user.UserSettingsDialog;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.format.FormatSettingsDialog;
import net.norvoto.ws.image.logo.Logo;
import net.norvoto.ws.image.logo.LogoSettingsDialog;
import net.norvoto.ws.status.StatusSettingsDialog;
import net.norvoto.ws.system.GeneralSettingsDialog;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Reinitializer;
import net.norvoto.ws.system.SettingsComponent;
import net.norvoto.ws.system.SettingsDialogInterface;
import net.norvoto.ws3.Ws3Bundle;

public class SettingsDialog extends DialogPanel implements ActionListener, Initializer, SettingsDialogInterface {

	//
	// Instance
	//
	
	private final Map<JToggleButton, SettingsComponent> components = new HashMap();
	/**
	 * Groups all toggles so that selecting one deselects the rest.
	 */
	private final ButtonGroup group = new ButtonGroup();

	private JToolBar toolBar;

	//
	// Construct
	//
	
	public SettingsDialog() {
		// Must run first, because toolBar is created there and every add below uses it.
		initComponents();
		// left-aligned wrapping layout
		toolBar.setLayout(new WrapLayout(0));
		// Registration order is toolbar order; the general section comes first and is therefore
		// what initialize shows.
		SettingsComponent c = new SettingsComponent(
			GeneralSettingsDialog.class, 
			Ws3Bundle.getString("SETTIGNS_COMPONENT_GENERAL"),
			TangoIcon.get("emblems/emblem-system", 22)); //NOI18N
		addSystemSettingsComponent(c);
		c = new SettingsComponent(
			DatabaseSettingsDialog.class, 
			Ws3Bundle.getString("SETTIGNS_COMPONENT_DATABASE_SHORT"),
			OnebitIcon.get("onebit_14", 22)); //NOI18N
		addSystemSettingsComponent(c);
		c = new SettingsComponent(
			AccessSettingsDialog.class, 
			Ws3Bundle.getString("SETTIGNS_COMPONENT_ACCESS"),
			TangoIcon.get("places/network-workgroup", 22)); //NOI18N
		addSystemSettingsComponent(c);
		c = new SettingsComponent(
			UserSettingsDialog.class, 
			Ws3Bundle.getString("SETTIGNS_COMPONENT_USERS"),
			OnebitIcon.get("onebit_53", 22)); //NOI18N
		addSystemSettingsComponent(c);
		c = new SettingsComponent(
			StatusSettingsDialog.class, 
			Ws3Bundle.getString("SETTIGNS_COMPONENT_STATUS"),
			TangoIcon.get("status/software-update-urgent", 22)); //NOI18N
		addSystemSettingsComponent(c);
		c = new SettingsComponent(
			FormatSettingsDialog.class, 
			Ws3Bundle.getString("SETTIGNS_COMPONENT_FORMAT"),
			TangoIcon.get("actions/format-text-bold", 22)); //NOI18N
		addSystemSettingsComponent(c);
		c = new SettingsComponent(
			PrintoutSettingsPanel.class, 
			Ws3Bundle.getString("PRINTOUT"),
			TangoIcon.get("actions/print", 22)); //NOI18N
		addSystemSettingsComponent(c);
		c = new SettingsComponent(
			LogoSettingsDialog.class, 
			Ws3Bundle.getString("LOGO"),
			Logo.getIcon(22));
		addSystemSettingsComponent(c);
	}
	
	//
	// ActionListener
	//
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof JToggleButton) {
			JToggleButton button = (JToggleButton)e.getSource();
			// Keeps the clicked button selected before its panel is swapped in.
			button.setSelected(true);
			SettingsComponent c = components.get(button);
			setComponent(c);
		}
	}
	
	//
	// Private
	//
	
	private JToggleButton addComponent(SettingsComponent c) {
		// Null and already registered components (checked with containsValue, by equals) get no
		// button, and the method returns null; callers then add nothing.
		if (c != null && !components.containsValue(c)) {
			JToggleButton b = new JToggleButton();
			b.setText(c.getName());
			b.setIcon(c.getIcon());
			b.setFont(new Font("DejaVu Sans", Font.PLAIN, 11)); //NOI18N
			b.setHorizontalTextPosition(SwingConstants.CENTER);
			// Every tile is fixed at 82x50, with the text centered under the icon at the bottom.
			Dimension size = new Dimension(82, 50);
			b.setMaximumSize(size);
			b.setMinimumSize(size);
			b.setPreferredSize(size);
			b.setVerticalAlignment(SwingConstants.BOTTOM);
			b.setVerticalTextPosition(SwingConstants.BOTTOM);
			b.addActionListener(this);
			group.add(b);
			components.put(b, c);
			return b;
		}
		return null;
	}
	
	private void addSettingsComponent(JToolBar bar, SettingsComponent c) {
		JToggleButton b = addComponent(c);
		if (b != null) {
			bar.add(b);
		}
	}
	
	public final void addSystemSettingsComponent(SettingsComponent c) {
		addSettingsComponent(toolBar, c);
	}
	
	/**
	 * Module and system components go through the same path into the same toolbar.
	 */
	public final void addModuleSettingsComponent(SettingsComponent c) {
		addSettingsComponent(toolBar, c);
	}
	
	/**
	 * The index is clamped to 0..components.size(), counted before the new button is registered.
	 * For example, index 20 with 8 components becomes 8, which appends at the end.
	 */
	public final void insertSettingsComponent(SettingsComponent c, int index) {
		if (index < 0) {
			index = 0;
		}
		if (index > components.size()) {
			index = components.size();
		}
		JToggleButton b = addComponent(c);
		if (b != null) {
			toolBar.add(b, index);
		}
	}
	
	private void setComponent(SettingsComponent c) {
		BorderLayout l = (BorderLayout)getLayout();
		Component old = l.getLayoutComponent(BorderLayout.CENTER);
		// The panel already shown is left alone, so it is not reinitialized.
		if (old != null && old.equals(c.getInstance())) {
			return;
		}
		if (old != null) {
			remove(old);
		}
		Object o = c.getInstance();
		if (o != null) {
			// A cached panel that implements Reinitializer is refreshed before it is shown again.
			if (o instanceof Reinitializer) {
				((Reinitializer)o).reinitialize();
			}
			add((Component)o, BorderLayout.CENTER);
		}
		else {
			// On first use, the panel is created, then initialized, then added. If any step
			// throws, the error is logged and the center stays empty, since the old panel was
			// already removed.
			try {
				c.instantiate();
				Component s = (Component)c.getInstance();
				c.initialize();
				add(s, BorderLayout.CENTER);
			}
			catch (Exception ex) {
				Log.error("Set settings component.", ex); //NOI18N
			}
		}
		// Changing children needs revalidate and repaint so the new panel is laid out and drawn.
		revalidate();
		repaint();
	}

	//
	// Initializer
	//
	
	@Override
	public void initialize() {
		// Selects the first toolbar button and shows its panel; the constructor guarantees one
		// exists.
		Component c = toolBar.getComponentAtIndex(0);
		((JToggleButton)c).setSelected(true);
		setComponent(components.get((JToggleButton)c));
	}

	@Override
	public void deinitialize() {
		// Each component is deinitialized and then cleared, while the buttons remain, so a later
		// setComponent creates a fresh panel.
		for (SettingsComponent c : components.values()) {
			c.deinitialize();
			c.clear();
		}
	}
	
	//
	// Overrided from DialogPanel
	//
	
	@Override
	public String getTitle() {
		return Ws3Bundle.getString("SETTIGNS_TITLE");
	}

	@Override
	public Icon getLogo() {
		return TangoIcon.get("emblems/emblem-system", 48); //NOI18N
	}
	
	//
	// SettingsDialogInterface
	//
	
	@Override
	@SuppressWarnings("unchecked")
	public void selectComponent(Class c) {
		// HashMap order is unspecified, but the first entry whose settings class matches wins. An
		// unknown class changes nothing.
		for (Map.Entry<JToggleButton, SettingsComponent> component : components.entrySet()) {
			if (component.getValue().getSettingsClass().equals(c)) {
				setComponent(component.getValue());
				component.getKey().setSelected(true);
				break;
			}
		}
	}

	//
	// Init
	//
	
	private void initComponents() {

		toolBar = new JToolBar();

		setMaximumSize(new Dimension(1366, 850));
		setMinimumSize(new Dimension(950, 600));
		setPreferredSize(new Dimension(1366, 850));
		setLayout(new BorderLayout(10, 10));

		toolBar.setFloatable(false);
		add(toolBar, BorderLayout.NORTH);

	}

}
