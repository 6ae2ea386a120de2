package net.norvoto.lpdf;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Box holding at most one element, placed inside by the direction of the box. An empty box is a
 * spacer or, with a border, a line.
 */
public class LBox extends LAbstract {

    protected LInterface object;

    public LBox() {
    }

    public LBox(LInterface object) {
        this.object = object;
    }

    public static LBox createBox(LSizing sizing) {
        LBox box = new LBox();
        box.setSizing(sizing);
        return box;
    }

    public LInterface getObject() {
        return object;
    }

    public LBox setObject(LInterface object) {
        this.object = object;
        return this;
    }

    /**
     * Width of the held element inside the given width; automatic width fills it.
     */
    private int objectWidth(Graphics2D g, int width) {
        int w = object.getLayoutWidth(g, width);
        return w < 0 ? width : Math.min(w, width);
    }

    @Override
    protected Dimension getContentSize(Graphics2D g, int width) {
        if (object == null) {
            return new Dimension(0, 0);
        }
        int w = objectWidth(g, width);
        return new Dimension(w, layoutHeight(object, g, w, -1));
    }

    @Override
    protected void drawContent(Graphics2D g, Rectangle r) {
        if (object != null) {
            int w = objectWidth(g, r.width);
            int h = Math.min(r.height, layoutHeight(object, g, w, r.height));
            object.draw(g, r.x + alignX(direction, r.width, w), r.y + alignY(direction, r.height, h), w, h);
        }
    }
}
