/*
 * Builds the main window's Modules menu: a module manager entry, a separator, then one entry per
 * listed module that opens that module on the main toolbar. reset clears the menu and rebuilds it
 * from the registry's current module list, so calling it again picks up modules added later.
 * Choosing the manager entry checks settings authorization, shows the dialog, then stores settings
 * and refreshes the main window.
 */
package net.norvoto.ws.module;

import icon.tango.TangoIcon;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import net.norvoto.commons.MnemonicUtils;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.ModuleInterface;
import net.norvoto.ws.system.Settings;

public class ModulesMenu extends JMenu {

	public ModulesMenu() {
		super(ModuleBundle.getString("MODULE_MODULES"));
		reset();
	}

	public void reset() {
		final ModulesMenu menu = this;
		menu.removeAll();

		JMenuItem item = new JMenuItem();
		item.setText(ModuleBundle.getString("MODULE_MANAGER"));
		item.setIcon(TangoIcon.get("mimetypes/application-x-executable", 32));
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Modules.MENU_CONTROL_MODIFIER));
		// The tooltip is the item text followed by the text MnemonicUtils builds from the Ctrl+O
		// accelerator.
		item.setToolTipText(item.getText() + " " + MnemonicUtils.getTooltip(item.getAccelerator()));
		item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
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
			// && binds tighter than ||, so a module is skipped if it is not a Swing component, or
			// if it is not public unless it needs activation and its key is activated. A public
			// panel always appears; a non-public panel appears only when it is activated.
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
			// The module's mnemonic also serves as the key code of a Ctrl accelerator.
			item.setAccelerator(KeyStroke.getKeyStroke(m.getMnemonic(), Modules.MENU_CONTROL_MODIFIER));
			item.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// The toolbar is looked up when the item is clicked, not when the menu is
					// built.
					MainWindow.getInstance().getMainToolBar().showModule(m);
				}
			});
			menu.add(item);
		}
	}
}
