/*
 * Shows a category table as a tree under an "all" node and reports selection changes to its action
 * listeners as "select". Call setTableName before initialize. initialize loads the tree through
 * update and only then attaches the selection and mouse listeners; deinitialize detaches them
 * again. update rebuilds the nodes from rows sorted by path and restores the chosen category by
 * id. The popup menu adds a child of the chosen category, or deletes it with its subcategories,
 * through the entity handler and then rebuilds.
 */
package net.norvoto.ws.module.category;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.norvoto.swings.ActionListenerSet;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.module.ModuleBundle;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Io;

/**
 * The categories of a category table as a tree under an "all" node. Choosing a node fires
 * "select"; its popup menu adds and deletes categories.
 */
public class CategoryTree extends JPanel implements Initializer {

    private final ActionListenerSet actionListenerSet = new ActionListenerSet(this);
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode(ModuleBundle.getString("CATEGORY_ALL"));
    private final DefaultTreeModel model = new DefaultTreeModel(root);
    private final JTree tree = new JTree(model);
    /**
     * Fires on every selection change once attached, including those made by update and
     * setSelectedCategory.
     */
    private final TreeSelectionListener selectionListener = e -> actionListenerSet.fireActionPerformed("select");
    /**
     * Both press and release are passed on, because Swing's popup trigger comes on press on some
     * platforms and on release on others.
     */
    private final MouseAdapter popupListener = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            popup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            popup(e);
        }
    };
    /**
     * Null until setTableName; update puts it straight into the category query.
     */
    private String tableName;

    public CategoryTree() {
        setLayout(new BorderLayout());
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public void initialize() {
        // Loading before the listeners are added means the first rebuild fires no "select".
        update();
        tree.addTreeSelectionListener(selectionListener);
        tree.addMouseListener(popupListener);
    }

    @Override
    public void deinitialize() {
        tree.removeTreeSelectionListener(selectionListener);
        tree.removeMouseListener(popupListener);
    }

    /**
     * @return the chosen category, or null for the "all" node or no choice
     */
    public Category getSelectedCategory() {
        TreePath selection = tree.getSelectionPath();
        if (selection == null) {
            return null;
        }
        Object o = ((DefaultMutableTreeNode) selection.getLastPathComponent()).getUserObject();
        return o instanceof Category ? (Category) o : null;
    }

    /**
     * @param category the category to choose; null chooses the "all" node
     */
    public void setSelectedCategory(Category category) {
        DefaultMutableTreeNode node = root;
        // A category without an id has never been stored, so it cannot be found and the "all" node
        // is chosen.
        if (category != null && category.getId() != null) {
            // getNextNode walks the whole tree depth-first. The match is by id, not by object,
            // because update creates new Category objects.
            for (DefaultMutableTreeNode n = root; n != null; n = n.getNextNode()) {
                if (n.getUserObject() instanceof Category && category.getId().equals(((Category) n.getUserObject()).getId())) {
                    node = n;
                    break;
                }
            }
        }
        TreePath path = new TreePath(node.getPath());
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
    }

    /**
     * Reads the categories again, keeping the chosen one.
     */
    public void update() {
        // The choice is saved first because removing the nodes drops the selection.
        Category selected = getSelectedCategory();
        root.removeAllChildren();
        Map<String, DefaultMutableTreeNode> nodes = new HashMap<>();
        // Rows come sorted by PATH and NAME, so a parent always precedes its children. For
        // example, "Partners" (PATH "") sorts before "Suppliers" (PATH "/Partners"), because a
        // parent's PATH is a prefix of its children's.
        for (Category c : Category.getCategories(tableName)) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(c);
            // For example, "/Partners/Suppliers" finds the node stored under "/Partners"; a top
            // category (PATH "") has no entry and goes under the root.
            DefaultMutableTreeNode parent = nodes.getOrDefault(c.path, root);
            parent.add(node);
            nodes.put(c.getFullPathString(), node);
        }
        model.reload();
        // getRowCount grows as rows expand, so this loop also reaches the nested rows and opens
        // the whole tree.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
        // Restoring the selection may fire "select" once the listener is attached.
        setSelectedCategory(selected);
    }

    private void popup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        // Right-clicking a node selects it first, so the menu acts on that node; clicking empty
        // space keeps the current choice.
        if (path != null) {
            tree.setSelectionPath(path);
        }
        // Captured once, so the menu's actions use this category even if the selection changes
        // later.
        Category selected = getSelectedCategory();
        JPopupMenu menu = new JPopupMenu();
        JMenuItem add = new JMenuItem(ModuleBundle.getString("CATEGORY_ADD"), TangoIcon.get("actions/list-add", 16));
        add.addActionListener(a -> addCategory(selected));
        menu.add(add);
        // For the "all" node or no choice, only "add" is offered, and it makes a top category.
        if (selected != null) {
            JMenuItem delete = new JMenuItem(ModuleBundle.getString("CATEGORY_DELETE"), TangoIcon.get("actions/list-remove", 16));
            delete.addActionListener(a -> deleteCategory(selected));
            menu.add(delete);
        }
        menu.show(tree, e.getX(), e.getY());
    }

    private void addCategory(Category parent) {
        String name = JOptionPane.showInputDialog(this, ModuleBundle.getString("CATEGORY_NAME"), ModuleBundle.getString("CATEGORY_ADD"), JOptionPane.QUESTION_MESSAGE);
        if (name == null || name.trim().isEmpty()) {
            return;
        }
        Category category = new Category(tableName);
        // Parent "/Partners" and input " Suppliers " give "/Partners/Suppliers". With no parent
        // the result is "/Suppliers" (PATH ""). A slash in the name becomes "-", so "A/B" stays
        // one level as "A-B".
        category.setCategoryNameAndPath((parent == null ? "" : parent.getFullPathString()) + Category.SEPARATOR + name.trim().replace(Category.SEPARATOR, "-"));
        Database.getInstance().getEntityHandler().store(category);
        update();
        // Selecting by id works only because store has set the new category's id.
        setSelectedCategory(category);
    }

    private void deleteCategory(Category category) {
        if (Io.showQuestionDialog(ModuleBundle.getString("CATEGORY_DELETE"), ModuleBundle.getString("CATEGORY_DELETE_QUESTION"))) {
            // The handler also deletes every subcategory under this category's full path.
            Database.getInstance().getEntityHandler().delete(category);
            update();
        }
    }
}
