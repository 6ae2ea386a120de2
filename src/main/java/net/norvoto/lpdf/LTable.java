package net.norvoto.lpdf;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.border.Border;

/**
 * Table of text cells. Rows are counted from 0 in the order they are added, header rows and
 * full-width elements included. Cell looks are looked up from the cell, then its column, then the
 * table (header cells: cell, header column, header, table). A row with fewer cells than columns
 * lets its last cell span the remaining columns. At page breaks the table is split between rows
 * and the header rows are repeated.
 */
public class LTable extends LBlock {

    /**
     * Look of cells; values not set are taken from the next, more general settings.
     */
    public static class Settings {

        private Font font;
        private Integer direction;
        private Insets margin;
        private Border border;
        private boolean borderSet;
        private Boolean chopped;

        public void setFont(Font font) {
            this.font = font;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }

        public void setMargin(Insets margin) {
            this.margin = margin;
        }

        public void setBorder(Border border) {
            this.border = border;
            this.borderSet = true;
        }

        public void setChopped(boolean chopped) {
            this.chopped = chopped;
        }
    }

    private final int columns;
    private final Settings settings = new Settings();
    private final Settings headerSettings = new Settings();
    private final Map<Integer, Settings> columnSettings = new HashMap<>();
    private final Map<Integer, Settings> headerColumnSettings = new HashMap<>();
    private final Map<String, Settings> cellSettings = new HashMap<>();
    private final LSizing[] columnSizing;
    private final List<Row> headerRows = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();
    private int rowCount = 0;
    /**
     * Column widths of the last width laid out; dropped whenever rows or looks change.
     */
    private int cachedWidth = -1;
    private int[] cachedWidths;

    public LTable(int columns, Font font) {
        this.columns = columns;
        this.columnSizing = new LSizing[columns];
        settings.setFont(font);
        settings.setDirection(NORTH_WEST);
        settings.setMargin(new Insets(1, 2, 1, 2));
        settings.setBorder(new LLineBorder(0, 0, 1, 1, java.awt.Color.black));
        settings.setChopped(true);
        setBorder(new LLineBorder(1));
    }

    public Settings getSettings() {
        cachedWidth = -1;
        return settings;
    }

    public Settings getHeaderSettings() {
        cachedWidth = -1;
        return headerSettings;
    }

    public Settings getColumnSettings(int column) {
        cachedWidth = -1;
        return columnSettings.computeIfAbsent(column, k -> new Settings());
    }

    public Settings getHeaderColumnSettings(int column) {
        cachedWidth = -1;
        return headerColumnSettings.computeIfAbsent(column, k -> new Settings());
    }

    public Settings getCellSettings(int column, int row) {
        cachedWidth = -1;
        return cellSettings.computeIfAbsent(column + ":" + row, k -> new Settings());
    }

    /**
     * Sizing of a column, see {@link LSizing} for the types.
     */
    public void setSizing(int column, int value, int type) {
        cachedWidth = -1;
        columnSizing[column] = new LSizing(value, type);
    }

    public int getRowCount() {
        return rowCount;
    }

    public void addRow(Object[] cells) {
        cachedWidth = -1;
        Row row = new Row(cells, false);
        rows.add(row);
        elements.add(row);
    }

    public void addHeaderRow(Object[] cells) {
        cachedWidth = -1;
        headerRows.add(new Row(cells, true));
    }

    /**
     * Adds an element as a row of its own over the full width.
     */
    @Override
    public LBlock add(LInterface element) {
        cachedWidth = -1;
        rowCount++;
        return super.add(element);
    }

    @Override
    protected List<LInterface> getHeaderElements() {
        List<LInterface> list = new ArrayList<>(headers);
        list.addAll(headerRows);
        return list;
    }

    @Override
    protected LBlock newPart() {
        LBlock b = super.newPart();
        b.headers.clear();
        b.headers.addAll(getHeaderElements());
        return b;
    }

    /**
     * Column widths for the given width. Fixed and percentage columns come first, then content
     * columns as wide as their widest single cell, and automatic columns share what is left.
     */
    private int[] columnWidths(Graphics2D g, int width) {
        if (width == cachedWidth) {
            return cachedWidths;
        }
        int[] w = new int[columns];
        int rest = width;
        int autos = 0;
        for (int c = 0; c < columns; c++) {
            LSizing s = columnSizing[c] == null ? LSizing.AUTO_SIZING : columnSizing[c];
            if (s.getWidthType() == LSizing.CONTENT) {
                for (Row row : headerRows) {
                    w[c] = Math.max(w[c], row.naturalWidth(g, c));
                }
                for (Row row : rows) {
                    w[c] = Math.max(w[c], row.naturalWidth(g, c));
                }
            } else {
                w[c] = LSizing.resolve(s.getWidth(), s.getWidthType(), width, 0);
                if (w[c] < 0) {
                    autos++;
                    continue;
                }
            }
            rest -= w[c];
        }
        if (rest < 0) {
            // Too wide: all sized columns shrink in proportion.
            for (int c = 0; c < columns; c++) {
                w[c] = Math.max(0, w[c]) * width / (width - rest);
            }
            rest = 0;
        }
        for (int c = 0; c < columns; c++) {
            if (w[c] < 0) {
                w[c] = rest / autos;
            }
        }
        // Without automatic columns the last column takes what is left, so the columns fill the
        // table.
        if (autos == 0 && columns > 0) {
            w[columns - 1] += width - java.util.Arrays.stream(w).sum();
        }
        cachedWidth = width;
        cachedWidths = w;
        return w;
    }

    /**
     * One row of cells.
     */
    private class Row extends LAbstract {

        private final Object[] cells;
        private final boolean header;
        private final int index;

        Row(Object[] cells, boolean header) {
            this.cells = cells;
            this.header = header;
            this.index = rowCount++;
        }

        /**
         * Natural width of the cell in the column, 0 when the cell spans more columns.
         */
        int naturalWidth(Graphics2D g, int column) {
            if (column >= cells.length || (column == cells.length - 1 && cells.length < columns)) {
                return 0;
            }
            return cell(column).getPreferredSize(g, Integer.MAX_VALUE / 2).width;
        }

        private LText cell(int column) {
            List<Settings> chain = new ArrayList<>();
            chain.add(cellSettings.get(column + ":" + index));
            if (header) {
                chain.add(headerColumnSettings.get(column));
                chain.add(headerSettings);
            } else {
                chain.add(columnSettings.get(column));
            }
            chain.add(settings);
            Font font = null;
            Integer direction = null;
            Insets margin = null;
            Border border = null;
            boolean borderSet = false;
            Boolean chopped = null;
            for (Settings s : chain) {
                if (s == null) {
                    continue;
                }
                font = font == null ? s.font : font;
                direction = direction == null ? s.direction : direction;
                margin = margin == null ? s.margin : margin;
                chopped = chopped == null ? s.chopped : chopped;
                if (!borderSet && s.borderSet) {
                    border = s.border;
                    borderSet = true;
                }
            }
            Object value = column < cells.length ? cells[column] : null;
            LText text = new LText(value == null ? "" : String.valueOf(value), font, direction);
            text.setChopped(chopped);
            text.setMargin(margin);
            text.setBorder(border);
            return text;
        }

        /**
         * Cell boxes as x offset and width pairs.
         */
        private int[][] boxes(Graphics2D g, int width) {
            int[] w = columnWidths(g, width);
            int n = Math.max(1, Math.min(cells.length, columns));
            int[][] boxes = new int[n][2];
            int x = 0;
            for (int c = 0; c < columns; c++) {
                int i = Math.min(c, n - 1);
                if (c == i) {
                    boxes[i][0] = x;
                }
                boxes[i][1] += w[c];
                x += w[c];
            }
            return boxes;
        }

        @Override
        protected Dimension getContentSize(Graphics2D g, int width) {
            int h = 0;
            int[][] boxes = boxes(g, width);
            for (int c = 0; c < boxes.length; c++) {
                h = Math.max(h, cell(c).getPreferredSize(g, boxes[c][1]).height);
            }
            return new Dimension(width, h);
        }

        @Override
        protected void drawContent(Graphics2D g, Rectangle r) {
            int[][] boxes = boxes(g, r.width);
            for (int c = 0; c < boxes.length; c++) {
                cell(c).draw(g, r.x + boxes[c][0], r.y, boxes[c][1], r.height);
            }
        }
    }
}
