/*
 * Checks and stores titles and lists the ones offered for a certificate direction. store and
 * delete call the entity handler directly, while update runs inside a transaction that locks
 * CASH_TITLE and commits only after the store succeeds. Checks run before any database work:
 * non-null, then the id for update and delete, then type and description.
 */
package net.norvoto.ws3.cashregister.logic;

import icon.tango.TangoIcon;

import java.util.List;

import javax.swing.Icon;

import net.norvoto.commons.StringUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.Transaction;
import net.norvoto.ws3.cashregister.exception.CashException;
import net.norvoto.ws3.cashregister.exception.InternalErrorException;
import net.norvoto.ws3.cashregister.structure.CashTitle;
import net.norvoto.ws3.cashregister.structure.CashTitleType;

/**
 * Title operations. A title needs a type and a description.
 */
public class CashTitleLogic extends CashAbstractLogic {

    private CashTitleLogic() {
        super();
    }

    public static Icon getIcon(int size) {
        return TangoIcon.get("actions/cash-title", size);
    }

    public static void store(CashTitle title) throws CashException {
        nullParameterCheck(title);
        contentCheck(title);
        databaseStore(title, "Cash title store");
    }

    public static void update(CashTitle title) throws CashException {
        nullParameterCheck(title);
        nullIdCheck(title);
        contentCheck(title);
        // The lock on CASH_TITLE keeps other updates of titles out until this transaction is
        // closed by the try-with-resources.
        try (Transaction transaction = Database.getInstance().createTransaction()) {
            transaction.addLockForUpdate(new String[] { "CASH_TITLE" });
            databaseStore(title, "Cash title update");
            transaction.commit();
        } catch (CashException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new InternalErrorException("Updating cash title.", ex);
        }
    }

    /**
     * Items keep their copied description and type, so a title can be deleted while used.
     */
    public static void delete(CashTitle title) throws CashException {
        nullParameterCheck(title);
        nullIdCheck(title);
        databaseDelete(title, "Cash title delete");
    }

    /**
     * Titles offered for the given type, including the ones for both directions, by description.
     */
    public static List<CashTitle> loadTitles(CashTitleType type) {
        // The SQL sorts by description, and removeIf keeps that order. For BY_TAKE_OUT, titles of
        // type BY_TAKE_IN are dropped, while BY_TAKE_OUT titles and the advance and loan titles of
        // BY_TAKE_IN_AND_OUT remain.
        List<CashTitle> titles = Database.getInstance().getEntityHandler().loadList(CashTitle.class, "ORDER BY DESCRIPTION");
        titles.removeIf(title -> title.titleType != type && title.titleType != CashTitleType.BY_TAKE_IN_AND_OUT);
        return titles;
    }

    private static void contentCheck(CashTitle title) throws InternalErrorException {
        // An empty description counts as missing, as does null.
        if (title.titleType == null || StringUtils.isNullOrEmpty(title.description)) {
            throw new InternalErrorException("Cash title type or description is missing.");
        }
    }
}
