package net.norvoto.ws.database;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Window of a separate process telling that the connection to the database server was lost. The
 * program waits for it: exit code 0 (exit button) ends the program, closing the window lets the
 * program wait on; the program ends this process when the connection is back.
 *
 * Arguments: application name, main version, language tag, font size.
 */
public class ConnectionLostDialog {

    private ConnectionLostDialog() {
    }

    public static void main(String[] args) {
        String title = args.length > 1 ? args[0] + " " + args[1] : args.length > 0 ? args[0] : "";
        if (args.length > 2) {
            Locale.setDefault(Locale.forLanguageTag(args[2]));
        }
        float fontSize = args.length > 3 ? Float.parseFloat(args[3]) : 12f;
        SwingUtilities.invokeLater(() -> {
            for (Object key : UIManager.getLookAndFeelDefaults().keySet().toArray()) {
                Object value = UIManager.get(key);
                if (value instanceof Font) {
                    UIManager.put(key, ((Font) value).deriveFont(fontSize));
                }
            }
            JFrame frame = new JFrame(title);
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    System.exit(1);
                }
            });
            JPanel panel = new JPanel(new BorderLayout(10, 10));
            panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
            panel.add(new JLabel("<html>" + DatabaseBundle.getString("DB_CONNECTION_LOST") + "</html>"), BorderLayout.NORTH);
            JProgressBar progress = new JProgressBar();
            progress.setIndeterminate(true);
            panel.add(progress, BorderLayout.CENTER);
            JButton exit = new JButton(DatabaseBundle.getString("DB_EXIT_APPLICATION"));
            exit.addActionListener(e -> System.exit(0));
            panel.add(exit, BorderLayout.SOUTH);
            frame.setContentPane(panel);
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setAlwaysOnTop(true);
            frame.setVisible(true);
        });
    }
}
