package net.norvoto.ws.module;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;

import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.Settings;

/**
 * Menu that places the main toolbar at the top, left or right of the window, and switches full
 * screen. The items show the current state each time the menu opens, since the menu may be
 * built before the main window exists.
 */
public class OrientationMenu extends JMenu {

    private final Map<String, JRadioButtonMenuItem> items = new HashMap<>();
    private final ButtonGroup group = new ButtonGroup();

    public OrientationMenu(int iconSize) {
        super(ModuleBundle.getString("ORIENTATION_MENU"));
        setMnemonic(KeyEvent.VK_T);
        addItem(ModuleBundle.getString("ORIENTATION_TOP"), TangoIcon.get("actions/go-up", iconSize), JToolBar.NORTH, BorderLayout.NORTH);
        addItem(ModuleBundle.getString("ORIENTATION_LEFT"), TangoIcon.get("actions/go-previous", iconSize), JToolBar.WEST, BorderLayout.WEST);
        addItem(ModuleBundle.getString("ORIENTATION_RIGHT"), TangoIcon.get("actions/go-next", iconSize), JToolBar.EAST, BorderLayout.EAST);
        addSeparator();
        JCheckBoxMenuItem fullScreen = new JCheckBoxMenuItem(ModuleBundle.getString("FULL_SCREEN"), TangoIcon.get("actions/view-fullscreen", iconSize));
        fullScreen.addActionListener(e -> MainWindow.getInstance().setFullScreen(fullScreen.isSelected()));
        add(fullScreen);
        addChangeListener(e -> {
            if (isSelected()) {
                JRadioButtonMenuItem current = items.get(Settings.getInstance().get("mainToolBar.orientation", BorderLayout.NORTH));
                if (current != null) {
                    current.setSelected(true);
                }
                fullScreen.setSelected(MainWindow.getInstance().isFullScreen());
            }
        });
    }

    /**
     * @param orientation compass constant of the side, as the main toolbar takes it
     * @param position the side as the toolbar stores it
     */
    private void addItem(String title, Icon icon, int orientation, String position) {
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(title, icon);
        item.addActionListener(e -> MainWindow.getInstance().getMainToolBar().setOrientation(orientation));
        group.add(item);
        items.put(position, item);
        add(item);
    }
}
