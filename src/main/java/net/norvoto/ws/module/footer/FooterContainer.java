/*
 * Holds a module's footer tabs and, for the current selection, shows only the tabs whose showTab
 * accepts it. When none does, a card layout switches to the empty message. setObjects rebuilds the
 * tabbed pane in registration order and restores the chosen tab's class: the current one, or
 * otherwise the one remembered in settings. It then fills only the selected tab; switching tabs by
 * hand fills the new tab and stores its class name. The filling flag stops the change events fired
 * during a rebuild from filling tabs or storing a choice.
 */
package net.norvoto.ws.module.footer;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import net.norvoto.swings.ActionListenerSet;
import net.norvoto.ws.footer.FooterTabInterface;
import net.norvoto.ws.module.ModuleBundle;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Settings;

/**
 * The footer of a module: one tab for each footer component that has something to show for the
 * selected objects, or the empty message when none has. The chosen tab is remembered under the
 * container's key. Its update button fires "update".
 */
public class FooterContainer extends JPanel implements Initializer {

    /**
     * Card names of the tabbed pane and of the empty message.
     */
    private static final String TABS = "tabs";
    private static final String EMPTY = "empty";

    /**
     * Every registered tab, shown or not; registration order becomes tab order.
     */
    private final List<FooterTabInterface> tabs = new ArrayList<>();
    private final JTabbedPane tabbedPane = new JTabbedPane();
    private final JLabel emptyMessage = new JLabel("", SwingConstants.CENTER);
    private final CardLayout cards = new CardLayout();
    private final JPanel content = new JPanel(cards);
    private final ActionListenerSet actionListenerSet = new ActionListenerSet(this);
    /**
     * setKey must come before the first setObjects so the remembered tab is read under the right
     * key; with "" the key becomes "footer..selectedTab".
     */
    private String key = "";
    private Collection<Object> objects = Collections.emptyList();
    private Collection<Integer> indices = Collections.emptyList();
    /**
     * True while setObjects rebuilds, so the change events from removeAll, addTab and
     * setSelectedComponent neither fill half-built tabs nor overwrite the remembered tab.
     */
    private boolean filling = false;

    public FooterContainer() {
        setLayout(new BorderLayout());
        content.add(tabbedPane, TABS);
        content.add(emptyMessage, EMPTY);
        // The empty message shows until the first setObjects.
        cards.show(content, EMPTY);
        add(content, BorderLayout.CENTER);

        JButton update = new JButton(TangoIcon.get("actions/view-refresh", 16));
        update.setToolTipText(ModuleBundle.getString("FOOTER_UPDATE"));
        update.setFocusable(false);
        update.addActionListener(e -> actionListenerSet.fireActionPerformed("update"));
        JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
        toolBar.setFloatable(false);
        toolBar.add(update);
        add(toolBar, BorderLayout.EAST);

        // A manual tab switch fills the newly visible tab only now and remembers its class.
        tabbedPane.addChangeListener(e -> {
            if (!filling) {
                fillSelected();
                Component c = tabbedPane.getSelectedComponent();
                if (c != null) {
                    // Tabs are identified by class name, so two tabs of the same class cannot be
                    // told apart.
                    Settings.getInstance().set(getSettingsKey(), c.getClass().getName());
                }
            }
        });
    }

    private String getSettingsKey() {
        return "footer." + key + ".selectedTab";
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setEmptyMessage(String message) {
        emptyMessage.setText(message);
    }

    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }

    /**
     * @param border true to give the component an empty margin
     */
    public void addFooterComponent(FooterTabInterface tab, boolean border) {
        if (border && tab instanceof JComponent) {
            ((JComponent) tab).setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }
        tabs.add(tab);
    }

    /**
     * Shows the tabs for the selected objects, keeping the chosen tab when it is still shown.
     */
    public void setObjects(Collection<Object> objects, Collection<Integer> indices) {
        // Kept so later tab switches can fill with the same selection.
        this.objects = objects;
        this.indices = indices;
        Component selected = tabbedPane.getSelectedComponent();
        // The current tab wins. The stored class is used only when nothing is selected, e.g. on
        // the first call or after a selection that showed no tabs.
        String selectedClass = selected != null ? selected.getClass().getName() : Settings.getInstance().get(getSettingsKey(), "");

        filling = true;
        try {
            tabbedPane.removeAll();
            for (FooterTabInterface tab : tabs) {
                // Every tab receives the objects before showTab, whether or not it ends up shown.
                tab.setObjects(objects, indices);
                if (tab.showTab(objects, indices)) {
                    tabbedPane.addTab(tab.getTabTitle(), tab.getTabIcon(), (Component) tab);
                    if (tab.getClass().getName().equals(selectedClass)) {
                        // JTabbedPane selects the first added tab by itself; this overrides that
                        // when the class matches.
                        tabbedPane.setSelectedComponent((Component) tab);
                    }
                }
            }
            // Titles are updated only after all tabs are added; a parent of tabbedPane marks the
            // shown ones.
            for (FooterTabInterface tab : tabs) {
                if (((Component) tab).getParent() == tabbedPane) {
                    tab.updateTitle(objects, indices);
                }
            }
        } finally {
            // The flag is reset even when a tab throws.
            filling = false;
        }
        cards.show(content, tabbedPane.getTabCount() > 0 ? TABS : EMPTY);
        // Only the selected tab is filled now; the others fill when chosen.
        fillSelected();
    }

    private void fillSelected() {
        Component c = tabbedPane.getSelectedComponent();
        if (c instanceof FooterTabInterface) {
            ((FooterTabInterface) c).fillTab(objects, indices);
        }
    }

    @Override
    public void initialize() {
        for (FooterTabInterface tab : tabs) {
            if (tab instanceof Initializer) {
                ((Initializer) tab).initialize();
            }
        }
    }

    @Override
    public void deinitialize() {
        for (FooterTabInterface tab : tabs) {
            if (tab instanceof Initializer) {
                ((Initializer) tab).deinitialize();
            }
        }
    }
}
