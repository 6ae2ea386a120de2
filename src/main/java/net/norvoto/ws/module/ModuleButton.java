package net.norvoto.ws.module;

import java.awt.Dimension;

import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.system.ModuleInterface;

/**
 * Toolbar button of a module: its icon above its title, and a demo mark while the module is not
 * activated.
 */
public class ModuleButton extends JToggleButton {

    private static final int ICON_SIZE = 32;

    private final ModuleInterface module;
    private boolean demo = false;

    public ModuleButton(ModuleInterface module) {
        this.module = module;
        setFocusable(false);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setVerticalTextPosition(SwingConstants.BOTTOM);
        Dimension size = new Dimension(ModuleUtils.getToolbarButtonWidth(), ModuleUtils.getToolbarButtonHeight());
        setPreferredSize(size);
        setMaximumSize(size);
        update();
    }

    public ModuleInterface getModule() {
        return module;
    }

    /**
     * Reads the module's icon and title again.
     */
    public final void update() {
        setIcon(module.getIcon(ICON_SIZE));
        String title = module.getToolbarTitle();
        // The demo mark is left out for an activated application when the module asks so.
        if (demo && (module.isDemoTitleEnabledWhenApplicationActive() || !Configuration.getInstance().isApplicationActivated())) {
            title = "<html><center>" + title + "<br><font color=\"red\">" + ModuleBundle.getString("MODULE_DEMO") + "</font></center></html>";
        }
        setText(title);
    }

    public void setDemo(boolean demo) {
        this.demo = demo;
        update();
    }
}
