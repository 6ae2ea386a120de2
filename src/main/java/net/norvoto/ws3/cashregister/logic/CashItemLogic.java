/*
 * Validates items and stores, updates or deletes them through the helpers of CashAbstractLogic,
 * and makes unstored copies of item lists. store needs only a non-null item, while update and
 * delete also need an id.
 */
package net.norvoto.ws3.cashregister.logic;

import icon.tango.TangoIcon;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import net.norvoto.ws3.cashregister.exception.CashException;
import net.norvoto.ws3.cashregister.structure.CashItem;

/**
 * Item operations. They run inside the certificate's transaction, so they take no locks.
 */
public class CashItemLogic extends CashAbstractLogic {

    private CashItemLogic() {
        super();
    }

    public static Icon getIcon(int size) {
        return TangoIcon.get("actions/cash-item", size);
    }

    public static void store(CashItem item) throws CashException {
        // No id check here, because a new item has no id until it is stored.
        nullParameterCheck(item);
        databaseStore(item, "Cash item store");
    }

    public static void update(CashItem item) throws CashException {
        nullParameterCheck(item);
        nullIdCheck(item);
        databaseStore(item, "Cash item update");
    }

    public static void delete(CashItem item) throws CashException {
        nullParameterCheck(item);
        nullIdCheck(item);
        databaseDelete(item, "Cash item delete");
    }

    /**
     * Unstored copies of the items, tied to no certificate. A null list gives an empty list.
     */
    public static List<CashItem> clone(List<CashItem> items) {
        // The copies get neither an id nor a certificate, so storing them creates new rows and
        // leaves the source items untouched.
        List<CashItem> copies = new ArrayList<>();
        if (items != null) {
            for (CashItem item : items) {
                CashItem copy = new CashItem();
                // Copying titleId keeps the link to the title, while type and description are
                // copied as well, so the copy stays readable if the title is deleted.
                copy.titleId = item.titleId;
                copy.titleType = item.titleType;
                copy.documentNumber = item.documentNumber;
                copy.description = item.description;
                copy.value = item.value;
                copies.add(copy);
            }
        }
        return copies;
    }
}
