/*
 * Builds one or two item list editors by reflection, adds each as a tab of the given tabbed pane,
 * and keeps every tab title in step with its editor's line count. The constructor reads the
 * separation setting, creates the editors through addEditor, then sets the first titles. From then
 * on, each editor's table model listener calls updateTabTitles on every model change.
 * getListEditors collects the non-null editor fields in the order items, products, services, and
 * the other methods loop over that list. The titles map keeps each editor's base title, without a
 * count, so counts can be added again and again.
 */
package net.norvoto.ws.item.surface.user;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTabbedPane;

import net.norvoto.ws.invoice.InvoiceBundle;
import net.norvoto.ws.item.structure.ItemDirection;
import net.norvoto.ws.item.structure.ItemType;
import net.norvoto.ws.system.Settings;

/**
 * Puts item list editors into a tabbed pane: one editor for every line, or, when the setting
 * "&lt;key&gt;.typeSeparation" is on, one for products and one for services. The titles show the
 * line counts.
 */
public class ItemListEditorTabs {

    protected final ItemDirection direction;
    /**
     * The single editor, or null when products and services are separated.
     */
    protected ItemListEditor items;
    /**
     * Both are set only when types are separated, and both stay null otherwise.
     */
    protected ItemListEditor products;
    protected ItemListEditor services;

    private final JTabbedPane tabbedPane;
    private final Map<ItemListEditor, String> titles = new HashMap<>();

    public ItemListEditorTabs(Class<? extends ItemListEditor> editorClass, String key, ItemDirection direction, JTabbedPane tabbedPane) {
        this.direction = direction;
        this.tabbedPane = tabbedPane;
        if (Settings.getInstance().get(key + ".typeSeparation", false)) {
            products = addEditor(editorClass, ItemType.PRODUCT, "ITEM_PRODUCTS");
            services = addEditor(editorClass, ItemType.SERVICE, "ITEM_SERVICES");
        } else {
            // The single editor still gets PRODUCT as its defaultType.
            items = addEditor(editorClass, ItemType.PRODUCT, "ITEM_ITEMS");
        }
        updateTabTitles();
    }

    private ItemListEditor addEditor(Class<? extends ItemListEditor> editorClass, ItemType type, String titleKey) {
        try {
            // Needs a no-argument constructor that this call can reach. Any reflective failure is
            // wrapped in an IllegalArgumentException naming the class, so the whole constructor
            // fails.
            ItemListEditor editor = editorClass.getDeclaredConstructor().newInstance();
            editor.setDirection(direction);
            editor.defaultType = type;
            // A change in this editor's model rewrites the titles of all tabs, not only this one.
            editor.table.getTable().getModel().addTableModelListener(e -> updateTabTitles());
            // The base title is stored once, so a later count replaces the earlier one instead of
            // stacking onto it.
            titles.put(editor, InvoiceBundle.getString(titleKey));
            tabbedPane.addTab(titles.get(editor), editor);
            return editor;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Item list editor " + editorClass, ex);
        }
    }

    public Collection<ItemListEditor> getListEditors() {
        List<ItemListEditor> list = new ArrayList<>();
        // This fixed order decides which tab autoSelectNonemptyTab tries first.
        for (ItemListEditor editor : new ItemListEditor[] { items, products, services }) {
            if (editor != null) {
                list.add(editor);
            }
        }
        return list;
    }

    /**
     * Each title gets the number of its lines, e.g. "Items (3)".
     */
    public void updateTabTitles() {
        for (ItemListEditor editor : getListEditors()) {
            // The index is -1 when the editor is no longer in the pane, and then its title is left
            // alone.
            int index = tabbedPane.indexOfComponent(editor);
            int n = editor.table.getObjects().size();
            if (index >= 0) {
                // An editor with no lines shows only its base title, with no "(0)".
                tabbedPane.setTitleAt(index, titles.get(editor) + (n == 0 ? "" : " (" + n + ")"));
            }
        }
    }

    /**
     * Selects the first tab holding lines.
     */
    public void autoSelectNonemptyTab() {
        // Products are tried before services; if every list is empty, the selection is left
        // unchanged.
        for (ItemListEditor editor : getListEditors()) {
            if (!editor.table.getObjects().isEmpty()) {
                tabbedPane.setSelectedComponent(editor);
                return;
            }
        }
    }

    public void setEditable(boolean editable) {
        for (ItemListEditor editor : getListEditors()) {
            editor.setEditable(editable);
        }
    }
}
