package net.norvoto.ws.dialog;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.norvoto.ws.WsBundle;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Settings;

/**
 * Message panel with a "do not show again" box. The boolean setting under the key stays true
 * while the message should be shown.
 */
public class CheckDialog extends DialogPanel implements Initializer {

    private final JLabel text = new JLabel();
    private final JCheckBox hide = new JCheckBox(WsBundle.getString("CHECK_DIALOG_DO_NOT_SHOW_AGAIN"));
    private String key;

    public CheckDialog() {
        setLayout(new BorderLayout(0, 10));
        text.setVerticalAlignment(SwingConstants.TOP);
        add(text, BorderLayout.CENTER);
        add(hide, BorderLayout.SOUTH);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    @Override
    public void initialize() {
        hide.setSelected(!Settings.getInstance().get(key, true));
    }

    @Override
    public void deinitialize() {
        Settings.getInstance().set(key, !hide.isSelected());
    }
}
