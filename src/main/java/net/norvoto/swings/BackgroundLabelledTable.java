package net.norvoto.swings;

import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A table that shows a large, faint title in its background while it has no rows, e.g. "No
 * data". Use setFillsViewportHeight(true) so the title is centered in the visible area.
 */
public class BackgroundLabelledTable extends JTable {

    private static final long serialVersionUID = 1L;

    private String backgroundTitle;

    public BackgroundLabelledTable(TableModel model) {
        super(model);
    }

    public void setBackgroundTitle(String backgroundTitle) {
        this.backgroundTitle = backgroundTitle;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getRowCount() == 0) {
            BackgroundLabelledPanel.paintTitle(g, this, getVisibleRect(), backgroundTitle);
        }
    }
}
