/*
 * Places each row at the centre of its equal-width slot, joins the points with a 2-pixel line and
 * marks each one with a dot. Labels show the row's start date in a pattern chosen from the
 * resolution. The tool tip maps the mouse x back to a slot and shows that row's start, end and
 * value.
 */
package net.norvoto.ws.statistics;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.norvoto.ws.format.Format;

/**
 * A line through the value of each interval row. The x axis is labelled with the interval
 * starts; the tool tip names the interval under the mouse and its value.
 */
public class StatisticsDefaultLineChartPanel extends StatisticsChartPanel {

    private final int startColumn;
    private final int endColumn;

    public StatisticsDefaultLineChartPanel(StatisticsComponent component, int startColumn, int endColumn, int valueColumn, String title) {
        super(component, valueColumn, title);
        this.startColumn = startColumn;
        this.endColumn = endColumn;
        setToolTipText("");
    }

    @Override
    protected void plot(Graphics2D g, List<Object[]> rows, Rectangle area, double max) {
        StatisticsParameters p = component.getParameters();
        StatisticsResolution r = p == null ? StatisticsResolution.DAY : p.getResolution();
        // YEAR gives yyyy, MONTH gives yyyy.MM, and DAY and WEEK give MM.dd; without parameters
        // DAY is assumed.
        SimpleDateFormat format = new SimpleDateFormat(r == StatisticsResolution.YEAR ? "yyyy" : r == StatisticsResolution.MONTH ? "yyyy.MM" : "MM.dd");
        double slot = (double) area.width / rows.size();
        String[] labels = new String[rows.size()];
        int[] xs = new int[rows.size()];
        int[] ys = new int[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = rows.get(i);
            xs[i] = area.x + (int) (slot * (i + 0.5));
            ys[i] = y(area, value(row), max);
            // A start cell that is not a Date gets an empty label.
            labels[i] = row[startColumn] instanceof Date ? format.format((Date) row[startColumn]) : "";
        }
        g.setColor(SERIES_COLOR);
        g.setStroke(new BasicStroke(2f));
        g.drawPolyline(xs, ys, xs.length);
        for (int i = 0; i < xs.length; i++) {
            g.fillOval(xs[i] - 3, ys[i] - 3, 7, 7);
        }
        drawLabels(g, area, labels);
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        List<Object[]> rows = component.getData();
        Rectangle area = plotArea(getFontMetrics(getFont()));
        // Inverts the slot layout. With area.x 40, width 400 and 10 rows, mouse x 130 gives
        // 90*10/400 = 2.25, which is row 2.
        int i = (int) ((e.getX() - area.x) * rows.size() / (double) area.width);
        if (i < 0 || i >= rows.size()) {
            return null;
        }
        Object[] row = rows.get(i);
        // The data is read again here, so the text includes rows added since the last paint.
        return Format.getDateFormat().format(row[startColumn]) + " - " + Format.getDateFormat().format(row[endColumn]) + ": " + row[valueColumn];
    }
}
