package net.norvoto.ws.aichat.logic;

import net.norvoto.commons.StringUtils;
import net.norvoto.ws.aichat.AiChatBundle;
import net.norvoto.ws.aichat.structure.AssistantTask;
import net.norvoto.ws.aichat.structure.Message;
import net.norvoto.ws.aichat.structure.MessageType;

/**
 * Turns an assistant task and a text into the message sent to the chat service.
 */
public class TaskLogic {

    private TaskLogic() {
    }

    /**
     * The task's instruction followed by the text. A task without instruction sends the text as a
     * plain user message.
     */
    public static Message createMessage(AssistantTask task, String text) {
        Message message = new Message();
        if (task.message == null || StringUtils.isNullOrEmpty(task.message.text)) {
            message.type = MessageType.USER;
            message.text = text;
        } else {
            message.type = task.message.type;
            message.text = task.message.text + "\n\n" + text;
        }
        return message;
    }

    /**
     * The instruction message of a task, from the bundle text under the key.
     */
    public static Message createTaskMessage(String key) {
        Message message = new Message();
        message.type = MessageType.TASK;
        message.text = AiChatBundle.getString(key);
        return message;
    }
}
