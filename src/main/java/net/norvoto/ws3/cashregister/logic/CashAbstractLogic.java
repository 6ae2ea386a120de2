/*
 * Static helpers that the logic subclasses call to validate arguments and to run entity-handler
 * store, delete and cancel calls. A false result from a handler becomes an InternalErrorException
 * whose message names the operation. Subclasses call nullParameterCheck before nullIdCheck,
 * because nullIdCheck dereferences the object.
 */
package net.norvoto.ws3.cashregister.logic;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws3.cashregister.database.CashCertificateEntityHandler;
import net.norvoto.ws3.cashregister.exception.InternalErrorException;
import net.norvoto.ws3.cashregister.structure.CashCertificate;

/**
 * Shared checks and database steps of the cash register logic classes. Every failure is thrown
 * as InternalErrorException.
 */
public abstract class CashAbstractLogic {

    protected CashAbstractLogic() {
    }

    protected static void nullParameterCheck(Object parameter) throws InternalErrorException {
        if (parameter == null) {
            throw new InternalErrorException("Parameter is null.");
        }
    }

    /**
     * The message names the concrete class, e.g. "CashItem id is null.", which tells an update or
     * delete of an unstored object apart.
     */
    protected static void nullIdCheck(AbstractDatabaseObject object) throws InternalErrorException {
        if (object.getId() == null) {
            throw new InternalErrorException(object.getClass().getSimpleName() + " id is null.");
        }
    }

    /**
     * The operation text ends up in the message, e.g. "Storing to database failed (Cash item
     * store).", and through CASH_INTERNAL_ERROR in the user description too.
     */
    protected static void databaseStore(AbstractDatabaseObject object, String operation) throws InternalErrorException {
        if (!Database.getInstance().getEntityHandler().store(object)) {
            throw new InternalErrorException("Storing to database failed (" + operation + ").");
        }
    }

    protected static void databaseDelete(AbstractDatabaseObject object, String operation) throws InternalErrorException {
        if (!Database.getInstance().getEntityHandler().delete(object)) {
            throw new InternalErrorException("Deleting from database failed (" + operation + ").");
        }
    }

    /**
     * Cancelling goes through CashCertificateEntityHandler.cancelCertificate rather than the
     * generic entity handler.
     */
    protected static void databaseCancel(CashCertificate certificate) throws InternalErrorException {
        if (!CashCertificateEntityHandler.cancelCertificate(certificate)) {
            throw new InternalErrorException("Cancelling cash certificate in database failed.");
        }
    }
}
