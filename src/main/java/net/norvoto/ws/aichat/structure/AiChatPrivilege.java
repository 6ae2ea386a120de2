package net.norvoto.ws.aichat.structure;

import icon.onebit.OnebitIcon;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.norvoto.ws.aichat.AiChatBundle;
import net.norvoto.ws.database.authorization.Privilege;

/**
 * Privileges of the AI chat module.
 */
public class AiChatPrivilege {

    public static final String GROUP = AiChatBundle.getString("ARTIFICAL_INTELLIGENCE");
    public static final Privilege DELETE_OTHERS_MESSAGES = new Privilege(GROUP, "aichat.deleteOthersMessages", AiChatBundle.getString("DELETE_OTHERS_MESSAGES"), OnebitIcon.get("onebit_33", 32));
    public static final Set<Privilege> PRIVILEGES = new HashSet<Privilege>(Arrays.asList(DELETE_OTHERS_MESSAGES));

    private AiChatPrivilege() {
    }
}
