/*
 * Shows a set of attachments as a sortable two-column Swing table of name and size, and turns
 * table events into string commands on the inherited actionListenerSet. setAttachements fills the
 * DefaultTableModel. getAttachements, getSelectedAttachements and setSelected read it back or move
 * the selection, translating between model and view rows where sorting can reorder them. Mouse,
 * keyboard and selection events fire "select", "open" or "delete". Right-click or the context-menu
 * key builds a fresh AttachementPopup from the inherited settings and functionSettings, and
 * selectNext and selectPrevious step the selection with wrap-around.
 */
package net.norvoto.ws.attachement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.norvoto.commons.file.FileDrop;
import net.norvoto.commons.file.FileUtils;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;

public class AttachementListView
    extends AttachementAbstractView
    implements ListSelectionListener
{


    /**
     * Created last in the constructor, from the finished table and this view, and kept in this
     * field.
     */
    private final FileDrop fileDrop;
    private JScrollPane scrollPane;
    private JTable table;

    public AttachementListView() {
        initComponents();

        // Sorting is on, so view row indexes can differ from model indexes; code that reads the
        // model by index must convert, as setSelected does.
        table.setAutoCreateRowSorter( true );
        table.getSelectionModel().addListSelectionListener( this );

        // Column 0 holds the Attachement object itself and column 1 its size as a Long, as filled
        // in by setAttachements.
        table.getColumnModel().getColumn( 0 ).setCellRenderer( new AttachementTableCellRenderer() );

        table.getColumnModel().getColumn( 1 ).setMaxWidth( 80 );
        // Right-aligns sizes and formats them through FileUtils.sizeToString; a null size becomes
        // an empty cell instead of reaching the Long cast.
        table.getColumnModel().getColumn( 1 ).setCellRenderer( new IntegratedTableCellRenderer( SwingConstants.RIGHT ) {

            @Override
            public void setValue( Object value ) {
                if ( value != null ) {
                    super.setValue( FileUtils.sizeToString( ( Long ) value ) );
                }
                else {
                    super.setValue( "" );
                }
            }

        } );

        fileDrop = new FileDrop( table, this );
    }

    /**
     * Moves the selection one row down, wrapping to row 0 after the last row or when nothing is
     * selected. It needs at least two rows; with zero or one row it returns false and changes
     * nothing. Example: with 3 rows and row 2 selected, i becomes 3, which is not below 3, so row
     * 0 is selected.
     */
    @Override
    public boolean selectNext() {
        if ( table.getRowCount() > 1 ) {
            int i = table.getSelectedRow();
            if ( i != -1 ) {
                i++;
                if ( i < table.getRowCount() ) {
                    table.getSelectionModel().setSelectionInterval( i, i );
                    return true;
                }
            }
            table.getSelectionModel().setSelectionInterval( 0, 0 );
            return true;
        }
        return false;
    }

    @Override
    public boolean selectPrevious() {
        if ( table.getRowCount() > 0 ) {
            int i = table.getSelectedRow();
            if ( i == -1 ) {
                table.getSelectionModel().setSelectionInterval( 0, 0 );
            }
            else {
                i--;
                if ( i < 0 ) {
                    table.getSelectionModel().setSelectionInterval( table.getRowCount() - 1, table.getRowCount() - 1 );
                }
                else {
                    table.getSelectionModel().setSelectionInterval( i, i );
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void setAttachements( Set<Attachement> set ) {
        DefaultTableModel model = ( DefaultTableModel ) table.getModel();
        while ( model.getRowCount() > 0 ) {
            model.removeRow( 0 );
        }
        if ( set != null ) {
            for ( Attachement a: set ) {
                Object[] row = {
                    a, a.getSize()
                };
                model.addRow( row );
            }
        }
    }

    @Override
    public void valueChanged( ListSelectionEvent e ) {
        actionListenerSet.fireActionPerformed( "select" );
    }

    @Override
    public Set<Attachement> getSelectedAttachements() {
        Set<Attachement> set = new HashSet<Attachement>();
        if ( !table.getSelectionModel().isSelectionEmpty() ) {
            int[] indices = table.getSelectedRows();
            if ( indices != null ) {
                for ( int i: indices ) {
                    set.add( ( Attachement ) table.getValueAt( i, 0 ) );
                }
            }
        }
        return set;
    }

    @Override
    public Set<Attachement> getAttachements() {
        Set<Attachement> attachements = new HashSet<Attachement>();
        TableModel model = table.getModel();
        for ( int i = 0; i < model.getRowCount(); i++ ) {
            attachements.add( ( Attachement ) model.getValueAt( i, 0 ) );
        }
        return attachements;
    }

    @Override
    public int getAttachementCount() {
        return table.getRowCount();
    }

    @Override
    public void setSelected( Attachement a ) {
        if ( a != null ) {
            TableModel model = table.getModel();
            for ( int i = 0; i < model.getRowCount(); i++ ) {
                if ( a.equals( model.getValueAt( i, 0 ) ) ) {
                    int viewRow = table.convertRowIndexToView( i );
                    table.getSelectionModel().setSelectionInterval( viewRow, viewRow );
                    return;
                }
            }
        }
        else {
            table.getSelectionModel().clearSelection();
        }
    }

    @SuppressWarnings( "unchecked" )
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        scrollPane = new JScrollPane();
        table = new AttachementTable( this );

        addFocusListener( new FocusAdapter() {

            @Override
            public void focusGained( FocusEvent evt ) {
                formFocusGained( evt );
            }
        } );

        setLayout( new BorderLayout() );

        // Width 0 leaves the width to the BorderLayout; only the 100-pixel preferred height
        // matters.
        scrollPane.setPreferredSize( new Dimension( 0, 100 ) );

        // Two non-editable columns that start with no rows; rows come only from setAttachements.
        table.setModel( new DefaultTableModel(
            new Object [][] {
            },
            new String [] {
                "Név", "Méret"
            }
        ) {

            // the size column holds Long values, so the row sorter compares them as numbers
            Class[] types = new Class [] {
                Object.class, Long.class
            };
            boolean[] canEdit = new boolean [] {
                false, false
            };

            @Override
            public Class getColumnClass( int columnIndex ) {
                return types [columnIndex];
            }

            @Override
            public boolean isCellEditable( int rowIndex, int columnIndex ) {
                return canEdit [columnIndex];
            }
        } );
        // Makes the table fill the whole viewport, so the area below the last row still belongs to
        // the table for clicks and drops; with opaque false, whatever is behind the table shows
        // through.
        table.setFillsViewportHeight( true );
        table.setOpaque( false );
        table.setRowHeight( 26 );
        table.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseClicked( MouseEvent evt ) {
                tableMouseClicked( evt );
            }

            @Override
            public void mouseReleased( MouseEvent evt ) {
                tableMouseReleased( evt );
            }
        } );
        table.addKeyListener( new KeyAdapter() {

            @Override
            public void keyReleased( KeyEvent evt ) {
                tableKeyReleased( evt );
            }
        } );
        scrollPane.setViewportView( table );

        add( scrollPane, BorderLayout.CENTER );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * A right-click keeps an existing multi-row selection when the clicked row is already part of
     * it, and otherwise selects just that row. It then shows a new popup whose items depend on
     * whether anything is selected.
     */
    private void tableMouseReleased( MouseEvent evt ) {
        if ( evt.getButton() == MouseEvent.BUTTON3 ) {
            int row = table.rowAtPoint( evt.getPoint() );
            if ( !table.getSelectionModel().isSelectedIndex( row ) ) {
                table.getSelectionModel().setSelectionInterval( row, row );
            }
            AttachementPopup popup = new AttachementPopup( settings, functionSettings );
            popup.setActionListenerSet( actionListenerSet );
            popup.setAttachementSelected( !table.getSelectionModel().isSelectionEmpty() );
            popup.show( evt.getComponent(), evt.getX(), evt.getY() );
        }
    }

    private void tableKeyReleased( KeyEvent evt ) {
        // Enter is ignored; only the context-menu key and Delete are handled.
        if ( evt.getKeyCode() != KeyEvent.VK_ENTER ) {
            if ( evt.getKeyCode() == KeyEvent.VK_CONTEXT_MENU ) {
                AttachementPopup popup = new AttachementPopup( settings, functionSettings );
                popup.setActionListenerSet( actionListenerSet );
                popup.setAttachementSelected( !table.getSelectionModel().isSelectionEmpty() );
                // With no mouse position, the popup is centred on the scroll pane's size, in the
                // coordinates of the component that received the key.
                popup.show( evt.getComponent(), scrollPane.getWidth() / 2, scrollPane.getHeight() / 2 );
            }
            else if ( evt.getKeyCode() == KeyEvent.VK_DELETE ) {
                actionListenerSet.fireActionPerformed( "delete" );
            }
        }
    }

    private void tableMouseClicked( MouseEvent evt ) {
        // A double click fires "open" and a single click fires "select". The single click comes on
        // top of the "select" that valueChanged sends when the click changes the selection.
        if ( evt.getClickCount() > 1 ) {
            actionListenerSet.fireActionPerformed( "open" );
        }
        else {
            actionListenerSet.fireActionPerformed( "select" );
        }
    }

    /**
     * Passes focus from the panel to the table so that its key listener receives the Delete and
     * context-menu keys.
     */
    private void formFocusGained( FocusEvent evt ) {
        table.requestFocusInWindow();
    }
}
