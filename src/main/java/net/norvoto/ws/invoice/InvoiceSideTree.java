/*
 * Shows invoice time categories as a tree: a root labelled as all invoices, and under it one node
 * per year from five years ago to the current one, newest first, each holding zero-based month
 * numbers up to the current month. update rebuilds the model, MonthRenderer turns month numbers
 * into capitalised local month names, and every selection change is reported to listeners as a
 * valueChanged action. getSelectedTimeInterval turns the selected node into a millisecond interval
 * from the start of that month or year to the start of the next. Until update runs, the tree holds
 * only a placeholder root.
 */
package net.norvoto.ws.invoice;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.norvoto.commons.StringUtils;
import net.norvoto.commons.structure.Interval;
import net.norvoto.swings.ActionListenerSet;
import net.norvoto.ws.system.Log;

/**
 * Számlák oldalsó fáján év és hónap szerinti kategória választást megjelenítő és értelmező
 * osztály.
 */
public class InvoiceSideTree extends JPanel {

    private static final ResourceBundle bundle = InvoiceBundle.getResource();

    private final ActionListenerSet actionListenerSet;

    private JTree tree;
    private JScrollPane treePane;

    /**
     * Kategória panel konstruktora, mely létrehozza a fát és beállítja a hónapokat megjelenítő
     * cella megjelenítőt.
     */
    public InvoiceSideTree() {
        initComponents();
        actionListenerSet = new ActionListenerSet(this);

        tree.setCellRenderer(new MonthRenderer());
    }

    /**
     * Esemény kezelőt visszaadó metódus.
     *
     * @return esemény kezelő
     */
    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }

    /**
     * Kiválasztott kategóriát visszaadó metódus.
     *
     * @return kiválasztott kategória úgy, ahogy a fába beletették
     */
    public DefaultMutableTreeNode getSelectedCategory() {
        TreePath p = tree.getSelectionPath();
        if (p != null) {
            return (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
        } else {
            return null;
        }
    }

    /**
     * Kiválasztott intervallumot visszaadó metódus.
     *
     * @return kiválasztott intervallum, ha semmi nincs kiválasztva akkor null értéket adja vissza
     */
    public Interval getSelectedTimeInterval() {
        final DefaultMutableTreeNode node = getSelectedCategory();

        // Selecting the root, meaning all invoices, yields null just like having no selection.
        if (node != null && node != tree.getModel().getRoot()) {
            // clear resets every field, so the time of day and any field not set below cannot leak
            // in from the current moment; the interval is computed in the default time zone.
            Calendar c = (Calendar) Calendar.getInstance().clone();
            c.clear();

            // update gives every year node at least month 0, so only month nodes are leaves here.
            if (node.isLeaf()) {
                //One month is selected.
                c.set(Calendar.YEAR, (int) ((DefaultMutableTreeNode) node.getParent()).getUserObject());
                // Calendar months are zero-based, matching the 0 to 11 numbers stored by update.
                c.set(Calendar.MONTH, (int) node.getUserObject());
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                long start = c.getTime().getTime();
                // Adding one month rolls over the year, so month 11 of year Y ends at the first
                // instant of January of Y+1.
                c.add(Calendar.MONTH, 1);// + 1 month
                return new Interval(start, c.getTime().getTime());
            } else {
                //An entire year is selected.
                c.set(Calendar.YEAR, (int) node.getUserObject());
                c.set(Calendar.MONTH, 0);
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                long start = c.getTime().getTime();
                // For year Y the interval runs from the start of January 1 of Y to the start of
                // January 1 of Y+1.
                c.add(Calendar.YEAR, 1);// + 1 year
                return new Interval(start, c.getTime().getTime());
            }
        }

        return null;
    }

    /**
     * Legenerálja a fát az elmúlt öt évre és az aktuális év eddigi hónapjaira.
     */
    public void update() {
        try {
            final DefaultMutableTreeNode root = new DefaultMutableTreeNode(bundle.getString("INVOICE_ALL_INVOICES"));

            TreeMap<Integer, Set<Integer>> categories = new TreeMap<>();
            Calendar c = Calendar.getInstance();
            // This gives six year nodes in total: with current year Y, the years Y-5 through Y.
            int firstYear = c.get(Calendar.YEAR) - 5;
            int lastYear = c.get(Calendar.YEAR);
            for (int year = firstYear; year <= lastYear; year++) {
                Set<Integer> months = new HashSet<>();
                // The current year stops at the current zero-based month, so in March it gets
                // months 0, 1 and 2; earlier years get all twelve.
                for (int month = 0; month <= (year == lastYear ? c.get(Calendar.MONTH) : 11); month++) {
                    months.add(month);
                }

                categories.put(year, months);
            }

            DefaultMutableTreeNode subNodeToExpand = null;
            Integer max = null;
            // Descending order puts the newest year first under the root.
            for (Map.Entry<Integer, Set<Integer>> e : categories.descendingMap().entrySet()) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(e.getKey());

                for (Integer m : e.getValue()) {
                    DefaultMutableTreeNode subNode = new DefaultMutableTreeNode(m);

                    node.add(subNode);
                }
                root.add(node);
                // Keeps the node with the largest year, which is the newest year, to be expanded
                // after the model is set.
                if (max == null || max.compareTo(e.getKey()) < 0) {
                    max = e.getKey();
                    subNodeToExpand = node;
                }
            }

            DefaultTreeModel model = new DefaultTreeModel(root);
            // A new model drops the previous selection; setSelectedCategory can restore it because
            // it matches by user-object path rather than by node identity.
            tree.setModel(model);

            // A legutóbbi év kibontása és láthatóvá tétele
            if (subNodeToExpand != null) {
                TreePath tp = new TreePath(subNodeToExpand.getPath());
                tree.expandPath(tp);
                tree.scrollPathToVisible(tp);
            }
        } catch (Exception e) {
            Log.error("Update tree.", e);
        }
    }

    /**
     * Alternatív fa megjelenítés, mely számokból hónapokat jelenít meg.
     */
    class MonthRenderer extends DefaultTreeCellRenderer {

        private final String[] m;

        MonthRenderer() {
            // getMonths is indexed by the zero-based month number stored in the leaves;
            // capitalising each name also covers locales that write month names in lowercase.
            m = new DateFormatSymbols().getMonths();
            setOpenIcon(TangoIcon.get("status/folder-open", 22));
            setClosedIcon(TangoIcon.get("places/folder", 22));
            setLeafIcon(TangoIcon.get("places/folder", 22));
            for (int i = 0; i < m.length; i++) {
                m[i] = StringUtils.setFirstLetterCapital(m[i]);
            }
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

            // The root is excluded because the placeholder root shown before update is also a
            // leaf, but it holds a String rather than a month number.
            if (node.isLeaf() && node != tree.getModel().getRoot()) {
                setText(m[(int) node.getUserObject()]);
            }

            if (tree.getModel().getRoot() == value) {
                setIcon(TangoIcon.get("places/user-home", 22));
            }

            return this;
        }
    }

    /**
     * Kiválaszt egy cellát.
     *
     * @param c kiválasztott cella
     */
    public void setSelectedCategory(DefaultMutableTreeNode c) {
        if (c == null) {
            tree.clearSelection();
            return;
        }

        // Breadth-first search of the current model for the first node whose user-object path from
        // the root equals that of c, so a node kept from an older model still finds its rebuilt
        // equivalent; with no match, the selection is left unchanged.
        Enumeration e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (Arrays.equals(c.getUserObjectPath(), node.getUserObjectPath())) {
                TreePath newPath = new TreePath(node.getPath());
                tree.setSelectionPath(newPath);
                tree.scrollPathToVisible(newPath);
                break;
            }
        }
    }

    /*
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        treePane = new JScrollPane();
        tree = new JTree();

        setLayout(new BorderLayout());

        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");
        tree.setModel(new DefaultTreeModel(rootNode));
        // Programmatic selection changes, such as those made by setSelectedCategory, also reach
        // listeners.
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent evt) {
                treeValueChanged(evt);
            }
        });
        treePane.setViewportView(tree);

        add(treePane, BorderLayout.CENTER);
    }

    private void treeValueChanged(TreeSelectionEvent evt) {
        actionListenerSet.fireActionPerformed("valueChanged");
    }
}
