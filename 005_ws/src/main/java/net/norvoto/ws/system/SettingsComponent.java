package net.norvoto.ws.system;

import javax.swing.Icon;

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
}
