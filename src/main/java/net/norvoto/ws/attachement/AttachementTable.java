package net.norvoto.ws.attachement;

import java.awt.Graphics;

import javax.swing.JTable;

/**
 * A {@link JTable} to view attachements.
 * <br><br>
 * This is only required to render the {@link AttachementEditorWatermark} 
 * above the table.
 * 
 */
public class AttachementTable extends JTable {
    
    private final AttachementAbstractView view;

    public AttachementTable(AttachementAbstractView view) {
        this.view = view;
    }
    
    /**
     * The watermark is drawn after the table has painted, so it appears on top of the rows.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        AttachementEditorWatermark.paint(g, view);
    }

}
