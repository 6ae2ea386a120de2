package net.norvoto.ws.swings;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import net.norvoto.ws.integration.EmbeddedSettingsComponentInterface;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;

/**
 * Main component above a side component, for example the footer of a module. If an info band
 * class is set, each pane shows an instance of it above the side component and hands it the
 * selected object.
 */
public class VerticalSidePane extends JSplitPane implements Initializer {

    private static Class<?> infoBandClass;

    private final JPanel side = new JPanel(new BorderLayout());
    private Object infoBand;
    private String key;

    public VerticalSidePane() {
        super(VERTICAL_SPLIT);
        setOneTouchExpandable(true);
        setResizeWeight(1);
        setBorder(null);
        setBottomComponent(side);
        if (infoBandClass != null) {
            try {
                infoBand = infoBandClass.getConstructor().newInstance();
                if (infoBand instanceof Component) {
                    side.add((Component) infoBand, BorderLayout.NORTH);
                }
            } catch (ReflectiveOperationException e) {
                Log.error("Create info band.", e);
            }
        }
    }

    /**
     * @param c class of the info band of the panes created from now on
     */
    public static void setInfoBand(Class<?> c) {
        infoBandClass = c;
    }

    /**
     * @param key settings key the divider position is kept under
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setMainComponent(Component c) {
        setTopComponent(c);
    }

    public void setSideComponent(Component c) {
        side.add(c, BorderLayout.CENTER);
    }

    /**
     * Hands the selected object to the info band.
     */
    public void setObject(Object object) {
        if (infoBand instanceof EmbeddedSettingsComponentInterface) {
            ((EmbeddedSettingsComponentInterface) infoBand).setObject(object);
        }
    }

    public void clear() {
        setObject(null);
    }

    @Override
    public void initialize() {
        if (key != null) {
            setDividerLocation(Settings.getInstance().get(key + ".footer.divider", -1));
        }
    }

    @Override
    public void deinitialize() {
        if (key != null) {
            Settings.getInstance().set(key + ".footer.divider", getDividerLocation());
        }
    }
}
