/*
 * Keeps the application's single registry of modules and drives their shared lifecycle. The set
 * keeps insertion order and ignores a module already present, and every loop walks it in that
 * order. The running flag splits registration: modules added before start wait for doBeforeStart,
 * start and doAfterStart to be called on the registry in that order. A module added afterwards
 * runs that whole sequence at once. Each per-module call is wrapped so that a failing module is
 * logged and the rest still proceed.
 */
package net.norvoto.ws.module;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.system.ExtendedStartStopStatus;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.ModuleInterface;
import net.norvoto.ws.system.SplashFrame;

public class Modules implements ModulesInterface, ExtendedStartStopStatus {

	/**
	 * Ctrl modifier shared by the menu accelerators, for example Ctrl+O for the module manager.
	 */
	public static final int MENU_CONTROL_MODIFIER = InputEvent.CTRL_MASK;
	private final static Modules INSTANCE = new Modules();
	private final Set<ModuleInterface> modules = new LinkedHashSet<ModuleInterface>();
	private boolean running = false;

	private Modules() {
	}

	public static Modules getInstance() {
		return INSTANCE;
	}

	public void add(ModuleInterface m) {
		if (m == null) {
			return;
		}
		if (m.isPublic() && m.isButtonVisible() && m instanceof Component) {
			SplashFrame.addIcon(m.getIcon(22));
		}
		modules.add(m);
		// A privilege under the module group is registered only when it can be checked:
		// authentication is on, the module requires a privilege, and both its key and description
		// are non-empty.
		if (DatabaseConfiguration.isAuthenticationEnabled() &&
		    m.isPrivilegeNeeded() &&
		    m.getModuleKey() != null && m.getModuleKey().length() > 0 &&
		    m.getDescription() != null && m.getDescription().length() > 0) {
			Database.getInstance().getMultiEngine().addPrivilege(new Privilege(ModuleBundle.getString("MODULE_GROUP_NAME"),
			                                                                   m.getModuleKey(),
			                                                                   m.getDescription(),
			                                                                   m.getIcon(32)));
		}
		// A late addition misses the registry-wide start, so it is started here and the toolbar
		// buttons are reinstalled to include it.
		if (running) {
			try {
				m.doBeforeStart();
				m.start();
				m.loadSettings();
				m.doAfterStart();
				if (MainWindow.getInstance().getMainToolBar() != null) {
					MainWindow.getInstance().getMainToolBar().reinstallButtons();
				}
			} catch (Exception e) {
				Log.error("Add module after start.", e);
			}
		}
	}

	public List<ModuleInterface> getModules() {
		// Returns a copy, so callers can iterate over it while add changes the set.
		return new ArrayList<ModuleInterface>(modules);
	}

	public ModuleInterface getFirstModuleToShow() {
		for (ModuleInterface m : modules) {
			if (m.isPublic() && m.isButtonVisible()) {
				return m;
			}
		}
		return null;
	}

	public ModuleInterface getModule(Class c) {
		for (ModuleInterface m : modules) {
			// Matches the class itself or any subclass or implementation; the first match in
			// insertion order wins.
			if (c.isAssignableFrom(m.getClass())) {
				return m;
			}
		}
		return null;
	}

	public void start() {
		if (!running) {
			for (ModuleInterface m : modules) {
				try {
					// loadSettings follows start, and stop mirrors this by calling storeSettings
					// before stop.
					m.start();
					m.loadSettings();
				} catch (Exception e) {
					Log.error("Start module: " + m.getClass().getSimpleName(), e);
				}
			}
		}
		running = true;
	}

	public void stop() {
		if (running) {
			for (ModuleInterface m : modules) {
				try {
					m.storeSettings();
					m.stop();
				} catch (Exception e) {
					Log.error("Stop module: " + m.getClass().getSimpleName(), e);
				}
			}
		}
		running = false;
	}

	public void update()
	{
		for (ModuleInterface m : modules) {
			m.loadSettings();
		}
	}
	
	public void doBeforeStart() {
		// This hook runs only while stopped and doAfterStart only while running, which fixes the
		// order doBeforeStart, start, doAfterStart.
		if (!running) {
			for (ModuleInterface m : modules) {
				try {
					m.doBeforeStart();
				} catch (Exception e) {
					Log.error("Do before start for " + m.getClass().getSimpleName(), e);
				}
			}
		}
	}

	public void doAfterStart() {
		if (running) {
			for (ModuleInterface m : modules) {
				try {
					m.doAfterStart();
				} catch (Exception e) {
					Log.error("Do after start for " + m.getClass().getSimpleName(), e);
				}
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isModuleActive(Class moduleClass)
	{
		ModuleInterface module = getModule(moduleClass);
		// A class with no registered module reports inactive rather than failing.
		if (module == null) {
			return false;
		}
		return module.isModuleActive();
	}
}
