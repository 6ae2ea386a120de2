/*
 * Shows an InactiveModulePanel above a right-aligned row with two buttons, turn-on and close. The
 * button listeners are added in initialize and removed again in deinitialize, so these calls must
 * come in pairs. Either button hides the inherited dialog and records whether the user turned the
 * module on.
 */
package net.norvoto.ws.advertisment;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.norvoto.ws.WsBundle;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Initializer;

/**
 * Offers to turn on a module that is not in use. The dialog closes as confirmed when the user
 * turns the module on; subclasses fill the panel.
 */
public class InactiveModulePanelDialog extends DialogPanel implements Initializer {

    private final InactiveModulePanel panel = new InactiveModulePanel();
    private final JButton turnOn = new JButton(WsBundle.getString("INACTIVE_MODULE_TURN_ON"));
    private final JButton close = new JButton(WsBundle.getString("INACTIVE_MODULE_CLOSE"));

    public InactiveModulePanelDialog() {
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(turnOn);
        buttons.add(close);
        add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Callers fill the icon, title and features through this panel.
     */
    public InactiveModulePanel getPanel() {
        return panel;
    }

    @Override
    public void initialize() {
        turnOn.addActionListener(e -> closeDialog(true));
        close.addActionListener(e -> closeDialog(false));
    }

    @Override
    public void deinitialize() {
        // Every action listener on both buttons is removed, including any added outside this
        // class.
        for (JButton b : new JButton[] {turnOn, close}) {
            for (ActionListener l : b.getActionListeners()) {
                b.removeActionListener(l);
            }
        }
    }

    private void closeDialog(boolean ok) {
        // The result flag is set before the dialog is hidden, so it already holds the user's
        // choice once the dialog goes away.
        dialog.setOkPressed(ok);
        dialog.setVisible(false);
    }
}
