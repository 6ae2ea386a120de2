package net.norvoto.ws.attachement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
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

/**
 * Kompakte Darstellung des Anhangseditors, bei der alle Anhänge in einer Liste
 * dargestellt werden
 *
 */
public class AttachementCompactView extends AttachementAbstractView implements FileDrop.Listener, ListSelectionListener {

    /**
     * FileDrop
     */
    private final FileDrop fileDrop;

    // <editor-fold defaultstate="collapsed" desc="Komponenten">
    /**
     * Liste der Anhänge
     */
    private JList list;
    /**
     * Scrollbereich
     */
    private JScrollPane scrollPane;
    // </editor-fold>

    /**
     * Instanziiert einen neuen {@link AttachementCompactView}.
     */
    public AttachementCompactView() {
        // The list must exist before FileDrop and the selection listener are attached to it.
        initComponents();

        // FileDrop, filesDropped wird beim Drop von Dateien auf das Feld aufgerufen
        fileDrop = new FileDrop(list, this);

        list.addListSelectionListener(this);
    }

    @Override
    public boolean selectNext() {
        // Navigation needs at least two entries. With no selection, or at the last entry, it wraps
        // to the first; for example, with 3 entries, index 2 goes to 0.
        if (list.getModel().getSize() > 1) {
            int index = list.getSelectedIndex();
            if (index != -1) {
                index++;
                if (index < list.getModel().getSize()) {
                    list.setSelectedIndex(index);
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
        // With no selection it goes to the first entry, and from index 0 it wraps to the last.
        if (list.getModel().getSize() > 1) {
            int index = list.getSelectedIndex();
            if (index == -1) {
                list.setSelectedIndex(0);
            } else {
                index--;

                if (index < 0) {
                    list.setSelectedIndex(list.getModel().getSize() - 1);
                } else {
                    list.setSelectedIndex(index);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * @return Alle ausgewählten Anhänge.
     */
    @Override
    public Set<Attachement> getSelectedAttachements() {
        // Collected in a HashSet, so selection order is lost and equal attachments collapse into
        // one.
        return new HashSet<>(list.getSelectedValuesList());
    }

    /**
     * Lade Anhänge in die Liste.
     *
     * @param set Set mit allen Anhängen.
     */
    @Override
    public void setAttachements(Set<Attachement> set) {
        // A new model replaces the old one, which drops the current selection. Display order
        // follows the iteration order of the set.
        DefaultListModel model = new DefaultListModel<>();
        if (set != null) {
            for (Attachement attachement : set) {
                model.addElement(attachement);
            }
        }
        list.setModel(model);
    }

    /**
     * Erzeugt ein Set aller in der Liste enthaltenen Anhänge.
     *
     * @return Set mit allen in der Liste gespeicherten Anhängen.
     */
    @Override
    public Set<Attachement> getAttachements() {
        Set<Attachement> attachements = new HashSet<>();
        ListModel listModel = list.getModel();
        for (int index = 0; index < listModel.getSize(); index++) {
            // Entries that are equal by equals collapse into one in the returned set.
            attachements.add((Attachement) listModel.getElementAt(index));

        }
        return attachements;
    }

    /**
     * Liefert die Anzahl der Anhänge.
     *
     * @return Anzahl der Anhänge.
     */
    @Override
    public int getAttachementCount() {
        return list.getModel().getSize();
    }

    /**
     * Methode ruft bei einer ListSelectionEvent auf den ActionListener der auf
     * die View ergeriffen ist auf. Weitere Angaben zu dem Event sind nicht von
     * Belang.
     *
     * @param e
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Fires on every selection change, including programmatic changes from selectNext and
        // selectPrevious, without checking whether the selection is still adjusting.
        actionListenerSet.fireActionPerformed("select");
    }

    /**
     * Markiert in der View einen Anhang als ausgewählt.
     *
     * @param attachement Anhang, den wir markieren wollen
     */
    @Override
    public void setSelected(Attachement attachement) {
        list.setSelectedValue(attachement, true);

    }

    //<editor-fold defaultstate="collapsed" desc="Listener">
    /**
     * Mausklick in der Liste
     *
     * @param evt
     */
    private void listMouseClicked(MouseEvent evt) {
        // Doppelklick
        if (evt.getClickCount() > 1) {
            actionListenerSet.fireActionPerformed("open");
        } // Auswahl
        else {
            // A single click fires "select" here in addition to valueChanged. The first click of a
            // double click also arrives here with a count of 1.
            actionListenerSet.fireActionPerformed("select");
        }
    }

    private void listMouseReleased(MouseEvent evt) {
        // Rechter Mausklick
        if (evt.getButton() == MouseEvent.BUTTON3) {
            // Wenn auf keinem Element in der Liste, der Rechtsklick erfolgt ist, wird das Listenelement unter der Maus markiert
            // Wenn kein Listenelement markiert, öffnet sich das Popupmenü für alle 
            int index = list.locationToIndex(evt.getPoint());
            // Right-clicking an entry that is already selected keeps the whole selection;
            // otherwise only the entry under the mouse becomes selected.
            if (!list.getSelectionModel().isSelectedIndex(index)) {
                list.setSelectedIndex(index);
            }
            // Popupmenü darstellen 
            // Es wird immer das Popupmenü angezeigt, um das Hinzufügen von Anhängen zu erlauben
            AttachementPopup popup = new AttachementPopup(settings, functionSettings);
            popup.setActionListenerSet(actionListenerSet);

            // Eintrag für Selektion soll nur bei einer Auswahl aktiv sein
            popup.setAttachementSelected(!list.getSelectionModel().isSelectionEmpty());
            popup.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    /**
     * Listener für Tastenbetätigung / Listenansicht
     *
     * @param evt Taste
     */
    private void listKeyReleased(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) // Enter
        {
            actionListenerSet.fireActionPerformed("open");
        } else if (evt.getKeyCode() == KeyEvent.VK_SPACE) // Space
        {
            actionListenerSet.fireActionPerformed("check");
        } else if (evt.getKeyCode() == KeyEvent.VK_DELETE) // Delete
        {
            actionListenerSet.fireActionPerformed("delete");
        } else if (evt.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) // Kontextmenu
        {
            AttachementPopup popup = new AttachementPopup(settings, functionSettings);
            popup.setActionListenerSet(actionListenerSet);

            // Eintrag für Selektion soll nur bei einer Auswahl aktiv sein
            popup.setAttachementSelected(!list.getSelectionModel().isSelectionEmpty());
            // Without a mouse position, the popup is placed at half the width and height of the
            // scroll pane.
            popup.show(evt.getComponent(), scrollPane.getWidth() / 2, scrollPane.getHeight() / 2);
        }
    }

    /**
     * Breite des Anhangeditors hat sich geändert. Spaltenbreite neu setzen
     *
     * @param evt
     */
    private void scrollPaneComponentResized(ComponentEvent evt) {
        // Gives about 200 px per column. For example, a width of 650 gives 3 columns of (650 - 30)
        // / 3 = 206 px. A width below 200 gives 0 columns, and -1 lets the renderer size the
        // cells.
        int columns = scrollPane.getWidth() / 200;
        list.setFixedCellWidth(columns == 0 ? -1 : (scrollPane.getWidth() - 30) / columns);
    }

    /**
     * Fokus auf der Datei-Liste.
     *
     * @param evt An event triggered to notify a component of changes to its
     * focused state.
     */
    private void formFocusGained(FocusEvent evt) {
        // Focus on the panel is passed on to the list, so key events reach listKeyReleased.
        list.requestFocusInWindow();
    }
    // </editor-fold>

    private void initComponents() {
        scrollPane = new JScrollPane();
        list = new AttachementList(this);

        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new BorderLayout());

        // A width of 0 leaves the width to the BorderLayout, and the height is at least 100 px.
        scrollPane.setMinimumSize(new Dimension(0, 100));
        scrollPane.setPreferredSize(new Dimension(0, 100));
        scrollPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent evt) {
                scrollPaneComponentResized(evt);
            }
        });

        list.setCellRenderer(new AttachementCompactListCellRenderer());
        // HORIZONTAL_WRAP together with a visible row count of -1 lets the list fill as many cells
        // per row as the width allows.
        list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        list.setOpaque(false);
        list.setVisibleRowCount(-1);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                listMouseClicked(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                listMouseReleased(evt);
            }
        });
        list.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                listKeyReleased(evt);
            }
        });
        scrollPane.setViewportView(list);

        add(scrollPane, BorderLayout.CENTER);
    }
}
