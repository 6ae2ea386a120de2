/*
 * Combines a check box with a label in a bordered panel. Selection is only a highlight kept in a
 * field, while permission is the check box state, overridden when the block is not permittable. A
 * click on the panel or label selects the block and fires; the block never clears its own
 * selection, only setSelected(false) does. defaultPermitted is only stored and returned here.
 */
package net.norvoto.ws.print;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import net.norvoto.swings.ActionListenerSet;

/**
 * A part of a printout in the page sketch of a settings dialog. A click selects it and fires
 * "mouseReleased"; its box turns the part on or off and fires "boxSelected". A part that is not
 * permittable is always printed and shows no box.
 */
public class PrintoutBlock extends JPanel {

    private final ActionListenerSet actionListenerSet = new ActionListenerSet(this);
    private final JCheckBox box = new JCheckBox();
    private final JLabel label = new JLabel();
    private String key;
    private boolean selected;
    private boolean permittable = true;
    private boolean defaultPermitted = true;

    public PrintoutBlock() {
        setLayout(new BorderLayout());
        setOpaque(true);
        box.setOpaque(false);
        // Blocks start ticked, so a new block is permitted.
        box.setSelected(true);
        box.addActionListener(e -> actionListenerSet.fireActionPerformed("boxSelected"));
        add(box, BorderLayout.WEST);
        add(label, BorderLayout.CENTER);
        // Clicks on the check box reach the box's own listeners, so they toggle permission without
        // selecting the block.
        MouseAdapter click = new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // Selected before firing, so listeners already see isSelected as true.
                setSelected(true);
                actionListenerSet.fireActionPerformed("mouseReleased");
            }
        };
        addMouseListener(click);
        label.addMouseListener(click);
        // Applies the unselected colours and border, which the field initialisers alone do not
        // set.
        setSelected(false);
    }

    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return label.getText();
    }

    public void setTitle(String title) {
        label.setText(title);
    }

    public Icon getIcon() {
        return label.getIcon();
    }

    public void setIcon(Icon icon) {
        label.setIcon(icon);
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * A selected part is shown highlighted.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        // Selection colours come from the current look and feel's list colours.
        setBackground(selected ? UIManager.getColor("List.selectionBackground") : Color.white);
        label.setForeground(selected ? UIManager.getColor("List.selectionForeground") : Color.black);
        setBorder(BorderFactory.createLineBorder(selected ? Color.darkGray : Color.lightGray));
    }

    public boolean isPermittable() {
        return permittable;
    }

    public void setPermittable(boolean permittable) {
        this.permittable = permittable;
        // A hidden box keeps its ticked state, but isPermitted ignores it while the block is not
        // permittable.
        box.setVisible(permittable);
    }

    /**
     * Whether the part is printed.
     */
    public boolean isPermitted() {
        // E.g. a block that is not permittable with its box unticked still returns true.
        return !permittable || box.isSelected();
    }

    public void setPermitted(boolean permitted) {
        // Setting the box from code fires no action event, so "boxSelected" is not sent.
        box.setSelected(permitted);
    }

    public boolean isDefaultPermitted() {
        return defaultPermitted;
    }

    public void setDefaultPermitted(boolean defaultPermitted) {
        this.defaultPermitted = defaultPermitted;
    }
}
