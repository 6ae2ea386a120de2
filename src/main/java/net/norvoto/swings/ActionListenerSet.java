package net.norvoto.swings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.SwingUtilities;

/**
 * The action listeners of a component. fireActionPerformed sends an event with the component as
 * source and the given command to each of them, by default on the Swing event thread. Added as an
 * action listener elsewhere, the set passes the commands it hears on to its own listeners.
 */
public class ActionListenerSet implements ActionListener {

    private final Object source;
    private final Set<ActionListener> listeners = new CopyOnWriteArraySet<>();
    private boolean invokeOnEventThread = true;

    public ActionListenerSet(Object source) {
        this.source = source;
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    public void removeActionListener(ActionListener listener) {
        listeners.remove(listener);
    }

    /**
     * With true (the default) listeners run on the Swing event thread: at once when fired there,
     * later otherwise. With false they run at once on the firing thread.
     */
    public void setInvokeOnEventThread(boolean invokeOnEventThread) {
        this.invokeOnEventThread = invokeOnEventThread;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        fireActionPerformed(e.getActionCommand());
    }

    public void fireActionPerformed(String command) {
        ActionEvent event = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command);
        Runnable fire = () -> {
            for (ActionListener listener : listeners) {
                listener.actionPerformed(event);
            }
        };
        if (!invokeOnEventThread || SwingUtilities.isEventDispatchThread()) {
            fire.run();
        } else {
            SwingUtilities.invokeLater(fire);
        }
    }
}
