/*
 * Models a reusable title for cash items: a direction type, a description and a default value,
 * stored in CASH_TITLE through its entity handler and bound to the user interface through its user
 * handler. When a title is picked from the certificate editor's popup, its id, type, description
 * and value are copied into a new item. A title with no value gives that item zero.
 */
package net.norvoto.ws3.cashregister.structure;

import java.math.BigDecimal;

import javax.swing.Icon;

import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.entity.UserEntity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws3.cashregister.CashRegisterBundle;
import net.norvoto.ws3.cashregister.database.CashTitleEntityHandler;
import net.norvoto.ws3.cashregister.logic.CashTitleLogic;
import net.norvoto.ws3.cashregister.surface.user.CashTitleUserEntityHandler;

/**
 * A reusable item title with its default value, stored in CASH_TITLE.
 */
@UserEntity(handler = CashTitleUserEntityHandler.class)
@Entity(tableName = "CASH_TITLE", handler = CashTitleEntityHandler.class)
public class CashTitle extends AbstractDatabaseObject<CashTitle> {

    public CashTitleType titleType;
    public String description;
    public BigDecimal value;

    public CashTitle() {
        super("CASH_TITLE");
    }

    public String getObjectName() {
        return CashRegisterBundle.getString("CASH_TITLE");
    }

    public Icon getObjectIcon(int size) {
        return CashTitleLogic.getIcon(size);
    }

    @Override
    public void clear() {
        titleType = null;
        description = null;
        value = null;

        super.clear();
    }

    @Override
    public String toString() {
        // Null when no description is set, since the field is returned as it stands.
        return description;
    }
}
