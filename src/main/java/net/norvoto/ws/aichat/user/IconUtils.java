/*
 * Provides the icons for the chat screens at a requested pixel size, taken from the Tango or
 * Onebit sets; the private constructor keeps it a static-only helper.
 */
package net.norvoto.ws.aichat.user;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import javax.swing.ImageIcon;

public class IconUtils {
    private IconUtils() {}
    
     public static ImageIcon getMessageIcon(int size) {
        return TangoIcon.get("actions/format-justify-fill", size);
    }
    
    public static ImageIcon getChatIcon(int size) {
        return TangoIcon.get("apps/internet-group-chat", size);
    }
    
    public static ImageIcon getRobotIcon(int size) {
        return TangoIcon.get("apps/robot", size);
    }
    
    public static ImageIcon getUserIcon(int size) {
        // Unlike the other icons, the user icon comes from the Onebit set.
        return OnebitIcon.get("onebit_54", size);
    }
}
