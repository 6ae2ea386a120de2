package net.norvoto.ws.aichat.logic.tasks;

import net.norvoto.ws.aichat.AiChatBundle;
import net.norvoto.ws.aichat.logic.TaskLogic;
import net.norvoto.ws.aichat.structure.AssistantTask;

/**
 * Solves the task written in the text, in the assistant dialog.
 */
public class SolveTask extends AssistantTask {

    public SolveTask() {
        name = AiChatBundle.getString("SOLVE_TASK");
        message = TaskLogic.createTaskMessage("SOLVE_TASK_MESSAGE");
        showDialog = true;
    }
}
