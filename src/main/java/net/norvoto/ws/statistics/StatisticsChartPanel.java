package net.norvoto.ws.statistics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.JPanel;

/**
 * Common part of the default charts: title, value axis with ticks (and grid lines when
 * StatisticsConfiguration.showRangeGridLines is set) over the plot area. Rows are read from the
 * component at every paint.
 */
abstract class StatisticsChartPanel extends JPanel {

    protected static final Color SERIES_COLOR = new Color(52, 101, 164);
    private static final DecimalFormat TICK_FORMAT = new DecimalFormat("#,##0.##");

    protected final StatisticsComponent component;
    protected final int valueColumn;
    private final String title;

    StatisticsChartPanel(StatisticsComponent component, int valueColumn, String title) {
        this.component = component;
        this.valueColumn = valueColumn;
        this.title = title;
        setBackground(Color.white);
        setPreferredSize(new Dimension(600, 300));
    }

    protected double value(Object[] row) {
        return valueColumn < row.length && row[valueColumn] instanceof Number ? ((Number) row[valueColumn]).doubleValue() : 0;
    }

    /**
     * Draws the rows into the plot area, whose top stands for max.
     */
    protected abstract void plot(Graphics2D g, List<Object[]> rows, Rectangle area, double max);

    /**
     * The plot area inside the title, the tick labels and the x axis labels.
     */
    protected Rectangle plotArea(FontMetrics fm) {
        return new Rectangle(70, fm.getHeight() + 15, Math.max(10, getWidth() - 90), Math.max(10, getHeight() - 2 * fm.getHeight() - 35));
    }

    protected int y(Rectangle area, double value, double max) {
        return area.y + area.height - (int) Math.round(area.height * value / max);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g = (Graphics2D) graphics;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        FontMetrics fm = g.getFontMetrics();
        List<Object[]> rows = component.getData();

        g.setColor(Color.darkGray);
        if (title != null) {
            g.drawString(title, (getWidth() - fm.stringWidth(title)) / 2, fm.getAscent() + 5);
        }
        Rectangle area = plotArea(fm);

        // The axis top is a round step count above the largest value, e.g. 37 gives steps of 10 up
        // to 40.
        double max = 0;
        for (Object[] row : rows) {
            max = Math.max(max, value(row));
        }
        double raw = Math.max(max, 1) / 5;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = magnitude * (raw <= magnitude ? 1 : raw <= 2 * magnitude ? 2 : raw <= 5 * magnitude ? 5 : 10);
        max = step * Math.ceil(Math.max(max, 1) / step);

        for (double v = 0; v <= max + step / 2; v += step) {
            int y = y(area, v, max);
            if (StatisticsConfiguration.showRangeGridLines) {
                g.setColor(Color.lightGray);
                g.drawLine(area.x, y, area.x + area.width, y);
            }
            g.setColor(Color.darkGray);
            String label = TICK_FORMAT.format(v);
            g.drawString(label, area.x - 6 - fm.stringWidth(label), y + fm.getAscent() / 2);
        }
        g.drawLine(area.x, area.y, area.x, area.y + area.height);
        g.drawLine(area.x, area.y + area.height, area.x + area.width, area.y + area.height);
        if (!rows.isEmpty()) {
            plot(g, rows, area, max);
        }
    }

    /**
     * Draws labels under the x axis, skipping some so that they do not overlap.
     */
    protected void drawLabels(Graphics2D g, Rectangle area, String[] labels) {
        FontMetrics fm = g.getFontMetrics();
        int widest = 1;
        for (String l : labels) {
            widest = Math.max(widest, fm.stringWidth(l) + 8);
        }
        double slot = (double) area.width / labels.length;
        int every = (int) Math.ceil(widest / slot);
        g.setColor(Color.darkGray);
        for (int i = 0; i < labels.length; i += every) {
            int x = area.x + (int) (slot * (i + 0.5)) - fm.stringWidth(labels[i]) / 2;
            g.drawString(labels[i], x, area.y + area.height + fm.getHeight());
        }
    }
}
