/*
 * Groups InvoiceItemListEditor tabs for one invoice and passes storing and reading on to each
 * editor in getListEditors order. Incoming invoice items go to a single items editor when there is
 * one, or are split by type between the product and service editors. The key reaches the parent
 * with an "invoice." prefix, together with the editor class that the casts below rely on.
 */
package net.norvoto.ws.invoice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JTabbedPane;

import net.norvoto.ws.item.exception.ItemException;
import net.norvoto.ws.item.structure.Item;
import net.norvoto.ws.item.structure.ItemDirection;
import net.norvoto.ws.item.structure.ItemType;
import net.norvoto.ws.item.surface.user.ItemListEditor;
import net.norvoto.ws.item.surface.user.ItemListEditorTabs;

public class InvoiceItemListEditorTabs extends ItemListEditorTabs {

	public InvoiceItemListEditorTabs(String key, ItemDirection direction, JTabbedPane tabbedPane) {
		super(InvoiceItemListEditor.class, "invoice." + key, direction, tabbedPane);
	}

	public void storeForInvoice(Invoice invoice) throws ItemException {
		for (ItemListEditor editor : getListEditors()) {
			// Each editor is marked all done before its items are stored.
			editor.setAllDone();
			((InvoiceItemListEditor) editor).storeForInvoice(invoice);
		}
	}

	public List<InvoiceItem> getInvoiceItems(InvoiceType type) {
		List<InvoiceItem> list = new ArrayList<>();
		for (ItemListEditor editor : getListEditors()) {
			// Results are concatenated in editor order, so product and service items are not
			// interleaved.
			list.addAll(((InvoiceItemListEditor) editor).getInvoiceItems(type));
		}
		return list;
	}

	public void addInvoiceItems(Collection invoiceItems, boolean cancel) {
		if (invoiceItems != null) {
			// With a single items editor, everything goes to it unsplit.
			if (items != null) {
				((InvoiceItemListEditor) items).addInvoiceItems(invoiceItems, cancel, direction);
			} else {
				List productItems = new ArrayList<>();
				List serviceItems = new ArrayList<>();
				for (Object i : invoiceItems) {
					// Items are sorted by ItemType and invoice items by InvoiceItemType; entries
					// matching neither type are dropped.
					if (i instanceof Item) {
						Item item = (Item) i;
						if (item.type == ItemType.PRODUCT) {
							productItems.add(item);
						} else if (item.type == ItemType.SERVICE) {
							serviceItems.add(item);
						}
					} else if (i instanceof InvoiceItemInterface) {
						InvoiceItemInterface invoiceItem = (InvoiceItemInterface) i;
						if (invoiceItem.getType() == InvoiceItemType.PRODUCT_TYPE) {
							productItems.add(invoiceItem);
						} else if (invoiceItem.getType() == InvoiceItemType.SERVICE_TYPE) {
							serviceItems.add(invoiceItem);
						}
					}
				}
				// If either editor is missing, its group is dropped; afterwards tab titles are
				// refreshed and a nonempty tab is selected.
				if (services != null) {
					((InvoiceItemListEditor) services).addInvoiceItems(serviceItems, cancel, direction);
				}
				if (products != null) {
					((InvoiceItemListEditor) products).addInvoiceItems(productItems, cancel, direction);
				}
				updateTabTitles();
				autoSelectNonemptyTab();
			}
		}
	}
}
