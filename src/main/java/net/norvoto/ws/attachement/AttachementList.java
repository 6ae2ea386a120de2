/*
 * List that shows each attachement's own tool tip and paints the editor watermark on top of the
 * normal list painting, so an empty enabled view shows the drop hint.
 */
package net.norvoto.ws.attachement;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JList;

/**
 * Extended <code>JList</code> that shows attachement tool tips and the
 * editor watermark.
 * 
 */
public class AttachementList extends JList {

  private final AttachementAbstractView view;

  public AttachementList(AttachementAbstractView view) {
    this.view = view;
  }

  @Override
  public String getToolTipText(MouseEvent e) {
    int index = locationToIndex(e.getPoint());
    // locationToIndex gives -1 only for an empty model; otherwise it returns the nearest cell,
    // even below the last item.
    if (-1 < index) {
      Attachement item = (Attachement) getModel().getElementAt(index);
      return item.getToolTipText();
    }

    return null;
  }

  @Override
  public void paint(Graphics g) {
    // The watermark is drawn after the list so it lies on top.
    super.paint(g);
    AttachementEditorWatermark.paint(g, view);
  }

}
