/*
 * Holds a product or service's catalogue data as public fields that ItemLogic reads and writes
 * column by column. Item extends this class through the protected constructor to reuse these
 * fields under its own table.
 */
package net.norvoto.ws.item.structure;

import java.math.BigDecimal;

import javax.swing.Icon;

import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.invoice.InvoiceBundle;
import net.norvoto.ws.units.Price;

/**
 * A product or service of the item catalogue, stored in MASTER_ITEM. The cost price shares the tax
 * rate of the selling price.
 */
public class MasterItem extends AbstractDatabaseObject<MasterItem> {

    public static final String TABLE_NAME = "MASTER_ITEM";

    public ItemType type = ItemType.PRODUCT;
    public String name;
    public String code;
    public String itemNumber;
    public String classificationNumber;
    public String barcode;
    public String unit;
    public Price sellingPrice = new Price();
    public Price costPrice = new Price();
    public boolean deposit = false;
    public boolean intermediated = false;

    public MasterItem() {
        this(TABLE_NAME);
    }

    /**
     * Both discount rates start at zero, matching the NOT NULL DEFAULT 0 discount columns.
     */
    protected MasterItem(String tableName) {
        super(tableName);
        sellingPrice.discountRate = BigDecimal.ZERO;
        costPrice.discountRate = BigDecimal.ZERO;
    }

    @Override
    public String getObjectName() {
        return InvoiceBundle.getString("ITEM_ITEM");
    }

    @Override
    public Icon getObjectIcon(int size) {
        return type == null ? ItemType.PRODUCT.getIcon(size) : type.getIcon(size);
    }

    @Override
    public String toString() {
        // The line editor's catalogue combo box shows entries through this method, so an unnamed
        // entry appears blank rather than as "null".
        return name == null ? "" : name;
    }
}
