/*
 * Supplies a JPanel base for modules, with stored defaults for every ModuleInterface property so a
 * subclass overrides only what differs. Plain fields back the getters and setters, and start and
 * stop just flip the running flag. The before and after hooks and updateModule do nothing. Only
 * button visibility is persisted: storeSettings and loadSettings write and read it in Settings
 * under a key built from the concrete class's simple name. Privilege checks ask the database user
 * only when authentication is enabled.
 */
package net.norvoto.ws.module;

import icon.tango.TangoIcon;

import javax.swing.Icon;
import javax.swing.JPanel;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.system.ModuleInterface;
import net.norvoto.ws.system.Settings;

public class ModulePanelAdapter extends JPanel
		implements ModuleInterface {

	/**
	 * Returned by both getModuleKey and getKey, and passed to the user's privilege check in
	 * hasPrivilege; it stays null until setKey is called.
	 */
	private String key = null;
	private String description = "";
	private boolean running = false;
	private String toolbarTitle = "";
	private String tooltipText = null;
	private int mnemonic = 0;
	private boolean activationNeeded = false;
	private boolean isPublic = true;
	private boolean buttonVisible = true;
	private boolean moduleActive = true;
	private boolean privilegeNeeded = true;
	private boolean demoTitleEnabledWhenApplicationActive = true;
	
	public ModulePanelAdapter() {

	}


	/**
	 * Every subclass gets this generic category icon at the requested pixel size unless it
	 * overrides the method.
	 */
	public Icon getIcon(int size) {
		return TangoIcon.get("categories/applications-other", size);
	}

	public String getToolbarTitle() {
		return toolbarTitle;
	}

	public void setToolbarTitle(String title) {
		toolbarTitle = title;
	}


	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTooltipText(String text) {
		tooltipText = text;
	}

	public String getTooltipText() {
		return tooltipText;
	}

	public int getMnemonic() {
		return mnemonic;
	}

	public void setMnemonic(int mnemonic) {
		this.mnemonic = mnemonic;
	}


	public void doBeforeStart() {
	}

	public void doAfterStart() {
	}


	public boolean isRunning() {
		return running;
	}

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}

	public String getModuleKey() {
		return key;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isActivationNeeded() {
		return activationNeeded;
	}

	public void setActivationNeeded(boolean activationNeeded) {
		this.activationNeeded = activationNeeded;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	/**
	 * Fixed default that loadSettings uses when Settings holds no stored value; it never reads the
	 * buttonVisible field.
	 */
	public boolean isButtonDefaultVisible() {
		return true;
	}
	
	public boolean isButtonVisible() {
		return buttonVisible;
	}

	public void setButtonVisible(boolean buttonVisible) {
		this.buttonVisible = buttonVisible;
	}

	public boolean isModuleActive() {
		return moduleActive;
	}
	
	public void setModuleActive(boolean moduleActive) {
		this.moduleActive = moduleActive;
	}

	public boolean isPrivilegeNeeded() {
		return privilegeNeeded;
	}
	
	public void setPrivilegeNeeded(boolean privilegeNeeded) {
		this.privilegeNeeded = privilegeNeeded;
	}

	/**
	 * For a subclass named FooPanel the key is module.button.visible.FooPanel, so each concrete
	 * class keeps its own setting and instances of one class share it.
	 */
	public void storeSettings() {
		Settings.getInstance().set("module.button.visible." + this.getClass().getSimpleName(), isButtonVisible());
	}

	public void loadSettings() {
		setButtonVisible(Settings.getInstance().get("module.button.visible." + this.getClass().getSimpleName(), isButtonDefaultVisible()));
	}

	public void setDemoTitleEnabledWhenApplicationActive(boolean enabled) {
		demoTitleEnabledWhenApplicationActive = enabled;
	}
	
	public boolean isDemoTitleEnabledWhenApplicationActive() {
		return demoTitleEnabledWhenApplicationActive;
	}

	/**
	 * With authentication disabled every module counts as permitted; otherwise the current
	 * database user is asked about this module's key.
	 */
	public boolean hasPrivilege() {
		return DatabaseConfiguration.isAuthenticationEnabled()
		       ? Database.getInstance().getUserHandler().getUser().hasPrivilege(key)
		       : true;
	}

	public void updateModule() {
	}
}
