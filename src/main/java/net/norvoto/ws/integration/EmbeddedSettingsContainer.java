/*
 * Groups several settings components into one panel that acts as a single settings component.
 * Children are kept in an ordered list, and those that are JComponents are also stacked vertically
 * in the panel. Each lifecycle call (initialize, deinitialize, setObject, setObjects, action,
 * update) is forwarded to every stored child in the order they were added. Children that are not
 * Swing components still receive these calls but are not displayed.
 */
package net.norvoto.ws.integration;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Container of embedded settings components
 * 
 */
public class EmbeddedSettingsContainer extends JPanel implements EmbeddedSettingsComponentInterface {

	/**
	 * Holds each non-null child in insertion order, including children with no visual part; adding
	 * the same child twice stores it twice.
	 */
	final private Collection<EmbeddedSettingsComponentInterface> components;
	
	public EmbeddedSettingsContainer() {
		super();
		components = new ArrayList<>();
		// The vertical layout is set here so that children added afterwards stack from top to
		// bottom.
		initComponents();
	}

	public void addEmbeddedSettingsComponents(Collection<EmbeddedSettingsComponentInterface> collection) {
		if (collection != null) {
			for (EmbeddedSettingsComponentInterface c : collection) {
				if (c != null)
					addEmbeddedSettingsComponent(c);
			}
		}
	}
	
	public void addEmbeddedSettingsComponent(EmbeddedSettingsComponentInterface c) {
		if (c != null) {
			components.add(c);
			if (c instanceof JComponent) {
				JComponent comp = (JComponent) c;
				// Giving every child the same left X alignment makes BoxLayout line them up on
				// their left edges.
				comp.setAlignmentX( LEFT_ALIGNMENT );
				add(comp);
			}
		}
	}
	
	private void initComponents() {
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
	}
	
    @Override
    public void initialize() {
		for (EmbeddedSettingsComponentInterface c : components) {
			if (c != null)
				c.initialize();
		}
    }

    @Override
    public void deinitialize() {
		for (EmbeddedSettingsComponentInterface c : components) {
			if (c != null)
				c.deinitialize();
		}
    }

    @Override
    public void setObject(Object object) {
		for (EmbeddedSettingsComponentInterface c : components) {
			if (c != null)
				c.setObject(object);
		}
    }

    @Override
    public void setObjects(Collection objects) {
		for (EmbeddedSettingsComponentInterface c : components) {
			if (c != null)
				c.setObjects(objects);
		}
    }

    @Override
    public void action() {
		for (EmbeddedSettingsComponentInterface c : components) {
			if (c != null)
				c.action();
		}
    }

    @Override
    public void update() {
		for (EmbeddedSettingsComponentInterface c : components) {
			if (c != null)
				c.update();
		}
    }
	
}
