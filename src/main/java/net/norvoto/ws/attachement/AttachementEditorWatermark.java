/*
 * Draws a light grey drop hint with an icon into an enabled attachement view that has no
 * attachements. It uses a one-line layout when the text fits across the view and a three-line
 * layout when only the height suffices; otherwise it draws nothing.
 */
package net.norvoto.ws.attachement;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * Paints a watermark for the attachement editor.
 * 
 */
public class AttachementEditorWatermark {

  private static final Icon ATTACHEMENT_ICON = Attachement.getIcon(48);

  /**
   * Static, so turning it off hides the watermark in every view.
   */
  private static boolean watermarkShown = true;

  public static void paint(Graphics g, AttachementAbstractView view) {
    if (watermarkShown && view.getAttachementCount() == 0 && view.isEnabled()) {

      int width = view.getWidth();
      int hight = view.getHeight();
      g.setColor(Color.lightGray);
      g.setFont(new Font("Default", Font.BOLD, 18));
      FontMetrics fm = g.getFontMetrics();

      String s = AttachementBundle.getString("ATTACHEMENT_DRAG_FILES_HERE");
      Rectangle2D r = fm.getStringBounds(s, g);

      // One line needs text width plus two icon widths under the view width. For text 200 in a
      // 400-wide view, the icon x is 200/4-24=26, centring the 48-pixel icon in the left margin,
      // and the text starts at 100.
      if (r.getWidth() + ATTACHEMENT_ICON.getIconWidth()*2 < width) {
        ATTACHEMENT_ICON.paintIcon(view, g,
          (int) (width - r.getWidth()) / 4 - ATTACHEMENT_ICON.getIconWidth()/2, (hight - ATTACHEMENT_ICON.getIconHeight()) / 2);
        g.drawString(s, (int)(width - r.getWidth()) / 2, hight/2);
      } else if (r.getHeight()*4 < hight && ATTACHEMENT_ICON.getIconHeight()*3/2 < hight) {
        String s1 = AttachementBundle.getString("ATTACHEMENT_DRAG_FILES_HERE_1");
        String s2 = AttachementBundle.getString("ATTACHEMENT_DRAG_FILES_HERE_2");
        String s3 = AttachementBundle.getString("ATTACHEMENT_DRAG_FILES_HERE_3");

        // All three lines and the icon are positioned from the first line's bounds, so they share
        // one left edge.
        r = fm.getStringBounds(s1, g);
        ATTACHEMENT_ICON.paintIcon(view, g,
          (int) (width - r.getWidth()) / 4 - ATTACHEMENT_ICON.getIconWidth()/2, (hight - ATTACHEMENT_ICON.getIconHeight()) / 2);
        // Baselines sit one line height above, on, and below the vertical centre.
        g.drawString(s1, (int)(width - r.getWidth()) / 2, (int) (hight/2 - r.getHeight()));
        g.drawString(s2, (int)(width - r.getWidth()) / 2, hight/2);
        g.drawString(s3, (int)(width - r.getWidth()) / 2, (int) (hight/2 + r.getHeight()));
      }
    }
  }

  public static void setWatermarkShown(boolean watermarkShown) {
    AttachementEditorWatermark.watermarkShown = watermarkShown;
  }

}
