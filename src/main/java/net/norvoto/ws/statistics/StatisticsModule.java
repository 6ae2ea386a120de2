/*
 * A Swing module that lists statistics components in a category tree on the left and shows the
 * selected component's panel on the right, with a toolbar for picking a named period, a start and
 * end date, and a resolution. Components are registered as classes, then instantiated and grouped
 * once per initialize call; deinitialize tears them down and saves the choices to Settings. Every
 * change to the period, the dates or the resolution goes through updateInterval, updateResolutions
 * and updateParameters. These keep the two date choosers bounding each other and pass a new
 * StatisticsParameters to the shown component. Event handlers do nothing until initialized is
 * true.
 */
package net.norvoto.ws.statistics;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.norvoto.commons.MnemonicUtils;
import net.norvoto.swings.DateChooser;
import net.norvoto.ws.module.ModulePanelAdapter;
import net.norvoto.ws.swings.ToolbarTools;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.system.WsConfig;
import net.norvoto.ws.units.DatePeriod;
import net.norvoto.ws.units.DatePeriodChooser;

@SuppressWarnings("serial")
public final class StatisticsModule extends ModulePanelAdapter
		implements Initializer, ActionListener, TreeSelectionListener {

	private static final ResourceBundle bundle = StatisticsBundle.getResource();
	public static final String KEY = "statistics";

	/**
	 * This flag gates actionPerformed and valueChanged; initialize sets it in a finally block, so
	 * it becomes true even when setup throws.
	 */
	private boolean initialized;
	/**
	 * The component whose panel is shown right now. It is compared by identity to ignore a
	 * reselection, and its key is saved on deinitialize.
	 */
	private StatisticsComponent lastSelected;
	/**
	 * The last parameters that were built; updateParameters compares against them so an unchanged
	 * range does not reach the component again.
	 */
	private StatisticsParameters parameters;
	/**
	 * Only classes are kept, so each initialize call creates fresh instances after deinitialize
	 * has thrown the old tree away.
	 */
	private List<Class<? extends StatisticsComponent>> componentClasses;

	public StatisticsModule() {
		componentClasses = new ArrayList<>();
		initComponents();

		period.setKey("statistics.period");
		period.setDefaultDatePeriod(DatePeriod.LAST_ONE_MONTH);
		setToolbarTitle(bundle.getString("STATS_TOOLBAR_TITLE"));
		setDescription(bundle.getString("STATS_DESCRIPTION"));
		setTooltipText(bundle.getString("STATS_TOOLTIP"));
		setKey(KEY);
		// Listeners are attached now, but the handlers ignore every event until initialize has
		// run.
		period.addActionListener(this);
		startDate.addActionListener(this);
		endDate.addActionListener(this);

		final DefaultTreeCellRenderer rend = new DefaultTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				// The root gets the home icon and component nodes get their own icon. Category
				// nodes fall through to the folder icons set below.
				if (tree.getModel().getRoot() == value) {
					setIcon(TangoIcon.get("places/user-home", 22));
				} else if (value instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode)value).getUserObject() instanceof StatisticsComponent) {
					setIcon(((StatisticsComponent)((DefaultMutableTreeNode)value).getUserObject()).getIcon(22));
				}
				return c;
			}
		};
		rend.setOpenIcon(TangoIcon.get("status/folder-open", 22));
		rend.setClosedIcon(TangoIcon.get("places/folder", 22));
		rend.setLeafIcon(TangoIcon.get("places/folder", 22));
		rend.setBorder(null);
		tree.setCellRenderer(rend);

		tree.addTreeSelectionListener(this);
	}

	public void initialize() {
		if (! initialized) {
			try {
				ToolbarTools.setToolbarVerbose(toolBar2, WsConfig.simple);
				StatisticsController.start();
				// A TreeSet with no comparator relies on StatisticsComponent's compareTo. Two
				// components that compare as equal keep only the first.
				final Set<StatisticsComponent> components = new TreeSet<>();
				for (final Class<? extends StatisticsComponent> c : componentClasses) {
					try {
						// newInstance needs an accessible no-argument constructor. A class that
						// fails is logged and skipped, so the others still load.
						final StatisticsComponent component = c.newInstance();
						components.add(component);
					} catch (InstantiationException | IllegalAccessException e) {
						Log.error("Instantiate statistics component for class: " + c, e);
					}
				}
				final Set<StatisticsComponent> uncategorizedSet = new TreeSet<>();
				final Map<String, Set<StatisticsComponent>> map = new TreeMap<>();
				for (final StatisticsComponent c : components) {
					final String key = c.getCategory();
					// A null or blank category puts the component straight under the root, after
					// every category node.
					if (key == null || key.trim().length() == 0) {
						uncategorizedSet.add(c);
						continue;
					}

					Set<StatisticsComponent> set = map.get(key);
					if (set == null) {
						set = new TreeSet<>();
						map.put(key, set);
					}
					set.add(c);
				}
				final DefaultMutableTreeNode root = new DefaultMutableTreeNode(bundle.getString("STATS_ROOT_NODE_NAME"));
				final Set<Map.Entry<String, Set<StatisticsComponent>>> entrySet = map.entrySet();
				for (final Map.Entry<String, Set<StatisticsComponent>> e : entrySet) {
					DefaultMutableTreeNode node;
					// The TreeMap orders categories by name. For example, components in categories
					// "B" and "A" plus one uncategorized component give root → A, B, then the
					// loose component.
					root.add(node = new DefaultMutableTreeNode(e.getKey()));
					for (final StatisticsComponent c : e.getValue()) {
						node.add(new DefaultMutableTreeNode(c));
					}
				}
				for (StatisticsComponent c : uncategorizedSet) {
					root.add(new DefaultMutableTreeNode(c));
				}
				final DefaultTreeModel treeModel = new DefaultTreeModel(root);
				tree.setModel(treeModel);
				// getRowCount is read on each pass, so rows that become visible when a category
				// expands are reached and expanded too.
				for (int i = 0; i < tree.getRowCount(); i++) {
					tree.expandRow(i);
				}

				period.initialize();
				// Without a stored named period, the custom range saved at the last deinitialize
				// is restored. Bounds are cleared first so neither chooser rejects the restored
				// dates.
				if (period.getSelectedItem() == null) {
					startDate.setEnd(null);
					endDate.setStart(null);
					period.setSelectedItem(null);
					startDate.setDate(new Date(Settings.getInstance().get("statistics.startTime", 0L)));
					final long storedEnd = Settings.getInstance().get("statistics.endTime", Long.MAX_VALUE / 3);
					// Taking the max keeps the end from falling before the start. For example, a
					// stored start of 1000 and a stored end of 500 give an end of 1000.
					endDate.setDate(new Date(Math.max(storedEnd, startDate.getDate().getTime())));
					startDate.setEnd(endDate.getDate());
					endDate.setStart(startDate.getDate());
				} else {
					updateInterval();
				}
				updateResolutions();
				// valueOf throws for an unknown stored name, and the outer catch logs it, which
				// ends the rest of initialize.
				resolution.setSelectedItem(StatisticsResolution.valueOf(Settings.getInstance().get("statistics.resolution", StatisticsResolution.DAY.toString())));
				// By default the first leaf's component is selected.
				final String selectedKey = Settings.getInstance().get("statistics.selectedKey", ((StatisticsComponent)root.getFirstLeaf().getUserObject()).getKey());
				// Each component node is checked against the saved key, and a match is selected
				// and scrolled into view.
				Enumeration e = root.breadthFirstEnumeration();
				boolean selected = false;
				while (e.hasMoreElements()) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
					if (node.getUserObject() instanceof StatisticsComponent) {
						final StatisticsComponent c = (StatisticsComponent)node.getUserObject();
						if (c.getKey().equals(selectedKey)) {
							final TreePath path = new TreePath(node.getPath());
							tree.setSelectionPath(path);
							tree.scrollPathToVisible(path);
							selected = true;
						}
					}
				}
				if (! selected) {
					e = root.breadthFirstEnumeration();
					while (e.hasMoreElements()) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
						if (node.getUserObject() instanceof StatisticsComponent) {
							final TreePath path = new TreePath(node.getPath());
							tree.setSelectionPath(path);
							tree.scrollPathToVisible(path);
						}
					}
				}
				// The interval is recomputed now that the restored resolution is chosen, and the
				// result is then turned into parameters.
				updateInterval();
				updateParameters();
			} catch (Exception e) {
				Log.error("Initialize statistics module.", e);
			} finally {
				initialized = true;
			}
			// This call sits outside the try and runs after the flag is set. Selection events
			// fired during setup were ignored while the flag was false, so this call is what shows
			// the selected component's panel.
			valueChanged(null);
		}
	}

	public void deinitialize() {
		if (initialized) {
			try {
				// The teardown matches valueChanged: deinitialize the panel, stop the component if
				// it is running, then clear its data.
				if (split.getRightComponent() instanceof StatisticsComponentPanel) {
					StatisticsComponentPanel c = (StatisticsComponentPanel)split.getRightComponent();
					c.deinitialize();
					if (c.getStatsComponent().isRunning()) {
						c.getStatsComponent().stop();
					}
					c.getStatsComponent().clearData();
				}
				StatisticsController.stop();
				period.deinitialize();
				Settings.getInstance().set("statistics.startTime", startDate.getDate().getTime());
				Settings.getInstance().set("statistics.endTime", endDate.getDate().getTime());
				Settings.getInstance().set("statistics.resolution", ((StatisticsResolution)resolution.getSelectedItem()).toString());
				if (lastSelected != null) {
					Settings.getInstance().set("statistics.selectedKey", lastSelected.getKey());
				}
				// Swapping in an empty model drops the component nodes, so the next initialize
				// starts from new instances.
				tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode()));
			} catch (Exception e) {
				Log.error("Deinitialize statistics module.", e);
			} finally {
				initialized = false;
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (initialized) {
			if (e.getSource() == period) {
				// The interval is computed twice because the first pass uses the old resolution.
				// updateResolutions then picks a resolution for the new dates, and the second pass
				// aligns the dates to that resolution.
				updateInterval();
				updateResolutions();
				updateInterval();
				updateParameters();
			} else if (e.getSource() == startDate && e.getActionCommand().equals("dateChanged")) {
				// Editing a date by hand turns the range into a custom one. The listener is
				// detached so that clearing the period is not handled as a period change.
				period.removeActionListener(this);
				period.setSelectedItem(null);
				period.addActionListener(this);

				// The other chooser's bound follows the edited date, so the start can never move
				// past the end.
				endDate.setStart(startDate.getDate());
				updateResolutions();
				updateInterval();
				updateParameters();
			} else if (e.getSource() == endDate && e.getActionCommand().equals("dateChanged")) {
				period.removeActionListener(this);
				period.setSelectedItem(null);
				period.addActionListener(this);

				startDate.setEnd(endDate.getDate());
				updateResolutions();
				updateInterval();
				updateParameters();
			} else if (e.getSource() == resolution) {
				updateInterval();
				updateParameters();
			}
		}
	}

	private void updateInterval() {
		final DatePeriod selectedDatePeriod = period.getSelectedDatePeriod();
		// Dates are only rewritten when a named period is chosen; a custom range stays as the user
		// entered it.
		if (selectedDatePeriod != null) {
			StatisticsResolution statsResolution = (StatisticsResolution)resolution.getSelectedItem();
			// When no resolution is selected, null is passed on to DatePeriod.
			Long longResolution = statsResolution == null? null : Long.valueOf(statsResolution.getTime());
			final Date startTime = selectedDatePeriod.getStartDate(longResolution);
			final Date endTime = selectedDatePeriod.getEndDate(longResolution);
			// The listeners are detached so that setDate does not reach the startDate or endDate
			// branch, which would clear the named period.
			startDate.removeActionListener(this);
			endDate.removeActionListener(this);
			// Clearing the bounds before setting the dates means the new values are not checked
			// against the old range; the bounds are then rebuilt from the new dates.
			startDate.setEnd(null);
			endDate.setStart(null);
			startDate.setDate(startTime);
			endDate.setDate(endTime);
			startDate.setEnd(endDate.getDate());
			endDate.setStart(startDate.getDate());
			startDate.addActionListener(this);
			endDate.addActionListener(this);
		}
	}

	private void updateResolutions() {
		final Date start = startDate.getDate();
		final Date end = endDate.getDate();
		long length = end.getTime() - start.getTime();
		// The listener is detached so that replacing the model and setting the selection do not
		// re-enter actionPerformed.
		resolution.removeActionListener(this);
		final DefaultComboBoxModel model = new DefaultComboBoxModel<>();
		// period length thresholds in milliseconds
		if (length < 5259600000L) {
			// The ranges overlap, so most lengths offer two choices. A length of 2,000,000,000
			// offers DAY and WEEK, while 100,000,000,000 offers MONTH and YEAR.
			model.addElement(StatisticsResolution.DAY);
		}
		if (length >= 1209600000L
		&& length < 63115200000L) {
			model.addElement(StatisticsResolution.WEEK);
		}
		if (length >= 5259600000L
		&& length < 631152000000L) {
			model.addElement(StatisticsResolution.MONTH);
		}
		if (length >= 63115200000L) {
			model.addElement(StatisticsResolution.YEAR);
		}
		// DefaultComboBoxModel selects the first element added, so that selection is cleared and
		// the choice comes only from getDefaultForPeriod.
		model.setSelectedItem(null);
		resolution.setModel(model);
		resolution.setSelectedItem(StatisticsResolution.getDefaultForPeriod(start.getTime(), end.getTime()));
		resolution.addActionListener(this);
	}

	private void updateParameters() {
		final Date start = startDate.getDate();
		final Date end = endDate.getDate();
		// The old value is kept for the equality check and for the property change event.
		StatisticsParameters p = this.parameters;
		this.parameters = new StatisticsParameters(start.getTime(), end.getTime(), (StatisticsResolution)resolution.getSelectedItem());
		// Objects.equals also covers the first call, when p is null, so the first parameters are
		// always delivered.
		if (! Objects.equals(p, parameters)) {
			if (split.getRightComponent() instanceof StatisticsComponentPanel) {
				StatisticsComponentPanel cp = (StatisticsComponentPanel)split.getRightComponent();
				StatisticsComponent c = cp.getStatsComponent();
				c.setParameters(parameters);
			}
			// Outside listeners receive both the old and new parameters under the name
			// "parameters".
			firePropertyChange("parameters", p, parameters);
		}
	}

	public Icon getIcon(int i) {
		return TangoIcon.get("mimetypes/chart", i);
	}

	public void addStatisticsComponentClass(Class<? extends StatisticsComponent> componentClass) {
		// A null class is ignored, so initialize never calls newInstance on null.
		if (componentClass != null) {
			componentClasses.add(componentClass);
		}
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		if (initialized) {
			final DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
			if (node == null) {
				return;
			}
			// Only leaves can hold a component; clicks on the root or on category nodes change
			// nothing.
			if (node.isLeaf()) {
				Object nodeObject = node.getUserObject();
				// Reselecting the component already shown keeps its panel and data as they are.
				if (nodeObject instanceof StatisticsComponent && lastSelected != nodeObject) {
					lastSelected = (StatisticsComponent)nodeObject;
					if (split.getRightComponent() instanceof StatisticsComponentPanel) {
						final StatisticsComponentPanel c = (StatisticsComponentPanel)split.getRightComponent();
						c.deinitialize();
						if (c.getStatsComponent().isRunning()) {
							c.getStatsComponent().stop();
						}
						c.getStatsComponent().clearData();
					}
					// A new panel is built for each selection, and the old one is discarded once
					// it is replaced in the split pane.
					StatisticsComponentPanel p = new StatisticsComponentPanel(lastSelected, false);
					p.initialize();
					// When setParameters returns false, the component is started explicitly.
					if (! lastSelected.setParameters(parameters)) {
						lastSelected.start();
					}
					split.setRightComponent(p);
				}
			}
		}
	}

	private void initComponents() {
		split = new JSplitPane();
		treePane = new JScrollPane();
		tree = new JTree();
		menuPanel = new JPanel();
		toolBar = new JToolBar();
		periodLabel = new JLabel();
		separatorPanel5 = new JPanel();
		separator5 = new JSeparator();
		period = new DatePeriodChooser();
		startDate = new DateChooser();
		line = new JLabel();
		endDate = new DateChooser();
		scaleLabel = new JLabel();
		resolution = new JComboBox<>();
		toolBar2 = new JToolBar();
		fullScreen = new JButton();

		//======== this ========
		setLayout(new BorderLayout());

		//======== treePane ========
		{

			//---- tree ----
			tree.setModel(new DefaultTreeModel(
				new DefaultMutableTreeNode("root")));
			treePane.setViewportView(tree);
		}
		split.setLeftComponent(treePane);
		add(split, BorderLayout.CENTER);

		//======== menuPanel ========
		{
			menuPanel.setLayout(new BorderLayout());

			//======== toolBar ========
			{
				toolBar.setFloatable(false);
				toolBar.setRollover(true);
				toolBar.setBorderPainted(false);
				toolBar.setOpaque(false);

				//---- periodLabel ----
				periodLabel.setText(bundle.getString("STATS_PERIOD_LABEL"));
				periodLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
				toolBar.add(periodLabel);

				//======== separatorPanel5 ========
				{
					separatorPanel5.setOpaque(false);

					//---- separator5 ----
					separator5.setOrientation(SwingConstants.VERTICAL);
					separator5.setMinimumSize(new Dimension(6, 32));
					separator5.setOpaque(true);
					separator5.setPreferredSize(new Dimension(6, 32));
					separatorPanel5.add(separator5);

					//---- period ----
					period.setMinimumSize(new Dimension(270, 32));
					period.setPreferredSize(new Dimension(270, 32));
					separatorPanel5.add(period);
				}
				toolBar.add(separatorPanel5);

				//---- startDate ----
				startDate.setMinimumSize(new Dimension(180, 32));
				startDate.setPreferredSize(new Dimension(180, 32));
				toolBar.add(startDate);

				//---- line ----
				line.setText("-");
				line.setBorder(BorderFactory.createEmptyBorder(1, 10, 1, 10));
				toolBar.add(line);

				//---- endDate ----
				endDate.setMinimumSize(new Dimension(180, 32));
				endDate.setPreferredSize(new Dimension(180, 32));
				toolBar.add(endDate);

				//---- scaleLabel ----
				scaleLabel.setText(bundle.getString("STATS_RESOLUTION"));
				scaleLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 5));
				toolBar.add(scaleLabel);

				//---- resolution ----
				resolution.setMinimumSize(new Dimension(100, 32));
				resolution.setPreferredSize(new Dimension(100, 32));
				toolBar.add(resolution);
			}
			menuPanel.add(toolBar, BorderLayout.WEST);

			//======== toolBar2 ========
			{
				toolBar2.setFloatable(false);
				toolBar2.setRollover(true);
				toolBar2.setBorderPainted(false);
				toolBar2.setOpaque(false);

				//---- fullScreen ----
				fullScreen.setIcon(TangoIcon.get("actions/view-fullscreen", 32));
				// The mnemonic is the key code of the UP keystroke.
				fullScreen.setMnemonic(KeyStroke.getKeyStroke("UP").getKeyCode());
				// The tooltip is built after the mnemonic is set, so MnemonicUtils can include it.
				fullScreen.setToolTipText(bundle.getString("STATS_FULL_SCREEN") + " " + MnemonicUtils.getTooltip(fullScreen));
				fullScreen.setFocusable(false);
				fullScreen.setHorizontalTextPosition(SwingConstants.CENTER);
				fullScreen.setMaximumSize(new Dimension(32, 32));
				fullScreen.setMinimumSize(new Dimension(32, 32));
				fullScreen.setPreferredSize(new Dimension(32, 32));
				fullScreen.setVerticalTextPosition(SwingConstants.BOTTOM);
				fullScreen.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						fullScreenActionPerformed(e);
					}
				});
				toolBar2.add(fullScreen);
				fullScreen.getAccessibleContext().setAccessibleName(bundle.getString("STATS_FULL_SCREEN"));
			}
			menuPanel.add(toolBar2, BorderLayout.EAST);
		}
		add(menuPanel, BorderLayout.NORTH);
	}

	private void fullScreenActionPerformed(ActionEvent e) {
		// The button toggles full screen, and its icon switches to the action that would undo the
		// new state.
		boolean targetFullScreen = ! MainWindow.getInstance().isFullScreen();
		fullScreen.setIcon(targetFullScreen? TangoIcon.get("actions/view-smallscreen", 32) : TangoIcon.get("actions/view-fullscreen", 32));
		MainWindow.getInstance().setFullScreen(targetFullScreen);
	}

	private JSplitPane split;
	private JScrollPane treePane;
	private JTree tree;
	private JPanel menuPanel;
	private JToolBar toolBar;
	private JLabel periodLabel;
	private JPanel separatorPanel5;
	private JSeparator separator5;
	private DatePeriodChooser period;
	private DateChooser startDate;
	private JLabel line;
	private DateChooser endDate;
	private JLabel scaleLabel;
	/**
	 * A raw combo box whose items are StatisticsResolution values; callers cast its selection back
	 * to that type.
	 */
	private JComboBox resolution;
	private JToolBar toolBar2;
	private JButton fullScreen;

}
