/*
 * Runs one function over every object a provider yields. It first checks that the current user
 * holds the mass-operation privilege and any extra privileges a subclass lists, then does the work
 * inside a database update with retries, shown behind a working dialog. With ask set, denials and
 * failures appear as warning or error messages; otherwise they go to the log.
 */
package net.norvoto.ws.database.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.norvoto.commons.AutoCloseableIterator;
import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.dialog.WorkingDialog;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

public class MassOperation<T extends AbstractDatabaseObject>
{
    private final Privilege massOperationPrivilege = Privilege.MASS_OPERATION;
    /**
     * Per-instance cache of authorization answers, filled on first lookup and never cleared, so a
     * rights change after the first check is not seen by this instance.
     */
    private final Map<Privilege, Boolean> privilegeMap = new HashMap<>();

    protected final AutoCloseableIteratorProvider<T> iterableProvider;
    protected final boolean ask;
    /**
     * Called once per object; returning false marks the run as partly failed but does not stop the
     * remaining objects.
     */
    protected final Function<T, Boolean> operation;

    public MassOperation(AutoCloseableIteratorProvider<T> iterableProvider, Function<T, Boolean> operation, final boolean ask)
    {
        this.iterableProvider = iterableProvider;
        this.ask = ask;
        this.operation = operation;
    }

    /**
     * Returns false only when a privilege check fails; once the work has been handed to the dialog
     * it returns true, and the operation's own outcome is reported only through the message or log
     * below.
     */
    public boolean performMassOperation()
    {
        if(!isPrivilegeGranted(massOperationPrivilege))
        {
            if(ask)
            {
                Io.showWarningMessage(DatabaseBundle.getString("MASS_OPERATION_OF_RECORDS"),
                        DatabaseBundle.getString("NO_PERMISSION_FOR_OPERATION"));
            }
            else
            {
                Log.error("Has no right to perform mass operation.");
            }

            return false;
        }

        // Empty by default, so only the mass-operation privilege is checked unless a subclass adds
        // more; the first denied privilege ends the call.
        for(Privilege privilege : getOperationPrivileges())
        {
            if(!isPrivilegeGranted(privilege))
            {
                if(ask)
                {
                    Io.showWarningMessage(DatabaseBundle.getString("OPERATION_OF_RECORD"),
                            DatabaseBundle.getString("NO_PERMISSION_FOR_OPERATION"));
                }
                else
                {
                    Log.error("Has no right to perform mass operation.");
                }

                return false;
            }
        }

        WorkingDialog workingDialog = new WorkingDialog(DatabaseBundle.getString("MASS_OPERATION_OF_RECORDS"));
        workingDialog.showDialog(() ->
        {
            boolean performed = Database.getInstance().updateWithRetry("Perform mass operation.", () ->
            {
                // Every object is still visited after a failure; the flag only records that at
                // least one call returned false.
                boolean allPerformed = true;

                try(AutoCloseableIterator<T> iterator = iterableProvider.iterator(false))
                {
                    while(iterator.hasNext())
                    {
                        T object = iterator.next();

                        if(!operation.apply(object))
                        {
                            allPerformed = false;
                        }
                    }
                }

                return allPerformed;
            });

            if(!performed)
            {
                if(ask)
                {
                    Io.showErrorMessage(DatabaseBundle.getString("MASS_OPERATION_OF_RECORDS"), DatabaseBundle.getString("MASS_OPERATION_ERROR"));
                }
                else
                {
                    Log.error("Mass operation partly failed.");
                }
            }
        });

        return true;
    }

    protected List<Privilege> getOperationPrivileges()
    {
        return new ArrayList<>();
    }

    /**
     * Reads the cache first; on a miss it asks the authorization handler and stores the answer, so
     * each privilege costs one query per instance.
     */
    private boolean isPrivilegeGranted(Privilege privilege)
    {
        Boolean granted = privilegeMap.get(privilege);

        if(granted == null)
        {
            granted = Database.getInstance().getAuthorizationHandler().authorize(privilege).isAuthorized();

            privilegeMap.put(privilege, granted);
        }

        return granted;
    }

    /**
     * Accepts every object by default; subclasses can override it to reject some, optionally with
     * a message.
     */
    protected ValidationAnswer validate(T object)
    {
        return ValidationAnswer.createValidAnswer();
    }

    /**
     * errorMessage is null for a valid answer and for an invalid one created without a message.
     */
    protected static class ValidationAnswer
    {
        public final boolean valid;
        public final String errorMessage;

        private ValidationAnswer(boolean valid, String errorMessage)
        {
            this.valid = valid;
            this.errorMessage = errorMessage;
        }

        public static ValidationAnswer createValidAnswer()
        {
            return new ValidationAnswer(true, null);
        }

        public static ValidationAnswer createInvalidAnswer()
        {
            return new ValidationAnswer(false, null);
        }

        public static ValidationAnswer createInvalidAnswer(String errorMessage)
        {
            return new ValidationAnswer(false, errorMessage);
        }
    }
}
