/*
 * Declares the registry operations used to add, find and query modules and to reload their
 * settings.
 */
package net.norvoto.ws.module;

import java.util.List;

import net.norvoto.ws.system.ModuleInterface;

public interface ModulesInterface {

	public void add(ModuleInterface module);

	public List<ModuleInterface> getModules();

	public ModuleInterface getFirstModuleToShow();

	public ModuleInterface getModule(Class c);

	public boolean isModuleActive(Class moduleClass);

	public void update();
}
