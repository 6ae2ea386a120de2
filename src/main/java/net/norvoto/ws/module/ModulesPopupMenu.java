/*
 * Builds a popup menu with the same content as the Modules menu: a module manager entry, a
 * separator and one entry per shown module. Items are created once in the constructor from the
 * registry's module list at that moment, and there is no method to rebuild them. Module entries
 * open their module on the toolbar given to the constructor rather than the main window's toolbar.
 */
package net.norvoto.ws.module;

import icon.tango.TangoIcon;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import net.norvoto.commons.MnemonicUtils;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.system.MainToolBarInterface;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.ModuleInterface;
import net.norvoto.ws.system.Settings;

public class ModulesPopupMenu extends JPopupMenu {

	/**
	 * Held so that module items open their module on this toolbar.
	 */
	private MainToolBarInterface mainToolBar;

	public ModulesPopupMenu(MainToolBarInterface mainToolBar, int buttonSize) {
		this.mainToolBar = mainToolBar;

		final ModulesPopupMenu menu = this;
		JMenuItem item = new JMenuItem();
		item.setText(ModuleBundle.getString("MODULE_MANAGER"));
		item.setIcon(TangoIcon.get("mimetypes/application-x-executable", 32));
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Modules.MENU_CONTROL_MODIFIER));
		item.setToolTipText(item.getText() + " " + MnemonicUtils.getTooltip(item.getAccelerator()));
		item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The popup is hidden first so it does not stay open behind the dialog or after an
				// unauthorized click.
				menu.setVisible(false);
				if (!Database.getInstance().getAuthorizationHandler().authorizeChangeSettings().isAuthorized()) {
					return;
				}
				ModuleManagerDialog d = new ModuleManagerDialog();
				SuperDialog sd = new SuperDialog(d);
				sd.setCancelButtonVisible(false);
				sd.showDialog();
				Settings.getInstance().store();
				MainWindow.getInstance().update(true);
			}
		});
		menu.add(item);

		menu.add(new JPopupMenu.Separator());

		for (final ModuleInterface m : Modules.getInstance().getModules()) {
			// Same filter as the Modules menu: it skips non-component modules, and non-public ones
			// unless they need activation and their key is activated.
			if (!(m instanceof Component)
				&&
				!(m instanceof Container)
				||
				!m.isPublic()
				&&
				!(m.isActivationNeeded() && Configuration.getInstance().isActivated(m.getModuleKey()))) {
				continue;
			}
			item = new JMenuItem();
			item.setText(m.getToolbarTitle());
			item.setIcon(m.getIcon(22));
			item.setMnemonic(m.getMnemonic());
			item.setAccelerator(KeyStroke.getKeyStroke(m.getMnemonic(), Modules.MENU_CONTROL_MODIFIER));
			item.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					ModulesPopupMenu.this.mainToolBar.showModule(m);
				}
			});
			menu.add(item);
		}
	}
}
