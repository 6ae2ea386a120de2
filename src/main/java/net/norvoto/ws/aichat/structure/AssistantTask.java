package net.norvoto.ws.aichat.structure;

/**
 * Plain settings holder for one assistant menu entry. The chat button reads its fields directly.
 */
public class AssistantTask {
    /** menu item name. need to be initialized */
    public String name;

    public Message message;

    public boolean systemRequest;

    /** if empty source text, this task is available depending if flag is set or not */
    public boolean visibleByEmptySource;

    /** denotes if dialog is shown with result - default false. overrides {@link #replace} */
    public boolean showDialog;

    /** text will always be replaced by answer. default false */
    public boolean replace;
}
