package net.norvoto.ws.item.structure;

import java.math.BigDecimal;

import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.units.Price;

/**
 * One movement of a master item, stored in ITEM. The quantity is the change of the stock, so an
 * outward movement of 3 pieces holds -3. The connection is the record the item belongs to, the
 * invoice id the invoice that billed it.
 */
public class Item extends MasterItem {

    public static final String TABLE_NAME = "ITEM";

    public Integer masterItemId;
    public Integer invoiceId;
    private Integer customerId;
    public RecordConnection connection;
    public ItemDirection direction = ItemDirection.OUTWARD;
    public ItemState state = ItemState.PENDING;
    public BigDecimal quantity = BigDecimal.ZERO;
    /**
     * The price of this movement; for outward items the selling price, for inward ones the cost.
     */
    public Price price = new Price();
    public String factoryNumber;
    public String erasingCode;
    public String description;

    public Item() {
        super(TABLE_NAME);
        price.discountRate = BigDecimal.ZERO;
    }

    /**
     * The quantity seen from the document: an outward stock change of -3 gives 3.
     */
    public BigDecimal getQuantityChange() {
        if (quantity == null) {
            return null;
        }
        return direction == ItemDirection.OUTWARD ? quantity.negate() : quantity;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }
}
