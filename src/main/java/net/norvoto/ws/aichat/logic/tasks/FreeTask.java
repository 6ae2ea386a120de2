package net.norvoto.ws.aichat.logic.tasks;

import net.norvoto.ws.aichat.AiChatBundle;
import net.norvoto.ws.aichat.structure.AssistantTask;

/**
 * Opens the assistant dialog with the text as a free question, or empty when there is no text.
 */
public class FreeTask extends AssistantTask {

    public FreeTask() {
        name = AiChatBundle.getString("FREE_TASK");
        visibleByEmptySource = true;
        showDialog = true;
    }
}
