package net.norvoto.ws.aichat.logic.tasks;

import net.norvoto.ws.aichat.AiChatBundle;
import net.norvoto.ws.aichat.logic.TaskLogic;
import net.norvoto.ws.aichat.structure.AssistantTask;

/**
 * Adds a summary of the text after it.
 */
public class SummaryTask extends AssistantTask {

    public SummaryTask() {
        name = AiChatBundle.getString("SUMMARY_TASK");
        message = TaskLogic.createTaskMessage("SUMMARY_TASK_MESSAGE");
    }
}
