/*
 * Opens the database file at path in embedded system mode, logs in with the given user or asks for
 * the administrator password, repairs the engine, and then checks the stored application name and
 * version. A compatible database is stamped with the current standard name and version, stopped,
 * and its path returned. Every other outcome leaves it stopped or shut down and returns null. The
 * finally block restores the previous system mode and clears the forced mode and name in all
 * cases.
 */
package net.norvoto.ws3.system;

import java.math.BigDecimal;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConverterInterface;
import net.norvoto.ws.database.DatabaseManagerInterface;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws3.Ws3Bundle;

public class DatabaseConverter implements DatabaseConverterInterface
{

    /**
     * Lowest version accepted for databases of this application's standard name: a stored 1.9 is
     * rejected because 1.9 compareTo 2.0 is negative, while 2.0 passes.
     */
    private final static BigDecimal START_VERSION=new BigDecimal("2.0");

    @Override
    public String convertDatabase(String path, User loginUser)
    {
        final DatabaseManagerInterface dbm=Database.getInstance();

        boolean systemMode=Database.getInstance().isSystemMode();

        try
        {
            // The running database stops before the forced mode and name are set, so the next
            // login opens the file at path.
            dbm.stop();

            dbm.setForcedMode(DatabaseMode.EMBEDDED_MODE);
            dbm.setForcedName(path);

            dbm.setSystemMode(true);

            try
            {
                dbm.getMultiEngine().setupAuthentication(loginUser);
            }
            catch(Exception e)
            {
            }

            User user=loginUser;

            try
            {
                // A failed login only clears user; repair below still runs, and the null user
                // triggers the password prompt.
                dbm.getMultiEngine().login(user);
            }
            catch(Exception e)
            {
                user=null;
            }

            dbm.getEngine().repair();

            if(user==null)
            {
                // A cancelled prompt yields no authorized user, so the engine is shut down and the
                // method falls through to return null.
                user=Database.getInstance().getAuthorizationHandler().authorize(null, true, Ws3Bundle.getString("OPEN_DATABSE"),Ws3Bundle.getString("INPUT_ADMIN_PASSWORD_OF_DB_TO_LOAD"), null).getAuthorizedUser();

                if(user!=null)
                {
                    dbm.getMultiEngine().logoff();
                    
                    dbm.getMultiEngine().login(user);
                }
                else
                {
                    try
                    {
                        dbm.getEngine().shutdown();
                    }
                    catch(Exception e)
                    {
                        Log.error("Stop database by conversion error by cancelled authorization.", e);
                    }
                }
            }

            if(user!=null)
            {
                // A null caller user is replaced by a new User; otherwise the caller's own object
                // receives set(user) before it is used to start with authentication.
                if(loginUser==null)
                {
                    loginUser=new User();
                }
                loginUser.set(user);

                dbm.startWithAuthentication(loginUser);

                BigDecimal version=dbm.getVersion();

                // The version floor applies only when the stored standard name matches this
                // application's. A database with another name skips the check and is restamped
                // below.
                if(Info.getInstance().getStandardName().equals(dbm.getStandardApplicationName()) && version.compareTo(START_VERSION)<0)
                {
                    Io.showWarningMessage(Ws3Bundle.getString("OPEN_DATABSE"),Ws3Bundle.getString("UNSUPPORTED_DB_VERSION_WARNING"));
                    
                    try
                    {
                        dbm.stop();
                    }
                    catch(Exception e)
                    {
                        Log.error("Stop database by conversion error by version error.", e);
                    }
                }
                else
                {
                    dbm.setStandardApplicationName(Info.getInstance().getStandardName());
                    dbm.setVersion(Info.getInstance().getVersion());

                    dbm.stop();
                    
                    return path;
                }
            }
        }
        catch(Exception e)
        {
            // Any exception ends in a log entry, an attempt to stop and shut down the engine, and
            // an error dialog, followed by return null.
            Log.error("Convert database v3.", e);

            try
            {
                dbm.stop();
                // stop() does nothing before startWithAuthentication, so the engine is shut down too.
                dbm.getEngine().shutdown();
            }
            catch(Exception ex)
            {
                Log.error("Stop database by conversion error.", ex);
            }

            Io.showErrorMessage(Ws3Bundle.getString("OPEN_DATABSE"), Ws3Bundle.getString("UNSUPPORTED_OR_WRONG_DB"));

        }
        finally
        {
            try
            {
                dbm.setSystemMode(systemMode);

                dbm.setForcedMode(null);
                dbm.setForcedName(null);
            }
            catch(Exception e)
            {
                Log.error("Set database name.", e);
            }
        }

        return null;
    }

}
