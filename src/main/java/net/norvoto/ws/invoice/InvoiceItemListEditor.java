/*
 * Keeps the item list behind an invoice and converts between stock items and invoice items in both
 * directions. getInvoiceItems copies each listed Item into an InvoiceItem and loads its stored
 * properties through a DataTable. addInvoiceItems builds Items from invoice items, or takes Items
 * as they are, and passes them to addItems. storeForInvoice writes the list back along a branch
 * chosen from the invoice type and from whether the invoice already has a connection. The discount
 * and tax rate setters go to the parent's selling-price setters.
 */
package net.norvoto.ws.invoice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.item.exception.ItemException;
import net.norvoto.ws.item.logic.ItemLogic;
import net.norvoto.ws.item.structure.Item;
import net.norvoto.ws.item.structure.ItemDataTableSet;
import net.norvoto.ws.item.structure.ItemDirection;
import net.norvoto.ws.item.structure.ItemState;
import net.norvoto.ws.item.structure.ItemType;
import net.norvoto.ws.item.surface.user.ItemListEditor;
import net.norvoto.ws.item.surface.user.ItemTablePanel;
import net.norvoto.ws.units.TaxRate;

public class InvoiceItemListEditor extends ItemListEditor {

	public InvoiceItemListEditor() {
		setDirection(ItemDirection.OUTWARD);
		setDeleteByRemove(false);

		table.setDefaultVisibility(ItemTablePanel.COLUMNS.TYPE, false);
		table.setDefaultVisibility(ItemTablePanel.COLUMNS.BARCODE, false);
	}

	/**
	 * Builds invoice items from the listed items, loading the stored
	 * properties of each item.
	 */
	public List<InvoiceItem> getInvoiceItems(InvoiceType type) {
		List<InvoiceItem> invoiceItems = new ArrayList<>();
		ArrayList<Item> items = getList();
		// One DataTable serves every item; setting the record id before each load makes
		// getProperties return that item's properties, not the previous one's.
		DataTable data = new DataTable(new ItemDataTableSet());
		for (Item item : items) {
			InvoiceItem i = new InvoiceItem();
			data.setRecordId(item.getId());
			data.load("ITEM");
			i.setItemId(item.id);
			i.setMasterItemId(item.masterItemId);
			i.setProperties(data.getProperties());
			i.setDeposit(item.deposit);
			i.setCode(item.code);
			i.setFactoryNumber(item.factoryNumber);
			i.setItemNumber(item.itemNumber);
			i.setClassificationNumber(item.classificationNumber);
			i.setDenomination(item.name);
			i.setDescription(item.description);
			i.setNetPrice(item.price.netPrice);
			i.setTaxRate(item.price.taxRate);
			i.setDiscountRate(item.price.discountRate);
			// The quantity is taken from getQuantityChange, not from the quantity field.
			i.setQuantity(item.getQuantityChange());
			// Any item type other than PRODUCT, including null, becomes SERVICE_TYPE.
			i.setType(item.type == ItemType.PRODUCT
					? InvoiceItemType.PRODUCT_TYPE
					: InvoiceItemType.SERVICE_TYPE);
			i.setUnit(item.unit);
			i.setIntermediated(item.intermediated);
			i.setErasingCode(item.erasingCode);
			invoiceItems.add(i);
		}
		return invoiceItems;
	}

	public void storeForInvoice(Invoice invoice) throws ItemException {
		RecordConnection connection = new RecordConnection(invoice);
		// Incoming invoices store the whole list against the invoice's customer and id, whatever
		// their connection.
		if (InvoiceType.INCOMMING_INVOICE.equals(invoice.getType())) {
			store(connection, invoice.getCustomerId(), invoice.getId());
		} else if (invoice.getConnection() == null || InvoiceType.CORRECTION.equals(invoice.getType())) {
			if (InvoiceType.isNormalType(invoice.getType())) {
				store(connection, invoice.getCustomerId(), invoice.getId());
			}
		} else {
			Integer invoiceId = invoice.getId();
			// Each item is stamped with the invoice id; for NORMAL, an unconnected item is linked
			// to the invoice and customer and merged, a connected one is updated; for other types
			// only items that already have an id are updated, so new items are skipped.
			for (Item item : table.getObjects()) {
				item.invoiceId = invoiceId;
				if (InvoiceType.NORMAL.equals(invoice.getType())) {
					if (item.connection == null) {
						item.connection = connection;
						item.setCustomerId(invoice.getCustomerId());
						ItemLogic.merge(item);
					} else {
						ItemLogic.update(item);
					}
				} else {
					if (item.id != null) {
						ItemLogic.update(item);
					}
				}
			}
		}
	}

	/**
	 * Always PRODUCT_TYPE, whatever the listed items are.
	 */
	public InvoiceItemType getItemType() {
		return InvoiceItemType.PRODUCT_TYPE;
	}

	/**
	 * A null collection does nothing; Item entries are added unchanged, invoice items become new
	 * COMPLETED items with the given direction, and any other object is ignored.
	 */
	public void addInvoiceItems(Collection invoiceItems,
			boolean cancel, ItemDirection direction) {
		if (invoiceItems != null) {
			List<Item> items = new ArrayList<>();
			for (Object i : invoiceItems) {
				if (i instanceof Item) {
					items.add((Item) i);
				} else if (i instanceof InvoiceItemInterface) {
					InvoiceItemInterface invoiceItem = (InvoiceItemInterface) i;
					Item item = new Item();
					item.type = invoiceItem.getType() == InvoiceItemType.PRODUCT_TYPE
							? ItemType.PRODUCT
							: ItemType.SERVICE;
					item.masterItemId = invoiceItem.getMasterItemId();
					item.direction = direction;
					item.state = ItemState.COMPLETED;
					item.code = invoiceItem.getCode();
					item.factoryNumber = invoiceItem.getFactoryNumber();
					item.itemNumber = invoiceItem.getItemNumber();
					item.classificationNumber = invoiceItem.getClassificationNumber();
					item.name = invoiceItem.getDenomination();
					// With cancel, or with no quantity, the quantity is kept as given. Otherwise inward
					// keeps its sign and outward flips it, so an outward quantity of 3 becomes -3.
					item.quantity = invoiceItem.getQuantity() == null || cancel
							? invoiceItem.getQuantity()
							: direction == ItemDirection.INWARD
									? invoiceItem.getQuantity()
									: invoiceItem.getQuantity().negate();
					// The chained assignments give price and sellingPrice the same net price, tax
					// rate and discount rate.
					item.price.netPrice = item.sellingPrice.netPrice = invoiceItem.getNetPrice();
					item.price.taxRate = item.sellingPrice.taxRate = invoiceItem.getTaxRate();
					item.price.discountRate = item.sellingPrice.discountRate = invoiceItem.getDiscountRate();
					// Inward items also take net price and tax rate as cost price; the discount
					// rate is not copied there.
					if (direction == ItemDirection.INWARD) {
						item.costPrice.netPrice = item.price.netPrice;
						item.costPrice.taxRate = item.price.taxRate;
					} else if (direction == ItemDirection.OUTWARD) {
						item.sellingPrice.netPrice = item.price.netPrice;
						item.sellingPrice.taxRate = item.price.taxRate;
						item.sellingPrice.discountRate = item.price.discountRate;
					}
					item.unit = invoiceItem.getUnit();
					item.intermediated = invoiceItem.isIntermediated();
					items.add(item);
				}
			}
			addItems(items);
		}
	}

	/**
	 * A discount rate set on the invoice applies to the selling price.
	 */
	public void setDiscountRate(BigDecimal discountRate, boolean fix) {
		super.setSellingDiscountRate(discountRate, fix);
	}

	/**
	 * A tax rate set on the invoice applies to the selling price.
	 */
	public void setTaxRate(TaxRate taxRate, boolean fix) {
		super.setSellingTaxRate(taxRate, fix);
	}
}
