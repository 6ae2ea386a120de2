/*
 * Holds one row of the ACCESS table: which instance connected, from which computer, IP address and
 * user, and when. AccessEntityHandler, named in the @Entity annotation, fills and stores these
 * public fields. The length constants size the VARCHAR columns in AccessDataStructure and limit
 * the strings before they are written.
 */
package net.norvoto.ws.access;

import java.sql.Timestamp;

import javax.swing.Icon;

import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;

@Entity(tableName = "ACCESS", handler = AccessEntityHandler.class)
public class Access extends AbstractDatabaseObject<Access> {

    public static final String TABLE_NAME = "ACCESS";
    public final static int IP_ADDRESS_LENGTH = 64;
    public final static int COMPUTER_LENGTH = 32;
    public final static int USER_LENGTH = 256;
    
    public Long instanceId;
    public String computer;
    public String ip;
    public String user;
    public Timestamp time;

    public Access() {
        super(TABLE_NAME);
    }

    @Override
    public void clear() {
        super.clear();
        // Resetting id here as well leaves a cleared object with no link to a stored row.
        id = null;
        instanceId = null;
        computer = null;
        ip = null;
        user = null;
        time = null;
    }

    public String getObjectName() {
        return AccessBundle.getString("ACCESS");
    }
    
    public Icon getObjectIcon(int size) {
        return null;
    }

    @Override
    public String toString() {
        return "Access{" + "instanceId=" + instanceId + ", time=" + time + ", user=" + user + '}';
    }
    
}
