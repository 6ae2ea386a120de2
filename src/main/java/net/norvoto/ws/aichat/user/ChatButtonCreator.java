package net.norvoto.ws.aichat.user;

import java.util.function.IntFunction;

import net.norvoto.ws.aichat.structure.AssistantTask;

/**
 * Creates the assistant buttons of text editors, each offering the given tasks.
 */
public class ChatButtonCreator implements IntFunction<AiChatButton> {

    private final Class<? extends AssistantTask>[] taskClasses;

    public ChatButtonCreator(Class<? extends AssistantTask>[] taskClasses) {
        this.taskClasses = taskClasses;
    }

    @Override
    public AiChatButton apply(int iconSize) {
        return new AiChatButton(iconSize, taskClasses);
    }
}
