/*
 * Shows every privilege the multi-user engine reports as a two-level tree: group nodes hold the
 * group text as a String, leaf nodes hold the Privilege itself. The granted state lives in a set
 * of privilege names kept apart from the tree model, so rebuilding the model keeps the checks, and
 * the renderer reads that set each time a row is painted. setUser, setSelectedPrivileges and clear
 * replace the set, mouse presses toggle it only in checkable mode, and getSelectedPrivileges hands
 * out a copy. initialize must run before the tree shows any privileges; deinitialize leaves an
 * empty model but keeps the set.
 */
package net.norvoto.ws.database.authorization;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Log;

/**
 * Tree of the registered privileges grouped by module, each shown with a check box telling
 * whether it is granted. In checkable mode a click toggles the privilege.
 */
public class PrivilegeViewerTree extends JTree implements Initializer {

    /**
     * Keyed by name, matching Privilege.equals; names that appear nowhere in the tree may be held
     * too and come back unchanged from getSelectedPrivileges.
     */
    private final Set<String> granted = new HashSet<>();
    private boolean checkable = false;

    public PrivilegeViewerTree() {
        // An empty placeholder root keeps the tree usable before initialize builds the real model.
        super(new DefaultTreeModel(new DefaultMutableTreeNode()));
        // With the root hidden, each group node becomes a top-level row with its own handle for
        // folding.
        setRootVisible(false);
        setShowsRootHandles(true);
        setCellRenderer(new CheckRenderer());
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Null when the press is below the last row or beside any row.
                TreePath path = getPathForLocation(e.getX(), e.getY());
                // Outside checkable mode presses still select rows as usual but never change the
                // granted set.
                if (checkable && path != null) {
                    // Group nodes hold a String, so only presses on leaf rows toggle anything.
                    Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                    if (o instanceof Privilege) {
                        String name = ((Privilege) o).getName();
                        // remove returns false when the name was absent, so one press flips the
                        // state: a granted name is removed, an absent one is added.
                        if (!granted.remove(name)) {
                            granted.add(name);
                        }
                        // The model itself is unchanged, so only a repaint makes the renderer read
                        // the new state.
                        repaint();
                    }
                }
            }
        });
    }

    /**
     * Builds the tree from the privileges registered in the engine.
     */
    @Override
    public void initialize() {
        // Case-insensitive keys put "Database" and "database" into one group, under whichever
        // spelling arrived first, and sort the groups alphabetically ignoring case.
        Map<String, List<Privilege>> groups = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Privilege p : Database.getInstance().getMultiEngine().getPrivileges()) {
            // String.valueOf turns a null group into "null", since the case-insensitive comparator
            // cannot compare a null key.
            groups.computeIfAbsent(String.valueOf(p.getGroup()), k -> new ArrayList<>()).add(p);
        }
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        for (Map.Entry<String, List<Privilege>> group : groups.entrySet()) {
            DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(group.getKey());
            // Natural String order is case-sensitive, so within a group "Zip" sorts before
            // "archive"; valueOf again keeps a null description from failing the sort.
            group.getValue().sort(Comparator.comparing(p -> String.valueOf(p.getDescription())));
            for (Privilege p : group.getValue()) {
                groupNode.add(new DefaultMutableTreeNode(p));
            }
            root.add(groupNode);
        }
        setModel(new DefaultTreeModel(root));
        // getRowCount is read on every pass and grows as groups expand, so the loop reaches every
        // group; the inserted leaf rows are expanded harmlessly.
        for (int i = 0; i < getRowCount(); i++) {
            expandRow(i);
        }
    }

    @Override
    public void deinitialize() {
        setModel(new DefaultTreeModel(new DefaultMutableTreeNode()));
    }

    /**
     * Shows nothing as granted.
     */
    public void clear() {
        granted.clear();
        repaint();
    }

    /**
     * Shows the privileges the user has, its group's included.
     */
    public void setUser(User user) {
        granted.clear();
        try {
            // An administrator is shown every registered privilege without asking the engine for
            // that user's own list.
            if (user.isRoot()) {
                for (Privilege p : Database.getInstance().getMultiEngine().getPrivileges()) {
                    granted.add(p.getName());
                }
            } else {
                for (Privilege p : Database.getInstance().getMultiEngine().getUserPrivileges(user)) {
                    granted.add(p.getName());
                }
            }
        } catch (Exception e) {
            Log.error("Load privileges of user: " + user.getName(), e);
        }
        repaint();
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * Duplicate names in the collection collapse into one entry.
     */
    public void setSelectedPrivileges(Collection<String> names) {
        granted.clear();
        granted.addAll(names);
        repaint();
    }

    /**
     * Names of the privileges shown as granted.
     */
    public Set<String> getSelectedPrivileges() {
        // A copy, so later clicks in the tree do not change what the caller received.
        return new HashSet<>(granted);
    }

    /**
     * One panel, check box and label are reused for every privilege row and refilled on each call,
     * so no state carries over between rows.
     */
    private class CheckRenderer extends DefaultTreeCellRenderer {

        private final JCheckBox check = new JCheckBox();
        private final JLabel label = new JLabel();
        private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));

        CheckRenderer() {
            check.setOpaque(false);
            panel.setOpaque(false);
            panel.add(check);
            panel.add(label);
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            // Every node is a DefaultMutableTreeNode, as built by the constructor and initialize.
            Object o = ((DefaultMutableTreeNode) value).getUserObject();
            if (o instanceof Privilege) {
                Privilege p = (Privilege) o;
                label.setText(p.getDescription());
                label.setIcon(p.getIcon());
                check.setSelected(granted.contains(p.getName()));
                // The box never receives the press itself; the tree's mouse listener does the
                // toggling, and the disabled look only marks read-only mode.
                check.setEnabled(checkable);
                // The sel and hasFocus arguments are ignored here, so privilege rows get no
                // selection highlight.
                return panel;
            }
            // Group rows use the default label, made bold to set them apart from the privileges.
            Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            c.setFont(tree.getFont().deriveFont(Font.BOLD));
            return c;
        }
    }
}
