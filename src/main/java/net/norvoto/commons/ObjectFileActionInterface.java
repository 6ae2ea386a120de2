package net.norvoto.commons;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Icon;

/**
 * An action that does something with a file made from an object (e.g. a printout), such as
 * sending it by e-mail or attaching it to a record.
 */
public interface ObjectFileActionInterface {

    /**
     * The component (usually a button) that starts the action for objects of the type; the
     * listener is told when it is pressed.
     */
    public Component getComponent(Class type, ActionListener listener);

    public void action(Object object, String name, String extension, byte[] bytes);

    public void action(Object object, String name, String extension, String text);

    public void action(Object object, String name, String extension, File file);

    public String getActionText();

    public Icon getIcon(int size);

    public String getTooltip();
}
