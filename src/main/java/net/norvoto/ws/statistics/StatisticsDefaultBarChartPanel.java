/*
 * Splits the plot area into equal slots, one per row. Each slot gets a bar centred in it, filled
 * from the value's height down to the bottom of the area, and the captions collected here are
 * drawn under the bars.
 */
package net.norvoto.ws.statistics;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

/**
 * One bar per row: height from the value column, caption from the label column.
 */
public class StatisticsDefaultBarChartPanel extends StatisticsChartPanel {

    private final int labelColumn;

    public StatisticsDefaultBarChartPanel(StatisticsComponent component, int labelColumn, int valueColumn, String title) {
        super(component, valueColumn, title);
        this.labelColumn = labelColumn;
    }

    @Override
    protected void plot(Graphics2D g, List<Object[]> rows, Rectangle area, double max) {
        double slot = (double) area.width / rows.size();
        int width = Math.max(1, (int) (slot * 0.7));
        String[] labels = new String[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = rows.get(i);
            int y = y(area, value(row), max);
            g.setColor(SERIES_COLOR);
            // For example, a width of 400 and 10 rows give a slot of 40 and a bar width of 28; row
            // 2 is centred at 100, so its bar starts 86 pixels in.
            g.fillRect(area.x + (int) (slot * (i + 0.5)) - width / 2, y, width, area.y + area.height - y);
            labels[i] = labelColumn < row.length && row[labelColumn] != null ? String.valueOf(row[labelColumn]) : "";
        }
        drawLabels(g, area, labels);
    }
}
