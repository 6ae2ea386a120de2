package net.norvoto.ws.tab;

import icon.tango.TangoIcon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A tab of an {@link ExtendedTabbedPane}: this panel is the tab header with icon, title and close
 * button, the pane component is its content.
 */
public class ExtendedTab extends JPanel {

    private final JLabel label = new JLabel();
    private final JButton closeButton = new JButton(TangoIcon.get("actions/process-stop", 16));
    private String title;
    private String tooltip;
    private int mnemonic;
    private ExtendedTabData data;
    private Component paneComponent;
    private boolean opened = true;
    private boolean listed = true;
    /**
     * The pane holding this tab, set when it is added.
     */
    ExtendedTabbedPane pane;

    public ExtendedTab() {
        super(new FlowLayout(FlowLayout.LEFT, 4, 0));
        setOpaque(false);
        closeButton.setPreferredSize(new Dimension(18, 18));
        closeButton.setBorderPainted(false);
        closeButton.setContentAreaFilled(false);
        closeButton.addActionListener(e -> {
            if (pane != null) {
                pane.remove(paneComponent);
            }
        });
        add(label);
        add(closeButton);
    }

    public ExtendedTab(String title, String tooltip, int mnemonic, Icon icon, ExtendedTabData data) {
        this();
        setTitle(title);
        setIcon(icon);
        this.tooltip = tooltip;
        this.mnemonic = mnemonic;
        this.data = data;
    }

    /**
     * @param opened the tab opens at start when no stored tabs are found, and in the only default
     *            tabs mode
     * @param listed the tab is offered in the new tab menu
     * @param closeable the user can close the tab
     */
    public ExtendedTab(String title, String tooltip, int mnemonic, Icon icon, ExtendedTabData data, boolean opened, boolean listed, boolean closeable) {
        this(title, tooltip, mnemonic, icon, data);
        this.opened = opened;
        this.listed = listed;
        setCloseable(closeable);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        label.setText(title);
    }

    public void setIcon(Icon icon) {
        label.setIcon(icon);
    }

    public void setTitleFont(Font font) {
        label.setFont(font);
    }

    String getTooltip() {
        return tooltip;
    }

    int getMnemonic() {
        return mnemonic;
    }

    Icon getIcon() {
        return label.getIcon();
    }

    public ExtendedTabData getData() {
        return data;
    }

    public void setData(ExtendedTabData data) {
        this.data = data;
    }

    public Component getPaneComponent() {
        return paneComponent;
    }

    public void setPaneComponent(Component paneComponent) {
        this.paneComponent = paneComponent;
    }

    boolean isOpened() {
        return opened;
    }

    boolean isListed() {
        return listed;
    }

    public void setCloseable(boolean closeable) {
        closeButton.setVisible(closeable);
    }
}
