/*
 * Wizard panel that keeps its pages in adding order and swaps one at a time into a centre panel,
 * updating the page title, description, progress bar and back button from the stored page record.
 * Next asks the current page, when it is a DialogPanel, to accept with action(true) before moving
 * on, and past the last page it closes the dialog as confirmed; cancel goes through this panel's
 * own action(false), which again defers to the current page. initialize shows the first page and
 * must run after the pages are added; deinitialize reaches only the page then in view.
 */
package net.norvoto.ws.swings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

import net.norvoto.ws.WsBundle;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Initializer;

/**
 * Wizard of pages shown one after the other with back, next and cancel buttons. Subclasses may
 * choose the page order by overriding {@link #nextComponent} and {@link #previousComponent}; a
 * null next page finishes the wizard.
 */
public class SettingsWizardDialog extends DialogPanel implements Initializer {

    /**
     * Mode with a back button.
     */
    public static final int MODE_BACK_AND_FORTH = 0;
    /**
     * Mode that only goes forward.
     */
    public static final int MODE_FORWARD_ONLY = 1;

    /**
     * Shows the position of the current page among all pages.
     */
    protected final JProgressBar progress = new JProgressBar();

    /**
     * Pages in adding order; nextComponent and previousComponent step through this list.
     */
    private final List<Page> pages = new ArrayList<>();
    private final JPanel header = new JPanel(new BorderLayout(10, 0));
    private final JLabel titleLabel = new JLabel();
    private final JLabel logoLabel = new JLabel();
    private final JLabel pageTitle = new JLabel();
    private final JLabel pageDescription = new JLabel();
    private final JPanel center = new JPanel(new BorderLayout());
    private final JLabel message = new JLabel();
    private final JButton back = new JButton(WsBundle.getString("WIZARD_BACK"));
    private final JButton next = new JButton(WsBundle.getString("WIZARD_NEXT"));
    private final JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
    /**
     * The page in view, set only by showComponent; null until initialize shows the first page.
     */
    private Component current;

    private static class Page {
        final Component component;
        final Icon icon;
        final String title;
        final String description;

        Page(Component component, Icon icon, String title, String description) {
            this.component = component;
            this.icon = icon;
            this.title = title;
            this.description = description;
        }
    }

    public SettingsWizardDialog() {
        setLayout(new BorderLayout(0, 10));
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, titleLabel.getFont().getSize() + 4f));
        pageTitle.setFont(pageTitle.getFont().deriveFont(Font.BOLD));
        header.add(titleLabel, BorderLayout.CENTER);
        header.add(logoLabel, BorderLayout.EAST);
        // The header stays hidden until setLogoVisible(true), though setTitle and setLogo still
        // fill it.
        header.setVisible(false);
        message.setForeground(Color.RED);

        JPanel pageHeader = new JPanel(new BorderLayout());
        pageHeader.add(pageTitle, BorderLayout.NORTH);
        pageHeader.add(pageDescription, BorderLayout.CENTER);
        JPanel page = new JPanel(new BorderLayout(0, 10));
        page.add(pageHeader, BorderLayout.NORTH);
        page.add(center, BorderLayout.CENTER);
        page.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(back);
        buttons.add(next);
        buttons.add(cancel);
        JPanel south = new JPanel(new BorderLayout(10, 5));
        south.add(message, BorderLayout.NORTH);
        south.add(progress, BorderLayout.CENTER);
        south.add(buttons, BorderLayout.EAST);

        add(header, BorderLayout.NORTH);
        add(page, BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);

        back.addActionListener(e -> {
            Component c = previousComponent(current);
            if (c != null) {
                showComponent(c);
            }
        });
        next.addActionListener(e -> {
            // A DialogPanel page that answers false to action(true) keeps the wizard on that page.
            if (current instanceof DialogPanel && !((DialogPanel) current).action(true)) {
                return;
            }
            Component c = nextComponent(current);
            if (c != null) {
                showComponent(c);
            } else if (dialog != null) {
                dialog.setOkPressed(true);
                dialog.setVisible(false);
            }
        });
        // Cancel closes only when action(false) agrees, so the current page can refuse cancelling
        // too.
        cancel.addActionListener(e -> close(false));
    }

    private void close(boolean ok) {
        // Without an attached dialog nothing happens; a false from action keeps the dialog open.
        if (dialog != null && action(ok)) {
            dialog.setOkPressed(ok);
            dialog.setVisible(false);
        }
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        titleLabel.setText(title);
    }

    @Override
    public void setLogo(Icon logo) {
        super.setLogo(logo);
        logoLabel.setIcon(logo);
    }

    /**
     * Shows or hides the wizard's own title and logo.
     */
    public void setLogoVisible(boolean visible) {
        header.setVisible(visible);
    }

    /**
     * @param mode {@link #MODE_BACK_AND_FORTH} or {@link #MODE_FORWARD_ONLY}
     */
    public void setMode(int mode) {
        back.setVisible(mode == MODE_BACK_AND_FORTH);
    }

    public void addComponent(Component component, Icon icon, String title, String description) {
        pages.add(new Page(component, icon, title, description));
        // The progress range runs from 0 to the last page index, e.g. 4 pages give a maximum of 3,
        // so showComponent can set the index directly.
        progress.setMaximum(pages.size() - 1);
    }

    /**
     * Adds a page; a dialog panel gives its own title and logo.
     */
    public void addComponent(Component component) {
        if (component instanceof DialogPanel) {
            DialogPanel p = (DialogPanel) component;
            // The description is left null, so only the title is shown for this page.
            addComponent(component, p.getLogo(), p.getTitle(), null);
        } else {
            addComponent(component, null, null, null);
        }
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setButtonsEnabled(boolean enabled) {
        back.setEnabled(enabled);
        next.setEnabled(enabled);
        cancel.setEnabled(enabled);
    }

    /**
     * Puts the page in view.
     */
    public void showComponent(Component component) {
        // current is set even for a component that is not in the list; then the page title,
        // progress and back button keep their old state.
        current = component;
        center.removeAll();
        center.add(component, BorderLayout.CENTER);
        for (int i = 0; i < pages.size(); i++) {
            Page p = pages.get(i);
            if (p.component == component) {
                pageTitle.setText(p.title);
                pageTitle.setIcon(p.icon);
                // A description equal to the title is dropped so the same text is not shown twice.
                pageDescription.setText(p.description == null || p.description.equals(p.title) ? null : p.description);
                progress.setValue(i);
                // back is enabled only after the first page and only while next is enabled, so a
                // setButtonsEnabled(false) is not undone by changing page.
                back.setEnabled(i > 0 && next.isEnabled());
            }
        }
        // The centre panel's child changed after layout, so it must be laid out and painted again.
        center.revalidate();
        center.repaint();
    }

    /**
     * @return the page after the given one in adding order, or null after the last
     */
    public Component nextComponent(Component component) {
        // An unknown component gives -1, so i + 1 is 0 and the first page is returned.
        int i = indexOf(component);
        return i + 1 < pages.size() ? pages.get(i + 1).component : null;
    }

    /**
     * @return the page before the given one in adding order, or null before the first
     */
    public Component previousComponent(Component component) {
        int i = indexOf(component);
        // For the first page or an unknown one, i is at most 0 and null is returned, so back does
        // nothing.
        return i > 0 ? pages.get(i - 1).component : null;
    }

    private int indexOf(Component component) {
        for (int i = 0; i < pages.size(); i++) {
            // Pages are matched by identity, not by equals.
            if (pages.get(i).component == component) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The current page decides, if it is a dialog panel.
     */
    @Override
    public boolean action(boolean okPressed) {
        // Pages that are not dialog panels always allow closing.
        return !(current instanceof DialogPanel) || ((DialogPanel) current).action(okPressed);
    }

    /**
     * Shows the first page.
     */
    @Override
    public void initialize() {
        if (!pages.isEmpty()) {
            Component first = pages.get(0).component;
            // Only the first page is initialized here; pages reached later by next or back are
            // not.
            if (first instanceof Initializer) {
                ((Initializer) first).initialize();
            }
            showComponent(first);
        }
    }

    @Override
    public void deinitialize() {
        // Only the page in view at the end is deinitialized, which may not be the first page that
        // was initialized.
        if (current instanceof Initializer) {
            ((Initializer) current).deinitialize();
        }
    }
}
