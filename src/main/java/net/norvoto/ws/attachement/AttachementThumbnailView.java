/*
 * Shows attachments as a wrapping grid of fixed-size thumbnail cells inside a scroll pane, and
 * turns user input into named commands fired on the inherited actionListenerSet. Selection
 * changes, clicks, keys and the popup menu fire strings such as "select", "open", "check" and
 * "delete", and listeners elsewhere act on them. setAttachements replaces the list model
 * wholesale, and the getters read it back. selectNext and selectPrevious step the selection with
 * wrap-around. Files dropped on the list go through a FileDrop built around the list and this
 * view.
 */
package net.norvoto.ws.attachement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.norvoto.commons.file.FileDrop;

public class AttachementThumbnailView extends AttachementAbstractView implements ListSelectionListener {

    /** Entscheidet, welche Dateien in diese "Komponente" gedroppt werden können */
    private final FileDrop fileDrop;

    private JList list;
    private JScrollPane scrollPane;

    /**
     * Creates new form AttachementThumbnailView
     */
    public AttachementThumbnailView() {
        initComponents();

        // Must come after initComponents, because the drop target is the list that method creates.
        fileDrop = new FileDrop(list, this);

        AttachementThumbnailListCellRenderer renderer = new AttachementThumbnailListCellRenderer();
        // The renderer gets its own 11-point font, derived from this panel's font.
        renderer.setFont(getFont().deriveFont(11f));
        list.setCellRenderer(renderer);

        // Every selection change is reported as a "select" command, including changes made by
        // selectNext, selectPrevious and setSelected.
        list.addListSelectionListener(this);
    }

    public JList getList() {
        return list;
    }

    @Override
    public Set<Attachement> getSelectedAttachements() {
        // Copies the current selection into a new set, so callers can change the result without
        // affecting the list.
        return new HashSet(list.getSelectedValuesList());
    }

    @Override
    public void setAttachements(Set<Attachement> set) {
        // A fresh model replaces the old one on every call, so earlier entries are dropped. A null
        // set leaves the list empty, and entry order follows the set's iteration order.
        DefaultListModel<Attachement> model = new DefaultListModel<Attachement>();
        model.removeAllElements();

        if (set != null) {
            for (Attachement a : set) {
                model.addElement(a);
            }
        }

        list.setModel(model);
    }

    @Override
    public Set<Attachement> getAttachements() {
        // Rebuilt from the model on each call, so the returned set is a copy.
        Set<Attachement> a = new HashSet();

        ListModel m = list.getModel();
        for (int i = 0; i < m.getSize(); ++i) {
            a.add((Attachement) m.getElementAt(i));
        }

        return a;
    }

    @Override
    public int getAttachementCount() {
        return list.getModel().getSize();
    }

    @Override
    public boolean selectNext() {
        // With zero or one entry there is nothing to step to, so false is returned and the
        // selection is left alone. Otherwise the next index is selected, wrapping to 0 after the
        // last entry or when nothing is selected. With 3 entries and index 2 selected, i becomes
        // 3, fails the bound check, and index 0 is chosen.
        if (list.getModel().getSize() > 1) {
            int i = list.getSelectedIndex();
            if (i != -1) {
                ++i;
                if (i < list.getModel().getSize()) {
                    list.setSelectedIndex(i);
                    return true;
                }
            }
            list.setSelectedIndex(0);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean selectPrevious() {
        // Mirrors selectNext. With nothing selected it jumps to 0, index 0 wraps to the last entry
        // (size 3 gives index 2), and any other index moves back by one.
        if (list.getModel().getSize() > 1) {
            int i = list.getSelectedIndex();
            if (i == -1) {
                list.setSelectedIndex(0);
            } else if (--i < 0) {
                list.setSelectedIndex(list.getModel().getSize() - 1);
            } else {
                list.setSelectedIndex(i);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setSelected(Attachement a) {
        list.setSelectedValue(a, true);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        actionListenerSet.fireActionPerformed("select");
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        scrollPane = new JScrollPane();
        list = new AttachementList(this);

        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });

        setLayout(new BorderLayout());

        // A width of 0 lets the BorderLayout centre stretch the pane horizontally, while the
        // height stays at 100 pixels.
        scrollPane.setMinimumSize(new Dimension(0, 100));
        scrollPane.setPreferredSize(new Dimension(0, 100));

        list.setFont(new Font("DejaVu Sans", 0, 11));
        // Fixed 110 by 90 cells, HORIZONTAL_WRAP and a visible row count of -1 lay thumbnails out
        // left to right, starting a new row when the width is used up.
        list.setFixedCellHeight(90);
        list.setFixedCellWidth(110);
        list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        list.setOpaque(false);
        list.setVisibleRowCount(-1);
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                listMouseClicked(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                listMouseReleased(evt);
            }
        });
        list.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                listKeyReleased(evt);
            }
        });
        scrollPane.setViewportView(list);

        add(scrollPane, BorderLayout.CENTER);
    }

    private void listMouseClicked(MouseEvent evt) {
        // Any click count above 1 fires "open". A single click fires "select" even if the
        // selection did not change.
        if (evt.getClickCount() > 1) {
            actionListenerSet.fireActionPerformed("open");
        } else {
            actionListenerSet.fireActionPerformed("select");
        }
    }

    private void listMouseReleased(MouseEvent evt) {
        // A right click first selects the cell under the pointer unless it is already selected, so
        // an existing multi-selection survives. The popup then enables its selection-dependent
        // actions only if something is selected.
        if (evt.getButton() == MouseEvent.BUTTON3) {
            int i = list.locationToIndex(evt.getPoint());
            if (!list.getSelectionModel().isSelectedIndex(i)) {
                list.setSelectedIndex(i);
            }
            AttachementPopup popup = new AttachementPopup(settings, functionSettings);
            popup.setActionListenerSet(actionListenerSet);
            popup.setAttachementSelected(!list.getSelectionModel().isSelectionEmpty());
            popup.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    private void listKeyReleased(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            actionListenerSet.fireActionPerformed("open");
        } else if (evt.getKeyCode() == KeyEvent.VK_SPACE) {
            actionListenerSet.fireActionPerformed("check");
        } else if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            actionListenerSet.fireActionPerformed("delete");
        } else if (evt.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
            AttachementPopup popup = new AttachementPopup(settings, functionSettings);
            popup.setActionListenerSet(actionListenerSet);
            popup.setAttachementSelected(!list.getSelectionModel().isSelectionEmpty());
            // A menu opened from the keyboard has no pointer position, so it appears at the centre
            // of the scroll pane.
            popup.show(evt.getComponent(), scrollPane.getWidth() / 2, scrollPane.getHeight() / 2);
        } else if (list.getVisibleRowCount() == 1) {
            if (evt.getKeyCode() == KeyEvent.VK_UP) {
                selectPrevious();
            } else if (evt.getKeyCode() == KeyEvent.VK_DOWN) {
                selectNext();
            }
        }
    }

    private void formFocusGained(FocusEvent evt) {
        // Focus given to the panel is passed on to the list, so its key handling works.
        list.requestFocusInWindow();
    }

}
