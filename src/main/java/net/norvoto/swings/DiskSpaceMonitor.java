package net.norvoto.swings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

import net.norvoto.commons.file.FileUtils;

/**
 * A bar that shows the used space of a disk and, after it, the space an operation is going to
 * take: green when it fits into the free space, red when it does not. Below the bar the free,
 * needed and total sizes are written.
 */
public class DiskSpaceMonitor extends JPanel {

    private static final long serialVersionUID = 1L;

    private long total;
    private long used;
    private long toAllocate;

    public DiskSpaceMonitor() {
        setPreferredSize(new Dimension(200, 40));
    }

    public void setTotal(long total) {
        this.total = total;
        repaint();
    }

    public void setUsed(long used) {
        this.used = used;
        repaint();
    }

    public void setToAllocate(long toAllocate) {
        this.toAllocate = toAllocate;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        FontMetrics fm = g.getFontMetrics(getFont());
        int width = getWidth() - 1;
        int barHeight = Math.max(4, getHeight() - fm.getHeight() - 3);
        g.setColor(Color.white);
        g.fillRect(0, 0, width, barHeight);
        if (total > 0) {
            int usedWidth = (int) (width * Math.min(used, total) / total);
            int allocateWidth = (int) (width * Math.min(toAllocate, total) / total);
            g.setColor(Color.gray);
            g.fillRect(0, 0, usedWidth, barHeight);
            g.setColor(used + toAllocate <= total ? new Color(0, 160, 0) : Color.red);
            g.fillRect(usedWidth, 0, Math.min(allocateWidth, width - usedWidth), barHeight);
        }
        g.setColor(Color.darkGray);
        g.drawRect(0, 0, width, barHeight);
        g.setColor(getForeground());
        g.setFont(getFont());
        g.drawString(FileUtils.sizeToString(Math.max(0, total - used)) + " / " + FileUtils.sizeToString(toAllocate)
                + " / " + FileUtils.sizeToString(total), 0, barHeight + 2 + fm.getAscent());
    }
}
