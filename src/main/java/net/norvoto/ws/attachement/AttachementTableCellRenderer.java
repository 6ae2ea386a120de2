/*
 * Renders an Attachement cell with the icon of its extension's file type, aligned left with the
 * text to the right of the icon; all other values are left to the base renderer.
 */
package net.norvoto.ws.attachement;

import javax.swing.SwingConstants;

import net.norvoto.ws.file.FileType;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;

/**
 * Displays {@link Attachement}s with the icon of their file type.
 * 
 */
public class AttachementTableCellRenderer extends IntegratedTableCellRenderer {

    public AttachementTableCellRenderer() {
        super();
        setHorizontalAlignment(SwingConstants.LEFT);
        setHorizontalTextPosition(SwingConstants.RIGHT);
        setVerticalTextPosition(SwingConstants.CENTER);
    }
    
    @Override
    protected void setValue(Object value) {
        // The base renderer sets the text first, and the icon is added on top of it.
        super.setValue(value);
        // set attachement icon
        if (value instanceof Attachement) {
            Attachement attachement = (Attachement)value;
            // The icon is looked up from the extension on every render.
            setIcon(FileType.typeForExtension(attachement.getExtension()).getIcon());
        }
    }
    
}
