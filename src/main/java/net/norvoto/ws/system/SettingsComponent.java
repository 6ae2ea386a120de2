package net.norvoto.ws.system;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A page of the settings dialog: the page class, its button title and icon, and the page
 * instance while it exists.
 */
public class SettingsComponent {

    private final Class settingsClass;
    private final String name;
    private final Icon icon;
    private Object instance;

    public SettingsComponent(Class settingsClass, String name, Icon icon) {
        this.settingsClass = settingsClass;
        this.name = name;
        this.icon = icon;
    }

    public Class getSettingsClass() {
        return settingsClass;
    }

    public String getName() {
        return name;
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * @return the page instance, or null before instantiate and after clear
     */
    public Object getInstance() {
        return instance;
    }

    /**
     * Creates the page through its public no-argument constructor.
     */
    public void instantiate() throws ReflectiveOperationException {
        instance = settingsClass.getConstructor().newInstance();
    }

    public void initialize() {
        if (instance instanceof Initializer) {
            ((Initializer) instance).initialize();
        }
    }

    public void deinitialize() {
        if (instance instanceof Initializer) {
            ((Initializer) instance).deinitialize();
        }
    }

    public void clear() {
        instance = null;
    }

    /**
     * Lays out a page of two labelled fields, each label beside its field, the free space below.
     */
    public static void layOut(JPanel page, String label1, JComponent field1, String label2, JComponent field2) {
        page.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(4, 4, 4, 4);
        c.gridy = 0;
        page.add(new JLabel(label1 + ":"), c);
        page.add(field1, c);
        c.gridy = 1;
        c.weightx = 1;
        c.weighty = 1;
        page.add(new JLabel(label2 + ":"), c);
        page.add(field2, c);
    }
}
