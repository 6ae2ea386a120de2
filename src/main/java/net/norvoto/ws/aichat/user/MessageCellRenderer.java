/*
 * Renders each Message as a single reused opaque label showing its text, with a 32-pixel user or
 * robot icon chosen by message type.
 */
package net.norvoto.ws.aichat.user;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import net.norvoto.ws.aichat.structure.Message;

public class MessageCellRenderer extends JLabel implements ListCellRenderer<Message> {

    /**
     * Konstruktor kontroleru vzhledových komponent seznamu.
     */
    public MessageCellRenderer() {
        setOpaque(true);
        setHorizontalAlignment(LEFT);
        setVerticalAlignment(CENTER);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Message message, int index, boolean isSelected, boolean cellHasFocus) {
        setText(message.text);
        // Any type other than USER or ASSISTANT leaves the icon set for the previously rendered
        // row, since the label is reused.
        switch (message.type) {
            case USER: setIcon(IconUtils.getUserIcon(32)); break;
            case ASSISTANT: setIcon(IconUtils.getRobotIcon(32)); break;
        }
        return this;
    }
}
