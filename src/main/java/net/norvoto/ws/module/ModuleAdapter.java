/*
 * Holds a module's toolbar and lifecycle properties as plain fields with setters, so a module can
 * be set up by calls instead of overrides. The running flag is the only lifecycle state: start
 * sets it, stop clears it, and isRunning reports it. The two hooks and updateModule do nothing
 * here. storeSettings and loadSettings save and read back just the toolbar button visibility,
 * under a key built from the runtime class name.
 */
package net.norvoto.ws.module;

import icon.tango.TangoIcon;

import javax.swing.Icon;

import net.norvoto.ws.system.ModuleInterface;
import net.norvoto.ws.system.Settings;

/**
 * Base of the modules without a surface of their own. Every property has a default, the
 * lifecycle hooks are empty and start/stop only flip a flag, so subclasses override just what
 * they need.
 */
public class ModuleAdapter implements ModuleInterface {

    /**
     * getModuleKey returns null until setKey is called.
     */
    private String key = null;
    private String description = "";
    private String toolbarTitle = "";
    private String tooltipText = null;
    private int mnemonic = 0;
    private boolean running = false;
    private boolean activationNeeded = false;
    /**
     * By default, modules are public, visible, active and need a privilege, but no activation.
     */
    private boolean isPublic = true;
    private boolean buttonVisible = true;
    private boolean moduleActive = true;
    private boolean privilegeNeeded = true;

    @Override
    public Icon getIcon(int size) {
        // Every subclass that does not override this shows the same generic icon.
        return TangoIcon.get("categories/applications-other", size);
    }

    @Override
    public String getToolbarTitle() {
        return toolbarTitle;
    }

    public void setToolbarTitle(String toolbarTitle) {
        this.toolbarTitle = toolbarTitle;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getTooltipText() {
        return tooltipText;
    }

    public void setTooltipText(String tooltipText) {
        this.tooltipText = tooltipText;
    }

    @Override
    public int getMnemonic() {
        return mnemonic;
    }

    public void setMnemonic(int mnemonic) {
        this.mnemonic = mnemonic;
    }

    @Override
    public void doBeforeStart() {
    }

    @Override
    public void doAfterStart() {
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void start() {
        // start does not call doBeforeStart or doAfterStart; calling them in order is left to the
        // caller.
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public String getModuleKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public boolean isActivationNeeded() {
        return activationNeeded;
    }

    public void setActivationNeeded(boolean activationNeeded) {
        this.activationNeeded = activationNeeded;
    }

    @Override
    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    @Override
    public boolean isButtonVisible() {
        return buttonVisible;
    }

    @Override
    public void setButtonVisible(boolean buttonVisible) {
        this.buttonVisible = buttonVisible;
    }

    @Override
    public boolean isModuleActive() {
        return moduleActive;
    }

    @Override
    public void setModuleActive(boolean moduleActive) {
        this.moduleActive = moduleActive;
    }

    @Override
    public boolean isPrivilegeNeeded() {
        return privilegeNeeded;
    }

    public void setPrivilegeNeeded(boolean privilegeNeeded) {
        this.privilegeNeeded = privilegeNeeded;
    }

    @Override
    public boolean isDemoTitleEnabledWhenApplicationActive() {
        // Always true, so ModuleButton keeps the demo mark even when the application is activated.
        return true;
    }

    /**
     * Stored under the runtime simple class name, like the panel modules.
     */
    @Override
    public void storeSettings() {
        // A subclass named ReportModule stores under "module.button.visible.ReportModule".
        Settings.getInstance().set("module.button.visible." + getClass().getSimpleName(), buttonVisible);
    }

    @Override
    public void loadSettings() {
        // Defaults to true when nothing is stored, and overwrites any value set earlier through
        // setButtonVisible.
        buttonVisible = Settings.getInstance().get("module.button.visible." + getClass().getSimpleName(), true);
    }

    /**
     * No-op here; subclasses override it when they have something to refresh.
     */
    @Override
    public void updateModule() {
    }
}
