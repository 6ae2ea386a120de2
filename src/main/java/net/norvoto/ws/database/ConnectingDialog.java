package net.norvoto.ws.database;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.dialog.DialogPanel;

/**
 * Shown while the database server cannot be reached: it tries again every few seconds and closes
 * as confirmed once the server answers. The exit button closes it as cancelled.
 */
public class ConnectingDialog extends DialogPanel {

    private static final int RETRY_PERIOD = 3000;

    private final Timer timer = new Timer(RETRY_PERIOD, e -> check());
    private volatile boolean checking = false;

    public ConnectingDialog() {
        setLayout(new BorderLayout(10, 10));
        add(new JLabel(DatabaseBundle.getString("DB_CONNECTING_TO_SERVER"), SwingConstants.CENTER), BorderLayout.NORTH);
        JProgressBar progress = new JProgressBar();
        progress.setIndeterminate(true);
        add(progress, BorderLayout.CENTER);
        JButton exit = new JButton(DatabaseBundle.getString("DB_EXIT_APPLICATION"));
        exit.addActionListener(e -> close(false));
        add(exit, BorderLayout.SOUTH);
    }

    @Override
    public String getTitle() {
        return DatabaseBundle.getString("DB_CONNECTING");
    }

    @Override
    public Icon getLogo() {
        return DatabaseMode.CLIENT_MODE.getIcon(48);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        timer.start();
    }

    @Override
    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }

    /**
     * Tries the connection off the event thread; a try still running is not doubled.
     */
    private void check() {
        if (checking) {
            return;
        }
        checking = true;
        new Thread(() -> {
            boolean connected = Database.getInstance().getEngine().hasConnection();
            checking = false;
            if (connected) {
                SwingUtilities.invokeLater(() -> close(true));
            }
        }, "Connecting").start();
    }

    private void close(boolean ok) {
        timer.stop();
        dialog.setOkPressed(ok);
        dialog.setVisible(false);
    }
}
