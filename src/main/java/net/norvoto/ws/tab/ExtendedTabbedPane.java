package net.norvoto.ws.tab;

import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.StringJoiner;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.swings.ActionListenerSet;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.table.IntegratedTable;

/**
 * Tabbed pane of a module. The module opens the tabs on request of the pane through its
 * {@link ExtendedTabEventListener}; the pane stores the open tabs under its key and asks for
 * them again at the next start. A click on the empty tab area is reported as an action.
 */
public class ExtendedTabbedPane extends JTabbedPane {

    private final ActionListenerSet actionListenerSet = new ActionListenerSet(this);
    private ExtendedTabList defaultTabs = new ExtendedTabList();
    private ExtendedTabEventListener listener;
    private String key;
    private String backgroundLabel;
    private Icon backgroundIcon;
    private Point lastBackgroundClickLocation;
    private boolean onlyDefaultTabs;

    public ExtendedTabbedPane() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Component c = getSelectedComponent();
                if (indexAtLocation(e.getX(), e.getY()) < 0 && (c == null || !c.getBounds().contains(e.getPoint()))) {
                    lastBackgroundClickLocation = e.getPoint();
                    actionListenerSet.fireActionPerformed("background");
                }
            }
        });
    }

    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }

    /**
     * @param key settings key the open tabs are stored under
     */
    public void setKey(String key) {
        this.key = key;
    }

    public ExtendedTabList getDefaultTabs() {
        return defaultTabs;
    }

    public void setDefaultTabs(ExtendedTabList defaultTabs) {
        this.defaultTabs = defaultTabs;
    }

    public void setExtendedTabEventListener(ExtendedTabEventListener listener) {
        this.listener = listener;
    }

    /**
     * With true only the default tabs marked as opened are shown, whatever was stored.
     */
    public void setOnlyDefaultTabsEnabled(boolean onlyDefaultTabs) {
        this.onlyDefaultTabs = onlyDefaultTabs;
    }

    public void setBackgroundLabel(String backgroundLabel) {
        this.backgroundLabel = backgroundLabel;
    }

    public void setBackgroundIcon(Icon backgroundIcon) {
        this.backgroundIcon = backgroundIcon;
    }

    public Point getLastBackgroundClickLocation() {
        return lastBackgroundClickLocation;
    }

    /**
     * Adds the tab with its pane component as content.
     */
    public void addTab(ExtendedTab tab) {
        tab.pane = this;
        addTab(tab.getTitle(), null, tab.getPaneComponent(), tab.getTooltip());
        int i = indexOfComponent(tab.getPaneComponent());
        setTabComponentAt(i, tab);
        if (tab.getMnemonic() > 0) {
            setMnemonicAt(i, tab.getMnemonic());
        }
        if (tab.getPaneComponent() instanceof Initializer) {
            ((Initializer) tab.getPaneComponent()).initialize();
        }
    }

    public void removeTab(Component paneComponent) {
        remove(paneComponent);
    }

    /**
     * Every removal ends here (remove, removeAll); an Initializer pane component is deinitialized.
     */
    @Override
    public void removeTabAt(int index) {
        Component c = getComponentAt(index);
        super.removeTabAt(index);
        if (c instanceof Initializer) {
            ((Initializer) c).deinitialize();
        }
    }

    /**
     * Asks the listener to open the tab of the data.
     */
    private void openTab(ExtendedTabData data) {
        if (listener != null && data != null) {
            ExtendedTab tab = listener.extendedTabAction(new ExtendedTabEvent(this, data));
            if (tab != null) {
                addTab(tab);
            }
        }
    }

    /**
     * @return the default tab with the same data, or null
     */
    public ExtendedTab loadDefaultTab(ExtendedTabData data) {
        return defaultTabs.findTab(data.getType(), data.getValue());
    }

    /**
     * Selects the first of the tabs that is open. If none is open and open is true, the first
     * given tab is opened. Null entries are skipped.
     */
    public void selectTab(boolean open, ExtendedTab... tabs) {
        ExtendedTab first = null;
        for (ExtendedTab tab : tabs) {
            if (tab != null) {
                int i = indexOfTab(tab.getTitle());
                if (i >= 0) {
                    setSelectedIndex(i);
                    return;
                }
                first = first == null ? tab : first;
            }
        }
        if (open && first != null) {
            openTab(first.getData());
        }
    }

    /**
     * Selects the first tab listing objects of the object's class.
     */
    public void selectTabForObject(Object object) {
        for (int i = 0; i < getTabCount(); i++) {
            Component c = getComponentAt(i);
            if (c instanceof AutoCloseableIteratorProvider && object != null
                    && ((AutoCloseableIteratorProvider) c).getObjectClass().isInstance(object)) {
                setSelectedIndex(i);
                return;
            }
        }
    }

    /**
     * Adds an item for each listed default tab.
     */
    public void addPopupItems(JComponent menu, JPopupMenu popup) {
        for (ExtendedTab tab : defaultTabs) {
            if (tab.isListed()) {
                addPopupItem(menu, popup, tab);
            }
        }
    }

    /**
     * Adds an item that selects or opens the tab. The popup is sized to its new items.
     */
    public void addPopupItem(JComponent menu, JPopupMenu popup, ExtendedTab tab) {
        JMenuItem item = new JMenuItem(tab.getTitle(), tab.getIcon());
        item.setMnemonic(tab.getMnemonic());
        item.addActionListener(e -> selectTab(true, tab));
        menu.add(item);
        popup.pack();
    }

    /**
     * Opens the stored tabs, or the default tabs marked as opened if none are stored or only
     * default tabs are allowed.
     */
    public void load() {
        String stored = onlyDefaultTabs || key == null ? "" : Settings.getInstance().get(key + ".tabs", "");
        if (stored.isEmpty()) {
            for (ExtendedTab tab : defaultTabs) {
                if (tab.isOpened()) {
                    openTab(tab.getData());
                }
            }
        } else {
            for (String s : stored.split(",")) {
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(s)))) {
                    openTab((ExtendedTabData) in.readObject());
                } catch (Exception e) {
                    Log.error("Load tab.", e);
                }
            }
        }
        int selected = key == null ? 0 : Settings.getInstance().get(key + ".selectedTab", 0);
        if (selected >= 0 && selected < getTabCount()) {
            setSelectedIndex(selected);
        }
    }

    /**
     * Stores the data of the open tabs and the selected one, and the state of the open tables.
     */
    public void store() {
        if (key == null) {
            return;
        }
        StringJoiner tabs = new StringJoiner(",");
        for (int i = 0; i < getTabCount(); i++) {
            storeTables(getComponentAt(i));
            Component c = getTabComponentAt(i);
            if (c instanceof ExtendedTab && ((ExtendedTab) c).getData() != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject(((ExtendedTab) c).getData());
                } catch (Exception e) {
                    Log.error("Store tab.", e);
                    continue;
                }
                tabs.add(Base64.getEncoder().encodeToString(bytes.toByteArray()));
            }
        }
        Settings.getInstance().set(key + ".tabs", tabs.toString());
        Settings.getInstance().set(key + ".selectedTab", getSelectedIndex());
    }

    /**
     * Stores the layout of the tables in the component, for example a tab's content.
     */
    private static void storeTables(Component c) {
        if (c instanceof IntegratedTable) {
            ((IntegratedTable<?>) c).store();
        } else if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                storeTables(child);
            }
        }
    }

    /**
     * Builds the tabs again, for example after the data structure changed.
     */
    public void reinitialize() {
        store();
        removeAll();
        load();
    }

    /**
     * Shows the background icon and label while no tab is open.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getTabCount() == 0) {
            int y = getHeight() / 2;
            if (backgroundIcon != null) {
                backgroundIcon.paintIcon(this, g, (getWidth() - backgroundIcon.getIconWidth()) / 2, y - backgroundIcon.getIconHeight());
            }
            if (backgroundLabel != null) {
                FontMetrics fm = g.getFontMetrics();
                g.setColor(getForeground());
                g.drawString(backgroundLabel, (getWidth() - fm.stringWidth(backgroundLabel)) / 2, y + fm.getHeight());
            }
        }
    }
}
