package net.norvoto.ws.aichat.logic.tasks;

import net.norvoto.ws.aichat.AiChatBundle;
import net.norvoto.ws.aichat.logic.TaskLogic;
import net.norvoto.ws.aichat.structure.AssistantTask;

/**
 * Explains the text in the assistant dialog.
 */
public class ExplainTask extends AssistantTask {

    public ExplainTask() {
        name = AiChatBundle.getString("EXPLAIN_TASK");
        message = TaskLogic.createTaskMessage("EXPLAIN_TASK_MESSAGE");
        showDialog = true;
    }
}
