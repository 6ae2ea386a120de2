/*
 * Roles a chat message can have, each with a fixed short id that valueOf(short) maps back to a
 * constant and that getIcon uses to choose the icon shown for a message.
 */
package net.norvoto.ws.aichat.structure;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import javax.swing.Icon;

import net.norvoto.ws.aichat.user.IconUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;

public enum MessageType {
    SYSTEM(((short) 0)),
    TASK(((short) 1)),
    USER(((short) 2)),
    ASSISTANT(((short) 3));


    public final short id;


    MessageType(short id) {
        this.id = id;
    }

    /**
     * Maps a short back to its constant; any value outside 0 to 3 gives null, not an exception, so
     * callers must handle null.
     */
    public static MessageType valueOf(short id) {
        switch (id) {
            case 0:
                return SYSTEM;
            case 1:
                return TASK;
            case 2:
                return USER;
            case 3:
                return ASSISTANT;
        }
        return null;
    }

    public Icon getIcon(int size) {
        // SYSTEM and TASK share one icon; USER shows the logged-in user's own icon when
        // authentication is enabled, else a fixed icon; ASSISTANT shows the robot icon.
        switch (id) {
            case 0:
            case 1:
                return TangoIcon.get("emblems/emblem-system", size);
            case 2:
                if (DatabaseConfiguration.isAuthenticationEnabled()) {
                    return Database.getInstance().getUserHandler().getUser().getIcon(size);
                } else {
                    return OnebitIcon.get("onebit_54", size);
                }
            case 3:
                return IconUtils.getRobotIcon(size);
        }
        return null;
    }
}
