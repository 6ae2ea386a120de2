/*
 * Renders rows of strings as a bordered plain-text grid. Callers add Column and Row objects
 * through the list getters. calculateColumnWidth stores each column's widest text in the column,
 * and render pads every cell to that width. Values past the column count are ignored, and missing
 * ones print as blank cells.
 */
package net.norvoto.commons;

import java.util.ArrayList;
import java.util.List;

/**
 * A table rendered as plain text with +---+ borders. calculateColumnWidth must run after the data
 * is filled in and before render.
 */
public class AsciiTable {

    private final List<Column> columns = new ArrayList<>();
    private final List<Row> data = new ArrayList<>();

    public List<Column> getColumns() {
        return columns;
    }

    public List<Row> getData() {
        return data;
    }

    /**
     * Each column gets the width of its longest value, name included.
     */
    public void calculateColumnWidth() {
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            column.width = column.name.length();
            for (Row row : data) {
                // Rows may be shorter than the column list; a missing value adds nothing to the
                // width.
                if (i < row.values.size()) {
                    column.width = Math.max(column.width, String.valueOf(row.values.get(i)).length());
                }
            }
        }
    }

    public void render(StringBuilder sb) {
        renderSeparator(sb);
        List<String> names = new ArrayList<>();
        for (Column column : columns) {
            names.add(column.name);
        }
        renderLine(sb, names);
        renderSeparator(sb);
        for (Row row : data) {
            renderLine(sb, row.values);
        }
        renderSeparator(sb);
    }

    private void renderSeparator(StringBuilder sb) {
        sb.append('+');
        for (Column column : columns) {
            // The extra 2 covers the space on each side of a cell, so the "+" corners line up with
            // the "|" borders of renderLine.
            sb.append("-".repeat(column.width + 2)).append('+');
        }
        sb.append('\n');
    }

    private void renderLine(StringBuilder sb, List<String> values) {
        sb.append('|');
        for (int i = 0; i < columns.size(); i++) {
            String value = i < values.size() ? String.valueOf(values.get(i)) : "";
            // Example: width 5 and value "abc" give "| abc   |". A value longer than the stored
            // width makes the repeat count negative, which String.repeat rejects.
            sb.append(' ').append(value).append(" ".repeat(columns.get(i).width - value.length())).append(" |");
        }
        sb.append('\n');
    }

    public static class Column {

        private final String name;
        private int width;

        public Column(String name) {
            this.name = name;
        }
    }

    public static class Row {

        private final List<String> values = new ArrayList<>();

        public List<String> getValues() {
            return values;
        }
    }
}
