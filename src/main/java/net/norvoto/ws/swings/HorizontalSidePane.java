package net.norvoto.ws.swings;

import java.awt.Component;

import javax.swing.JSplitPane;

import net.norvoto.swings.ActionListenerSet;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Settings;

/**
 * Main component with a side component on its left, for example a category tree. The user can
 * fold the side away with the divider's arrows; that is reported as the action "hide".
 */
public class HorizontalSidePane extends JSplitPane implements Initializer {

    private final ActionListenerSet actionListenerSet = new ActionListenerSet(this);
    private Component sideComponent;
    private boolean sidePaneEnabled = true;
    private boolean hidden;
    private String key;

    public HorizontalSidePane() {
        super(HORIZONTAL_SPLIT);
        setOneTouchExpandable(true);
        setBorder(null);
        addPropertyChangeListener(DIVIDER_LOCATION_PROPERTY, e -> {
            boolean folded = getLeftComponent() != null && getDividerLocation() <= getInsets().left;
            if (folded && !hidden) {
                actionListenerSet.fireActionPerformed("hide");
            }
            hidden = folded;
        });
    }

    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }

    /**
     * @param key settings key the divider position is kept under
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setMainComponent(Component c) {
        setRightComponent(c);
    }

    /**
     * @param c the side component, or null for none
     */
    public void setSideComponent(Component c) {
        sideComponent = c;
        update();
    }

    public void setSidePaneEnabled(boolean enabled) {
        sidePaneEnabled = enabled;
        update();
    }

    private void update() {
        boolean shown = sidePaneEnabled && sideComponent != null;
        setLeftComponent(shown ? sideComponent : null);
        setDividerSize(shown ? 10 : 0);
    }

    @Override
    public void initialize() {
        if (key != null && getLeftComponent() != null) {
            setDividerLocation(Settings.getInstance().get(key + ".sidePane.divider", 250));
        }
    }

    @Override
    public void deinitialize() {
        if (key != null && getLeftComponent() != null) {
            Settings.getInstance().set(key + ".sidePane.divider", getDividerLocation());
        }
    }
}
