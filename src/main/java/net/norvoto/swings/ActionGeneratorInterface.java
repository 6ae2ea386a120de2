package net.norvoto.swings;

import java.awt.event.ActionListener;

/**
 * A component that reports its actions to registered listeners.
 */
public interface ActionGeneratorInterface {

    public void addActionListener(ActionListener listener);

    public void removeActionListener(ActionListener listener);
}
