package net.norvoto.ws.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.norvoto.ws.general.ProgressInterface;
import net.norvoto.ws.system.Log;

/**
 * Modal window shown while a task runs in a background thread. It closes itself when the task
 * ends. In silent mode the task runs in the calling thread without a window.
 */
public class WorkingDialog extends JDialog implements ProgressInterface {

    private final JLabel message = new JLabel();
    private final JProgressBar progress = new JProgressBar();
    private final JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
    private final boolean silent;
    private volatile boolean cancelled;
    private Runnable task;
    private Thread worker;
    private volatile RuntimeException failure;

    public WorkingDialog(String message) {
        this(message, false);
    }

    public WorkingDialog(String message, boolean silent) {
        super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), ModalityType.APPLICATION_MODAL);
        this.silent = silent;
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setTitle(message);
        this.message.setText(message);
        progress.setIndeterminate(true);
        progress.setVisible(false);
        cancel.setVisible(false);
        cancel.addActionListener(e -> {
            cancelled = true;
            cancel.setEnabled(false);
            worker.interrupt();
        });

        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        panel.setPreferredSize(new Dimension(400, 110));
        panel.add(this.message, BorderLayout.NORTH);
        panel.add(progress, BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        south.add(cancel, BorderLayout.EAST);
        panel.add(south, BorderLayout.SOUTH);
        setContentPane(panel);

        // The task starts only once the window is shown, so its end can never come before the
        // window opens.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                worker = new Thread(() -> {
                    try {
                        task.run();
                    } catch (Exception ex) {
                        Log.error("Working dialog task.", ex);
                        failure = ex instanceof RuntimeException ? (RuntimeException) ex : new RuntimeException(ex);
                    } finally {
                        SwingUtilities.invokeLater(() -> setVisible(false));
                    }
                }, "WorkingDialog");
                worker.start();
            }
        });
    }

    /**
     * Runs the task and returns when it has ended.
     */
    public void showDialog(Runnable task) {
        if (silent || GraphicsEnvironment.isHeadless()) {
            task.run();
            return;
        }
        this.task = task;
        pack();
        setLocationRelativeTo(getOwner());
        // Shown from the event thread only: a modal window shown from another thread can miss a
        // hide that comes before its wait begins, and then never returns.
        if (SwingUtilities.isEventDispatchThread()) {
            setVisible(true);
        } else {
            try {
                SwingUtilities.invokeAndWait(() -> setVisible(true));
            } catch (InterruptedException | java.lang.reflect.InvocationTargetException e) {
                Log.error("Show working dialog.", e);
            }
        }
        dispose();
        if (failure != null) {
            RuntimeException f = failure;
            failure = null;
            throw f;
        }
    }

    /**
     * Shuts nothing down itself: waits while the window is shown until the already shut down
     * executor has terminated or the timeout has passed.
     */
    public void waitForExecutorServiceTermination(ExecutorService executor, long timeoutMillis) {
        showDialog(() -> {
            try {
                executor.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    public void setCancelEnabled(boolean enabled) {
        ui(() -> cancel.setVisible(enabled));
    }

    public void setCancelButtonText(String text) {
        ui(() -> cancel.setText(text));
    }

    /**
     * True after the user has pressed cancel. The task thread is also interrupted then.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    public void setProgressVisible(boolean visible) {
        ui(() -> progress.setVisible(visible));
    }

    /**
     * State 0 shows the work as running, any other state as finished.
     */
    public void setState(int state) {
        ui(() -> {
            progress.setVisible(true);
            progress.setIndeterminate(state == 0);
            progress.setValue(state == 0 ? progress.getMinimum() : progress.getMaximum());
        });
    }

    @Override
    public void setMessage(String text) {
        ui(() -> message.setText(text));
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
        ui(() -> progress.setIndeterminate(indeterminate));
    }

    @Override
    public void setMinimum(int minimum) {
        ui(() -> progress.setMinimum(minimum));
    }

    @Override
    public void setMaximum(int maximum) {
        ui(() -> progress.setMaximum(maximum));
    }

    @Override
    public void setValue(int value) {
        ui(() -> progress.setValue(value));
    }

    /**
     * Resets the bar to its start without closing the window.
     */
    @Override
    public void clear() {
        ui(() -> {
            progress.setIndeterminate(true);
            progress.setValue(progress.getMinimum());
        });
    }

    /**
     * Resets the bar; the window itself closes when the task ends.
     */
    public void close() {
        clear();
    }

    private static void ui(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }
}
