package net.norvoto.ws.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Modal dialog around a panel, with a header of title and logo and OK and cancel buttons. A
 * {@link DialogPanel} gives the title and logo and decides in its action whether the dialog may
 * close.
 */
public class SuperDialog extends JDialog {

    private final Component panel;
    private final JPanel header = new JPanel(new BorderLayout(10, 0));
    private final JLabel titleLabel = new JLabel();
    private final JLabel logoLabel = new JLabel();
    private final JPanel content = new JPanel(new BorderLayout());
    private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private final JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
    private final JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
    private boolean okPressed;
    private boolean closeEnabled = true;
    private boolean fullSize;

    /**
     * The active window of the application becomes the owner.
     */
    public SuperDialog(Component panel) {
        this(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), panel);
    }

    public SuperDialog(Window owner, Component panel) {
        // Document modal, as the dialogs opened from it over the main window (e.g. the file
        // uploader) expect; the login dialog sets application modality itself.
        super(owner, ModalityType.DOCUMENT_MODAL);
        this.panel = panel;
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, titleLabel.getFont().getSize() + 4f));
        header.add(titleLabel, BorderLayout.CENTER);
        header.add(logoLabel, BorderLayout.EAST);
        header.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        content.add(panel, BorderLayout.CENTER);
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttons.add(ok);
        buttons.add(cancel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(header, BorderLayout.NORTH);
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);

        if (panel instanceof DialogPanel) {
            DialogPanel p = (DialogPanel) panel;
            p.dialog = this;
            setTitle(p.getTitle());
            setLogo(p.getLogo());
        }

        ok.addActionListener(e -> close(true));
        cancel.addActionListener(e -> close(false));
        getRootPane().registerKeyboardAction(e -> {
            if (closeEnabled) {
                close(false);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        addWindowListener(new WindowAdapter() {
            /**
             * Panels put the focus on their first field in requestFocusInWindow.
             */
            @Override
            public void windowOpened(WindowEvent e) {
                panel.requestFocusInWindow();
            }

            @Override
            public void windowClosing(WindowEvent e) {
                if (closeEnabled) {
                    close(false);
                }
            }
        });
    }

    /**
     * Asks the panel and hides the dialog if it agrees.
     */
    private void close(boolean ok) {
        if (panel instanceof DialogPanel && !((DialogPanel) panel).action(ok)) {
            return;
        }
        okPressed = ok;
        setVisible(false);
    }

    /**
     * Shows the dialog and waits until it is closed.
     *
     * @return true if it was closed with OK
     */
    public boolean showDialog() {
        okPressed = false;
        pack();
        if (fullSize) {
            setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
        } else {
            setLocationRelativeTo(getOwner());
        }
        setVisible(true);
        dispose();
        return okPressed;
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        titleLabel.setText(title);
    }

    public void setLogo(Icon logo) {
        logoLabel.setIcon(logo);
    }

    public void setLogoVisible(boolean visible) {
        header.setVisible(visible);
    }

    /**
     * Hidden buttons also take Enter from the OK button.
     */
    public void setButtonsVisible(boolean visible) {
        buttons.setVisible(visible);
        getRootPane().setDefaultButton(visible ? ok : null);
    }

    public void setCancelButtonVisible(boolean visible) {
        cancel.setVisible(visible);
    }

    public void setOkLabel(String label) {
        ok.setText(label);
    }

    public void setCancelLabel(String label) {
        cancel.setText(label);
    }

    public void setCancelIcon(Icon icon) {
        cancel.setIcon(icon);
    }

    /**
     * With false neither the window's close button nor Escape closes the dialog.
     */
    public void setCloseEnabled(boolean closeEnabled) {
        this.closeEnabled = closeEnabled;
    }

    public void setDialogBorder(Border border) {
        content.setBorder(border);
    }

    /**
     * With true the dialog covers the usable screen area.
     */
    public void setFullSize(boolean fullSize) {
        this.fullSize = fullSize;
    }

    public void setOkPressed(boolean okPressed) {
        this.okPressed = okPressed;
    }
}
