package net.norvoto.ws3.cashregister.structure;

import java.math.BigDecimal;
import java.util.Objects;

import javax.swing.Icon;

import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws3.cashregister.CashRegisterBundle;
import net.norvoto.ws3.cashregister.database.CashItemEntityHandler;
import net.norvoto.ws3.cashregister.logic.CashItemLogic;

/**
 * One line of a cash certificate, stored in CASH_ITEM. The value is signed: negative on take-out
 * certificates.
 */
@Entity(tableName = "CASH_ITEM", handler = CashItemEntityHandler.class)
public class CashItem extends AbstractDatabaseObject<CashItem> {

    public Integer certificateId;
    public Integer titleId;
    public CashTitleType titleType;
    public String documentNumber;
    public String description;
    public BigDecimal value;

    public CashItem() {
        super("CASH_ITEM");
    }

    public String getObjectName() {
        return CashRegisterBundle.getString("CASH_ITEM");
    }

    public Icon getObjectIcon(int size) {
        return CashItemLogic.getIcon(size);
    }

    @Override
    public void clear() {
        certificateId = null;
        titleId = null;
        titleType = null;
        documentNumber = null;
        description = null;
        value = null;

        super.clear();
    }

    /**
     * Stored items are equal by id, so the item lists of an edited certificate can be compared
     * with the stored ones. Unstored items are only equal to themselves.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof CashItem && id != null && id.equals(((CashItem) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return description;
    }
}
