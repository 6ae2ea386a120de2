/*
 * Lists the deadlines of other modules' records within a chosen period, in a tabbed pane next to a
 * footer. The toolbar holds a new-tab menu, a refresh button, start and end date choosers and a
 * show-expired check box; changing any of the last three stores the period and refills the shown
 * table. Tabs are built from their ExtendedTabData in extendedTabAction: type 0 gives a
 * DeadlineTable for one type or for all of them, and other types give the display of a single
 * record. Selection changes, tab switches and table refills end in update, which passes the
 * records of the shown tab to the footer and the shown component to each embedded button.
 * initialize attaches the listeners, loads the tabs and fills the first table; deinitialize
 * detaches the listeners and stores the state.
 */
package net.norvoto.ws.table.deadline;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.norvoto.swings.DateChooser;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.footer.FooterTabInterface;
import net.norvoto.ws.integration.EmbeddedButtonInterface;
import net.norvoto.ws.module.ModulePanelAdapter;
import net.norvoto.ws.module.footer.FooterContainer;
import net.norvoto.ws.swings.VerticalSidePane;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.system.SettingsComponent;
import net.norvoto.ws.tab.ExtendedTab;
import net.norvoto.ws.tab.ExtendedTabData;
import net.norvoto.ws.tab.ExtendedTabEvent;
import net.norvoto.ws.tab.ExtendedTabEventListener;
import net.norvoto.ws.tab.ExtendedTabList;
import net.norvoto.ws.tab.ExtendedTabbedPane;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.MainTableClassInterface;
import net.norvoto.ws.table.TableBundle;

/**
 * Module listing the deadlines of the records of the other modules in a period: in a tab for all
 * types or one tab for each type. A double click opens the record in a tab of its own. The
 * footer shows the records of the selected deadlines.
 */
public class DeadlineModule extends ModulePanelAdapter implements Initializer, ActionListener, ListSelectionListener,
        ChangeListener, ExtendedTabEventListener, MainTableClassInterface {

    public static final String KEY = "deadline";
    /**
     * The long literal keeps the period arithmetic in long: 30 * DAY is 2,592,000,000 ms, which is
     * more than an int can hold.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final ExtendedTabbedPane tabbedPane = new ExtendedTabbedPane();
    private final FooterContainer footPanel = new FooterContainer();
    private final VerticalSidePane sidePane = new VerticalSidePane();
    private final JToolBar toolBar = new JToolBar();
    private final DateChooser start = new DateChooser();
    private final DateChooser end = new DateChooser();
    private final JCheckBox showExpired = new JCheckBox(TableBundle.getString("DEADLINE_SHOW_EXPIRED"));
    /**
     * A HashSet, so update reaches the embedded buttons in no fixed order.
     */
    private final Set<EmbeddedButtonInterface> embeddedButtons = new HashSet<>();

    public DeadlineModule() {
        setKey(KEY);
        setToolbarTitle(TableBundle.getString("DEADLINES"));
        setDescription(TableBundle.getString("DEADLINE_MODULE"));
        setLayout(new BorderLayout());

        toolBar.setFloatable(false);
        JButton newTab = new JButton(TableBundle.getString("DEADLINE_NEW_TAB"), TangoIcon.get("actions/tab-new", 32));
        // The menu is rebuilt on each click so that it lists the current DeadlineTypes.TYPES, and
        // it is shown just below the button.
        newTab.addActionListener(e -> newTabMenu().show(newTab, 0, newTab.getHeight()));
        toolBar.add(newTab);
        JButton refresh = new JButton(TableBundle.getString("DEADLINE_REFRESH"), TangoIcon.get("actions/view-refresh", 32));
        refresh.addActionListener(e -> reload());
        toolBar.add(refresh);
        toolBar.addSeparator();
        toolBar.add(new JLabel(TableBundle.getString("DEADLINE_FROM") + ": "));
        toolBar.add(start);
        toolBar.add(new JLabel(" " + TableBundle.getString("DEADLINE_TO") + ": "));
        toolBar.add(end);
        toolBar.add(showExpired);
        add(toolBar, BorderLayout.NORTH);

        ExtendedTabList tabs = new ExtendedTabList();
        // The default tab list holds only the tab of all deadlines, given by the null type.
        tabs.add(DeadlineLogic.createExtendedTab((DeadlineType) null));
        tabbedPane.setKey(KEY);
        tabbedPane.setDefaultTabs(tabs);
        tabbedPane.setExtendedTabEventListener(this);
        tabbedPane.setBackgroundLabel(TableBundle.getString("DEADLINE_OPEN_TABLE"));
        tabbedPane.setBackgroundIcon(TangoIcon.get("actions/table", 48));
        // Switching tabs calls stateChanged, which refills the newly shown table.
        tabbedPane.addChangeListener(this);

        footPanel.setKey(KEY);
        footPanel.setEmptyMessage(TableBundle.getString("DEADLINE_NO_SELECTED"));
        // Footer actions reach the last branch of actionPerformed and reload the shown table.
        footPanel.getActionListenerSet().addActionListener(this);

        sidePane.setKey(KEY);
        sidePane.setMainComponent(tabbedPane);
        sidePane.setSideComponent(footPanel);
        add(sidePane, BorderLayout.CENTER);
    }

    @Override
    public Icon getIcon(int size) {
        return TangoIcon.get("apps/office-calendar", size);
    }

    @Override
    public void doBeforeStart() {
        Settings.getInstance().getSettingsDialog().addModuleSettingsComponent(
                new SettingsComponent(DeadlineColorSettings.class, TableBundle.getString("DEADLINES"), getIcon(22)));
    }

    @Override
    public Class<? extends IntegratedTable> getMainTableClass() {
        return DeadlineTable.class;
    }

    @Override
    public void addFooterComponent(FooterTabInterface f, boolean border) {
        footPanel.addFooterComponent(f, border);
    }

    public void addEmbeddedButton(EmbeddedButtonInterface b) {
        embeddedButtons.add(b);
        // The button's actions reload the shown table; only buttons that are components also
        // appear in the toolbar.
        b.getActionListenerSet().addActionListener(this);
        if (b instanceof Component) {
            toolBar.add((Component) b);
        }
    }

    /**
     * The period is from 30 days ago to 30 days ahead the first time, then as it was left.
     */
    @Override
    public void initialize() {
        long now = System.currentTimeMillis();
        // The choosers and the check box get their stored values before the listeners are
        // attached, so setting them here does not go through actionPerformed.
        start.setDate(new java.util.Date(Settings.getInstance().get("deadline.start", now - 30 * DAY)));
        end.setDate(new java.util.Date(Settings.getInstance().get("deadline.end", now + 30 * DAY)));
        showExpired.setSelected(Settings.getInstance().get("deadline.showExpired", true));
        start.addActionListener(this);
        end.addActionListener(this);
        showExpired.addActionListener(this);
        // Types are updated before tabbedPane.load, which rebuilds the saved tabs through
        // extendedTabAction, and that looks up the type of each tab.
        DeadlineTypes.update();
        sidePane.initialize();
        footPanel.initialize();
        tabbedPane.load();
        // Fills the tab that is selected after loading and sets the footer for it.
        reload();
    }

    @Override
    public void deinitialize() {
        // Listeners are removed first so that storing the period and clearing the tabs cannot call
        // back into reload.
        start.removeActionListener(this);
        end.removeActionListener(this);
        showExpired.removeActionListener(this);
        storePeriod();
        tabbedPane.store();
        // Each tab component that is an Initializer is deinitialized before removeAll drops it.
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            if (tabbedPane.getComponentAt(i) instanceof Initializer) {
                ((Initializer) tabbedPane.getComponentAt(i)).deinitialize();
            }
        }
        tabbedPane.removeAll();
        footPanel.deinitialize();
        sidePane.deinitialize();
    }

    private void storePeriod() {
        // A cleared chooser stores a default relative to now, so the next initialize gets a date
        // 30 days back or ahead instead of none.
        Settings.getInstance().set("deadline.start", start.getDate() == null ? System.currentTimeMillis() - 30 * DAY : start.getDate().getTime());
        Settings.getInstance().set("deadline.end", end.getDate() == null ? System.currentTimeMillis() + 30 * DAY : end.getDate().getTime());
        Settings.getInstance().set("deadline.showExpired", showExpired.isSelected());
    }

    /**
     * Menu of a tab for all deadlines and one for each type.
     */
    private JPopupMenu newTabMenu() {
        JPopupMenu menu = new JPopupMenu();
        List<DeadlineType> types = new ArrayList<>();
        // The leading null stands for the tab of all deadlines, labelled ALL_DEADLINES with the
        // table icon.
        types.add(null);
        types.addAll(DeadlineTypes.TYPES);
        for (DeadlineType type : types) {
            JMenuItem item = new JMenuItem(type == null ? TableBundle.getString("ALL_DEADLINES") : type.name,
                    type == null ? TangoIcon.get("actions/table", 22) : type.icon);
            // Each item captures its own type, since the loop variable is effectively final in
            // each pass.
            item.addActionListener(e -> openTab(DeadlineLogic.createExtendedTab(type)));
            menu.add(item);
        }
        return menu;
    }

    /**
     * Selects the tab of the same title, or adds the tab with its content.
     */
    private void openTab(ExtendedTab tab) {
        // Tabs are matched by title, so choosing a type or record that is already open selects its
        // tab instead of adding a second one.
        int i = tabbedPane.indexOfTab(tab.getTitle());
        if (i >= 0) {
            tabbedPane.setSelectedIndex(i);
            return;
        }
        // The content is built by the same path the pane uses for saved tabs; a null result adds
        // nothing.
        ExtendedTab filled = extendedTabAction(new ExtendedTabEvent(this, tab.getData()));
        if (filled != null) {
            tabbedPane.addTab(filled);
            tabbedPane.setSelectedComponent(filled.getPaneComponent());
        }
    }

    /**
     * Makes the tab of the data: type 0 a deadline table ("deadline.all" for all types), type 1
     * the record of the class and id.
     */
    @Override
    public ExtendedTab extendedTabAction(ExtendedTabEvent e) {
        ExtendedTabData data = e.getData();
        // Data of any other kind gives no tab.
        if (!(data.getValue() instanceof DeadlineTabData)) {
            return null;
        }
        DeadlineTabData tabData = (DeadlineTabData) data.getValue();
        DeadlineType type = DeadlineLogic.searchForSimpleClassName(tabData.objectClass);
        if (Objects.equals(data.getType(), (byte) 0)) {
            // An unknown class name gives no tab unless it is "deadline.all", which makes a table
            // of every type with a null type.
            if (type == null && !"deadline.all".equals(tabData.objectClass)) {
                return null;
            }
            ExtendedTab tab = DeadlineLogic.createExtendedTab(type);
            DeadlineTable table = new DeadlineTable(type);
            // Gives each table its own key, for example "deadline.deadline.all" for the tab of all
            // types.
            table.setKey(KEY + "." + tabData.objectClass);
            table.setFocusStoreEnabled(true);
            // Selection changes go to valueChanged and table actions to actionPerformed, where
            // only the "refill" command acts.
            table.getTable().getSelectionModel().addListSelectionListener(this);
            table.getActionListenerSet().addActionListener(this);
            table.getTable().addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent me) {
                    // A double click opens the record of the selected row in its own tab;
                    // openRecord ignores a record that is not found.
                    if (me.getClickCount() == 2) {
                        openRecord(DeadlineLogic.getDatabaseObject(table.getSelectedObject()));
                    }
                }
            });
            // The table is initialized before it is filled with the deadlines of the current
            // period.
            table.initialize();
            DeadlineLogic.fillTable(table, startTime(), endTime());
            tab.setPaneComponent(table);
            return tab;
        }
        // Any other tab type needs a known type and an id; a DeadlineObject carrying both is used
        // to load the record, and a record that is not found gives no tab.
        if (type == null || tabData.id == null) {
            return null;
        }
        DeadlineObject o = new DeadlineObject();
        o.objectClass = type.objectClass;
        o.id = tabData.id;
        AbstractDatabaseObject object = DeadlineLogic.getDatabaseObject(o);
        return object == null ? null : recordTab(object);
    }

    @SuppressWarnings("unchecked")
    private ExtendedTab recordTab(AbstractDatabaseObject object) {
        ExtendedTab tab = DeadlineLogic.createExtendedTab(object);
        JComponent display = Database.getInstance().getUserEntityHandler().display(object);
        // The client property marks the display as a record tab, so update can find its record for
        // the footer.
        display.putClientProperty(AbstractDatabaseObject.class, object);
        tab.setPaneComponent(display);
        return tab;
    }

    private void openRecord(AbstractDatabaseObject object) {
        if (object != null) {
            openTab(recordTab(object));
        }
    }

    private Long startTime() {
        // Null when no date is chosen.
        return start.getDate() == null ? null : start.getDate().getTime();
    }

    private Long endTime() {
        return end.getDate() == null ? null : end.getDate().getTime();
    }

    /**
     * Reads the deadlines of the shown table again.
     */
    private void reload() {
        Component c = tabbedPane.getSelectedComponent();
        // Only a DeadlineTable is read again; for a record tab only the footer and the buttons are
        // updated.
        if (c instanceof DeadlineTable) {
            DeadlineLogic.fillTable((DeadlineTable) c, startTime(), endTime());
        }
        update();
    }

    /**
     * Shows the records of the selected deadlines in the footer and tells the embedded buttons
     * the shown component.
     */
    private void update() {
        Component c = tabbedPane.getSelectedComponent();
        Collection<Object> objects = new ArrayList<>();
        Collection<Integer> indices = new ArrayList<>();
        if (c instanceof DeadlineTable) {
            for (AbstractDatabaseObject o : DeadlineLogic.getDatabaseObjects((DeadlineTable) c)) {
                // Rows whose record is not found are skipped, so objects and indices stay parallel
                // and in the same order.
                if (o != null) {
                    objects.add(o);
                    indices.add(o.getId());
                }
            }
        } else if (c instanceof JComponent && ((JComponent) c).getClientProperty(AbstractDatabaseObject.class) != null) {
            AbstractDatabaseObject o = (AbstractDatabaseObject) ((JComponent) c).getClientProperty(AbstractDatabaseObject.class);
            objects.add(o);
            indices.add(o.getId());
        }
        footPanel.setObjects(objects, indices);
        // Every embedded button gets the shown component, which is null when no tab is selected.
        for (EmbeddedButtonInterface b : embeddedButtons) {
            b.setComponent(c);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A change of the period is stored before the reload, so the settings match what is shown.
        if (e.getSource() == start || e.getSource() == end || e.getSource() == showExpired) {
            storePeriod();
            reload();
        } else if (e.getSource() instanceof DeadlineTable) {
            // Other commands from a table are ignored; "refill" only refreshes the footer and the
            // buttons without reading again.
            if ("refill".equals(e.getActionCommand())) {
                update();
            }
        } else {
            // Any other source, such as the footer or an embedded button, reloads the shown table.
            reload();
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Adjusting events are skipped, so a drag selection updates the footer only once, when it
        // ends.
        if (!e.getValueIsAdjusting()) {
            update();
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // A tab switch refills the newly shown table with the current period.
        reload();
    }
}
