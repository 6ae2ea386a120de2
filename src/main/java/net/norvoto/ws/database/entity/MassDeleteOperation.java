/*
 * Deletes every record that an iterator provider supplies. It asks the user to confirm at most
 * once, with different wording for a single record and for several. The per-record delete is
 * handed to the superclass, and the confirmation and the superclass pass run inside
 * updateWithRetry.
 */
package net.norvoto.ws.database.entity;

import java.util.ArrayList;
import java.util.List;

import net.norvoto.commons.AutoCloseableIterator;
import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.system.Io;

/**
 * Mass delete operation which will delete all iterable objects.
 * @param <T> Type of object.
 */
public class MassDeleteOperation<T extends AbstractDatabaseObject> extends MassOperation<T> {

    public MassDeleteOperation(AutoCloseableIteratorProvider<T> iteratorProvider, boolean ask) {
        // Each record is deleted through the user entity handler, and the performed flag of that
        // call becomes the per-record result.
        super(iteratorProvider, t->Database.getInstance().getUserEntityHandler().delete(false, t).performed, ask);
    }

    @Override
    public List<Privilege> getOperationPrivileges() {
        List<Privilege> returnList = new ArrayList();
        returnList.add(Privilege.DELETE_DATA);
        return returnList;
    }

    @Override
    public boolean performMassOperation() {
        return Database.getInstance().updateWithRetry("Mass delete", () -> {
            // A separate iterator only looks ahead up to two records to pick the dialog. The try
            // block closes it before the superclass iterates.
            try(AutoCloseableIterator<T> iterator = this.iterableProvider.iterator(false)){
                if (!iterator.hasNext()) {
                    // If there are no records, this returns false without showing any dialog.
                    return false;
                }

                iterator.next();

                // One next() followed by no further element means exactly one record, so the
                // single-record question is asked.
                if (!iterator.hasNext()) {
                    if (ask && !Io.showQuestionDialog(DatabaseBundle.getString("DELETE_RECORD"), DatabaseBundle.getString("DELETION_OF_RECORD_QUESTION")
                    )) {
                        return false;
                    }
                } else {
                    if (ask && !Io.showQuestionDialog(DatabaseBundle.getString("MASS_DELETION_OF_RECORDS"), DatabaseBundle.getString("MASS_DELETION_OF_RECORDS_QUESTION"))) {
                        return false;
                }
                }
            }
            return super.performMassOperation();
        });
    }

}
